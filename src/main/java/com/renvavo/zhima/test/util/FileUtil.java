/*
 * Copies a file's bytes through an 8 KB buffer and reports the outcome as a boolean instead of
 * throwing. Any IOException while opening or copying deletes the partly written destination.
 */
package com.renvavo.zhima.test.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies.
 */
public class FileUtil {

	/** Copies the file at from to to (its directory is created); false when it failed. */
	public static boolean copy(String from, String to) {
		File src = new File(from);
		// A missing source, or a source that is a directory, returns false before anything is
		// created.
		if (!src.isFile()) {
			return false;
		}
		File dst = new File(to);
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			dst.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output be closed.
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
