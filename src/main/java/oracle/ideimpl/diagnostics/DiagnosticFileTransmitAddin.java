/*
 * Schedules periodic background upload of diagnostic files once the IDE main window first opens.
 * initialize only registers a listener. When the window opens, that listener removes itself and
 * starts a thread that runs initializeAfterStartup. That method checks the enable setting and, if
 * it is on, starts a timer that drives one shared DiagnosticFileBackgroundTransmitter.
 */
package oracle.ideimpl.diagnostics;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import oracle.ide.Addin;
import oracle.ide.Ide;
import oracle.ide.IdeEvent;
import oracle.ide.IdeListener;
import oracle.ide.extension.RegisteredByExtension;
import oracle.ide.webbrowser.internal.Util;

@RegisteredByExtension("oracle.ide.diagnostics")
final class DiagnosticFileTransmitAddin implements Addin {

    private static final int INITIAL_DELAY = 60 * 1000; // wait 1 minute after initialize
    /**
     * 5 * 60 * 60 * 1000 = 18,000,000 ms, which fits in an int; scheduleAtFixedRate measures each
     * period from the planned start time, not from when the previous run finished.
     */
    private static final int DELAY_BETWEEN_EXECUTIONS = 5 * 60 * 60 * 1000; // execute every 5 hours

    public DiagnosticFileTransmitAddin() {
        super();
    }

    public void initialize() {
        Ide.addIdeListener(new IdeListener() {

            public void addinsLoaded(IdeEvent ideEvent) {
            }

            public void mainWindowClosing(IdeEvent ideEvent) {
            }

            public void mainWindowOpened(IdeEvent ideEvent) {
                // Removing the listener first means later window-open events cannot start a second
                // timer.
                Ide.removeIdeListener(this);
                // kick off the rest of our initialization 
                // in a different thread so that we don't hold
                // up the ide too much when coming up
                new Thread(new Runnable() {

                    public void run() {
                        initializeAfterStartup();
                    }

                }).start();
            }

        });
    }

    public void initializeAfterStartup() {
        // Potentially disable diagnostic upload
        String enableFlag = System.getProperty("ide.diagnosticupload.enabled");
        // A set system property always wins; only when it is absent does the default come from the
        // Util check.
        if (enableFlag == null) {
            enableFlag = Util.isInsideOracle() ? "true" : "false";
        }

        // Boolean.valueOf is true only for "true" in any letter case, so a value such as "yes" or
        // "1" turns upload off.
        if (!Boolean.valueOf(enableFlag)) {
            return;
        }

        // Each call creates a new Timer with its own thread, so this method should run only once
        // per session.
        Timer t = new Timer("Diagnostic Upload Timer");
        final DiagnosticFileBackgroundTransmitter xmitter = new DiagnosticFileBackgroundTransmitter();
        t.scheduleAtFixedRate(new TimerTask() {

            public void run() {
                xmitter.run();
            }

        }, new Date(new Date().getTime() + INITIAL_DELAY), DELAY_BETWEEN_EXECUTIONS);
    }

}
