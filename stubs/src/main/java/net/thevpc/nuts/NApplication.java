// Stand-in for the maker's application entry point: an application is something that runs.
package net.thevpc.nuts;

public interface NApplication {

    void run();

    /**
     * Starts the application.
     */
    default void main(NMainArgs args) {
        run();
    }
}
