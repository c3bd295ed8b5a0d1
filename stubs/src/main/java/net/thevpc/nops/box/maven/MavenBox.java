// Stand-in for the maker's Maven box: runs this machine's mvn and pushes local repository groups to a remote one.
package net.thevpc.nops.box.maven;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.thevpc.nops.NOps;
import net.thevpc.nops.box.sys.SshBox;
import net.thevpc.nuts.command.NExecCmd;
import net.thevpc.nuts.io.NPath;
import net.thevpc.nuts.log.NLog;
import net.thevpc.nuts.text.NMsg;

public class MavenBox {
    private String projectFolder;
    private int javaVersion;
    private boolean quiet;

    public MavenBox setProjectFolder(String projectFolder) {
        this.projectFolder = projectFolder;
        return this;
    }

    public MavenBox setJavaVersion(int javaVersion) {
        this.javaVersion = javaVersion;
        return this;
    }

    public MavenBox setQuiet(boolean quiet) {
        this.quiet = quiet;
        return this;
    }

    public MavenBox cleanInstall() {
        NExecCmd mvn = NExecCmd.of().system().addCommand("mvn", "clean", "install");
        if (quiet) {
            mvn.addCommand("-q");
        }
        if (javaVersion > 0) {
            mvn.setEnv("JAVA_HOME", javaHome());
        }
        mvn.setDirectory(NOps.of().path(projectFolder)).failFast().run();
        return this;
    }

    /**
     * An installed JDK of the chosen version, looked for beside the running one.
     */
    private String javaHome() {
        Path jvms = Path.of(System.getProperty("java.home")).getParent();
        try (Stream<Path> all = Files.list(jvms)) {
            return all.filter(p -> p.getFileName().toString().contains("-" + javaVersion + "-") && Files.isRegularFile(p.resolve("bin/java")))
                    .sorted().findFirst().map(Path::toString)
                    .orElseThrow(() -> new IllegalStateException("no JDK " + javaVersion + " found in " + jvms));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Copies each group's folder of the local repository to the same place under remoteRepo. A
     * group with no folder is an error.
     */
    public MavenBox pushGroupIds(String remoteRepo, String... groupIds) {
        for (String groupId : groupIds) {
            String folder = groupId.replace('.', '/');
            NPath local = NOps.of().path("$HOME/.m2/repository/" + folder);
            if (!local.exists()) {
                throw new IllegalArgumentException("group " + groupId + " not found in " + local);
            }
            new SshBox().upload(local, remoteRepo + "/" + folder);
        }
        return this;
    }

    /**
     * Like pushGroupIds, but a group that is missing or fails is logged and skipped.
     */
    public MavenBox pushGroupIdsBestEffort(String remoteRepo, String... groupIds) {
        for (String groupId : groupIds) {
            try {
                pushGroupIds(remoteRepo, groupId);
            } catch (RuntimeException ex) {
                NLog.of(getClass()).log(NMsg.ofC("skipped %s: %s", groupId, ex.getMessage()));
            }
        }
        return this;
    }
}
