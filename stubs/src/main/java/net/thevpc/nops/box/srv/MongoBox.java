// Stand-in for the maker's MongoDB box: copies databases of the remote host's MongoDB into this machine's.
package net.thevpc.nops.box.srv;

import net.thevpc.nops.box.sys.ShBox;
import net.thevpc.nops.box.sys.SshBox;
import net.thevpc.nuts.io.NPath;

public class MongoBox {

    /**
     * Dumps each database on the remote host and restores it here, replacing the local copy.
     */
    public void pull(String... databases) {
        SshBox remote = new SshBox();
        ShBox local = new ShBox();
        for (String db : databases) {
            String archive = db + ".archive";
            NPath copy = NPath.of(System.getProperty("java.io.tmpdir")).resolve(archive);
            try {
                remote.exec("mongodump", "--db=" + db, "--archive=" + archive);
                remote.download(archive, copy);
                local.exec("mongorestore", "--drop", "--archive=" + copy);
            } finally {
                remote.rm(archive);
                local.rm(copy.toString());
            }
        }
    }
}
