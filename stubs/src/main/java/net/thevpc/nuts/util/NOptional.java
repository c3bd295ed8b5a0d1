// Stand-in for the maker's optional value: when absent, it says what is missing.
package net.thevpc.nuts.util;

import java.util.List;
import java.util.NoSuchElementException;

public class NOptional<T> {
    private final T value;
    private final String error;

    private NOptional(T value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <T> NOptional<T> of(T value) {
        return new NOptional<>(value, null);
    }

    public static <T> NOptional<T> ofError(String error) {
        return new NOptional<>(null, error);
    }

    /**
     * Present only when the list holds exactly one element.
     */
    public static <T> NOptional<T> ofNamedSingleton(List<T> list, String name) {
        if (list.isEmpty()) {
            return ofError("no " + name + " found");
        }
        if (list.size() > 1) {
            return ofError("several " + name + " found: " + list);
        }
        return of(list.get(0));
    }

    public T get() {
        if (error != null) {
            throw new NoSuchElementException(error);
        }
        return value;
    }
}
