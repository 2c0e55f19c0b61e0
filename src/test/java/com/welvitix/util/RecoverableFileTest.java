/*
 * Tests RecoverableFileDeleteManager, which moves deleted files and folders into a Trash folder
 * under the user path and can restore them to their old paths. setUp points the user path at a
 * fresh user folder under target/recoverable before any delete, since the trash is found there.
 * tearDown empties the trash, puts back the saved path and deletes the base folder. The manager
 * and the preference are static, so this order keeps tests apart.
 */
package com.welvitix.util;

import static com.welvitix.util.FileSystemUtilityTest.read;
import static com.welvitix.util.FileSystemUtilityTest.write;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.welvitix.WELVITIXPreferences;

class RecoverableFileTest {

	private String savedUserPath;
	private File user;
	private File work;

	@BeforeEach
	void setUp() {
		savedUserPath = WELVITIXPreferences.getCACheUserPath();
		// nanoTime gives each test its own base folder, and getAbsoluteFile fixes it against the
		// working folder.
		File base = new File("target/recoverable/" + System.nanoTime()).getAbsoluteFile();
		user = new File(base, "WelvitixUser");
		work = new File(base, "work");
		// Only user is created here; work appears when write stores the first file in it.
		user.mkdirs();
		WELVITIXPreferences.setCACheUserPath(user.getPath());
	}

	@AfterEach
	void tearDown() {
		// clearTrash runs before the old user path returns, while the manager still uses this
		// test's trash.
		RecoverableFileDeleteManager.clearTrash();
		WELVITIXPreferences.setCACheUserPath(savedUserPath);
		FileSystemUtility.deleteFolder(user.getParentFile());
	}

	/** L18: delete a file and a folder (nested and empty subfolders) undoably, then recover both. */
	@Test
	void l18DeleteAndRecoverFileAndFolder() throws IOException {
		File file = write(new File(work, "a.txt"), "A");
		File folder = new File(work, "proj");
		write(new File(folder, "sub/b.txt"), "B");
		new File(folder, "empty").mkdirs();
		assertTrue(RecoverableFileDeleteManager.deleteFile(file.getPath()));
		assertTrue(RecoverableFileDeleteManager.deleteFile(folder.getPath()));
		assertFalse(file.exists() || folder.exists());
		assertTrue(RecoverableFileDeleteManager.canRestoreFile(folder.getPath()));

		assertTrue(RecoverableFileDeleteManager.restoreFile(file.getPath()));
		assertTrue(RecoverableFileDeleteManager.restoreFile(folder.getPath()));
		assertEquals("A", read(file));
		assertEquals("B", read(new File(folder, "sub/b.txt")));
		assertTrue(new File(folder, "empty").isDirectory());
		// A successful restore drops the entry, so the same path cannot be restored twice.
		assertFalse(RecoverableFileDeleteManager.canRestoreFile(file.getPath()));
	}

	/** Faults: quick deletes shared one trash name; the trash folder was named with backslashes beside the user folder. */
	@Test
	void quickDeletesKeepEveryCopyInUserTrash() throws IOException {
		for (int i = 0; i < 5; i++) {
			// Five deletes in quick succession must each get their own trash entry, so Trash ends
			// up holding five names.
			assertTrue(RecoverableFileDeleteManager.deleteFile(write(new File(work, i + ".txt"), "" + i).getPath()));
		}
		assertEquals(5, new File(user, "Trash").list().length);
		// The base folder holds only WelvitixUser and work, which shows that no trash folder was
		// created beside the user folder.
		assertArrayEquals(new String[] {"WelvitixUser", "work"}, sortedNames(user.getParentFile()));
		// Restoring in reverse order checks that each path gets back its own text, not another
		// copy's.
		for (int i = 4; i >= 0; i--) {
			assertTrue(RecoverableFileDeleteManager.restoreFile(new File(work, i + ".txt").getPath()));
			assertEquals("" + i, read(new File(work, i + ".txt")));
		}
	}

	/** Faults: the manager looked a path up in another spelling than it stored, and clearTrash kept its list. */
	@Test
	void managerMatchesPathSpellingAndClearTrashForgets() throws IOException {
		File a = write(new File(work, "a.txt"), "A");
		// The doubled slash is another spelling of work/a.txt, and delete and restore must treat
		// both spellings as one path.
		String spelled = work.getPath() + "//a.txt";
		assertTrue(RecoverableFileDeleteManager.deleteFile(spelled));
		assertTrue(RecoverableFileDeleteManager.restoreFile(spelled));
		assertEquals("A", read(a));

		assertTrue(RecoverableFileDeleteManager.deleteFile(a.getPath()));
		// clearTrash must both empty the Trash folder and forget its entries.
		RecoverableFileDeleteManager.clearTrash();
		assertFalse(RecoverableFileDeleteManager.canRestoreFile(a.getPath()));
		assertEquals(0, new File(user, "Trash").list().length);
	}

	/** Fault: recovering an empty folder whose name a file had taken reported success and dropped the entry. */
	@Test
	void emptyFolderIsNotRecoveredOverAFile() throws IOException {
		File empty = new File(work, "empty");
		empty.mkdirs();
		assertTrue(RecoverableFileDeleteManager.deleteFile(empty.getPath()));
		// A file now sits at the deleted folder's path, so the restore must fail and the entry
		// must stay restorable.
		write(empty, "taken");
		assertFalse(RecoverableFileDeleteManager.restoreFile(empty.getPath()));
		assertTrue(RecoverableFileDeleteManager.canRestoreFile(empty.getPath()));
	}

	private static String[] sortedNames(File folder) {
		// File.list promises no order, so the names are sorted before they are compared.
		String[] names = folder.list();
		java.util.Arrays.sort(names);
		return names;
	}
}
