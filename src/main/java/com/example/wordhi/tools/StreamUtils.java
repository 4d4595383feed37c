/*
 * Reads a whole stream and decodes it as UTF-8; ByteUtil closes the stream.
 */
package com.example.wordhi.tools;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	public static String getString(InputStream is) throws IOException {
		return new String(ByteUtil.getBytes(is), "UTF-8");
	}
}
