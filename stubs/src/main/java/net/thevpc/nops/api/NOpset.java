// Stand-in for the maker's opset type: a group of actions.
package net.thevpc.nops.api;

public interface NOpset {
}
