/*
 * Reads an InputStream to its end and returns the bytes.
 */
package com.example.wordhi.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteUtil {

	public static byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		// Copies in 4096-byte chunks until read returns -1, then closes the stream, so callers
		// cannot reuse it.
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		is.close();
		return out.toByteArray();
	}
}
