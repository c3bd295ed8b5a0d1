// Stand-in for the maker's artifact descriptor.
package net.thevpc.nuts.artifact;

public class NDescriptor {
    private final NId id;

    public NDescriptor(NId id) {
        this.id = id;
    }

    public NId getId() {
        return id;
    }
}
