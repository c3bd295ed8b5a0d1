/*
 * Declares the runnable actions for the project: beforeAll creates the Maven, Tomcat, database and
 * ProtosBox helpers and sets the shared variables and backend URLs. The other actions depend on
 * the fields it assigns. Options choose which parts an action touches (backend, frontend, Maven
 * push) and whether the dev configuration is used (local) instead of prod. buildAndDeploy chains
 * build, pushApp and redeploy, and the file names that deploy expects are the ones that ProtosBox
 * pushes under the names set in beforeAll.
 */
package com.cts.ops.ctsops;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.thevpc.nops.NOps;
import net.thevpc.nops.api.NOpsAction;
import net.thevpc.nops.api.NOpsBeforeAllAction;
import net.thevpc.nops.api.NOpset;
import net.thevpc.nops.api.NOpsetInfo;
import net.thevpc.nops.box.maven.MavenBox;
import net.thevpc.nops.box.srv.MongoBox;
import net.thevpc.nops.box.srv.TomcatBox;
import net.thevpc.nops.box.sys.SshBox;
import net.thevpc.nops.util.CommonDateFormat;
import net.thevpc.nuts.log.NLog;
import net.thevpc.nuts.text.NMsg;

@NOpsetInfo(folder = "Cts")
public class ProtosOpset implements NOpset {
    private MavenBox mvn;
    private TomcatBox remoteTomcat;
    private MongoBox mongo;
    private ProtosBox protos;

    /**
     * Read by build, pushApp, undeploy and deploy at call time, so changes made through
     * withOptions apply to later actions.
     */
    private Options options = new Options();

    public static class Options {
        private boolean backend = true;
        private boolean frontend = true;
        private boolean maven = true;
        private boolean local = false;

        public boolean isLocal() {
            return local;
        }

        public void setLocal(boolean local) {
            this.local = local;
        }

        public boolean isBackend() {
            return backend;
        }

        public Options setBackend(boolean backend) {
            this.backend = backend;
            return this;
        }

        public boolean isFrontend() {
            return frontend;
        }

        public Options setFrontend(boolean frontend) {
            this.frontend = frontend;
            return this;
        }

        public boolean isMaven() {
            return maven;
        }

        public Options setMaven(boolean maven) {
            this.maven = maven;
            return this;
        }
    }

    @NOpsBeforeAllAction
    public void beforeAll() {
        mongo = new MongoBox();
        // Computes a new DEPLOY_NAME from the current time on each run, so REMOTE_DEPLOY (which
        // embeds $DEPLOY_NAME) names a fresh folder for each session.
        setDefaultRemoteFolderName();
        SshBox ssh = new SshBox();
        ssh.connect("deployer", "deploy-host.example");
        mvn = new MavenBox();
        remoteTomcat = new TomcatBox()
                .setRemote(true)
                .setTomcatHome("$REMOTE_HOME/srv/tomcat-a");

        // Only the dependency list is set here; the module paths keep the ProtosBox constructor
        // defaults, which resolve through BACKEND_APP_HOME below.
        protos = new ProtosBox()
                .setBackendDependencies(
                        "$PROTOS_HOME/protos-other/protos-modules-magneto",
                        "$PROTOS_HOME/protos-other/protos-modules-kindergarten",
                        "$PROTOS_HOME/protos-other/protos-modules-veotaxi"
                );
        protos.env()
                .set("PROTOS_HOME", "$HOME/xprojects/protos")
                .set("REMOTE_HOME", "/home/deployer")
                .set("REMOTE_DEPLOY", "$REMOTE_HOME/deployments/$DEPLOY_NAME")
                .set("FRONTEND_NAME", "protos-frontend")
                .set("BACKEND_APP_HOME", "$PROTOS_HOME/protos-projects/protos-backend")
                .set("FRONT_NAME", "protos")
                .set("BACKEND_NAME", "protos")
        ;
        protos.prod().setBackendUrl("https://api.protos-erp.example");
        protos.dev().setBackendUrl("http://localhost:8080");
        // Publishes the shared variables, so that actions which neither build nor push (the
        // Tomcat actions, deploy) resolve $REMOTE_HOME too.
        applyEnv();
    }

    public Options options() {
        return options;
    }

    @NOpsAction
    public ProtosOpset setDefaultRemoteFolderName() {
        return setRemoteFolderName(CommonDateFormat.CURR_DATETIME_SAFE);
    }

    /**
     * A null format falls back to CURR_DATETIME_SAFE. The value is set as a global variable
     * directly, not through ProtosBox's shared env.
     */
    @NOpsAction
    public ProtosOpset setRemoteFolderName(CommonDateFormat format) {
        if (format == null) {
            format = CommonDateFormat.CURR_DATETIME_SAFE;
        }
        NOps.of().set("DEPLOY_NAME", NOps.of().formatInstant(format));
        return this;
    }

    public static class DbParams {
        boolean all;
        boolean protos_prod;
        boolean protos_prod_cts;
        boolean protos_prod_probotsystems;
        boolean protos_prod_novaplas;
        boolean protos_prod_test;
        boolean protos_prod_demo;
        boolean protos_prod_eniso;

    }

    /**
     * Builds the list of selected database names, with "all" selecting every one, and adds
     * protos_prod whenever any other is chosen. Example: only protos_prod_demo gives
     * [protos_prod_demo, protos_prod]. With nothing selected, no pull happens.
     */
    @NOpsAction
    public ProtosOpset pullDatabases(DbParams d) {
        List<String> databases = new ArrayList<>();
        if (d.all || d.protos_prod) {
            databases.add("protos_prod");
        }
        if (d.all || d.protos_prod_cts) {
            databases.add("protos_prod_cts");
        }
        if (d.all || d.protos_prod_probotsystems) {
            databases.add("protos_prod_probotsystems");
        }
        if (d.all || d.protos_prod_novaplas) {
            databases.add("protos_prod_novaplas");
        }
        if (d.all || d.protos_prod_test) {
            databases.add("protos_prod_test");
        }
        if (d.all || d.protos_prod_demo) {
            databases.add("protos_prod_demo");
        }
        if (d.all || d.protos_prod_eniso) {
            databases.add("protos_prod_eniso");
        }
        if (!databases.isEmpty() && !databases.contains("protos_prod")) {
            databases.add("protos_prod");
        }
        if (!databases.isEmpty()) {
            mongo.pull(databases.toArray(new String[0]));
        }
        return this;
    }

    /**
     * Undeploy must come before deploy, because deploy copies into the folders that undeploy
     * clears.
     */
    @NOpsAction(dependsOn = {"undeploy", "deploy"})
    public ProtosOpset redeploy() {
        undeploy();
        deploy();
        return this;
    }

    @NOpsAction
    public ProtosOpset undeploy() {
        SshBox ssh = new SshBox();
        if (options.backend) {
            ssh.rm("$REMOTE_HOME/srv/tomcat-a/domain-webapps/protos-api.company.example/ROOT.war");
            ssh.rm("$REMOTE_HOME/srv/tomcat-a/domain-webapps/protos-api.company.example/ROOT");
        }
        if (options.frontend) {
            NLog.of(getClass()).log(NMsg.ofC("[Frontend] Undeploy"));
            ssh.rm("$REMOTE_HOME/srv/tomcat-a/domain-webapps/protos.company.example/ROOT/*");
        }
        return this;
    }

    /**
     * The source names protos.war and protos-frontend.zip match what pushApp uploads with
     * BACKEND_NAME "protos" and FRONTEND_NAME "protos-frontend" from beforeAll. Before unzipping,
     * the frontend target folder is emptied so files from the previous release do not remain.
     */
    @NOpsAction
    public ProtosOpset deploy() {
        SshBox ssh = new SshBox();
        if (options.backend) {
            NLog.of(getClass()).log(NMsg.ofC("[Backend] Deploy"));
            ssh.cp("$REMOTE_DEPLOY/protos.war", "$REMOTE_HOME/srv/tomcat-a/domain-webapps/protos-api.company.example/ROOT.war");
        }
        if (options.frontend) {
            NLog.of(getClass()).log(NMsg.ofC("[Frontend] Deploy"));
            ssh.rm("$REMOTE_HOME/srv/tomcat-a/domain-webapps/protos.company.example/ROOT/*");
            ssh.exec("unzip", "$REMOTE_DEPLOY/protos-frontend.zip", "-d", "$REMOTE_HOME/srv/tomcat-a/domain-webapps/protos.company.example/ROOT");
        }
        return this;
    }


    @NOpsAction
    public ProtosOpset rmlogs() {
        remoteTomcat.rmlogs();
        SshBox ssh = new SshBox();
        ssh.rm("$REMOTE_HOME/workspace/log/protos/tomcat-a-protos-api-company-example/*");
        return this;
    }

    @NOpsAction
    public ProtosOpset build() {
        applyEnv();

        if (options.backend) {
            protos.buildBackend();
        }
        if (options.frontend) {
            protos.buildFrontend();
        }
        return this;
    }

    /**
     * Selects the configuration from options.local before publishing its variables; every build
     * and push goes through here so the choice is current.
     */
    private void applyEnv() {
        protos.useDev(options.local);
        protos.applyEnv();
    }

    @NOpsAction(label = "push to maven-personal")
    public void pushProtosMaven() {
        String remote = "$REMOTE_HOME/srv/maven-personal";
        // Sets REMOTE_HOME globally before the push, so the $REMOTE_HOME in the destination path
        // can be resolved.
        NOps.of().set("REMOTE_HOME", "/home/deployer");
        new MavenBox()
                .pushGroupIdsBestEffort(remote, "net.thevpc.protos");
    }

    @NOpsAction
    public ProtosOpset pushApp() {
        applyEnv();
        if (options.backend) {
            protos.pushBackend();
        }
        if (options.frontend) {
            protos.pushFrontend();
        }
        // Independent of the backend and frontend flags; a push with both of them off still sends
        // these Maven groups.
        if (options().maven) {
            mvn.pushGroupIds("$REMOTE_HOME/srv/maven-enterprise",
                    "net.thevpc.protos.core",
                    "net.thevpc.protos.drivers",
                    "net.thevpc.protos.extensions",
                    "net.thevpc.protos.modules"
            );
        }
        return this;
    }

    @NOpsAction(
            dependsOn = {"build", "push", "redeploy"},
            tags = {"main"}
    )
    public ProtosOpset buildAndDeploy() {
        build();
        pushApp();
        redeploy();
        return this;
    }

    @NOpsAction(
            dependsOn = {"stopTomcat", "startTomcat"}
    )
    public ProtosOpset restartTomcat() {
        stopTomcat();
        startTomcat();
        return this;
    }

    /**
     * Clears the Tomcat logs and the project's log folder before each start, so a restart begins
     * with empty logs.
     */
    @NOpsAction
    public ProtosOpset startTomcat() {
        rmlogs();
        remoteTomcat.start();
        return this;
    }


    @NOpsAction
    public ProtosOpset stopTomcat() {
        remoteTomcat.stop();
        return this;
    }

    public ProtosOpset withOptions(Consumer<Options> c) {
        c.accept(options());
        return this;
    }


}
