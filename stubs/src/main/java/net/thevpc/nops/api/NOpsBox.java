// Stand-in for the maker's box type: a helper that actions use.
package net.thevpc.nops.api;

public interface NOpsBox {
}
