// Stand-in for the maker's date formats.
package net.thevpc.nops.util;

public enum CommonDateFormat {
    /**
     * Like 2026-12-17-20-08-26, safe in a file name.
     */
    CURR_DATETIME_SAFE("yyyy-MM-dd-HH-mm-ss"),
    /**
     * Like 20261217200826.
     */
    CURR_DATETIME_ZIPPED("yyyyMMddHHmmss");

    private final String pattern;

    CommonDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
