// Stand-in for the maker's command runner: runs a program of this machine.
package net.thevpc.nuts.command;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.thevpc.nuts.io.NPath;

public class NExecCmd {
    private final List<String> command = new ArrayList<>();
    private final ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
    private boolean failFast;
    private String output;

    public static NExecCmd of() {
        return new NExecCmd();
    }

    /**
     * The command is a program of this machine, the only kind here.
     */
    public NExecCmd system() {
        return this;
    }

    public NExecCmd addCommand(String... args) {
        command.addAll(Arrays.asList(args));
        return this;
    }

    public NExecCmd setDirectory(NPath directory) {
        builder.directory(directory.toPath().toFile());
        return this;
    }

    public NExecCmd setEnv(String name, String value) {
        builder.environment().put(name, value);
        return this;
    }

    /**
     * With failFast, a non-zero exit throws.
     */
    public NExecCmd failFast() {
        failFast = true;
        return this;
    }

    /**
     * The standard output is kept for getOutputString instead of being shown.
     */
    public NExecCmd grabOutput() {
        builder.redirectOutput(ProcessBuilder.Redirect.PIPE);
        return this;
    }

    public String getOutputString() {
        return output;
    }

    public NExecCmd run() {
        try {
            Process process = builder.start();
            output = new String(process.getInputStream().readAllBytes());
            int code = process.waitFor();
            if (failFast && code != 0) {
                throw new IllegalStateException(command.get(0) + " exited with code " + code);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(ex);
        }
        return this;
    }
}
