// Stand-in for the maker's holder of the program's command line arguments.
package net.thevpc.nuts;

public class NMainArgs {

    public static NMainArgs of(String[] args) {
        return new NMainArgs();
    }
}
