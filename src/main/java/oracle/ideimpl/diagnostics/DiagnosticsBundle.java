package oracle.ideimpl.diagnostics;

import java.util.ListResourceBundle;

/**
 * The add-in's resource bundle.  Nothing reads a key from it yet.
 */
public class DiagnosticsBundle extends ListResourceBundle {

    protected Object[][] getContents() {
        return new Object[0][];
    }
}
