package org.qualavik.Generate;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one result page of the site. The page is fetched in the constructor; each row of the
 * list becomes {address, title, picture address, price, date, place, urgent, page address, next
 * page address or null}, handed out one at a time by getResultString.
 */
public class GenerateResult {

	private static final String TAG = "GenerateResult.java";
	private static final Pattern ROW = Pattern.compile("<tr class=\"ad\">(.*?)</tr>", Pattern.DOTALL);
	private static final Pattern NEXT = Pattern.compile("<a class=\"next\" href=\"([^\"]*)\"");

	private String httpAddress;
	private ArrayList<String[]> results = new ArrayList<String[]>();
	private int resultPos = 0;
	private String nextPrevous = null;
	// 1 read, 2 page not usable, 3 no connection
	private int status = 3;

	public GenerateResult(String httpAddress) {
		this.httpAddress = httpAddress;
		String page;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(httpAddress).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "HTTP " + connection.getResponseCode());
				status = 2;
				return;
			}
			page = readPage(connection);
		} catch (IOException e) {
			Log.d(TAG, "IOException " + e);
			status = 3;
			return;
		}

		// A page without the result list is not a result page.
		if (!page.contains("<table class=\"list\">")) {
			status = 2;
			return;
		}

		Matcher next = NEXT.matcher(page);
		if (next.find())
			nextPrevous = replaceChars(next.group(1));

		Matcher row = ROW.matcher(page);
		while (row.find()) {
			String r = row.group(1);
			String[] item = { replaceChars(attribute(cell(r, "title"), "href")),
					replaceChars(cell(r, "title").replaceAll("<[^>]*>", "")),
					replaceChars(attribute(cell(r, "pic"), "src")),
					replaceChars(cell(r, "price")),
					replaceChars(cell(r, "date")),
					replaceChars(cell(r, "place")),
					replaceChars(cell(r, "urgent")),
					httpAddress,
					nextPrevous };
			results.add(item);
		}
		status = 1;
	}

	private static String cell(String row, String name) {
		Matcher m = Pattern.compile("<td class=\"" + name + "\">(.*?)</td>", Pattern.DOTALL).matcher(row);
		return m.find() ? m.group(1).trim() : "";
	}

	private static String attribute(String html, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(html);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * The next row of the page, or null after the last one.
	 */
	public String[] getResultString() throws IOException {
		if (resultPos < results.size())
			return results.get(resultPos++);
		return null;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The address of the next result page, or null on the last page.
	 */
	public String getNextPrevousString() throws IOException {
		return nextPrevous;
	}

	/**
	 * The number of rows on this page.
	 */
	public int getNumberOfResults() {
		return results.size();
	}

	public String getMonitorAddress() {
		return httpAddress;
	}

	/**
	 * True when the site answered with something that is not a result page.
	 */
	public boolean getIsBlocketFucked() {
		return status == 2;
	}

	/**
	 * Turns the HTML character references of a text from the site into the characters, e.g.
	 * "Cami&oacute;n &amp; remolque" gives "Camión & remolque".
	 */
	public static String replaceChars(String str) {
		if (str == null)
			return null;
		Matcher m = Pattern.compile("&(#x?[0-9a-fA-F]+|[a-zA-Z]+);").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String c = null;
			try {
				if (e.startsWith("#x") || e.startsWith("#X"))
					c = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
				else if (e.startsWith("#"))
					c = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			} catch (IllegalArgumentException ex) {
			}
			if (c == null)
				c = named(e);
			m.appendReplacement(sb, Matcher.quoteReplacement(c == null ? m.group() : c));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static final String[] NAMED = { "amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'",
			"nbsp", " ", "euro", "€", "iexcl", "¡", "iquest", "¿", "ordf", "ª", "ordm", "º", "aacute", "á",
			"eacute", "é", "iacute", "í", "oacute", "ó", "uacute", "ú", "Aacute", "Á", "Eacute", "É",
			"Iacute", "Í", "Oacute", "Ó", "Uacute", "Ú", "ntilde", "ñ", "Ntilde", "Ñ", "uuml", "ü", "Uuml",
			"Ü", "ccedil", "ç", "Ccedil", "Ç", "agrave", "à", "egrave", "è", "ograve", "ò" };

	private static String named(String e) {
		for (int i = 0; i < NAMED.length; i += 2)
			if (NAMED[i].equals(e))
				return NAMED[i + 1];
		return null;
	}

	/** Reads a page of the site as UTF-8 text, line by line. */
	static String readPage(HttpURLConnection connection) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				connection.getInputStream(), "UTF-8"));
		String inputLine;
		while ((inputLine = reader.readLine()) != null)
			sb.append(inputLine).append("\n");
		reader.close();
		return sb.toString();
	}
}
