/*
 * Offers two stream helpers. readStreamFully copies an InputStream into a byte array and always
 * closes the input afterwards, through closeQuietly, which ignores every Throwable raised by
 * close.
 */
package com.zaltatro.dorvatia.allinone.base.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

public class StreamUtils {
	public static void closeQuietly(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Throwable e) {
			// ignore
		}
	}

	public static byte[] readStreamFully(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outputStream = null;
		try {
			if (null == inputStream) {
				// A null stream gives null rather than an empty array. The finally block still
				// runs, and closeQuietly(null) does nothing.
				return null;
			}
			outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int size = 0;
			// Reads 1024-byte chunks until read returns -1, writing only the size bytes actually
			// read each time.
			while (-1 != (size = inputStream.read(buffer))) {
				outputStream.write(buffer, 0, size);
			}
			return outputStream.toByteArray();
		} finally {
			// The caller's stream is closed here even when reading throws, so it cannot be reused
			// afterwards.
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}
	}
}
