/*
 * zip writes one file into a new zip as a single entry named after the file. unzip writes each
 * non-directory entry flat into one folder. Both stream through an 8 KB buffer.
 */
package com.alroria.voice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** 语音文件的压缩与解压 (zip, 条目名为源文件名) */
public class ZipUtil {
	public static void zip(String srcFile, String zipFile) throws IOException {
		File src = new File(srcFile);
		try (InputStream in = new FileInputStream(src);
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			out.putNextEntry(new ZipEntry(src.getName()));
			// copy reads until the source file ends.
			copy(in, out);
			out.closeEntry();
		}
	}

	/** 解压到 destDir; 每个条目只取其文件名 */
	public static void unzip(String zipFile, String destDir) throws IOException {
		new File(destDir).mkdirs();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			// Each getNextEntry moves to the next entry, and in.read then returns only that
			// entry's bytes.
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				if (e.isDirectory()) {
					continue;
				}
				// Keeping only the last part of the entry name drops any folders, so "a/b.amr" is
				// written as destDir/b.amr. A later entry with the same file name overwrites an
				// earlier one.
				try (OutputStream out = new FileOutputStream(new File(destDir, new File(e.getName()).getName()))) {
					copy(in, out);
				}
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// read returns -1 at the end of the current entry or file, which ends the copy.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
	}
}
