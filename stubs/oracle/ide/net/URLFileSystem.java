// Stand-in for the IDE's API: answers questions about the files that URLs name.
package oracle.ide.net;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public final class URLFileSystem {

    private URLFileSystem() {
    }

    public static boolean exists(URL url) {
        try {
            return new File(url.toURI()).exists();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
