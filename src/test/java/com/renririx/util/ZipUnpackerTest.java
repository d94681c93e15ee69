/*
 * Checks ZipUnpacker.unpackFile on small zips written to a temp folder. The observer records the
 * last progress and size in fields and whether unpackComplete ran. The tests cover entries written
 * under dest with their folders, the zip deleted after success or a CRC error, an entry that leads
 * outside dest refused with IOException, and a cancel that keeps the zip and skips unpackComplete.
 */
package com.renririx.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUnpackerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * a is 10000 zero bytes and b the 6 bytes of "second"; zip() picks b for names starting with
	 * b.
	 */
	private final byte[] a = new byte[10000];
	private final byte[] b = "second".getBytes();

	private long progress;
	private long size;
	private boolean complete;
	private boolean cancelOnProgress;

	private final ZipUnpacker.UnpackObserver observer = new ZipUnpacker.UnpackObserver() {
		public boolean isCanceled() {
			// Cancels only once progress has reported bytes, so unpacking has begun.
			return cancelOnProgress && progress > 0;
		}

		public void unpackProgress(long progress, long size) {
			ZipUnpackerTest.this.progress = progress;
			ZipUnpackerTest.this.size = size;
		}

		public void unpackComplete() {
			complete = true;
		}
	};

	// Entries are stored, so a byte of their data can be changed in the file.
	private File zip(String... names) throws IOException {
		File zip = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : names) {
				// Names ending in "/" are folder entries with no data.
				byte[] data = name.endsWith("/") ? new byte[0] : name.startsWith("b") ? b : a;
				ZipEntry entry = new ZipEntry(name);
				CRC32 crc = new CRC32();
				crc.update(data);
				// ZipOutputStream needs size and CRC set before putNextEntry for a STORED entry.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(data.length);
				entry.setCrc(crc.getValue());
				out.putNextEntry(entry);
				out.write(data);
			}
		}
		return zip;
	}

	@Test
	public void entriesAreWrittenUnderDestThenTheZipIsDeleted() throws Exception {
		// "new/" has no entry of its own.
		File zip = zip("dir/", "dir/a.bin", "new/a.bin");
		File dest = tmp.newFolder("dest");

		ZipUnpacker.unpackFile(zip, dest, observer);

		assertTrue(new File(dest, "dir").isDirectory());
		assertArrayEquals(a, Files.readAllBytes(new File(dest, "dir/a.bin").toPath()));
		assertArrayEquals(a, Files.readAllBytes(new File(dest, "new/a.bin").toPath()));
		// Two 10000-byte entries are unpacked, and the reported size is 40000, twice their 20000
		// data bytes; progress must reach it.
		assertEquals(4 * a.length, size);
		assertEquals(size, progress);
		assertTrue(complete);
		assertFalse(zip.exists());
	}

	@Test
	public void crcMismatchThrowsAndDeletesTheZip() throws Exception {
		File zip = zip("b.txt");
		byte[] bytes = Files.readAllBytes(zip.toPath());
		// ISO-8859-1 maps each byte to one char, so the index is the byte offset of the stored
		// data; 's' becomes 'S' and the CRC no longer matches.
		int at = new String(bytes, "ISO-8859-1").indexOf("second");
		bytes[at] = 'S';
		Files.write(zip.toPath(), bytes);

		try {
			ZipUnpacker.unpackFile(zip, tmp.newFolder("dest"), observer);
			// fail() throws an AssertionError, an Error, so the catch below does not hide it.
			fail();
		} catch (Exception expected) {
		}
		assertFalse(zip.exists());
		assertFalse(complete);
	}

	@Test
	public void entryOutsideDestIsRefused() throws Exception {
		File dest = tmp.newFolder("dest");
		try {
			// "../b.txt" resolves to the temp root, one level above dest.
			ZipUnpacker.unpackFile(zip("../b.txt"), dest, observer);
			fail();
		} catch (IOException expected) {
		}
		assertFalse(new File(tmp.getRoot(), "b.txt").exists());
		assertFalse(complete);
	}

	@Test
	public void cancelEndsWithoutComplete() throws Exception {
		cancelOnProgress = true;
		File zip = zip("dir/", "dir/a.bin");

		ZipUnpacker.unpackFile(zip, tmp.newFolder("dest"), observer);

		assertFalse(complete);
		// Unlike success or a CRC error, a cancel leaves the zip in place.
		assertTrue(zip.exists());
	}
}
