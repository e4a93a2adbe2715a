package oracle.ideimpl.diagnostics;

/**
 * Receives progress callbacks while diagnostic files are transmitted.
 */
public interface TransmissionProgressMonitor {

    void startTransmission(int numberOfFiles);

    void startFile(long maxSteps);

    void endFile();

    void fileStep(long inc);

    void endTransmission();
}
