package com.renvavo.zhima.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture helpers: picking, taking and cropping photos (results come back to the activity's
 * onActivityResult) and decoding, rotating and scaling bitmaps.
 */
public class ImageUtils {

	/** Request code of a photo taken with the camera. */
	public static final int REQUEST_CODE_TAKE_PHOTO = 1;
	/** Request code of a crop. */
	public static final int REQUEST_CODE_CROP = 3;
	/** Request code of a picture picked from the album. */
	public static final int REQUEST_CODE_CHOSE_PHOTO = 4;

	/** Opens the album; the picked picture's Uri comes back as the data of request 4. */
	public static void chosePhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_CHOSE_PHOTO);
	}

	/**
	 * Opens the camera, which writes the photo to a new file in FileUtils.IMAGEPATH (request 1).
	 * The path of that file.
	 */
	public static String takePhoto(Activity activity) {
		File dir = new File(FileUtils.IMAGEPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, getTempFileName() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
		return file.getAbsolutePath();
	}

	/** Crops a square 200x200 avatar; the bitmap comes back in the "data" extra (request 3). */
	public static void cropPhoto(Activity activity, Uri uri) {
		Intent intent = cropIntent(uri, 1, 1, 200, 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * Crops at the aspect aspectX:aspectY to outputX x outputY; the crop is written back to uri
	 * (request 3), as big pictures do not fit in an Intent.
	 */
	public static void cropBigPhoto(Activity activity, Uri uri, int aspectX, int aspectY,
			int outputX, int outputY) {
		Intent intent = cropIntent(uri, aspectX, aspectY, outputX, outputY);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	private static Intent cropIntent(Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/** A new file name from the current time, e.g. IMG_20240101_120000_123. */
	public static String getTempFileName() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
		return "IMG_" + f.format(new Date());
	}

	/** The file path behind a content Uri (a file Uri gives its path). */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		return getFilePathFromContentUri(uri, activity.getContentResolver());
	}

	public static String getFilePathFromContentUri(Uri uri, ContentResolver resolver) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (col >= 0) {
					path = cursor.getString(col);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/** Decodes the picture behind the Uri, or null. */
	public static Bitmap getBitmapByUri(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Decodes the picture file at about the given size (sampled down, never up) and turns it
	 * upright as its EXIF orientation says.
	 */
	public static Bitmap rotateImage(int reqWidth, int reqHeight, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize(path, reqWidth, reqHeight);
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		int degree = readPictureDegree(path);
		if (degree == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * The largest power of two by which the picture file can be sampled down while both sides stay
	 * at least the given size (1 when no size is given or the file cannot be read).
	 */
	public static int sampleSize(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		return sample;
	}

	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (o) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** Scales the bitmap down so that its longer side is at most maxSide (never up). */
	public static Bitmap zoomBitmap(Bitmap bitmap, int maxSide) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longer = Math.max(w, h);
		if (longer <= maxSide || longer == 0) {
			return bitmap;
		}
		float scale = (float) maxSide / longer;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}
}
