// Stand-in for the maker's properties file editor.
package net.thevpc.nops.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.thevpc.nuts.io.NPath;

public class PropertiesFileReplacer {

    /**
     * Sets each key's value, keeping every other line in its order; a key that the file lacks is
     * appended. A missing file is created only when there is something to write.
     */
    public void replace(NPath file, Map<String, String> values) {
        if (values.isEmpty()) {
            return;
        }
        try {
            List<String> lines = file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<>();
            Set<String> done = new HashSet<>();
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).trim();
                if (line.isEmpty() || line.startsWith("#") || line.startsWith("!")) {
                    continue;
                }
                String key = line.split("\\s*[=:]", 2)[0];
                if (values.containsKey(key)) {
                    lines.set(i, key + "=" + values.get(key));
                    done.add(key);
                }
            }
            values.forEach((key, value) -> {
                if (!done.contains(key)) {
                    lines.add(key + "=" + value);
                }
            });
            file.mkParentDirs();
            Files.write(file.toPath(), lines);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
