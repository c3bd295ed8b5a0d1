// Stand-in for the maker's structured document parser, reading JSON with Gson.
package net.thevpc.nuts.elem;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import com.google.gson.JsonParser;
import net.thevpc.nuts.io.NPath;

public class NElementParser {

    public static NElementParser of() {
        return new NElementParser();
    }

    public NElement parse(NPath path) {
        try (Reader reader = Files.newBufferedReader(path.toPath())) {
            return new NElement(JsonParser.parseReader(reader), path.toString());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
