/*
 * Tests the program entry and the ProtosBox profiles. main is expected to list the actions of both
 * opsets and run one typed on standard input. Dev settings fall back to prod when unset, and each
 * profile's env merges over the box env before it is applied to the NOps variables.
 */
package com.cts.ops.ctsops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;

import net.thevpc.nops.NOps;
import org.junit.jupiter.api.Test;

class ProtosOpsTest {

    @Test
    void startListsBothOpsetsAndRunsTypedAction() {
        // Standard input and output are swapped for the run and restored in finally, so later
        // tests keep the real streams.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // The first line names the action and the second answers its one parameter with
            // CURR_DATETIME_ZIPPED; end of input then ends the action loop.
            System.setIn(new ByteArrayInputStream("setRemoteFolderName\nCURR_DATETIME_ZIPPED\n".getBytes()));
            System.setOut(new PrintStream(printed, true));
            ProtosOps.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("buildAndDeploy"), printed::toString);
        assertTrue(printed.toString().contains("pullConfig"), printed::toString);
        // That format is expected to give DEPLOY_NAME as fourteen digits with no separators.
        assertTrue(NOps.of().resolve("$DEPLOY_NAME").matches("\\d{14}"));
    }

    @Test
    void profilesFallBackAndMergeEnv() {
        ProtosBox box = new ProtosBox();
        assertSame(box.dev(), box.useDev(true).conf());
        assertSame(box.prod(), box.useDev(false).conf());
        assertEquals("http://localhost:8080", box.prod().getBackendUrl());
        box.prod().setBackendUrl("https://prod.example");
        // A null dev URL falls back to the prod value set just before.
        box.dev().setBackendUrl(null);
        assertEquals("https://prod.example", box.dev().getBackendUrl());

        // The box env gives A=1, prod overrides A and dev adds B; prod's map is expected to be
        // A=2, B=3 and dev's A=1, B=3.
        box.env().set("A", "1");
        box.prod().env("A", "2");
        box.dev().env("B", "3");
        assertEquals(Map.of("A", "2", "B", "3"), box.prod().envMap());
        assertEquals(Map.of("A", "1", "B", "3"), box.dev().envMap());
        box.useProd().applyEnv();
        // Both the $A and ${B} forms are expected to resolve from the applied prod env.
        assertEquals("2-3", NOps.of().resolve("$A-${B}"));
    }

    @Test
    void nullFolderNameUsesSafeFormat() {
        // A null folder name is expected to fall back to a dated name: a four-digit year followed
        // by five dash-separated two-digit fields.
        new ProtosOpset().setRemoteFolderName(null);
        assertTrue(NOps.of().resolve("$DEPLOY_NAME").matches("\\d{4}(-\\d{2}){5}"));
    }
}
