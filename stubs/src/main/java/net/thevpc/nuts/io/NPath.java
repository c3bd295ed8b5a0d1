// Stand-in for the maker's path type: a path of this machine's file system.
package net.thevpc.nuts.io;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NPath {
    private final Path path;

    private NPath(Path path) {
        this.path = path;
    }

    public static NPath of(String path) {
        return new NPath(Path.of(path));
    }

    public Path toPath() {
        return path;
    }

    public NPath resolve(String child) {
        return new NPath(path.resolve(child));
    }

    public boolean exists() {
        return Files.exists(path);
    }

    public NPath mkParentDirs() {
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return this;
    }

    public NPath writeString(String content) {
        try {
            Files.writeString(path, content);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return this;
    }

    public List<NPath> list() {
        try (Stream<Path> children = Files.list(path)) {
            return children.sorted().map(NPath::new).collect(Collectors.toList());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public String getName() {
        return path.getFileName().toString();
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
