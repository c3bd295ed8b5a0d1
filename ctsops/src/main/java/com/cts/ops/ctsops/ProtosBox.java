/*
 * Drives the build and upload of a project made of a TypeScript frontend and a Maven backend,
 * holding two configurations (dev and prod) that each carry a backend URL, property overrides and
 * environment variables. Whichever configuration is active is published as global variables
 * through NOps before each step, so paths written with placeholders such as $PROTOS_HOME resolve
 * against it. The build methods first patch the sources with the active configuration's values,
 * run the tools, then patch them again with dev values. The push methods reach the target through
 * SSH or a local shell, depending on the active configuration.
 */
package com.cts.ops.ctsops;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.thevpc.nops.NOps;
import net.thevpc.nops.api.NOpsBox;
import net.thevpc.nops.box.maven.MavenBox;
import net.thevpc.nops.box.sys.ShBox;
import net.thevpc.nops.box.sys.ShellBox;
import net.thevpc.nops.box.sys.SshBox;
import net.thevpc.nops.util.CommonDateFormat;
import net.thevpc.nops.util.NOpsFileTemplater;
import net.thevpc.nops.util.PropertiesFileReplacer;
import net.thevpc.nuts.artifact.NDescriptorParser;
import net.thevpc.nuts.artifact.NId;
import net.thevpc.nuts.command.NExecCmd;
import net.thevpc.nuts.elem.NElementParser;
import net.thevpc.nuts.io.NPath;
import net.thevpc.nuts.log.NLog;
import net.thevpc.nuts.text.NMsg;
import net.thevpc.nuts.util.NAssert;
import net.thevpc.nuts.util.NBlankable;
import net.thevpc.nuts.util.NOptional;

public class ProtosBox implements NOpsBox {
    /**
     * Paths below may hold $VAR placeholders; they are resolved through NOps only when used, so
     * they follow whatever variables are published at that moment.
     */
    private String protosFrontendHome;
    private String backendAppJar;
    private String backendAppWar;
    private String[] backendDependencies;
    private String[] backendOtherProjects;
    private String backendMainProject;
    private MavenBox mvn;

    /**
     * The two configurations name each other as fallback in the constructor, so either can borrow
     * the other's backend URL or missing environment entries.
     */
    private Conf dev=new Conf();
    private Conf prod=new Conf();
    private boolean useProd;

    private String currentDateTimeSafe;
    private String currentDateTimeZipped;
    /**
     * Variables common to both configurations; they have the lowest priority in Conf.envMap.
     */
    private SharedEnv env=new SharedEnv();

    public class SharedEnv{
        private Map<String,String> vars=new HashMap<>();

        /**
         * A null value deletes the entry instead of storing null, so a later merge never publishes
         * a null.
         */
        public SharedEnv set(String name,String value){
            if(value==null){
                vars.remove(name);
            }else {
                vars.put(name, value);
            }
            return this;
        }
    }

    public class Conf {
        private boolean withFrontendContext;
        private boolean withRemoteTarget=true;
        private Map<String, String> replaceProperties = new HashMap<>();
        private Map<String, String> env = new HashMap<>();
        private String backendUrl;
        /**
         * Set only by the ProtosBox constructor, which makes dev and prod point at each other; a
         * Conf with no fallback would fail in getBackendUrl and envMap.
         */
        private Conf fallback;

        public boolean isWithRemoteTarget() {
            return withRemoteTarget;
        }

        public Conf setWithRemoteTarget(boolean withRemoteTarget) {
            this.withRemoteTarget = withRemoteTarget;
            return this;
        }

        public boolean isWithFrontendContext() {
            return withFrontendContext;
        }

        public Conf setWithFrontendContext(boolean withFrontendContext) {
            this.withFrontendContext = withFrontendContext;
            return this;
        }

        public Conf resetReplaceProperty() {
            replaceProperties.clear();
            return this;
        }

        public Conf replaceProperty(String name, String value) {
            if (value == null) {
                replaceProperties.remove(name);
            } else {
                replaceProperties.put(name, value);
            }
            return this;
        }

        public String getBackendUrl() {
            if (backendUrl == null) {
                return fallback.backendUrl;
            }
            return backendUrl;
        }

        /**
         * Priority, highest first: this configuration's own env, then shared vars, then the
         * fallback's env for keys still missing. Example: shared PROTOS_HOME=a, dev X=1, prod X=2
         * and Y=3 gives dev a map of PROTOS_HOME=a, X=1, Y=3. Because shared keys are already in
         * the map, the fallback never overrides them.
         */
        public Map<String, String> envMap() {
            Map<String, String> merged = new HashMap<>();
            merged.putAll(ProtosBox.this.env.vars);
            merged.putAll(env);
            for (Map.Entry<String, String> e : fallback.env.entrySet()) {
                if (!merged.containsKey(e.getKey())) {
                    merged.put(e.getKey(), e.getValue());
                }
            }
            return merged;
        }

        public Conf env(String k, String v) {
            if (v == null) {
                env.remove(k);
            } else {
                env.put(k, v);
            }
            return this;
        }

        public Conf setBackendUrl(String backendUrl) {
            this.backendUrl = backendUrl;
            return this;
        }

        /**
         * Pushes the merged map into the global NOps variables that later path and command
         * resolution reads.
         */
        public void applyEnv() {
            NOps.of().setAll(envMap());
        }

    }

    public SharedEnv env(){
        return env;
    }

    public ProtosBox() {
        mvn = new MavenBox();
        this.setProtosFrontendHome("$PROTOS_HOME/protos-frontend")
                .setBackendAppJar("$BACKEND_APP_HOME/app-jar")
                .setBackendAppWar("$BACKEND_APP_HOME/app-war")
                .setBackendMainProject("$BACKEND_APP_HOME")
        ;
        // Cross-linking the fallbacks is what makes getBackendUrl and envMap work for both
        // configurations.
        dev.fallback=prod;
        prod.fallback=dev;
        dev().setBackendUrl("http://localhost:8080");
    }

    public boolean isUseProd() {
        return useProd;
    }

    public ProtosBox useProd(boolean useProd) {
        this.useProd = useProd;
        return this;
    }

    /**
     * The inverse of useProd: useDev(true) selects dev and useDev(false) selects prod.
     */
    public ProtosBox useDev(boolean useDev) {
        useProd(!useDev);
        return this;
    }

    public ProtosBox useProd() {
        return useProd(true);
    }

    public ProtosBox useDev() {
        return useProd(false);
    }

    public Conf dev() {
        return dev;
    }

    public Conf prod() {
        return prod;
    }

    /**
     * The configuration every public build and push method works with; dev unless useProd was set.
     */
    public Conf conf() {
        if(useProd){
            return prod;
        }
        return dev;
    }

    public String getProtosFrontendHome() {
        return protosFrontendHome;
    }

    public ProtosBox setProtosFrontendHome(String protosFrontendHome) {
        this.protosFrontendHome = protosFrontendHome;
        return this;
    }

    public String getBackendAppJar() {
        return backendAppJar;
    }

    public ProtosBox setBackendAppJar(String backendAppJar) {
        this.backendAppJar = backendAppJar;
        return this;
    }

    public String getBackendAppWar() {
        return backendAppWar;
    }

    public ProtosBox setBackendAppWar(String backendAppWar) {
        this.backendAppWar = backendAppWar;
        return this;
    }

    public String[] getBackendDependencies() {
        return backendDependencies;
    }

    public ProtosBox setBackendDependencies(String... backendDependencies) {
        this.backendDependencies = backendDependencies;
        return this;
    }

    public String[] getBackendOtherProjects() {
        return backendOtherProjects;
    }

    public ProtosBox setBackendOtherProjects(String... backendOtherProjects) {
        this.backendOtherProjects = backendOtherProjects;
        return this;
    }

    public String getBackendMainProject() {
        return backendMainProject;
    }

    public ProtosBox setBackendMainProject(String backendMainProject) {
        this.backendMainProject = backendMainProject;
        return this;
    }

    /**
     * Fills the embedded template fields of the frontend's backend-services-config.ts with the
     * given configuration: a zipped time stamp, productionMode, the version read from package.json
     * and the backend URL. It also publishes that configuration's variables, which change what
     * later placeholders resolve to.
     */
    private ProtosBox prepareBuildFrontend(Conf conf){

        conf.applyEnv();
        currentDateTimeZipped = NOps.of().formatInstant(CommonDateFormat.CURR_DATETIME_ZIPPED);
        NLog.ofScoped(getClass()).log(NMsg.ofC("[%s] buildFrontend", "protos"));
        NAssert.requireNonBlank(protosFrontendHome, "protosFrontendHome");
        NAssert.requireNonBlank(conf.getBackendUrl(), "endPointUrl");
        NOps nops = NOps.of();
        // Reads the "version" field of package.json; the chained get() calls fail if the file, the
        // object or the field is absent.
        String simpleVersion = NElementParser.of().parse(NPath.of(nops.resolve(protosFrontendHome + "/package.json"))).asObject().get().get("version").get().asStringValue().get();
        NLog.ofScoped(getClass()).log(NMsg.ofC("[%s] [%s] [%s] version=%s, url=%s", "build",
                "fvm-frontend", "production", simpleVersion, conf.getBackendUrl()));

        new NOpsFileTemplater().processEmbeddedTemplate(
                NOpsFileTemplater.Mode.TYPESCRIPT,
                NPath.of(nops.resolve(protosFrontendHome + "/src/app/config/backend-services-config.ts")), name -> {
                    switch (name) {
                        case "time": {
                            return currentDateTimeZipped;
                        }
                        case "productionMode": {
                            return "true";
                        }
                        case "simpleVersion": {
                            return simpleVersion;
                        }
                        case "endPointUrl": {
                            return conf.getBackendUrl();
                        }
                    }
                    // Null for any other template field name, which leaves that field to
                    // NOpsFileTemplater.
                    return null;
                });
        return this;
    }

    /**
     * Patches the config file for the active configuration, runs "ng build" in the frontend
     * folder, then patches it again with dev values so the working copy returns to the dev URL.
     * That final call also publishes dev's variables, so after this method the global variables
     * are dev's, whatever configuration is active.
     */
    public ProtosBox buildFrontend() {
        applyEnv();
        NLog.ofScoped(getClass()).log(NMsg.ofC("[%s] buildFrontend", "protos"));
        prepareBuildFrontend(conf());
        NAssert.requireNonBlank(protosFrontendHome, "protosFrontendHome");
        NAssert.requireNonBlank(conf().getBackendUrl(), "endPointUrl");
        String frontendName = NOps.of().resolve("$FRONTEND_NAME");
        NAssert.requireNonBlank(frontendName, "frontendName");
        // Only with withFrontendContext does the build get a base href, equal to the resolved
        // $FRONTEND_NAME.
        String baseHref = conf().isWithFrontendContext() ? frontendName : null;
        NExecCmd ngBuild = NExecCmd.of().system().addCommand("ng", "build");
        if (!NBlankable.isBlank(baseHref)) {
            ngBuild.addCommand("--base-href", baseHref);
        }
        // failFast makes a failing ng build stop here, so the dev restore below does not run.
        ngBuild.setDirectory(
                        NOps.of().path(protosFrontendHome)
                )
                .failFast()
                .run();
        // Runs again with a fresh time stamp, since prepareBuildFrontend recomputes
        // currentDateTimeZipped.
        prepareBuildFrontend(dev());
        return this;
    }

    /**
     * For each of the jar and war modules that is set, it requires a pom.xml, writes the current
     * time stamp to META-INF/protos/build-version and applies the given configuration's property
     * replacements to application.properties. The variables it publishes are always the active
     * configuration's, even when called with dev().
     */
    private ProtosBox prepareBuildBackend(Conf conf){
        applyEnv();
        NOps nops = NOps.of();
        NLog.ofScoped(getClass()).log(NMsg.ofC("[%s] prepareBackend", "protos"));

        currentDateTimeSafe = nops.formatInstant(CommonDateFormat.CURR_DATETIME_SAFE);
        if (!NBlankable.isBlank(backendAppJar)) {
            NAssert.requireTrue(nops.path(backendAppJar).resolve("pom.xml").exists(), nops.path(backendAppJar).resolve("pom.xml") + " existing");
            nops.path(backendAppJar + "/src/main/resources/META-INF/protos/build-version")
                    .mkParentDirs()
                    .writeString(currentDateTimeSafe);

            PropertiesFileReplacer pr = new PropertiesFileReplacer();
            pr.replace(nops.path(backendAppJar).resolve("src/main/resources/application.properties"), conf.replaceProperties);
        }
        if (!NBlankable.isBlank(backendAppWar)) {
            NAssert.requireTrue(nops.path(backendAppWar).resolve("pom.xml").exists(), nops.path(backendAppWar).resolve("pom.xml") + " existing");
            nops.path(backendAppWar + "/src/main/resources/META-INF/protos/build-version")
                    .mkParentDirs()
                    .writeString(currentDateTimeSafe);
            PropertiesFileReplacer pr = new PropertiesFileReplacer();
            pr.replace(nops.path(backendAppWar).resolve("src/main/resources/application.properties"), conf.replaceProperties);
        }
        return this;
    }

    /**
     * Prepares the sources for the active configuration, clean-installs the fixed core projects,
     * the dependency projects, the main project and the other projects in that order with Java 17,
     * then rewrites the properties with dev's replacements. A failing Maven step skips that
     * rewrite.
     */
    public ProtosBox buildBackend() {
        applyEnv();
        prepareBuildBackend(conf());
        NLog.ofScoped(getClass()).log(NMsg.ofC("[%s] prepareBackend", "protos"));
        // When both module paths are blank, the assertion on the war path fails, so at least one
        // of the two must be set; this runs after prepareBuildBackend has already finished.
        if (NBlankable.isBlank(backendAppJar) && NBlankable.isBlank(backendAppWar)) {
            NAssert.requireNonBlank(backendAppWar, "backendAppWar");
        }
        mvn.setJavaVersion(17);
        mvn.setQuiet(true);
        // The one MavenBox is reused, and each setProjectFolder retargets it, so build order
        // follows call order: a project must come after the projects it depends on.
        mvn.setProjectFolder("$PROTOS_HOME/protos-factory").cleanInstall();
        mvn.setProjectFolder("$PROTOS_HOME/protos-drivers").cleanInstall();
        mvn.setProjectFolder("$PROTOS_HOME/protos-modules").cleanInstall();

        if (backendDependencies != null) {
            for (String dependency : backendDependencies) {
                if (!NBlankable.isBlank(dependency)) {
                    mvn.setProjectFolder(dependency).cleanInstall();
                }
            }
        }
        NAssert.requireNonBlank(backendMainProject, "mainBackendProject");
        mvn.setProjectFolder(backendMainProject).cleanInstall();
        if (backendOtherProjects != null) {
            for (String otherProject : backendOtherProjects) {
                if (!NBlankable.isBlank(otherProject)) {
                    mvn.setProjectFolder(otherProject).cleanInstall();
                }
            }
        }
        prepareBuildBackend(dev());
        return this;
    }


    /**
     * Uploads the built war to $REMOTE_DEPLOY under the name from $BACKEND_NAME, falling back to
     * the artifactId from the war module's pom.xml. Every *.war already in that folder is deleted
     * first.
     */
    public void pushBackend() {
        applyEnv();
        NLog.ofScoped(getClass()).log(NMsg.ofC("[%s] pushBackend", "protos"));
        NAssert.requireNonBlank(backendAppWar, "backendAppWar");

        String backendName = NOps.of().resolve("$BACKEND_NAME");

        ShellBox remote = targetShell();
        remote.mkdirs("$REMOTE_DEPLOY");
        remote.rm("$REMOTE_DEPLOY/*.war");
        NOps nops = NOps.of();
        NId warId = NDescriptorParser.of().parse(nops.path(backendAppWar).resolve("pom.xml")).get().getId();
        if (NBlankable.isBlank(backendName)) {
            backendName = warId.getArtifactId();
        }
        // Takes the single file in target/ whose name matches "<artifactId>-.*[.]war" through a
        // named singleton optional; get() fails when none is taken. Example: artifactId protos-app
        // matches protos-app-1.0.war.
        NPath war = NOptional.ofNamedSingleton(
                        nops.path(backendAppWar + "/target/")
                                .list()
                                .stream()
                                .filter(x -> x.getName().matches(warId.getArtifactId() + "-.*[.]war"))
                                .collect(Collectors.toList())
                , warId.getArtifactId() + "-.*[.]war"
        ).get();
        remote.rm("$REMOTE_DEPLOY/" + backendName + ".war");
        remote.upload(war, "$REMOTE_DEPLOY/" + backendName + ".war");
    }

    /**
     * Recreates the $REMOTE_DEPLOY/<frontendName> folder, zips the local dist/protos output into
     * dist/<frontendName>.zip and uploads the zip to $REMOTE_DEPLOY. Nothing is unpacked on the
     * target.
     */
    public void pushFrontend() {
        applyEnv();
        NLog.ofScoped(getClass()).log(NMsg.ofC("[%s] pushFrontend", "protos"));
        String frontendName = NOps.of().resolve("$FRONTEND_NAME");
        NAssert.requireNonBlank(frontendName, "frontendName");

        ShellBox remote = targetShell();
        remote.mkdirs("$REMOTE_DEPLOY");
        remote.rm("$REMOTE_DEPLOY/" + frontendName);
        remote.mkdirs("$REMOTE_DEPLOY/" + frontendName);

        ShBox local = new ShBox();
        local.zipFolder(
                "$PROTOS_HOME/protos-frontend/dist/protos",
                "$PROTOS_HOME/protos-frontend/dist/" + frontendName + ".zip"
        );
        remote.rm("$REMOTE_DEPLOY/" + frontendName + ".zip");
        remote.rm("$REMOTE_DEPLOY/" + frontendName + "/");

        remote.upload(
                "$PROTOS_HOME/protos-frontend/dist/" + frontendName + ".zip",
                "$REMOTE_DEPLOY/" + frontendName + ".zip"
        );
    }

    public ProtosBox applyEnv(){
        conf().applyEnv();
        return this;
    }

    /**
     * Publishes the active variables first, so placeholders in later remote commands resolve
     * against them. withRemoteTarget defaults to true, giving an SshBox; false runs the same
     * commands through a local ShBox.
     */
    public ShellBox targetShell() {
        conf().applyEnv();
        if(conf().isWithRemoteTarget()) {
            return new SshBox();
        }else {
            return new ShBox();
        }
    }
}
