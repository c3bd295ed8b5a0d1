// Stand-in for the maker's artifact id.
package net.thevpc.nuts.artifact;

public class NId {
    private final String artifactId;

    public NId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getArtifactId() {
        return artifactId;
    }
}
