package com.renvavo.zhima.test.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps read from files: sampled to an expected size, and their size in memory.
 */
public class BitmapUtils {

	/**
	 * Decodes the picture file, sampled down by powers of two while it stays at least the
	 * expected size (0 means no limit). Null when the file cannot be decoded.
	 */
	public static Bitmap getBitmapFromDisk(String path, int expectedWidth, int expectedHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (expectedWidth > 0 && expectedHeight > 0) {
			while (opts.outWidth / (sample * 2) >= expectedWidth
					&& opts.outHeight / (sample * 2) >= expectedHeight) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Writes the bitmap to the file in the format and quality; false when it failed. */
	public static boolean saveBitmapToDisk(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) {
		if (bitmap == null || file == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(format, quality, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Bytes the bitmap's pixels take. */
	public static int getBitmapBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
