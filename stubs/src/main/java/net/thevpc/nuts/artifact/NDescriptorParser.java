// Stand-in for the maker's artifact descriptor parser: reads a pom.xml with the JDK's XML parser.
package net.thevpc.nuts.artifact;

import javax.xml.parsers.DocumentBuilderFactory;

import net.thevpc.nuts.io.NPath;
import net.thevpc.nuts.util.NOptional;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NDescriptorParser {

    public static NDescriptorParser of() {
        return new NDescriptorParser();
    }

    /**
     * Reads the project's own artifactId, not its parent's.
     */
    public NOptional<NDescriptor> parse(NPath pom) {
        try {
            Element project = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(pom.toPath().toFile()).getDocumentElement();
            for (Node n = project.getFirstChild(); n != null; n = n.getNextSibling()) {
                if ("artifactId".equals(n.getNodeName())) {
                    return NOptional.of(new NDescriptor(new NId(n.getTextContent().trim())));
                }
            }
            return NOptional.ofError(pom + " has no artifactId");
        } catch (Exception ex) {
            return NOptional.ofError("cannot read " + pom + ": " + ex.getMessage());
        }
    }
}
