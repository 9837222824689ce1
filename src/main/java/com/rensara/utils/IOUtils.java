package com.rensara.utils;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

public class IOUtils {

	public static void closeReader(Reader reader) {
		close(reader);
	}

	public static void closeInputStream(InputStream in) {
		close(in);
	}

	public static void closeOutputStream(OutputStream out) {
		close(out);
	}

	/**
	 * Null is ignored and any exception from close is swallowed, so this fits in finally blocks.
	 */
	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}
}
