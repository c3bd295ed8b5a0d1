// Stand-in for the maker's shell box on this machine.
package net.thevpc.nops.box.sys;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.thevpc.nops.NOps;
import net.thevpc.nuts.command.NExecCmd;
import net.thevpc.nuts.io.NPath;
import net.thevpc.nuts.log.NLog;
import net.thevpc.nuts.text.NMsg;

public class ShBox implements ShellBox {

    /**
     * Where a resolved path of this box lies on this machine's file system.
     */
    protected Path target(String resolved) {
        return Path.of(resolved);
    }

    protected NPath workingFolder() {
        return NPath.of(System.getProperty("user.dir"));
    }

    protected String where() {
        return "localhost";
    }

    private void log(String what) {
        NLog.of(getClass()).log(NMsg.ofC("[%s] %s", where(), what));
    }

    /**
     * Resolves the paths, logs the operation on them, and gives where they lie.
     */
    protected Path[] paths(String operation, String... paths) {
        String[] resolved = Stream.of(paths).map(NOps.of()::resolve).toArray(String[]::new);
        Path[] targets = Stream.of(resolved).map(this::target).toArray(Path[]::new);
        log(operation + " " + String.join(" ", resolved));
        return targets;
    }

    @Override
    public void mkdirs(String path) {
        try {
            Files.createDirectories(paths("mkdirs", path)[0]);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void rm(String path) {
        Path target = paths("rm", path)[0];
        String last = target.getFileName() == null ? "" : target.getFileName().toString();
        try {
            if (!last.contains("*")) {
                delete(target);
            } else if (Files.isDirectory(target.getParent())) {
                try (DirectoryStream<Path> matches = Files.newDirectoryStream(target.getParent(), last)) {
                    for (Path match : matches) {
                        delete(match);
                    }
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static void delete(Path path) throws IOException {
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        try (Stream<Path> all = Files.walk(path)) {
            for (Path p : all.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }

    @Override
    public void upload(NPath local, String remote) {
        copy(local.toPath(), paths("upload " + local + " to", remote)[0]);
    }

    @Override
    public void upload(String local, String remote) {
        upload(NOps.of().path(local), remote);
    }

    @Override
    public void cp(String from, String to) {
        Path[] paths = paths("cp", from, to);
        copy(paths[0], paths[1]);
    }

    /**
     * Copies a file or a folder with its content, creating parent folders. A missing source is an
     * error naming it.
     */
    protected static void copy(Path source, Path target) {
        if (!Files.exists(source)) {
            throw new IllegalArgumentException("not found: " + source);
        }
        try (Stream<Path> all = Files.walk(source)) {
            for (Path p : all.collect(Collectors.toList())) {
                Path to = target.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.createDirectories(to.toAbsolutePath().getParent());
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Arguments that are absolute paths are taken as paths of this box.
     */
    @Override
    public String exec(String... command) {
        List<String> resolved = Stream.of(command).map(NOps.of()::resolve).collect(Collectors.toList());
        String[] args = resolved.stream().map(a -> a.startsWith("/") ? target(a).toString() : a).toArray(String[]::new);
        NPath folder = workingFolder();
        log("exec " + String.join(" ", resolved));
        return NExecCmd.of().system().addCommand(args).setDirectory(folder).failFast().grabOutput().run().getOutputString();
    }

    /**
     * Zips the folder's content, with entry names relative to the folder.
     */
    public void zipFolder(String folder, String zipFile) {
        Path[] paths = paths("zip", folder, zipFile);
        Path source = paths[0];
        Path zip = paths[1];
        try {
            Files.createDirectories(zip.toAbsolutePath().getParent());
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> all = Files.walk(source)) {
                for (Path p : all.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    out.putNextEntry(new ZipEntry(source.relativize(p).toString()));
                    Files.copy(p, out);
                    out.closeEntry();
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
