/*
 * Extracts each entry of the zip at zipFile into the folder location, resolving entry names
 * against that folder so that "extra/notes.txt" lands in location/extra/notes.txt. Folders are
 * created as entries need them, and each file is copied through one shared 4096-byte buffer.
 */
package com.alnovio.offlinemaps_v4;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip file, writing every entry under the given folder.
 */
public class Decompress {
	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() {
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
			byte[] buffer = new byte[4096];
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				File target = new File(location, ze.getName());
				if (ze.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// File entries can come without a directory entry before them, so their parent
				// folders are made here before the file is opened.
				target.getParentFile().mkdirs();
				try (OutputStream fout = new FileOutputStream(target)) {
					int count;
					// read returns -1 at the end of the current entry, not of the whole archive,
					// so each file gets only its own bytes.
					while ((count = zin.read(buffer)) != -1)
						fout.write(buffer, 0, count);
				}
			}
		} catch (IOException e) {
			// An IOException ends the loop, and files written before it stay on disk.
			e.printStackTrace();
		}
	}
}
