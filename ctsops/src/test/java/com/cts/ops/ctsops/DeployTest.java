/*
 * Tests pushing the built backend war and frontend to the remote Tomcat and turning the deployment
 * on and off, using the folders that TestHome.built lays out. It covers redeploy replacing the old
 * frontend and the rule that app-war/target holds exactly one war. It also covers the war's name
 * when BACKEND_NAME is unset, and checks that the backend and frontend options keep deploy and
 * undeploy to their own part.
 */
package com.cts.ops.ctsops;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.thevpc.nops.NOps;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeployTest {
    @TempDir
    Path tmp;

    @Test
    void pushAppThenRedeploy() {
        TestHome t = new TestHome(tmp).built().groups();
        // redeploy is expected to replace the frontend folder, so old.js from TestHome.built
        // disappears while index.html arrives.
        t.opset().pushApp().redeploy();
        assertTrue(Files.exists(t.webapps("protos-api.company.example/ROOT.war")));
        assertTrue(Files.exists(t.webapps("protos.company.example/ROOT/index.html")));
        assertFalse(Files.exists(t.webapps("protos.company.example/ROOT/old.js")));
    }

    @Test
    void pushBackendNeedsExactlyOneWar() {
        TestHome t = new TestHome(tmp);
        // Frontend and Maven are turned off so that the backend war check is what the push is
        // expected to fail on.
        ProtosOpset opset = t.opset().withOptions(o -> o.setFrontend(false).setMaven(false));
        t.built();
        // A second war beside app-war-1.0.war gives the several-wars error; deleting both then
        // gives the no-war error.
        TestHome.write(t.protos("protos-projects/protos-backend/app-war/target/app-war-2.0.war"), "war");
        assertTrue(assertThrows(RuntimeException.class, opset::pushApp).getMessage().contains("several"));
        t.protos("protos-projects/protos-backend/app-war/target/app-war-1.0.war").toFile().delete();
        t.protos("protos-projects/protos-backend/app-war/target/app-war-2.0.war").toFile().delete();
        assertTrue(assertThrows(RuntimeException.class, opset::pushApp).getMessage().contains("no app-war"));
    }

    @Test
    void withoutBackendNameTheWarIsNamedAfterItsArtifactId() {
        TestHome t = new TestHome(tmp).built();
        // With BACKEND_NAME removed, the war takes the pom's artifactId, app-war, which gives
        // app-war.war under REMOTE_DEPLOY.
        NOps.of().set("BACKEND_NAME", null);
        ProtosBox box = new ProtosBox();
        box.env().set("BACKEND_APP_HOME", t.protos("protos-projects/protos-backend").toString())
                .set("REMOTE_DEPLOY", "/deploy");
        box.pushBackend();
        assertTrue(Files.exists(t.remote.resolve("deploy/app-war.war")));

        // Turning off the remote target on the dev profile is expected to send the same push to a
        // folder on this machine instead of under the remote root.
        box.env().set("REMOTE_DEPLOY", tmp.resolve("local-deploy").toString());
        box.dev().setWithRemoteTarget(false);
        box.pushBackend();
        assertTrue(Files.exists(tmp.resolve("local-deploy/app-war.war")));
    }

    @Test
    void optionsLeaveTheOtherPartAlone() {
        TestHome t = new TestHome(tmp).built();
        // With Maven off, pushApp leaves both the war and index.html in place, which is the
        // starting state for the option checks below.
        ProtosOpset opset = t.opset().withOptions(o -> o.setMaven(false)).pushApp();
        Path war = t.webapps("protos-api.company.example/ROOT.war");
        Path index = t.webapps("protos.company.example/ROOT/index.html");
        // A deploy with the backend off must leave the war undeployed; each later step flips the
        // options and checks that the other part is untouched.
        opset.withOptions(o -> o.setBackend(false)).deploy();
        assertFalse(Files.exists(war));
        opset.withOptions(o -> o.setBackend(true).setFrontend(false)).deploy();
        assertTrue(Files.exists(war));
        opset.withOptions(o -> o.setBackend(false).setFrontend(true)).undeploy();
        assertTrue(Files.exists(war));
        assertFalse(Files.exists(index));
        // This deploy runs with the frontend-only options of the step before, which brings
        // index.html back; the backend-only undeploy then removes the war and keeps index.html.
        opset.deploy().withOptions(o -> o.setBackend(true).setFrontend(false)).undeploy();
        assertFalse(Files.exists(war));
        assertTrue(Files.exists(index));
    }
}
