// Stand-in for the maker's Tomcat box: runs a Tomcat's own scripts, on the remote host or on this machine.
package net.thevpc.nops.box.srv;

import net.thevpc.nops.box.sys.ShBox;
import net.thevpc.nops.box.sys.ShellBox;
import net.thevpc.nops.box.sys.SshBox;

public class TomcatBox {
    private boolean remote;
    private String tomcatHome;

    public TomcatBox setRemote(boolean remote) {
        this.remote = remote;
        return this;
    }

    public TomcatBox setTomcatHome(String tomcatHome) {
        this.tomcatHome = tomcatHome;
        return this;
    }

    private ShellBox shell() {
        return remote ? new SshBox() : new ShBox();
    }

    public void start() {
        shell().exec(tomcatHome + "/bin/startup.sh");
    }

    public void stop() {
        shell().exec(tomcatHome + "/bin/shutdown.sh");
    }

    public void rmlogs() {
        shell().rm(tomcatHome + "/logs/*");
    }
}
