// Stand-in for the maker's blank checks.
package net.thevpc.nuts.util;

public class NBlankable {

    public static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
