package org.qualavik.Generate;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.qualavik.Others.Base64EncodeDecode;

/**
 * Reads the page of one ad. The page is fetched in the constructor; generateAll parses it and
 * downloads its pictures.
 */
public class GenerateItem {

	private static final String TAG = "GenerateItem.java";

	private String page = "";
	// 1 read, 2 removed, 3 no connection
	private int status = 3;
	private boolean loadSuccess = false;
	private String phoneImg = null;
	private String itemInfo = "";
	private String itemDesc = "";
	private String itemName = "";
	private ArrayList<String> imgs = new ArrayList<String>();
	private String[] imgsHttpAdresses = new String[0];

	public GenerateItem(String httpAddress) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(httpAddress).openConnection();
			int code = connection.getResponseCode();
			// The site answered; ShowItem then tells a removed ad (status 2) from a failed load.
			loadSuccess = true;
			if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
				status = 2;
				return;
			}
			page = GenerateResult.readPage(connection);
		} catch (IOException e) {
			Log.d(TAG, "IOException " + e);
			status = 3;
			return;
		}
		// A page without the ad is an ad that is no longer there.
		status = page.contains("<div class=\"ad-page\">") ? 1 : 2;
	}

	public boolean getLoadSuccess() {
		return loadSuccess;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Parses the page and downloads its pictures; a picture that cannot be had makes the load
	 * unsuccessful. Does nothing unless the page was read.
	 */
	public void generateAll() {
		if (status != 1)
			return;
		itemInfo = join(items(block("ul", "info")), "\n");
		itemDesc = text(block("div", "description"));
		itemName = text(block("p", "seller"));
		ArrayList<String> phones = items(block("ul", "phones"));
		phoneImg = phones.isEmpty() ? null : join(phones, ",\n");

		ArrayList<String> adresses = new ArrayList<String>();
		Matcher m = Pattern.compile("<img src=\"([^\"]*)\"").matcher(block("div", "pictures"));
		while (m.find())
			adresses.add(GenerateResult.replaceChars(m.group(1)));
		imgsHttpAdresses = adresses.toArray(new String[0]);
		imgs = new ArrayList<String>();
		for (String adress : imgsHttpAdresses) {
			String img = Base64EncodeDecode.imageHttpToBase64(adress);
			if (img == null)
				loadSuccess = false;
			imgs.add(img);
		}
	}

	private String block(String tag, String name) {
		Matcher m = Pattern.compile("<" + tag + " class=\"" + name + "\">(.*?)</" + tag + ">", Pattern.DOTALL)
				.matcher(page);
		return m.find() ? m.group(1) : "";
	}

	private static ArrayList<String> items(String list) {
		ArrayList<String> items = new ArrayList<String>();
		Matcher m = Pattern.compile("<li>(.*?)</li>", Pattern.DOTALL).matcher(list);
		while (m.find())
			items.add(text(m.group(1)));
		return items;
	}

	private static String text(String html) {
		return GenerateResult.replaceChars(html.replace("\n", "").replaceAll("<br\\s*/?>", "\n")
				.replaceAll("<[^>]*>", "")).trim();
	}

	private static String join(ArrayList<String> parts, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(part);
		}
		return sb.toString();
	}

	/** The seller's phone numbers separated by ",\n", or null when the ad has none. */
	public String getPhoneImg() {
		return phoneImg;
	}

	public String getItemInfo() {
		return itemInfo;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public String getItemName() {
		return itemName;
	}

	/** The pictures in base64, in page order. */
	public ArrayList<String> getIMGs() {
		return imgs;
	}

	/** The pictures' addresses, in the order of getIMGs. */
	public String[] getIMGsHttpAdresses() {
		return imgsHttpAdresses;
	}
}
