/*
 * Entry point that prepares the Swing UI, then hands two operation sets to NOps for interactive
 * running.
 */
package com.cts.ops.ctsops;

import net.thevpc.nops.NOps;
import net.thevpc.nops.api.NOpset;
import net.thevpc.nuts.NApplication;
import net.thevpc.nuts.NMainArgs;
import net.thevpc.nuts.nswing.NSwingUtils;

public class ProtosOps implements NApplication {

    public static void main(String[] args) {
        // Runs before the application is built, using the raw argument array.
        NSwingUtils.prepareUI(args);
        try {
            new ProtosOps().main(NMainArgs.of(args));
        }catch (Throwable ex){
            // Any Throwable is only printed, not rethrown.
            ex.printStackTrace();
        }
    }

    @Override
    public void run() {
        NOps.of().runInteractiveGroups(new NOpset[]{new ProtosOpset(), new CtsSrvOpset()});
    }

}
