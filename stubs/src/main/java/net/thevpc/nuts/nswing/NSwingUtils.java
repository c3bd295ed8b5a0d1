// Stand-in for the maker's Swing helpers.
package net.thevpc.nuts.nswing;

import java.awt.GraphicsEnvironment;
import javax.swing.UIManager;

public class NSwingUtils {

    /**
     * Sets the system look and feel, unless the JVM is headless.
     */
    public static void prepareUI(String[] args) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
