// Stand-in for the maker's ssh shell box: the remote host is the folder NOPS_REMOTE_ROOT of this machine; no host is contacted.
package net.thevpc.nops.box.sys;

import java.nio.file.Path;

import net.thevpc.nops.NOps;
import net.thevpc.nuts.io.NPath;
import net.thevpc.nuts.util.NAssert;

/**
 * Remote path /x is $NOPS_REMOTE_ROOT/x, and a relative remote path starts from that root. The
 * connection is kept in NOps, so every later box uses it.
 */
public class SshBox extends ShBox {

    public SshBox connect(String user, String host) {
        NOps.of().set("NOPS_SSH_USER", user).set("NOPS_SSH_HOST", host);
        return this;
    }

    public SshBox setUser(String user) {
        NOps.of().set("NOPS_SSH_USER", user);
        return this;
    }

    private static String root() {
        String root = NOps.of().resolve("$NOPS_REMOTE_ROOT");
        NAssert.requireNonBlank(root, "NOPS_REMOTE_ROOT");
        return root;
    }

    @Override
    protected Path target(String resolved) {
        return Path.of(root(), resolved);
    }

    @Override
    protected NPath workingFolder() {
        return NPath.of(root());
    }

    @Override
    protected String where() {
        return NOps.of().resolve("$NOPS_SSH_USER@$NOPS_SSH_HOST");
    }

    /**
     * Copies a remote file or folder to this machine.
     */
    public void download(String remote, NPath local) {
        copy(paths("download", remote)[0], local.toPath());
    }
}
