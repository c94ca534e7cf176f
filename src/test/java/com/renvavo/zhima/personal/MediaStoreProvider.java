/*
 * Serves the test's pictures as image rows under the MediaStore authority. Pictures are kept in an
 * in-memory list of files, and a picture's _ID is its list position plus one, so ids stay stable
 * while nothing is removed. addPicture and insert both go through list, which also registers
 * stream suppliers for the picture's URI with Robolectric's content resolver; query filters the
 * list by an id in the URI and by a minimum size.
 */
package com.renvavo.zhima.personal;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The device's picture store for tests: the pictures are files the test puts on external storage. */
public class MediaStoreProvider extends ContentProvider {

	/**
	 * Columns returned when a query passes no projection.
	 */
	private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED };
	private final List<File> files = new ArrayList<File>();

	static MediaStoreProvider install() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** Writes a picture of at least 16 KB into the folder on external storage and lists it. */
	File addPicture(String folder, String name) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// A 320x240 JPEG followed by 16 KB of zero bytes; the padding keeps the file above size
		// limits a query may pass in its selection.
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.write(new byte[16 * 1024]);
		out.close();
		list(f);
		return f;
	}

	/**
	 * Lists the file; its content is read and written through streams on the file (the
	 * platform's descriptor passing needs JDK module access that the test JVM does not open).
	 */
	private Uri list(final File f) {
		files.add(f);
		// The URI's id is the new list size, e.g. the third listed file gets .../media/3, matching
		// query's i + 1 and openFile's id - 1.
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
		org.robolectric.shadows.ShadowContentResolver resolver = org.robolectric.Shadows.shadowOf(getContext().getContentResolver());
		// Each stream request opens the file anew; FileNotFoundException is rethrown unchecked
		// because the supplier cannot throw a checked exception.
		resolver.registerInputStreamSupplier(uri, () -> {
			try {
				return new java.io.FileInputStream(f);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		resolver.registerOutputStreamSupplier(uri, () -> {
			try {
				return new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		return uri;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection == null ? COLUMNS : projection);
		// A numeric last segment asks for a single picture; otherwise only stays -1 and every row
		// is returned.
		long only = uri.getLastPathSegment().matches("\\d+") ? ContentUris.parseId(uri) : -1;
		// A selection naming the size column takes args[0] as the minimum size in bytes; any other
		// selection is ignored.
		long minSize = selection != null && selection.contains(MediaStore.Images.Media.SIZE) ? Long.parseLong(args[0]) : 0;
		// Walking backwards returns the most recently listed picture first.
		for (int i = files.size() - 1; i >= 0; i--) {
			File f = files.get(i);
			if ((only >= 0 && only != i + 1) || f.length() < minSize) {
				continue;
			}
			Object[] row = new Object[c.getColumnCount()];
			for (int k = 0; k < row.length; k++) {
				String col = c.getColumnName(k);
				// _ID, DATA and SIZE get their own values; any other column is given the
				// modification time in seconds.
				row[k] = col.equals(MediaStore.Images.Media._ID) ? (Object) (i + 1)
						: col.equals(MediaStore.Images.Media.DATA) ? f.getAbsolutePath()
						: col.equals(MediaStore.Images.Media.SIZE) ? (Object) f.length() : (Object) (f.lastModified() / 1000);
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
		dir.mkdirs();
		// The name uses the count before listing, so with two pictures listed the new file is
		// Pictures/stored_2.jpg with id 3; the file exists only once something is written through
		// its output stream.
		return list(new File(dir, "stored_" + files.size() + ".jpg"));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Maps the id back to the list index; an id outside 1..size fails with
		// IndexOutOfBoundsException.
		File f = files.get((int) ContentUris.parseId(uri) - 1);
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Updates are answered as one changed row without storing anything; delete reports none.
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
