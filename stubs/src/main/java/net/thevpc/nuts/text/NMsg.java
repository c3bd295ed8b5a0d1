// Stand-in for the maker's message type: a C-style (%s) formatted text.
package net.thevpc.nuts.text;

public class NMsg {
    private final String text;

    private NMsg(String text) {
        this.text = text;
    }

    public static NMsg ofC(String format, Object... args) {
        return new NMsg(String.format(format, args));
    }

    @Override
    public String toString() {
        return text;
    }
}
