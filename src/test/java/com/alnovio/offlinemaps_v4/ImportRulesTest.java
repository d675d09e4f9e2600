/*
 * Checks the rules of the CSV import and of Decompress on plain JVM JUnit, with no Android
 * runtime. CSVFile reads semicolon-separated rows from any stream, and rows that break the format
 * throw and end the whole read.
 */
package com.alnovio.offlinemaps_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Feeds the text to CSVFile as UTF-8 bytes in memory.
	 */
	private static CSVFile csv(String text) {
		return new CSVFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void searchItemColumnsReadNAsZero() {
		// Column order is X; Y; name; area_6 to area_10; item_type; ID, and each "N" area reads as
		// 0.
		DB_Search_Item item = csv("51.5;-0.1;High Street;N;N;4;N;N;1000;7\n").read_db_search().get(0);
		assertEquals(51.5, item.X, 0);
		assertEquals(-0.1, item.Y, 0);
		assertEquals("High Street", item.name);
		assertEquals(0, (int) item.area_6);
		assertEquals(0, (int) item.area_7);
		assertEquals(4, (int) item.area_8);
		assertEquals(0, (int) item.area_9);
		assertEquals(0, (int) item.area_10);
		assertEquals(1000, (int) item.item_type);
		assertEquals(7, (int) item.ID);
	}

	@Test
	public void shortOrNonNumericRowEndsTheRead() {
		// Area rows are text; area_id; ID.
		DB_Area area = csv("London;6;1\n").read_db_area().get(0);
		assertEquals("London", area.Area_Text);
		assertEquals(6, (int) area.area_id);
		assertEquals(1, (int) area.ID);
		// A row with only two fields throws rather than being skipped, so even the good first row
		// is lost.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> csv("London;6;1\nCamden;8\n").read_db_area());
		// A non-numeric X throws NumberFormatException.
		assertThrows(NumberFormatException.class, () -> csv("x;-0.1;High Street;3;4;5;6;7;1000;7\n").read_db_search());
	}

	@Test
	public void decompressWritesEveryEntryUnderTheFolder() throws Exception {
		File zip = folder.newFile("offline_db.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("device_db_area.csv"));
			out.write("London;6;1\n".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("extra/notes.txt"));
			out.write("n".getBytes(StandardCharsets.UTF_8));
		}
		File target = folder.newFolder("out");

		// The folder path ends in "/", and "extra/notes.txt" has no directory entry of its own in
		// the archive.
		new Decompress(zip.getAbsolutePath(), target.getAbsolutePath() + "/").unzip();

		assertEquals("London;6;1\n", new String(Files.readAllBytes(new File(target, "device_db_area.csv").toPath()), StandardCharsets.UTF_8));
		assertEquals("n", new String(Files.readAllBytes(new File(target, "extra/notes.txt").toPath()), StandardCharsets.UTF_8));
	}
}
