/*
 * Builds a throwaway home folder and remote root for the Protos tests and points the shared NOps
 * variables HOME and NOPS_REMOTE_ROOT at them. Each builder method writes one set of fixtures and
 * returns this, so tests chain them as needed, for example sources().built().groups(). protos and
 * webapps map relative paths into the projects folder and into the remote Tomcat's domain webapps.
 * write and read wrap IOException in UncheckedIOException, so callers need no throws clause.
 */
package com.cts.ops.ctsops;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.thevpc.nops.NOps;

/**
 * A temporary HOME holding the protos projects and a remote root, both set as NOps variables.
 */
class TestHome {
    final Path home;
    final Path remote;

    /**
     * NOps.of() returns one shared instance, so each TestHome overwrites HOME and NOPS_REMOTE_ROOT
     * for every later caller in the same JVM, and the most recently built TestHome wins.
     */
    TestHome(Path tmp) {
        home = tmp.resolve("home");
        remote = tmp.resolve("remote");
        // Only the remote root is created here; folders under home appear as fixtures are written
        // into them.
        remote.toFile().mkdirs();
        NOps.of().set("HOME", home.toString()).set("NOPS_REMOTE_ROOT", remote.toString());
    }

    /**
     * ProtosOpset as the program sets it up.
     */
    ProtosOpset opset() {
        ProtosOpset opset = new ProtosOpset();
        opset.beforeAll();
        return opset;
    }

    /**
     * An empty path gives the projects folder itself, which BuildTest uses for PROTOS_HOME.
     */
    Path protos(String path) {
        return home.resolve("xprojects/protos/" + path);
    }

    Path webapps(String domain) {
        return remote.resolve("home/deployer/srv/tomcat-a/domain-webapps/" + domain);
    }

    /**
     * A war under app-war/target, a built frontend under dist/protos, and the remote Tomcat's
     * frontend folder holding an older build.
     */
    TestHome built() {
        // old.js is an earlier frontend build that DeployTest expects a redeploy to remove.
        write(webapps("protos.company.example/ROOT/old.js"), "old");
        pom("protos-projects/protos-backend/app-war");
        write(protos("protos-projects/protos-backend/app-war/target/app-war-1.0.war"), "war");
        write(protos("protos-frontend/dist/protos/index.html"), "<html/>");
        return this;
    }

    /**
     * The groups that pushApp sends to maven-enterprise, in the local repository.
     */
    TestHome groups() {
        // Each group gets the same artifact, a version 1.0, so poms land under
        // net/thevpc/protos/core/a/1.0 and the matching folders for the other three groups.
        for (String group : new String[]{"core", "drivers", "extensions", "modules"}) {
            write(home.resolve(".m2/repository/net/thevpc/protos/" + group + "/a/1.0/a-1.0.pom"), "<project/>");
        }
        return this;
    }

    /**
     * Maven projects that the build installs, and the frontend's sources.
     */
    TestHome sources() {
        for (String project : new String[]{"protos-factory", "protos-drivers", "protos-modules",
                "protos-other/protos-modules-magneto", "protos-other/protos-modules-kindergarten",
                "protos-other/protos-modules-veotaxi", "protos-projects/protos-backend",
                "protos-projects/protos-backend/app-jar"}) {
            pom(project);
        }
        // This version, 1.2.3, is what the built frontend config is expected to carry.
        write(protos("protos-frontend/package.json"), "{\"version\": \"1.2.3\"}");
        // The @template comment line holds the text to fill, with the ${endPointUrl},
        // ${simpleVersion} and ${unknown} placeholders.
        write(protos("protos-frontend/src/app/config/backend-services-config.ts"),
                "// @template export const config = {url: '${endPointUrl}', version: '${simpleVersion}', other: '${unknown}'};\n"
                        + "export const config = {};\n");
        return this;
    }

    private void pom(String project) {
        // The artifactId is the project's last folder name, so
        // protos-projects/protos-backend/app-war gives app-war. Packaging is pom, so Maven has no
        // sources to compile.
        write(protos(project + "/pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>test.protos</groupId><artifactId>"
                + Path.of(project).getFileName() + "</artifactId><version>1.0</version><packaging>pom</packaging></project>");
    }

    static Path write(Path file, String content) {
        try {
            // Parent folders are created first, so fixtures can be written at any depth.
            Files.createDirectories(file.getParent());
            return Files.writeString(file, content);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
