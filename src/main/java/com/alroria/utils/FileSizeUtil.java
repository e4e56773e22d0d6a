/*
 * Finds a size by adding up file lengths, recursing into folders, then divides by 1024 once for
 * each unit above bytes.
 */
package com.alroria.utils;

import java.io.File;

/** 文件或文件夹大小 */
public class FileSizeUtil {
	public static final int SIZETYPE_B = 1, SIZETYPE_KB = 2, SIZETYPE_MB = 3, SIZETYPE_GB = 4;

	/** 路径所指文件 (或文件夹内全部文件) 的大小, 单位 sizeType; 不存在时为 0 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		double bytes = size(new File(filePath));
		// Example: 3145728 bytes with SIZETYPE_MB is divided twice, giving 3.0. SIZETYPE_B or a
		// smaller value divides zero times.
		for (int i = SIZETYPE_B; i < sizeType; i++) {
			bytes /= 1024;
		}
		return bytes;
	}

	private static long size(File f) {
		if (!f.isDirectory()) {
			return f.length();
		}
		long sum = 0;
		File[] children = f.listFiles();
		// listFiles returns null for an unreadable folder, which then counts as 0.
		if (children != null) {
			for (File c : children) {
				sum += size(c);
			}
		}
		return sum;
	}
}
