/*
 * Reads a text file into a String and writes a String to a file as UTF-8. Both methods catch their
 * own exceptions and return "" or false instead of throwing.
 */
package com.zaltatro.dorvatia.allinone.base.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class FileUtils {
	public static String readFileToString(String path) {
		if (TextUtils.isEmpty(path)) {
			// An empty path, a missing file and a read error all return "", the same as an empty
			// file.
			return "";
		}
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}

		BufferedReader reader = null;
		try {
			// FileReader uses the platform default charset, which may differ from the UTF-8 used
			// by writeStringToFile.
			reader = new BufferedReader(new FileReader(file));
			StringBuffer sb = new StringBuffer("");
			String line = reader.readLine();
			while (line != null) {
				// Each line gets "\n" appended, so "a\r\nb" reads back as "a\nb\n", always with a
				// trailing newline.
				sb.append(line);
				sb.append("\n");
				line = reader.readLine();
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return "";
	}

	public static boolean writeStringToFile(String content, String path) {
		try {
			// A path with no parent gives null here. The call below then throws, which is caught,
			// and the method returns false.
			File dirFile = new File(path).getParentFile();
			if (!dirFile.isDirectory()) {
				// mkdir creates only the last directory level. If a higher level is missing,
				// opening the stream fails and the method returns false.
				dirFile.mkdir();//如果存在则不创建
			}

			FileOutputStream fos = new FileOutputStream(path);
			try {
				OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
				BufferedWriter writer = new BufferedWriter(osw);
				writer.write(content);
				// Closing the writer flushes its buffers and closes fos. The finally block closes
				// fos again, including when the write threw.
				writer.close();
				return true;
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return false;
	}
}
