// Stand-in for the maker's argument checks.
package net.thevpc.nuts.util;

public class NAssert {

    public static void requireNonBlank(String value, String name) {
        if (NBlankable.isBlank(value)) {
            throw new IllegalArgumentException(name + " must not be blank");
        }
    }

    public static void requireTrue(boolean condition, String name) {
        if (!condition) {
            throw new IllegalArgumentException("expected " + name);
        }
    }
}
