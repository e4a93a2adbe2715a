// Stand-in for the IDE's API: where the IDE writes its diagnostic files.
package oracle.javatools.logging;

import java.io.File;

public final class Diagnostics {

    private Diagnostics() {
    }

    /** The folder that ide.diagnostics.dir names, else o.ide/diagnostics under the user's home. */
    public static File getDiagnosticDirectory() {
        String dir = System.getProperty("ide.diagnostics.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("user.home"), "o.ide/diagnostics");
    }

    /** True for a lock file, and for a file that the IDE still writes (a lock file stands beside it). */
    public static boolean isLockedFile(File file) {
        return file.getName().endsWith(".lck") || new File(file.getPath() + ".lck").exists();
    }
}
