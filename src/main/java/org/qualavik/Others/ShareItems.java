package org.qualavik.Others;

public class ShareItems {
	public static String getHttpAddress(String httpAddress, String title, String info) { throw new UnsupportedOperationException(); }
}
