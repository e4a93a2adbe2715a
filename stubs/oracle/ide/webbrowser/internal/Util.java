// Stand-in for the IDE's API: tells whether this machine is inside the oracle.com domain.
package oracle.ide.webbrowser.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class Util {

    private Util() {
    }

    public static boolean isInsideOracle() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName().endsWith(".oracle.com");
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
