package org.qualavik.Others;

/**
 * The link to an ad that is shared by e-mail.
 */
public class ShareItems {

	/**
	 * The ad's own address on the site; the title and the search parameters are not part of the
	 * link.
	 */
	public static String getHttpAddress(String httpAddress, String title, String info) {
		return httpAddress;
	}
}
