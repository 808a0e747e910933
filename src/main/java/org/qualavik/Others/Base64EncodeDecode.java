package org.qualavik.Others;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Pictures as base64 text, the form in which they are kept in the database and handed between
 * screens. A picture that cannot be fetched or read gives null.
 */
public class Base64EncodeDecode {

	private static final String TAG = "Base64EncodeDecode.java";

	/**
	 * Downloads the picture and returns it as a JPEG of the given quality in base64; when big is
	 * false the picture is halved first (thumbnails).
	 */
	public static String imageHttpToBase64Compress(String httpAddress, int quality, boolean big) {
		byte[] bytes = download(httpAddress);
		if (bytes == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = big ? 1 : 2;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (bitmap == null)
			return null;
		return bitmapToBase64Compress(bitmap, quality);
	}

	/**
	 * Downloads the picture and returns its bytes, unchanged, in base64.
	 */
	public static String imageHttpToBase64(String httpAddress) {
		byte[] bytes = download(httpAddress);
		if (bytes == null)
			return null;
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String bitmapToBase64Compress(Bitmap bitmap, int quality) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The picture in the base64 text, or null when the text is empty or not a picture.
	 */
	public static Bitmap base64toBitmap(String base64) {
		if (base64 == null || base64.length() == 0)
			return null;
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "not base64");
			return null;
		}
	}

	private static byte[] download(String httpAddress) {
		if (httpAddress == null || httpAddress.length() == 0)
			return null;
		try {
			InputStream in = new URL(httpAddress).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			Log.d(TAG, "IOException " + httpAddress);
			return null;
		}
	}
}
