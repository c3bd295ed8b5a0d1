// Stand-in for the maker's file templater: fills a file from templates written in its own comments.
package net.thevpc.nops.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.thevpc.nuts.io.NPath;

public class NOpsFileTemplater {
    private static final Pattern NAME = Pattern.compile("\\$\\{(\\w+)}");

    public enum Mode {
        TYPESCRIPT("//");

        private final String lineComment;

        Mode(String lineComment) {
            this.lineComment = lineComment;
        }
    }

    /**
     * A line "// @template text" stays, and the line after it is replaced by the text with each
     * ${name} given by values; a name that gives null stays as it is.
     */
    public void processEmbeddedTemplate(Mode mode, NPath file, Function<String, String> values) {
        Pattern marker = Pattern.compile("(\\s*)" + Pattern.quote(mode.lineComment) + " @template (.*)");
        try {
            List<String> lines = Files.readAllLines(file.toPath());
            for (int i = 0; i + 1 < lines.size(); i++) {
                Matcher m = marker.matcher(lines.get(i));
                if (m.matches()) {
                    lines.set(++i, m.group(1) + NAME.matcher(m.group(2)).replaceAll(v -> {
                        String value = values.apply(v.group(1));
                        return Matcher.quoteReplacement(value == null ? v.group() : value);
                    }));
                }
            }
            Files.write(file.toPath(), lines);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
