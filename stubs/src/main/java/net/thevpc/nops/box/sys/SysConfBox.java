// Stand-in for the maker's system configuration box: pulls a host's configuration files and state through SshBox.
package net.thevpc.nops.box.sys;

import net.thevpc.nops.NOps;
import net.thevpc.nuts.util.NBlankable;

/**
 * Uses the SshBox connection current at each call. A blank local folder is the program's working
 * folder.
 */
public class SysConfBox {

    /**
     * Copies each remote file to localFolder/its remote path.
     */
    public void pullFile(String localFolder, String... remoteFiles) {
        String folder = NBlankable.isBlank(localFolder) ? System.getProperty("user.dir") : localFolder;
        SshBox ssh = new SshBox();
        for (String remote : remoteFiles) {
            ssh.download(remote, NOps.of().path(folder + "/" + remote));
        }
    }

    public void pullStateHttpd() {
        pullState("state/httpd.txt", "httpd", "-S");
    }

    public void pullStateFirewalld() {
        pullState("state/firewalld.txt", "firewall-cmd", "--list-all");
    }

    private void pullState(String file, String... command) {
        String state = new SshBox().exec(command);
        NOps.of().path(System.getProperty("user.dir") + "/" + file).mkParentDirs().writeString(state);
    }
}
