// Stand-in for the maker's operations runner: shared variables and an interactive menu of opsets.
package net.thevpc.nops;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.thevpc.nops.api.NOpsAction;
import net.thevpc.nops.api.NOpsBeforeAllAction;
import net.thevpc.nops.api.NOpset;
import net.thevpc.nops.api.NOpsetInfo;
import net.thevpc.nops.util.CommonDateFormat;
import net.thevpc.nuts.io.NPath;

public class NOps {
    private static final NOps INSTANCE = new NOps();
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)}|\\$(\\w+)");
    private final Map<String, String> vars = new HashMap<>();

    public static NOps of() {
        return INSTANCE;
    }

    /**
     * A null value removes the variable.
     */
    public NOps set(String name, String value) {
        if (value == null) {
            vars.remove(name);
        } else {
            vars.put(name, value);
        }
        return this;
    }

    /**
     * Adds or replaces the given variables and keeps the others.
     */
    public NOps setAll(Map<String, String> values) {
        values.forEach(this::set);
        return this;
    }

    /**
     * Replaces $NAME and ${NAME} with the variable, else the environment variable, else the empty
     * string, again until nothing is left to replace.
     */
    public String resolve(String s) {
        String previous = null;
        while (s != null && !s.equals(previous)) {
            previous = s;
            s = VARIABLE.matcher(s).replaceAll(m -> Matcher.quoteReplacement(value(m.group(1) != null ? m.group(1) : m.group(2))));
        }
        return s;
    }

    private String value(String name) {
        String value = vars.get(name);
        if (value == null) {
            value = System.getenv(name);
        }
        return value == null ? "" : value;
    }

    public NPath path(String s) {
        return NPath.of(resolve(s));
    }

    public String formatInstant(CommonDateFormat format) {
        return DateTimeFormatter.ofPattern(format.getPattern()).format(LocalDateTime.now());
    }

    /**
     * Runs each opset's before-all methods, lists the actions, then runs the actions named on
     * standard input, one a line, until its end.
     */
    public void runInteractiveGroups(NOpset[] opsets) {
        for (NOpset opset : opsets) {
            for (Method m : opset.getClass().getMethods()) {
                if (m.isAnnotationPresent(NOpsBeforeAllAction.class)) {
                    invoke(opset, m);
                }
            }
        }
        Map<String, Method> actions = new HashMap<>();
        Map<String, NOpset> owners = new HashMap<>();
        for (NOpset opset : opsets) {
            NOpsetInfo info = opset.getClass().getAnnotation(NOpsetInfo.class);
            System.out.println((info == null ? "" : info.folder()) + "/" + opset.getClass().getSimpleName());
            Method[] methods = opset.getClass().getMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method m : methods) {
                NOpsAction a = m.getAnnotation(NOpsAction.class);
                if (a == null) {
                    continue;
                }
                String name = a.label().isEmpty() ? m.getName() : a.label();
                System.out.println("    " + name
                        + (a.tags().length == 0 ? "" : " tags=" + Arrays.toString(a.tags()))
                        + (a.dependsOn().length == 0 ? "" : " dependsOn=" + Arrays.toString(a.dependsOn())));
                for (String key : new String[]{name, m.getName()}) {
                    actions.put(key, m);
                    owners.put(key, opset);
                }
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ask(in, "action"); line != null; line = ask(in, "action")) {
            Method m = actions.get(line.trim());
            if (m == null) {
                if (!line.isBlank()) {
                    System.out.println("unknown action: " + line.trim());
                }
                continue;
            }
            try {
                Object[] args = new Object[m.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = askParameter(in, m.getParameterTypes()[i]);
                }
                invoke(owners.get(line.trim()), m, args);
            } catch (Exception ex) {
                System.out.println("error: " + ex.getMessage());
            }
        }
    }

    /**
     * An enum is given by the name of one of its constants (empty gives null); another class is
     * created and each of its boolean fields is asked as y/n.
     */
    private Object askParameter(BufferedReader in, Class<?> type) throws ReflectiveOperationException {
        if (type.isEnum()) {
            String name = ask(in, type.getSimpleName() + " " + Arrays.toString(type.getEnumConstants()));
            if (name == null || name.isBlank()) {
                return null;
            }
            return Arrays.stream(type.getEnumConstants()).filter(c -> c.toString().equals(name.trim())).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no " + type.getSimpleName() + " named " + name.trim()));
        }
        Object value = type.getDeclaredConstructor().newInstance();
        for (Field f : type.getDeclaredFields()) {
            if (f.getType() == boolean.class) {
                f.setAccessible(true);
                f.setBoolean(value, "y".equalsIgnoreCase(String.valueOf(ask(in, f.getName() + " (y/n)")).trim()));
            }
        }
        return value;
    }

    private String ask(BufferedReader in, String prompt) {
        System.out.println(prompt + "?");
        try {
            return in.readLine();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private void invoke(Object target, Method m, Object... args) {
        try {
            m.invoke(target, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : new IllegalStateException(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
