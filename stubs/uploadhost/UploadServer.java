// The upload host for local runs and tests: a real SFTP server (Apache MINA SSHD) on port 22 that serves
// the folder it is given to the user and password that ide.diagnosticupload.user and .password name.
package uploadhost;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public final class UploadServer {

    private UploadServer() {
    }

    /** Starts serving root; stop() on the server ends it. */
    public static SshServer start(Path root) throws IOException {
        final String user = System.getProperty("ide.diagnosticupload.user", "uploader");
        final String password = System.getProperty("ide.diagnosticupload.password", "PASSWORD");
        SshServer server = SshServer.setUpDefaultServer();
        server.setPort(22);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toAbsolutePath()));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(args[0]));
        Thread.currentThread().join();
    }
}
