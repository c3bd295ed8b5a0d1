/*
 * Tests restarting the remote Tomcat and copying MongoDB databases from the remote host. Fake
 * startup and shutdown scripts append their names to ran.txt to record the order they ran in. The
 * database tests read restored.txt from the working folder and clear it before each test.
 */
package com.cts.ops.ctsops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TomcatTest {
    /**
     * Written by the mongorestore script in the working folder.
     */
    private static final File RESTORED = new File("restored.txt");

    @TempDir
    Path tmp;

    @BeforeEach
    void clearRestored() {
        // restored.txt sits in the shared working folder, so a leftover file would let the
        // none-selected check see an earlier run.
        RESTORED.delete();
    }

    @Test
    void restartTomcat() {
        TestHome t = new TestHome(tmp);
        Path tomcat = t.remote.resolve("home/deployer/srv/tomcat-a");
        for (String script : new String[]{"startup", "shutdown"}) {
            // Each script appends its own name to ran.txt one folder above bin, so the file
            // records the order of the calls.
            TestHome.write(tomcat.resolve("bin/" + script + ".sh"), "#!/bin/sh\necho " + script + " >> \"$(dirname \"$0\")/../ran.txt\"\n")
                    .toFile().setExecutable(true);
        }
        Path log = TestHome.write(tomcat.resolve("logs/catalina.out"), "old");
        Path appLog = TestHome.write(t.remote.resolve("home/deployer/workspace/log/protos/tomcat-a-protos-api-company-example/app.log"), "old");
        t.opset().restartTomcat();
        // Shutdown must run before startup.
        assertEquals("shutdown\nstartup\n", TestHome.read(tomcat.resolve("ran.txt")));
        // Both the Tomcat log and the app log are expected to be deleted by the restart.
        assertFalse(Files.exists(log));
        assertFalse(Files.exists(appLog));
    }

    @Test
    void pullDatabasesAddsProtosProd() {
        TestHome t = new TestHome(tmp);
        ProtosOpset.DbParams d = new ProtosOpset.DbParams();
        d.protos_prod_demo = true;
        t.opset().pullDatabases(d);
        // Choosing demo alone is expected to restore protos_prod_demo and then protos_prod as
        // well.
        assertEquals("protos_prod_demo\nprotos_prod\n", TestHome.read(RESTORED.toPath()));
        // No .archive dump may be left in the remote root afterwards.
        assertEquals(0, t.remote.toFile().list((dir, name) -> name.endsWith(".archive")).length);
    }

    @Test
    void pullDatabasesAllOrNone() {
        ProtosOpset opset = new TestHome(tmp).opset();
        // With no flag set nothing is restored, so restored.txt is never written.
        opset.pullDatabases(new ProtosOpset.DbParams());
        assertFalse(RESTORED.exists());
        ProtosOpset.DbParams d = new ProtosOpset.DbParams();
        d.all = true;
        opset.pullDatabases(d);
        // all selects every database, restored in this order.
        assertEquals("protos_prod\nprotos_prod_cts\nprotos_prod_probotsystems\nprotos_prod_novaplas\nprotos_prod_test\nprotos_prod_demo\nprotos_prod_eniso\n",
                TestHome.read(RESTORED.toPath()));
    }
}
