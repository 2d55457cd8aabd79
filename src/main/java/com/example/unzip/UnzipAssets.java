/*
 * Copies every entry of a zip held in the app's assets into a directory, making that directory
 * first and each entry's folders as needed. Entries are read in order from one ZipInputStream, and
 * each written file's bytes are copied through a 4 KB buffer.
 */
package com.example.unzip;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets {

	/**
	 * Unzips the asset into outputDirectory, making its folders; a file already there is kept
	 * unless isReWrite is true.
	 */
	public static void unZip(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException {
		File outDir = new File(outputDirectory);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		ZipInputStream zipIn = new ZipInputStream(context.getAssets().open(assetName));
		try {
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			// An entry that is skipped is never read; getNextEntry moves past its bytes.
			while ((entry = zipIn.getNextEntry()) != null) {
				File file = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (isReWrite || !file.exists()) {
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						int count;
						// read returns -1 at the end of the current entry, not of the whole zip,
						// so each file gets only its own bytes.
						while ((count = zipIn.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
					} finally {
						out.close();
					}
				}
			}
		} finally {
			zipIn.close();
		}
	}
}
