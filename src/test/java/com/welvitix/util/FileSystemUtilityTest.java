/*
 * Tests FileSystemUtility's copy, move, find, delete, append, split and rename operations against
 * real files in a JUnit temporary folder. Each test builds its tree with write, which creates
 * missing parent folders first. It then checks results by reading files back with read. Both
 * helpers are static and package-visible, and RecoverableFileTest and ZipfileUtilityTest reuse
 * them through static imports. The only state a test holds is its own temporary folder.
 */
package com.welvitix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemUtilityTest {

	/**
	 * JUnit injects a fresh empty folder for each test and removes it afterwards, so fixed names
	 * such as run or copy never collide between tests.
	 */
	@TempDir
	File dir;

	static File write(File file, String text) throws IOException {
		// The mkdirs result is ignored because it is false when the parents already exist, and
		// writing must still go ahead; Files.writeString then writes UTF-8 and replaces any
		// earlier content.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	/** L16: copy, move, find and delete files and folders. */
	@Test
	void l16CopyMoveFindDelete() throws IOException {
		File run = new File(dir, "run");
		File smd = write(new File(run, "a.smd"), "A");
		write(new File(run, "sub/b.txt"), "B");
		File copy = new File(dir, "copy");
		FileSystemUtility.copyFolder(run.getPath(), copy.getPath());
		assertEquals("B", read(new File(copy, "sub/b.txt")));
		// copyFolder copied run's contents straight into copy, so copy/a.smd already exists and
		// copyFile must refuse with FileExistsException rather than overwrite it.
		assertThrows(FileExistsException.class, () -> FileSystemUtility.copyFile(smd, new File(copy, "a.smd")));

		// Unlike copyFolder, moveFolder places the source folder itself inside the destination,
		// which is why the check reads moved/copy/a.smd.
		FileSystemUtility.moveFolder(copy.getPath(), new File(dir, "moved").getPath());
		assertFalse(copy.exists());
		assertEquals("A", read(new File(dir, "moved/copy/a.smd")));

		assertArrayEquals(new File[] {smd}, FileSystemUtility.findFiles(run.getPath(), "*.smd"));
		// findFile searches subfolders, since the only .txt file lies in sub, and its suffix is
		// given without a star.
		assertEquals(new File(run, "sub/b.txt"), FileSystemUtility.findFile(run, ".txt"));
		FileSystemUtility.deleteFile(new File(run, "*.smd").getPath());
		assertFalse(smd.exists());
		// Each name tests a wildcard boundary: tmp_*.log must take tmp_1.log but leave keep.log,
		// and run* must take run1 and run2 but not the folder sub.
		for (String name : new String[] {"tmp_1.log", "keep.log", "run1", "run2"})
			write(new File(run, name), name);
		FileSystemUtility.deleteFile(new File(run, "tmp_*.log").getPath());
		FileSystemUtility.deleteFile(new File(run, "run*").getPath());
		String[] left = run.list();
		// File.list promises no order, so the names are sorted before they are compared.
		java.util.Arrays.sort(left);
		assertArrayEquals(new String[] {"keep.log", "sub"}, left);
		assertTrue(FileSystemUtility.deleteFolder(run));
		assertFalse(run.exists());
	}

	/** Fault: appendFile wrote UTF-16 chars and dropped the line breaks. */
	@Test
	void appendFileKeepsTextAndLineBreaks() throws IOException {
		File to = write(new File(dir, "to.txt"), "first\n");
		FileSystemUtility.appendFile(to, write(new File(dir, "from.txt"), "a\nb\n"));
		// The expected text shows that from's bytes are added after to's existing content, with
		// both newlines kept.
		assertEquals("first\na\nb\n", read(to));
	}

	/** Fault: the dot of a folder name was taken for the extension. */
	@Test
	void splitPathTakesExtensionFromNameOnly() {
		// splitPath returns folder, base name and extension, with null when the name itself has no
		// dot; for "/data.d/run" the dot in the folder gives no extension.
		assertArrayEquals(new String[] {"/data.d", "run", null}, FileSystemUtility.splitPath("/data.d/run"));
		assertArrayEquals(new String[] {"/data", "run", "smd"}, FileSystemUtility.splitPath("/data/run.smd"));
	}

	/** Fault: renameFolder to a new name lost every file, and a destination that cannot be made must not delete the source. */
	@Test
	void renameFolderKeepsTheFiles() throws IOException {
		File old = new File(dir, "old");
		write(new File(old, "a.txt"), "A");
		write(new File(old, "sub/b.txt"), "B");
		File blocker = write(new File(dir, "plain.txt"), "x");
		// blocker is a plain file, so no folder can be made under it; renameFolder must throw, and
		// the reads that follow prove both source files are still there.
		assertThrows(IOException.class, () -> FileSystemUtility.renameFolder(old.getPath(), new File(blocker, "new").getPath()));
		assertEquals("A", read(new File(old, "a.txt")));
		assertEquals("B", read(new File(old, "sub/b.txt")));

		File renamed = new File(dir, "new");
		FileSystemUtility.renameFolder(old.getPath(), renamed.getPath());
		assertFalse(old.exists());
		assertEquals("A", read(new File(renamed, "a.txt")));
		assertEquals("B", read(new File(renamed, "sub/b.txt")));
	}

	/** Faults: failed appends, copies, moves and renames were only printed or ignored, so the caller saw success. */
	@Test
	void failuresReachTheCaller() throws IOException {
		File a = write(new File(dir, "a.txt"), "A");
		// dir is a folder, so appending to it must fail with IOException.
		assertThrows(IOException.class, () -> FileSystemUtility.appendFile(dir, a));
		File missing = new File(dir, "missing/b.txt");
		// The folder missing does not exist, so both the move and the rename must throw, and a
		// keeps its text.
		assertThrows(IOException.class, () -> FileSystemUtility.moveFile(a.getPath(), missing.getPath()));
		assertThrows(IOException.class, () -> FileSystemUtility.renameFile(a.getPath(), missing.getPath()));
		assertEquals("A", read(a));

		File copy = new File(dir, "copy");
		write(new File(copy, "a.txt"), "old");
		// dir holds a.txt, which copy already holds, so the copy must throw rather than overwrite,
		// and copy/a.txt keeps "old".
		assertThrows(IOException.class, () -> FileSystemUtility.copyFolder(dir.getPath(), copy.getPath()));
		assertEquals("old", read(new File(copy, "a.txt")));
	}

	/** Faults: extensions not three letters long matched wrongly, and a wildcard without a folder threw NullPointerException. */
	@Test
	void findFilesByAnyExtensionAndDeleteByBareWildcard() throws IOException {
		File c = write(new File(dir, "a.c"), "C");
		File json = write(new File(dir, "x.json"), "J");
		write(new File(dir, "y.son"), "S");
		// y.son ends in the same letters as json without the dot before them, so only x.json may
		// match *.json, and only a.c may match *.c.
		assertArrayEquals(new File[] {c}, FileSystemUtility.findFiles(dir.getPath(), "*.c"));
		assertArrayEquals(new File[] {json}, FileSystemUtility.findFiles(dir.getPath(), "*.json"));
		// The pattern has no folder part and names no existing file, so the call must simply
		// return.
		assertDoesNotThrow(() -> FileSystemUtility.deleteFile("FileSystemUtilityTest-none*.tmp"));
		File d = new File(dir, "d");
		// abc and geojson end in the letters of c and json but have no dot, so only x.c and a.json
		// may be deleted.
		for (String name : new String[] {"abc", "x.c", "geojson", "a.json", "keep.txt"})
			write(new File(d, name), name);
		FileSystemUtility.deleteFile(new File(d, "*.c").getPath());
		FileSystemUtility.deleteFile(new File(d, "*.json").getPath());
		assertEquals(java.util.Set.of("abc", "geojson", "keep.txt"), java.util.Set.of(d.list()));
	}
}
