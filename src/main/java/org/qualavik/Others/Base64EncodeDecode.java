package org.qualavik.Others;

import android.graphics.Bitmap;

public class Base64EncodeDecode {
	public static String imageHttpToBase64Compress(String httpAddress, int quality, boolean big) { throw new UnsupportedOperationException(); }
	public static String imageHttpToBase64(String httpAddress) { throw new UnsupportedOperationException(); }
	public static String bitmapToBase64Compress(Bitmap bitmap, int quality) { throw new UnsupportedOperationException(); }
	public static Bitmap base64toBitmap(String base64) { throw new UnsupportedOperationException(); }
}
