/*
 * Tests ZipfileUtility compressing a folder, listing entries, and extracting whole archives,
 * single files and sub-folders. zipProject builds proj with a file, a nested file and an empty
 * folder, then compresses it to proj.zip beside it. Several tests start from that archive.
 * BareNames runs through ProgramRunner with dir as its working folder, so bare relative names
 * resolve there.
 */
package com.welvitix.util;

import static com.welvitix.util.FileSystemUtilityTest.read;
import static com.welvitix.util.FileSystemUtilityTest.write;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.welvitix.ProgramRunner;

class ZipfileUtilityTest {

	@TempDir
	File dir;

	private File zipProject() throws IOException {
		File proj = new File(dir, "proj");
		write(new File(proj, "a.txt"), "A");
		write(new File(proj, "sub/deep/b.txt"), "B");
		new File(proj, "empty").mkdir();
		File zip = new File(dir, "proj.zip");
		ZipfileUtility.compressFolder(proj.getPath(), zip.getPath(), false, true);
		return zip;
	}

	/** L17: compress a folder with a nested and an empty subfolder, list it, restore it beside the archive. */
	@Test
	void l17CompressAndRestoreFolder() throws IOException {
		File zip = zipProject();
		// Entries carry the proj/ prefix, and the empty folder is kept as the entry "proj/empty/",
		// sorted here in name order.
		assertArrayEquals(new String[] {"proj/a.txt", "proj/empty/", "proj/sub/deep/b.txt"},
				ZipfileUtility.getCompressedFileItems(zip.getPath(), true));
		File restore = new File(dir, "restore");
		restore.mkdir();
		File moved = new File(restore, "proj.zip");
		// Moving the archive into restore shows that decompressFile extracts beside the archive,
		// not where it was made.
		assertTrue(zip.renameTo(moved));
		ZipfileUtility.decompressFile(moved);
		assertEquals("A", read(new File(restore, "proj/a.txt")));
		assertEquals("B", read(new File(restore, "proj/sub/deep/b.txt")));
		assertTrue(new File(restore, "proj/empty").isDirectory());
	}

	/** Fault: decompressFileToFolder wrote the directory entry docs/ as a file, so docs/a.txt failed. */
	@Test
	void decompressFileToFolderMakesDirectoryEntries() throws IOException {
		File zip = new File(dir, "docs.zip");
		// The archive is built by hand so that the explicit directory entry docs/ comes before
		// docs/a.txt; try-with-resources closes the stream and finishes the archive.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("docs/"));
			zos.putNextEntry(new ZipEntry("docs/a.txt"));
			zos.write('A');
		}
		File out = new File(dir, "out");
		// The return value is the extracted entry whose name ends in .txt, here out/docs/a.txt.
		assertEquals(new File(out, "docs/a.txt"), ZipfileUtility.decompressFileToFolder(zip.getPath(), out.getPath(), ".txt"));
		assertEquals("A", read(new File(out, "docs/a.txt")));
	}

	/** Faults: getCompressedFolder threw NullPointerException on compressFolder output, which has no folder entry, and put a sub-folder's items beside the folder it returned. */
	@Test
	void getCompressedFolderWithoutFolderEntry() throws IOException {
		File zip = zipProject();
		File out = new File(dir, "out");
		out.mkdir();
		assertEquals(new File(out, "proj"), ZipfileUtility.getCompressedFolder(zip.getPath(), "proj", out.getPath()));
		assertEquals("B", read(new File(out, "proj/sub/deep/b.txt")));
		assertTrue(new File(out, "proj/empty").isDirectory());
		// A second extraction of proj into the same out folder, where out/proj now exists, must
		// throw IOException.
		assertThrows(IOException.class, () -> ZipfileUtility.getCompressedFolder(zip.getPath(), "proj", out.getPath()));
		// Asking for proj/sub gives out/sub: the proj part is dropped, and deep/b.txt stays below
		// sub.
		assertEquals(new File(out, "sub"), ZipfileUtility.getCompressedFolder(zip.getPath(), "proj/sub", out.getPath()));
		assertEquals("B", read(new File(out, "sub/deep/b.txt")));
	}

	/** Faults: a folder or a zip given by bare name, in the working folder, threw NullPointerException. */
	@Test
	void bareNamesInTheWorkingFolder() throws Exception {
		write(new File(dir, "proj/a.txt"), "A");
		ProgramRunner child = ProgramRunner.run(dir, null, BareNames.class.getName());
		// err is passed as the message, so a failing child shows its error output.
		assertEquals(0, child.exitCode, child.err);
		assertArrayEquals(new String[] {"proj/a.txt"}, ZipfileUtility.getCompressedFileItems(new File(dir, "proj.zip").getPath(), false));
		// flat.zip stores a.txt with no folder prefix, so decompressing it puts a.txt straight
		// into the working folder.
		assertEquals("A", read(new File(dir, "a.txt")));
	}

	/** Run by bareNamesInTheWorkingFolder in a folder holding proj/a.txt. */
	public static class BareNames {
		public static void main(String[] args) throws IOException {
			// Both names are relative, so they resolve against the working folder that the test
			// set.
			ZipfileUtility.compressFolder("proj", "proj.zip", false, true);
			ZipfileUtility.compressFilesInFolder("proj", "flat.zip", false);
			ZipfileUtility.decompressFile(new File("flat.zip"));
		}
	}
}
