package oracle.ideimpl.diagnostics;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.Callable;

public final class DiagnosticFileTransmitTask implements Callable<Boolean> {

    private final static int PORT = 22;

    private final File file;
    private final TransmissionContext context;

    public DiagnosticFileTransmitTask(File file, TransmissionContext context) {
        this.file = file;
        this.context = context;
    }

    public Boolean call() throws Exception {
        JSch jsch = new JSch();
        jsch.setKnownHosts(System.getProperty("ide.diagnosticupload.knownhosts", "~/.ssh/known_hosts"));
        Session session = jsch.getSession(context.username(), context.host(), PORT);
        session.setUserInfo(new ContextUserInfo());
        session.connect();
        Hashtable config = new Hashtable();
        config.put("compression.s2c", "zlib@openssh.com,zlib,none");
        config.put("compression.c2s", "zlib@openssh.com,zlib,none");
        session.setConfig(config);
        Channel channel = session.openChannel("sftp");
        ChannelSftp sftp = (ChannelSftp) channel;
        try {
            channel.connect();
            cd(sftp, context.remoteDirectory());
            sftp.put(file.getPath(), file.getName(), new AdaptingProgressMonitor(), ChannelSftp.OVERWRITE);
            DiagnosticFiles.getInstance().markTransmitted(file);
            DiagnosticFiles.save();
        } finally {
            sftp.exit();
            session.disconnect();
        }
        return true;
    }

    private void cd(ChannelSftp sftp, String directory) throws SftpException {
        try {
            sftp.cd(directory);
        } catch (SftpException e) {
            // try and create the directory if we can't CD to it
            sftp.mkdir(directory);
            sftp.cd(directory);
        }
    }

    private class ContextUserInfo implements UserInfo {

        public ContextUserInfo() {
            super();
        }

        public String getPassphrase() {
            return null;
        }

        public String getPassword() {
            return context.password();
        }

        /**
         * We return true here so that our getPassword method will be called.
         * We are supplying the password from startup,  so we expect it to be
         * correct on the first try.  If something happens and it's not correct,
         * we'll fail anyway in connect, so it will get handled.
         */
        public boolean promptPassword(String message) {
            return true;
        }

        /**
         * Called via promptXXX on the session.  We are just going to return true here
         * as we are attempting to run using no user interaction.
         * 
         * This will only get called if we specify a passphrase.
         */
        public boolean promptPassphrase(String message) {
            return true;
        }

        /**
         * Called via promptXXX on the session. We are just going to return false here
         * as we are attempting to run using no user interaction, so a host key that
         * is not in the known hosts file is refused.
         */
        public boolean promptYesNo(String message) {
            return false;
        }

        public void showMessage(String message) {
        }

    }

    private class AdaptingProgressMonitor implements SftpProgressMonitor {

        public void init(int op, String src, String dest, long max) {
            context.progressMonitor().startFile(max);
        }

        public boolean count(long count) {
            context.progressMonitor().fileStep(count);
            // returning false would cancel the transfer
            return true;
        }

        public void end() {
            context.progressMonitor().endFile();
        }

    }

    public static void main(String[] args) throws Exception {
        TransmissionContext context = new TransmissionContext("uploader", "PASSWORD", "upload-host.example", "/scratch/uploader/newuser", new TransmissionProgressMonitor() {

            @Override
            public void startTransmission(int numberOfFiles) {
            }

            @Override
            public void startFile(long maxSteps) {
                System.out.println("Starting file with " + maxSteps + " steps.");
            }

            @Override
            public void endFile() {
                System.out.println("Ending file");
            }

            @Override
            public void fileStep(long step) {
                System.out.println("Step " + step);
            }

            @Override
            public void endTransmission() {
            }

        });

        DiagnosticFileTransmitTask task = new DiagnosticFileTransmitTask(new File("/home/devuser/jdevhomes/devuser_devuser-pc_5/system11.1.1.0.22.48.52/o.ide/diagnostics/JDEVELOPER-AWTHANGCHECK-20080131-170757.txt"),
                                                                         context);
        task.call();
    }

}
