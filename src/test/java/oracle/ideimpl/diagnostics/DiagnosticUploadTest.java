/*
 * Runs the upload add-in's jobs against a local SFTP host that is started once for the whole class
 * and serves a temporary folder. startUploadHost sets the system properties for the diagnostics
 * folder, the host and known_hosts before any test touches the add-in's classes, then starts the
 * server and trusts its host key. Before each test, newUserDirectory empties the diagnostics
 * folder, deletes ide-diagnostics.xml and drops the DiagnosticFiles singleton, so every test
 * starts from nothing sent. Each test writes files into diagnosticsDir, runs a transmitter, task
 * or add-in, and checks what arrives under hostRoot.
 */
package oracle.ideimpl.diagnostics;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyPair;

import oracle.ide.Ide;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uploadhost.UploadServer;

import static org.junit.Assert.*;

/**
 * Runs the add-in's jobs against the upload host on port 22.
 */
public class DiagnosticUploadTest {

    /**
     * One folder for the whole class, removed after the last test; it holds the served root, the
     * diagnostics folder and known_hosts.
     */
    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The server's root, so a remote path such as /scratch/uploader/diagnostics lands at
     * hostRoot/scratch/uploader/diagnostics.
     */
    private static File hostRoot;
    private static File diagnosticsDir;
    private static SshServer server;

    @BeforeClass
    public static void startUploadHost() throws Exception {
        hostRoot = tmp.newFolder("host");
        // The remote diagnostics folder must exist before any upload; mkdirs gives false if it
        // could not be made, and the assert stops the run there.
        assertTrue(new File(hostRoot, "scratch/uploader/diagnostics").mkdirs());
        // This folder is not made here; newUserDirectory makes it before each test.
        diagnosticsDir = new File(tmp.getRoot(), "o.ide/diagnostics");
        // read once, when the classes load
        System.setProperty("ide.diagnostics.dir", diagnosticsDir.getPath());
        System.setProperty("ide.diagnosticupload.host", "localhost");
        server = UploadServer.start(hostRoot.toPath());
        File knownHosts = tmp.newFile("known_hosts");
        // Takes the first key that the server's host key provider holds, so that known_hosts can
        // list it.
        KeyPair key = server.getKeyPairProvider().loadKeys(null).iterator().next();
        Files.write(knownHosts.toPath(), ("localhost " + PublicKeyEntry.toString(key.getPublic()) + "\n").getBytes("UTF-8"));
        System.setProperty("ide.diagnosticupload.knownhosts", knownHosts.getPath());
    }

    @AfterClass
    public static void stopUploadHost() throws Exception {
        server.stop();
    }

    /** A new IDE user directory: no diagnostic files, nothing recorded, no DiagnosticFiles loaded. */
    @Before
    public void newUserDirectory() throws Exception {
        // listFiles gives null before the folder first exists, and the loop guard skips that case.
        File[] files = diagnosticsDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            assertTrue(files[i].delete());
        }
        diagnosticsDir.mkdirs();
        // The result is ignored because the file exists only after an earlier test has recorded
        // something.
        new File(diagnosticsDir.getParentFile(), "ide-diagnostics.xml").delete();
        reloadDiagnosticFiles();
    }

    /**
     * Sets the static loadedInstance to null, so the next getInstance loads afresh; renaming that
     * field breaks this lookup at run time.
     */
    private static void reloadDiagnosticFiles() throws Exception {
        Field instance = DiagnosticFiles.class.getDeclaredField("loadedInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static File diagnosticFile(String name, String text) throws Exception {
        File f = new File(diagnosticsDir, name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * The folder is named host name, user name and GUID joined by dashes; passing "" gives that
     * folder itself.
     */
    private static File uploaded(String name) throws Exception {
        return new File(hostRoot, "scratch/uploader/diagnostics/" + InetAddress.getLocalHost().getHostName() + "-"
                        + System.getProperty("user.name") + "-" + DiagnosticFiles.getInstance().getGuid() + "/" + name);
    }

    /**
     * IDE-HANG-3.txt has a .lck file beside it and must be left out, as must the .lck file itself.
     */
    @Test
    public void backgroundTransmitterSendsEachPendingFileOnce() throws Exception {
        File hang = diagnosticFile("IDE-AWTHANGCHECK-1.txt", "hang");
        File crash = diagnosticFile("IDE-CRASH-2.txt", "crash");
        diagnosticFile("IDE-HANG-3.txt", "being written");
        diagnosticFile("IDE-HANG-3.txt.lck", "");

        new DiagnosticFileBackgroundTransmitter().run();

        assertArrayEquals(Files.readAllBytes(hang.toPath()), Files.readAllBytes(uploaded(hang.getName()).toPath()));
        assertArrayEquals(Files.readAllBytes(crash.toPath()), Files.readAllBytes(uploaded(crash.getName()).toPath()));
        // Exactly two entries, the hang and crash files, show that neither the locked file nor its
        // lock file was sent.
        assertEquals(2, uploaded("").list().length);

        // With the uploaded copy deleted, a second run that sent the file again would recreate it.
        assertTrue(uploaded(hang.getName()).delete());
        new DiagnosticFileBackgroundTransmitter().run();
        assertFalse(uploaded(hang.getName()).exists());

        // A new DiagnosticFiles must read back the same GUID and find nothing pending, so both
        // survive a reload.
        String guid = DiagnosticFiles.getInstance().getGuid();
        reloadDiagnosticFiles();
        assertEquals(guid, DiagnosticFiles.getInstance().getGuid());
        assertTrue(DiagnosticFiles.getInstance().untransmittedFiles().isEmpty());
    }

    @Test
    public void taskReportsProgressUpToTheFileSize() throws Exception {
        // A 100000-char string of '\0' turned into 'x' gives 100000 bytes in UTF-8.
        File file = diagnosticFile("IDE-CRASH-4.txt", new String(new char[100000]).replace('\0', 'x'));
        // Slot 0 holds the maxSteps of the last startFile, slot 1 the sum of fileStep increments,
        // slot 2 the count of endFile calls; the test expects {100000, 100000, 1}.
        final long[] progress = new long[3];
        TransmissionProgressMonitor monitor = new TransmissionProgressMonitor() {

            public void startTransmission(int numberOfFiles) {
            }

            public void startFile(long maxSteps) {
                progress[0] = maxSteps;
            }

            public void endFile() {
                progress[2]++;
            }

            public void fileStep(long inc) {
                progress[1] += inc;
            }

            public void endTransmission() {
            }
        };

        assertTrue(new DiagnosticFileTransmitTask(file, new TransmissionContext("uploader", "PASSWORD", "localhost",
                                                                         "/scratch/uploader/task", monitor)).call());

        assertArrayEquals(new long[] { file.length(), file.length(), 1 }, progress);
        assertEquals(file.length(), new File(hostRoot, "scratch/uploader/task/" + file.getName()).length());
        assertTrue(DiagnosticFiles.getInstance().untransmittedFiles().isEmpty());
    }

    @Test
    public void failedTaskThrowsAndLeavesTheFilePending() throws Exception {
        File file = diagnosticFile("IDE-CRASH-5.txt", "crash");
        // Each row gives the password, the host and the remote folder.
        String[][] failures = { { "wrong", "localhost", "/scratch" }, // a wrong password
                                { "PASSWORD", "127.0.0.1", "/scratch" }, // a host key not in known_hosts
                                { "PASSWORD", "localhost", "/scratch/missing/task" } }; // a folder that can't be made
        for (String[] failure : failures) {
            try {
                // This context has no progress monitor.
                new DiagnosticFileTransmitTask(file, new TransmissionContext("uploader", failure[0], failure[1], failure[2])).call();
                fail("sent to " + failure[1] + failure[2] + " with " + failure[0]);
            } catch (Exception expected) {
            }
            // After each failure the file must still be pending.
            assertTrue(DiagnosticFiles.getInstance().untransmittedFiles().contains(file));
        }
    }

    @Test
    public void addinUploadsAMinuteAfterTheMainWindowOpensOnlyWhenEnabled() throws Exception {
        String addin = DiagnosticFileTransmitAddin.class.getName();
        diagnosticFile("IDE-CRASH-6.txt", "crash");

        System.setProperty("ide.diagnosticupload.enabled", "false");
        // Creates and initializes the add-in, then tells the IDE's listeners that the main window
        // opened.
        Ide.main(new String[] { addin });
        Thread.sleep(2000);
        // Checked by thread name, since the test has no handle on the add-in's timer.
        assertFalse(timerRuns());

        System.setProperty("ide.diagnosticupload.enabled", "true");
        // Taken before the add-in starts, so the 60000 ms check below counts from before the main
        // window opened.
        long opened = System.currentTimeMillis();
        Ide.main(new String[] { addin });
        Thread.sleep(2000);
        assertTrue(timerRuns());
        // Polls every 500 ms for at most 90 s after the window opened.
        while (!uploaded("IDE-CRASH-6.txt").exists() && System.currentTimeMillis() - opened < 90000) {
            Thread.sleep(500);
        }
        assertTrue(uploaded("IDE-CRASH-6.txt").exists());
        assertTrue(System.currentTimeMillis() - opened >= 60000);
    }

    /**
     * getAllStackTraces lists only live threads, so a timer thread that has ended counts as not
     * running.
     */
    private static boolean timerRuns() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("Diagnostic Upload Timer")) {
                return true;
            }
        }
        return false;
    }
}
