/*
 * Tests that pulling the CTS server configuration copies each listed remote file into the working
 * folder and records httpd and firewalld state. It also checks that a missing remote file makes
 * the pull fail with an error naming it. The remote host is a temporary folder set as
 * NOPS_REMOTE_ROOT, holding each file with its own path as its content.
 */
package com.cts.ops.ctsops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.thevpc.nops.NOps;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CtsSrvOpsetTest {
    /**
     * These are absolute remote paths; each is written under the remote root with its leading
     * slash dropped, and its content is its own path, so each copied file can be matched to its
     * source.
     */
    private static final List<String> FILES = List.of(
            "/etc/httpd/conf.d/cts.conf",
            "/etc/httpd/conf.d/cts-le-ssl.conf",
            "/home/opsuser/workspace/config/protos/tomcat-a-protos-api-core-example-com/application.properties",
            "/home/opsuser/srv/tomcat-a/conf/server.xml",
            "/home/opsuser/srv/tomcat-a/conf/Catalina/host.example/ROOT.xml",
            "/home/opsuser/srv/tomcat-a/server-name.txt",
            "/home/opsuser/srv/tomcat-a/server-version.txt");

    @TempDir
    Path remote;

    /**
     * The remote host holds every file but the skipped one; the opset is set up as the program does.
     */
    private CtsSrvOpset setUp(String skipped) throws IOException {
        // Points remote paths at the temporary folder; it is set before the files are written and
        // before beforeAll runs.
        NOps.of().set("NOPS_REMOTE_ROOT", remote.toString());
        for (String file : FILES) {
            if (!file.equals(skipped)) {
                Files.createDirectories(remote.resolve(file.substring(1)).getParent());
                Files.writeString(remote.resolve(file.substring(1)), file);
            }
        }
        CtsSrvOpset opset = new CtsSrvOpset();
        opset.beforeAll();
        return opset;
    }

    @Test
    void pullConfig() throws IOException {
        setUp(null).pullConfig();
        for (String file : FILES) {
            // Pulled files land relative to the working folder, again without the leading slash.
            assertEquals(file, Files.readString(Path.of(file.substring(1))));
        }
        // The state files are expected to hold the commands that were run, httpd -S and
        // firewall-cmd --list-all, each followed by a newline.
        assertEquals("httpd -S\n", Files.readString(Path.of("state/httpd.txt")));
        assertEquals("firewall-cmd --list-all\n", Files.readString(Path.of("state/firewalld.txt")));
    }

    @Test
    void pullConfigNamesMissingFile() throws IOException {
        // Only server.xml is left out, so the error must name exactly that path.
        CtsSrvOpset opset = setUp("/home/opsuser/srv/tomcat-a/conf/server.xml");
        assertTrue(assertThrows(IllegalArgumentException.class, opset::pullConfig).getMessage()
                .contains("/home/opsuser/srv/tomcat-a/conf/server.xml"));
    }
}
