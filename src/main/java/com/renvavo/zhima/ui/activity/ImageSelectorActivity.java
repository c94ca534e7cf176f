/*
 * Sits between a caller and the system picture picker. onCreate launches the picker, and
 * onActivityResult turns the returned Uri into a File through toFile, then finishes. toFile uses a
 * file Uri directly, otherwise asks the provider for the DATA column's path. If that yields no
 * file, it falls back to copyToCache, which streams the content into a timestamped file in the
 * external or internal cache.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择一张图片. Opens the device's picture picker and answers RESULT_OK with the file Uri of the
 * chosen picture as the result data (a picture that is no plain file is copied to the cache
 * first), or RESULT_CANCELED with no data.
 */
public class ImageSelectorActivity extends Activity {
	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default result, so any early finish (no picker found, back pressed) answers
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		// The picker is launched only on a fresh start. After recreation the earlier request is
		// still pending, and launching again would open a second picker.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// When no app handles ACTION_PICK on the image store, this falls back to GET_CONTENT
			// for openable images.
			if (pick.resolveActivity(getPackageManager()) == null) {
				pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				pick.addCategory(Intent.CATEGORY_OPENABLE);
			}
			try {
				startActivityForResult(pick, REQUEST_PICK);
			} catch (ActivityNotFoundException e) {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK) {
			File file = null;
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				file = toFile(data.getData());
			}
			if (file != null) {
				Intent result = new Intent();
				result.setData(Uri.fromFile(file));
				setResult(RESULT_OK, result);
			} else {
				// A cancelled pick, a missing Uri and an unresolvable picture all end here.
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	private File toFile(Uri uri) {
		String scheme = uri.getScheme();
		// A Uri without a scheme is treated as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			File file = new File(uri.getPath());
			return file.isFile() ? file : null;
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				String path = index > -1 ? cursor.getString(index) : null;
				if (path != null && new File(path).isFile()) {
					return new File(path);
				}
			}
		} catch (RuntimeException e) {
			// a provider without a file path column: copied below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return copyToCache(uri);
	}

	private File copyToCache(Uri uri) {
		// getExternalCacheDir returns null when external storage is unavailable, hence the
		// internal cache fallback.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The name comes from the current time and always ends in .jpg, whatever the content's
		// real type.
		File file = new File(dir, "selected_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (IOException e) {
			file.delete();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
