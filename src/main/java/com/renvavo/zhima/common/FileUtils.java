package com.renvavo.zhima.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.test.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the app. Every directory lies in the app's own external storage (its internal
 * storage when there is none) and is created when this class loads.
 */
public class FileUtils {

	/** Root of the app's files, ends with "/". */
	public static final String ROOTPATH = rootPath();
	/** Files downloaded for the web pages, and the update apk. */
	public static final String DOWNLOADPATH = ROOTPATH + "download/";
	/** Pictures made by the app (photos, crops, thumbnails to upload). */
	public static final String IMAGEPATH = ROOTPATH + "images/";
	/** Pictures the user saved from the viewers and downloads. */
	public static final String IMAGEPATH1 = ROOTPATH + "pictures/";
	/** Working files (image viewer copies, download queue state). */
	public static final String CONF_SDSTORE_DIR_TMP = ROOTPATH + "tmp/";
	/** Text files written by the debug tools. */
	public static final String LOGPATH = ROOTPATH + "log/";

	static {
		for (String dir : new String[] { DOWNLOADPATH, IMAGEPATH, IMAGEPATH1, CONF_SDSTORE_DIR_TMP, LOGPATH }) {
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	private static String rootPath() {
		AppContext app = AppContext.getInstance();
		File dir = null;
		if (app != null) {
			dir = app.getExternalFilesDir(null);
			if (dir == null) {
				dir = app.getFilesDir();
			}
		} else {
			dir = new File(System.getProperty("java.io.tmpdir"), "zhima");
		}
		String path = dir.getAbsolutePath();
		return path.endsWith("/") ? path : path + "/";
	}

	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasExternalStoragePermissionGranted() {
		return ContextCompat.checkSelfPermission(AppContext.getInstance(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/** Saves the bitmap as IMAGEPATH/name.jpg. */
	public static File saveImage(String name, Bitmap bitmap, int quality) {
		return saveImage(name, bitmap, quality, false);
	}

	/**
	 * Saves the bitmap as IMAGEPATH/name.jpg at the JPEG quality; with recycle the bitmap is
	 * recycled afterwards. The file, or null when it could not be written.
	 */
	public static File saveImage(String name, Bitmap bitmap, int quality, boolean recycle) {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(IMAGEPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name.endsWith(".jpg") ? name : name + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(out);
			if (recycle && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return file;
	}

	/**
	 * Copies the picture at path into the app's private files (images/), keeping its name and
	 * its EXIF data. The copy, or the original file when it could not be copied.
	 */
	public static File saveImageToData(Context context, String path) {
		File src = new File(path);
		File dst = new File(new File(context.getFilesDir(), "images"), src.getName());
		if (dst.getAbsolutePath().equals(src.getAbsolutePath())) {
			return src;
		}
		return FileUtil.copy(path, dst.getAbsolutePath()) ? dst : src;
	}

	/** Writes the text to LOGPATH/fileName (replacing it). */
	public static boolean writeFile(String fileName, String content) {
		File dir = new File(LOGPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/** Deletes the file, or the directory with everything in it. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File c : children) {
					deleteFile(c);
				}
			}
		}
		return file.delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
