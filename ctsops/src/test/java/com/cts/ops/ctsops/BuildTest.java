/*
 * Checks the build-and-deploy path of the Protos opset against a temporary home and remote root
 * that TestHome lays out. The frontend config template is filled with the production or local URL,
 * and backend properties are rewritten in place. Artifacts are expected to reach the remote Tomcat
 * and Maven folders, and missing inputs must fail with messages naming what is absent. Each test
 * builds its own TestHome, which also sets the shared NOps variables HOME and NOPS_REMOTE_ROOT, so
 * that setup has to run before the opset or box is created.
 */
package com.cts.ops.ctsops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildTest {
    /**
     * The template source must still hold its dev URL after a production build; BUILT_CONFIG is
     * the filled copy under dist.
     */
    private static final String CONFIG = "protos-frontend/src/app/config/backend-services-config.ts";
    private static final String BUILT_CONFIG = "protos-frontend/dist/protos/backend-services-config.ts";

    @TempDir
    Path tmp;

    @Test
    void buildAndDeploy() {
        TestHome t = new TestHome(tmp).sources().built().groups();
        t.opset().buildAndDeploy();
        // The production build is expected to write the production URL and the version 1.2.3,
        // taken from package.json, into the dist copy, while the source template checked next
        // keeps localhost.
        assertTrue(TestHome.read(t.protos(BUILT_CONFIG)).contains("{url: 'https://api.protos-erp.example', version: '1.2.3'"));
        assertTrue(TestHome.read(t.protos(CONFIG)).contains("{url: 'http://localhost:8080'"));
        assertTrue(Files.exists(t.protos("protos-projects/protos-backend/app-war/src/main/resources/META-INF/protos/build-version")));
        assertTrue(Files.exists(t.webapps("protos-api.company.example/ROOT.war")));
        assertTrue(Files.exists(t.webapps("protos.company.example/ROOT/backend-services-config.ts")));
        // The modules group written by TestHome.groups is expected under the remote
        // maven-enterprise repository at the same relative path as in the local repository.
        assertTrue(Files.exists(t.remote.resolve("home/deployer/srv/maven-enterprise/net/thevpc/protos/modules/a/1.0/a-1.0.pom")));
    }

    @Test
    void localBuildUsesDevUrlAndKeepsUnknownNames() {
        TestHome t = new TestHome(tmp).sources();
        t.opset().withOptions(o -> {
            o.setLocal(true);
            o.setBackend(false);
        }).build();
        // With local on, the dev URL is used, and a placeholder that has no known value, such as
        // ${unknown}, stays as written rather than becoming empty.
        assertTrue(TestHome.read(t.protos(BUILT_CONFIG)).contains("{url: 'http://localhost:8080', version: '1.2.3', other: '${unknown}'}"));
    }

    @Test
    void buildBackendSkipsBlankDependenciesAndKeepsOtherProperties() {
        TestHome t = new TestHome(tmp).sources().built();
        Path properties = TestHome.write(t.protos("protos-projects/protos-backend/app-war/src/main/resources/application.properties"),
                "# server\nserver.port=8080\nname=protos\n");
        // A blank dependency list is expected to be skipped rather than fail, and only server.port
        // is replaced: the comment line and the name line must come back byte for byte.
        ProtosBox box = new ProtosBox().setBackendDependencies(" ");
        // BACKEND_APP_HOME is given with $PROTOS_HOME inside it, and PROTOS_HOME is set alongside
        // to point at the temporary projects folder.
        box.env().set("PROTOS_HOME", t.protos("").toString())
                .set("BACKEND_APP_HOME", "$PROTOS_HOME/protos-projects/protos-backend");
        box.prod().replaceProperty("server.port", "8081");
        box.useProd().buildBackend();
        assertEquals("# server\nserver.port=8081\nname=protos\n", TestHome.read(properties));

        // With both jar and war cleared there is nothing to build, and the error must name
        // backendAppWar.
        ProtosBox none = new ProtosBox().setBackendAppJar(null).setBackendAppWar(null);
        assertTrue(assertThrows(IllegalArgumentException.class, none::buildBackend).getMessage().contains("backendAppWar"));
    }

    @Test
    void pushGroupIdsFailsOnMissingGroupWhileBestEffortSkipsIt() {
        // No group is written to the local repository here, so every group the push looks for is
        // missing.
        TestHome t = new TestHome(tmp);
        ProtosOpset opset = t.opset().withOptions(o -> o.setBackend(false).setFrontend(false));
        // pushProtosMaven is expected to skip the missing groups without error and leave no
        // maven-personal folder on the remote; pushApp, by contrast, must fail with a message
        // naming net.thevpc.protos.core.
        opset.pushProtosMaven();
        assertFalse(Files.exists(t.remote.resolve("home/deployer/srv/maven-personal")));
        assertTrue(assertThrows(IllegalArgumentException.class, opset::pushApp).getMessage().contains("net.thevpc.protos.core"));
    }
}
