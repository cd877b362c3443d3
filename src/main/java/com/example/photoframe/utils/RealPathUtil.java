package com.example.photoframe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * Loads the photo behind a file: or content: uri, scaled down to fit the screen.
 */
public class RealPathUtil {
	private static RealPathUtil _instance;

	public static RealPathUtil getInstance() {
		if (_instance == null) {
			_instance = new RealPathUtil();
		}
		return _instance;
	}

	/**
	 * Returns null when the uri can't be opened or holds no image.
	 */
	public Bitmap loadScreenSizeImage(Context context, Uri uri) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int maxW = metrics.widthPixels, maxH = metrics.heightPixels;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(context, uri, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			// Halve while both sides stay at least screen size, then scale the rest exactly.
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= maxW
					&& options.outHeight / (options.inSampleSize * 2) >= maxH) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(context, uri, options);
			if (bitmap == null) {
				return null;
			}
			float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
			if (scale >= 1) {
				return bitmap;
			}
			return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
