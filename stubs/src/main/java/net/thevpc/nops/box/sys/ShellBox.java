// Stand-in for the maker's shell box type: file and program operations on one machine.
package net.thevpc.nops.box.sys;

import net.thevpc.nuts.io.NPath;

/**
 * Every String path is resolved through NOps first. rm deletes recursively, with a '*' wildcard in
 * the last part of the path; a missing path is not an error. exec returns the standard output.
 */
public interface ShellBox {

    void mkdirs(String path);

    void rm(String path);

    void upload(NPath local, String remote);

    void upload(String local, String remote);

    void cp(String from, String to);

    String exec(String... command);
}
