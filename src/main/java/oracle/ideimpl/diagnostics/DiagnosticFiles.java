/*
 * Records which diagnostic files have been uploaded, plus a per-install GUID, in
 * ide-diagnostics.xml beside the diagnostics directory. getInstance loads that file once, or
 * builds a fresh record with a new GUID when the file is missing or unreadable. untransmittedFiles
 * subtracts the recorded paths from the current directory listing, markTransmitted appends a path
 * in memory, and save writes the shared instance back. save throws unless getInstance has run
 * first.
 */
package oracle.ideimpl.diagnostics;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import oracle.ide.marshal.xml.HashStructureIO;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.GuidGen;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.logging.Diagnostics;

/**
 * DiagnosticFiles is a read-only view of the diagnostic files currently in the
 * IDE user directory.  It also allows the user to record the files that it has
 * already processed.  This is also backed by a persistent store.
 */
public final class DiagnosticFiles extends HashStructureAdapter {
	private static final String NS_URI = "http://xmlns.oracle.com/ide/diagnostics";
	private static final String ROOT_NAME = "diagnostics";

	private static final String KEY_TRANSMITTED = "transmittedFiles";
	private static final String KEY_GUID = "guid";

	/**
	 * Set lazily by getInstance and shared by every caller, including the static save.
	 */
	private static DiagnosticFiles loadedInstance = null;

	private DiagnosticFiles(HashStructure hs) {
		super(hs);
	}

	private Collection<File> transmittedFiles() {
		ListStructure listStructure = this.getHashStructure().getListStructure(KEY_TRANSMITTED);
		if (listStructure == null)
			return Collections.emptyList();

		Collection<File> files = new ArrayList<File>();
		for (Iterator iterator = listStructure.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			// Paths are stored as strings, so each is rebuilt as a File; File equality compares
			// path names, which lets removeAll in untransmittedFiles match them only when the
			// stored and listed paths are identical.
			files.add(new File(o.toString()));
		}

		return Collections.unmodifiableCollection(files);
	}

	private Collection<File> allFiles() {
		File diagnosticsDir = Diagnostics.getDiagnosticDirectory();
		if (!diagnosticsDir.isDirectory())
			return Collections.emptySet();

		Collection<File> files = new ArrayList<File>();
		// Files that Diagnostics reports as locked are left out; if they are unlocked on a later
		// run, they are offered then.
		for (File file : diagnosticsDir.listFiles()) {
			if (Diagnostics.isLockedFile(file))
				continue;

			files.add(file);
		}

		return files;
	}

	public synchronized Collection<File> untransmittedFiles() {
		// Copying into a HashSet drops duplicates and makes each removeAll lookup cheap; the
		// result is an unmodifiable snapshot that later markTransmitted calls do not change.
		Collection<File> files = new HashSet<File>(allFiles());
		files.removeAll(transmittedFiles());
		return Collections.unmodifiableCollection(files);
	}

	public synchronized void markTransmitted(File file) {
		if (file == null)
			throw new NullPointerException("file is null");

		ListStructure fileNames = this.getHashStructure().getOrCreateListStructure(KEY_TRANSMITTED);
		// This changes only memory; the record reaches disk only through save, and marking the
		// same file twice adds its path twice.
		fileNames.add(file.getPath());
	}

	public synchronized static void save() {
		if (loadedInstance == null) {
			throw new IllegalStateException("Not loaded");
		}

		try {
			HashStructureIO io = new HashStructureIO(NS_URI, ROOT_NAME);
			// An IOException is printed rather than rethrown, so callers cannot tell whether the
			// write succeeded.
			io.save(url(), loadedInstance.getHashStructure());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized static DiagnosticFiles getInstance() {
		if (loadedInstance != null)
			return loadedInstance;

		try {
			// if the URL exists, attempt to load it.
			// Otherwise we'll create a new instance
			// and generate a unique id
			if (!URLFileSystem.exists(url())) {
				// A GUID is made only for a new record; a loaded record keeps its stored GUID, so
				// the remote directory name stays the same across sessions.
				loadedInstance = new DiagnosticFiles(HashStructure.newInstance());
				loadedInstance.generateGuid();
				return loadedInstance;
			}

			HashStructureIO io = new HashStructureIO(NS_URI, ROOT_NAME);
			HashStructure hs = (HashStructure) io.load(url());
			loadedInstance = new DiagnosticFiles(hs);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed load falls back to an empty record with a fresh GUID, so files uploaded
			// before are offered again, and the next save replaces the unreadable file.
			loadedInstance = new DiagnosticFiles(HashStructure.newInstance());
			loadedInstance.generateGuid();
		}
		return loadedInstance;
	}
	
	private void generateGuid() {
		getHashStructure().putString(KEY_GUID, GuidGen.toString(GuidGen.uuidCreate()));
	}
	
	public String getGuid() {
		return this.getHashStructure().getString(KEY_GUID);
	}
	

	private static URL url() {
	    // The XML lives in the parent of the diagnostics directory, so allFiles never lists it as
	    // a diagnostic file.
	    return URLFactory.newFileURL(new File(Diagnostics.getDiagnosticDirectory().getParentFile(), "ide-diagnostics.xml"));
	}

}
