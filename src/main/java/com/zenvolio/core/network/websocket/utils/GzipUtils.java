/*
 * Round-trips text through gzip. compress encodes the string as UTF-8, gzips it and maps each
 * compressed byte to one char via ISO-8859-1, and decompress reverses both steps. Null or empty
 * input comes back unchanged, and input to decompress that is not gzip data makes it throw an
 * IOException.
 */
package com.zenvolio.core.network.websocket.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
	public static String compress(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);
		gzipOutputStream.write(str.getBytes("UTF-8"));
		// close() finishes the deflater and writes the gzip trailer, so it must run before the
		// buffer is read.
		gzipOutputStream.close();
		// ISO-8859-1 maps each byte 0–255 to exactly one char, so the compressed bytes survive the
		// String conversion.
		return out.toString("ISO-8859-1");
	}

	public static String decompress(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}

		ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
		GZIPInputStream gzipInputStream = new GZIPInputStream(in);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gzipInputStream, "UTF-8"));

		char[] buffer = new char[1024];
		int count;
		String decompressed = "";
		while ((count = bufferedReader.read(buffer)) != -1) {
			decompressed += new String(buffer, 0, count);
		}
		return decompressed;
	}
}
