package oracle.ideimpl.diagnostics;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;

/**
 * Uploads all diagnostic files that have not been transmitted yet.
 */
public class DiagnosticFileBackgroundTransmitter implements Runnable {

    // get values from system properties
    private static final String user = System.getProperty("ide.diagnosticupload.user", "uploader");
    private static final String password = System.getProperty("ide.diagnosticupload.password", "PASSWORD");
    private static final String host = System.getProperty("ide.diagnosticupload.host", "upload-host.example");
    private static final String baseDirectory = System.getProperty("ide.diagnosticupload.basedir", "/scratch/uploader/diagnostics/");

    public DiagnosticFileBackgroundTransmitter() {
        super();
    }

    public void run() {
        // we need to make sure only one execution happens at a time
        synchronized (DiagnosticFileBackgroundTransmitter.class) {
            runImpl();
        }
    }

    private void runImpl() {
        Collection<File> filesToTransmit = DiagnosticFiles.getInstance().untransmittedFiles();
        if (filesToTransmit.isEmpty()) {
            return;
        }

        // even though we won't display progress, we
        // setup a transmission context that lets us use
        // the same FileTransmitTask and use a progress 
        // monitor callback object that does nothing
        TransmissionProgressMonitor monitor = createMonitor();
        TransmissionContext context = createContext(monitor);

        // use our monitor to signify that we are starting the transmission process
        monitor.startTransmission(filesToTransmit.size());
        try {
            for (File f : filesToTransmit) {
                try {
                    new DiagnosticFileTransmitTask(f, context).call();
                } catch (Exception e) {
                    // ignore the failure and move on to the next file
                }
            }
        } finally {
            // use our monitor to signify that we have finished the transmission process
            monitor.endTransmission();
        }
    }

    public static void main(String[] args) {
        new DiagnosticFileBackgroundTransmitter().run();
    }

    private TransmissionProgressMonitor createMonitor() {
        return new TransmissionProgressMonitor() {

            public void startTransmission(int numberOfFiles) {
            }

            public void startFile(long maxSteps) {
            }

            public void endFile() {
            }

            public void fileStep(long step) {
            }

            public void endTransmission() {
            }
        };
    }

    private TransmissionContext createContext(TransmissionProgressMonitor monitor) {
        return new TransmissionContext(user, password, host, remoteDirName(), monitor);
    }

    private String remoteDirName() {
        return baseDirectory + "/" + localHostName() + "-" + userName() + "-" + DiagnosticFiles.getInstance().getGuid();  
    }

    private String userName() {
        return System.getProperty("user.name");
    }

    private String localHostName() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostName();
        } catch (UnknownHostException e) {
            return "unknown-host";
        }
    }

}
