/*
 * Bundles the login, host, remote directory and progress monitor that each
 * DiagnosticFileTransmitTask reads. All fields are final and set once at construction. The
 * four-argument constructor supplies a NullMonitor, so callers who do not track progress need not
 * pass one.
 */
package oracle.ideimpl.diagnostics;

/**
 * Holds the connection settings and progress monitor for a transmission.
 */
final class TransmissionContext {

    private final String username;
    private final String password;
    private final String host;
    private final String remoteDirectory;
    private final TransmissionProgressMonitor monitor;

    /**
     * No argument is checked; a null monitor fails only later, when the task's progress callbacks
     * call into it.
     */
    public TransmissionContext(String username, String password, String host, String remoteDirectory, TransmissionProgressMonitor monitor) {
        super();
        this.username = username;
        this.password = password;
        this.host = host;
        this.remoteDirectory = remoteDirectory;
        this.monitor = monitor;
            
    }

    public TransmissionContext(String username, String password, String host, String remoteDirectory) {
        this(username, password, host, remoteDirectory, new NullMonitor());
    }
    
    

    public String username() {
        return username;
    }

    public String password() {
        return password;
    }

    public String host() {
        return host;
    }

    public String remoteDirectory() {
        return remoteDirectory;
    }

    public TransmissionProgressMonitor progressMonitor() {
        return monitor;
    }
    
    /**
     * Ignores every callback, so transfer code can call the monitor without null checks.
     */
    private static class NullMonitor implements TransmissionProgressMonitor {
        
        public void startTransmission(int numberOfFiles) {
        }

        public void startFile(long maxSteps) {
        }

        public void endFile() {
        }

        public void fileStep(long inc) {
        }

        public void endTransmission() {
        }

    } 
    
}
