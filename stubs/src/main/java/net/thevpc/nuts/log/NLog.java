// Stand-in for the maker's logger: prints each message on one line.
package net.thevpc.nuts.log;

import net.thevpc.nuts.text.NMsg;

public class NLog {
    private final String name;

    private NLog(Class<?> type) {
        this.name = type.getSimpleName();
    }

    public static NLog of(Class<?> type) {
        return new NLog(type);
    }

    public static NLog ofScoped(Class<?> type) {
        return new NLog(type);
    }

    public void log(NMsg msg) {
        System.out.println("[" + name + "] " + msg);
    }
}
