/*
 * Defines a set of operations that pulls Cts server configuration: httpd site configs, httpd and
 * firewalld state, and Tomcat application, server and host files. The before-all hook creates the
 * shared SysConfBox that pullConfig then uses, so that hook must run first.
 */
package com.cts.ops.ctsops;

import net.thevpc.nops.api.NOpsAction;
import net.thevpc.nops.api.NOpsBeforeAllAction;
import net.thevpc.nops.api.NOpset;
import net.thevpc.nops.api.NOpsetInfo;
import net.thevpc.nops.box.sys.SshBox;
import net.thevpc.nops.box.sys.SysConfBox;

/**
 * Operations for Cts Server
 */
@NOpsetInfo(folder = "Cts")
public class CtsSrvOpset implements NOpset {

    /**
     * Stays null until beforeAll runs; pullConfig would throw a NullPointerException before then.
     */
    private SysConfBox sysConf;

    @NOpsBeforeAllAction
    public void beforeAll() {
        sysConf=new SysConfBox();
    }

    @NOpsAction
    public CtsSrvOpset pullConfig() {
        SshBox ssh = new SshBox();
        ssh.setUser("root");
        sysConf.pullFile("",
                "/etc/httpd/conf.d/cts.conf",
                "/etc/httpd/conf.d/cts-le-ssl.conf"
        );
        sysConf.pullStateHttpd();
        sysConf.pullStateFirewalld();
        ssh.setUser("opsuser");
        sysConf.pullFile("",
                "/home/opsuser/workspace/config/protos/tomcat-a-protos-api-core-example-com/application.properties",
                "/home/opsuser/srv/tomcat-a/conf/server.xml",
                "/home/opsuser/srv/tomcat-a/conf/Catalina/host.example/ROOT.xml",
                "/home/opsuser/srv/tomcat-a/server-name.txt",
                "/home/opsuser/srv/tomcat-a/server-version.txt"
        );
        // Returning the opset itself lets callers chain further calls.
        return this;
    }
}
