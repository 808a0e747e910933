/*
 * Stand-in for the classifieds site (www., www2., trabajo., formacion.segundamano.es) and the
 * app's version page (updates.qualavik.org), which can't be had here. A small JDK-only HTTP
 * server on 127.0.0.1 port 80 that computes its pages from the ads in stubs/site/ads.txt and
 * serves stubs/site/version.html. The JVM reaches it through -Djdk.net.hosts.file=stubs/hosts.
 * Run alone: java stubs/site/standin/SiteStandIn.java (from the repository root).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SiteStandIn {

	public static final int PORT = 80;
	public static final int PAGE = 50;
	/** Raised with each change of the pages or the data, so that an older copy is not reused. */
	private static final String VERSION = "7";
	private static final String CONTROL = "http://127.0.0.1:" + PORT + "/standin/";
	private static final Pattern AD_PATH = Pattern.compile("/[^/]+/[^/]+/[^/]*-a(\\d+)\\.htm");
	private static final Pattern PICTURE = Pattern.compile("/fotos/(\\d+)-(\\d+)\\.png");
	/** The euros of the app's price lists (arrays_search.xml): general, property sale, rental. */
	private static final int[][] PRICES = { { 0, 50, 100, 200, 300, 500, 1000, 2000, 3000, 5000, 10000, 20000, 30000, 50000 },
			{ 0, 30000, 60000, 90000, 120000, 150000, 180000, 210000, 240000, 300000, 400000, 500000, 1000000 },
			{ 0, 300, 400, 500, 600, 700, 800, 900, 1000, 1500, 2000, 3000 } };
	/** Property sections (sale list, rental list with st=u or st=h) and rental sections (rental list). */
	private static final String PROPERTY = "inmobiliaria|pisos|casas-y-chales|terrenos-.*|garajes-y-trasteros|locales-oficinas-y-naves";
	private static final String RENTAL = "alquiler-de-vacaciones-y-apartamentos|pisos-compartidos-y-habitaciones|casas-rurales";

	private static HttpServer server;

	// The site's state; only the process that owns the server uses it.
	private static final Map<Integer, String[]> provinces = new HashMap<Integer, String[]>();
	private static final Map<String, List<String>> groups = new HashMap<String, List<String>>();
	private static final List<Ad> ads = new ArrayList<Ad>();
	private static final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	private static String versionPage;
	private static int nextId;

	/** One ad of the data file. */
	static class Ad {
		int id;
		String host;
		int province;
		String category;
		String title;
		Integer price;
		long time;
		boolean urgent;
		boolean removed;
		int colour;
		int pictures;
		String municipio;
		String zona;
		String seller;
		String phones;
		String description;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Site stand-in on 127.0.0.1:" + PORT + " (data " + dir() + ")");
	}

	/**
	 * Starts the server once. When another process already serves port 80 with the same version
	 * of this stand-in, that one is used; an other version is waited for (up to three minutes)
	 * until it frees the port.
	 */
	public static synchronized void start() {
		if (server != null)
			return;
		System.setProperty("java.awt.headless", "true");
		long end = System.currentTimeMillis() + 180000;
		while (true) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
				s.createContext("/", SiteStandIn::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "site-standin");
					t.setDaemon(true);
					return t;
				}));
				load();
				s.start();
				server = s;
				return;
			} catch (BindException e) {
				if (("standin " + VERSION).equals(control("ping", null)))
					return;
				if (System.currentTimeMillis() > end)
					throw new IllegalStateException("port " + PORT + " is held by something else", e);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	// ---- Hooks for tests. They go over HTTP, so they reach whichever process serves port 80.

	/**
	 * Adds an ad, given as an "A|..." line of the data file whose id and age may be left empty
	 * (a new id, published now), and returns its address.
	 */
	public static String addAd(String line) {
		start();
		return control("add", line);
	}

	/** Adds a new ad published now with a picture, and returns its address. */
	public static String addAd(String title, String category, int province) {
		return addAd("A||www|" + province + "|" + category + "|" + title + "|100||-|3366cc|1|||Ana|600000000|" + title);
	}

	/** Serves html as the version page; null serves stubs/site/version.html again. */
	public static void setVersionPage(String html) {
		start();
		control("version", html == null ? "" : "=" + html);
	}

	/**
	 * The contact and job messages the site accepted, oldest first: the posted fields plus "ad"
	 * (the ad's address) and "form" ("contactar" or "trabajo").
	 */
	public static List<Map<String, String>> messages() {
		start();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String line : control("messages", null).split("\n"))
			if (!line.isEmpty())
				list.add(parseQuery(line));
		return list;
	}

	/** Back to the data file's ads and version page, with no messages. */
	public static void reset() {
		start();
		control("reset", "");
	}

	private static String control(String what, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(CONTROL + what).openConnection();
			c.setConnectTimeout(3000);
			if (body != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			return null;
		}
	}

	// ---- Data

	private static Path dir() {
		return Paths.get(System.getProperty("standin.dir", "stubs/site"));
	}

	/**
	 * A reset reloads the data file and drops everything added since then: ads added through the
	 * add hook, stored messages, the version-page override and the id counter. A test that needs
	 * one of them after a reset has to add it again.
	 */
	private static synchronized void load() throws IOException {
		provinces.clear();
		groups.clear();
		ads.clear();
		messages.clear();
		versionPage = null;
		nextId = 0;
		long now = System.currentTimeMillis();
		for (String line : Files.readAllLines(dir().resolve("ads.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("P"))
				provinces.put(Integer.valueOf(f[1]), new String[] { f[2], f[3], f[4] });
			else if (f[0].equals("G"))
				groups.put(f[1], List.of(f[2].split(" ")));
			else if (f[0].equals("A"))
				ads.add(parseAd(f, now));
		}
	}

	private static Ad parseAd(String[] f, long now) {
		Ad a = new Ad();
		a.id = f[1].isEmpty() ? nextId + 1 : Integer.parseInt(f[1]);
		nextId = Math.max(nextId, a.id);
		a.host = f[2];
		a.province = Integer.parseInt(f[3]);
		a.category = f[4];
		a.title = f[5];
		a.price = f[6].isEmpty() ? null : Integer.valueOf(f[6]);
		// The data file gives an ad's age in minutes before load time, not a date. Each load or
		// reset therefore stamps the ads afresh: an age of 90 read at 12:00 gives 10:30. Dates
		// such as "hoy" or "ayer" on the pages then stay the same from run to run, whereas a live
		// listing keeps its fixed publication time.
		a.time = now - (f[7].isEmpty() ? 0 : Long.parseLong(f[7])) * 60000L;
		a.urgent = f[8].contains("U");
		a.removed = f[8].contains("R");
		a.colour = Integer.parseInt(f[9], 16);
		a.pictures = Integer.parseInt(f[10]);
		a.municipio = f[11];
		a.zona = f[12];
		a.seller = f[13];
		a.phones = f[14];
		a.description = f[15].replace("\\n", "\n");
		return a;
	}

	private static synchronized Ad find(int id) {
		for (Ad a : ads)
			if (a.id == id)
				return a;
		return null;
	}

	static String address(Ad a) {
		String[] p = provinces.getOrDefault(a.province, new String[] { "espana", "España", "" });
		String path = a.host.equals("trabajo") ? "trabajo-en-" + p[0] : p[0];
		return "http://" + a.host + ".segundamano.es/" + path + "/" + a.category + "/" + slug(a.title)
				+ "-a" + a.id + ".htm?ca=" + a.province + "_s";
	}

	static String picture(Ad a, int n) {
		return "http://www.segundamano.es/fotos/" + a.id + "-" + n + ".png";
	}

	static String slug(String s) {
		return fold(s).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}

	static String fold(String s) {
		return Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	static String date(long time) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		String hour = new SimpleDateFormat("HH:mm").format(new Date(time));
		if (time >= day.getTimeInMillis())
			return "hoy " + hour;
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (time >= day.getTimeInMillis())
			return "ayer " + hour;
		return new SimpleDateFormat("d MMM", new Locale("es", "ES")).format(new Date(time));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Map<String, String> parseQuery(String raw) {
		return parseQuery(raw, "UTF-8");
	}

	static Map<String, String> parseQuery(String raw, String charset) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null)
			return m;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			m.put(decode(k, charset), decode(v, charset));
		}
		return m;
	}

	private static String decode(String s, String charset) {
		try {
			return URLDecoder.decode(s, charset);
		} catch (Exception e) {
			return s;
		}
	}

	static String encode(Map<String, String> m) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	// ---- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			// The app sends letters such as "í" unescaped, as UTF-8 bytes that the server reads as
			// ISO-8859-1.
			String rawQuery = ex.getRequestURI().getRawQuery() == null ? null
					: new String(ex.getRequestURI().getRawQuery().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/standin/")) {
				send(ex, 200, "text/plain", command(path.substring(9), new String(body, StandardCharsets.UTF_8)));
				return;
			}
			if (host.equals("updates.qualavik.org") && path.equals("/version.html")) {
				send(ex, 200, "text/html", version());
				return;
			}
			Matcher m = PICTURE.matcher(path);
			if (m.matches()) {
				byte[] png = png(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
				if (png == null)
					send(ex, 404, "text/html", page("No encontrado", "<p>La foto no existe.</p>"));
				else
					send(ex, 200, "image/png", png);
				return;
			}
			if (path.startsWith("/condiciones-uso")) {
				send(ex, 200, "text/html", page("Condiciones de uso", CONDITIONS));
				return;
			}
			if (host.equals("www2.segundamano.es") && path.matches("/[^/]+/contactar/?")) {
				reply(ex, contact(path.split("/")[1], parseQuery(rawQuery), form(body)));
				return;
			}
			if (host.equals("trabajo.segundamano.es") && path.equals("/detalle_oferta.aspx")) {
				int id = number(parseQuery(rawQuery).get("i"), 0);
				if (ex.getRequestMethod().equals("POST"))
					reply(ex, apply(id, form(body)));
				else if (adPage(id) != null)
					send(ex, 200, "text/html", adPage(id));
				else
					send(ex, 404, "text/html", page("Oferta no disponible", "<p class=\"gone\">Esta oferta ya no está publicada.</p>"));
				return;
			}
			m = AD_PATH.matcher(path);
			if (m.matches()) {
				String html = adPage(Integer.parseInt(m.group(1)));
				if (html == null)
					send(ex, 404, "text/html", page("Anuncio no disponible", "<p class=\"gone\">Este anuncio ya no está publicado.</p>"));
				else
					send(ex, 200, "text/html", html);
				return;
			}
			String html = null;
			if (host.equals("trabajo.segundamano.es") && path.equals("/buscador.aspx"))
				html = results(host, path, rawQuery, null, true);
			else if (host.equals("www.segundamano.es") && path.startsWith("/anuncios-"))
				html = results(host, path, rawQuery, path.split("/").length > 2 ? path.split("/")[2] : "", false);
			if (html != null) {
				send(ex, 200, "text/html", html);
				return;
			}
			send(ex, 404, "text/html", page("No encontrado", "<p>La página no existe.</p>"));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static synchronized String command(String what, String body) {
		try {
			switch (what) {
			case "ping":
				return "standin " + VERSION;
			case "reset":
				load();
				return "ok";
			case "add":
				Ad a = parseAd(body.trim().split("\\|", -1), System.currentTimeMillis());
				ads.add(a);
				return address(a);
			case "version":
				versionPage = body.isEmpty() ? null : body.substring(1);
				return "ok";
			case "messages":
				StringBuilder sb = new StringBuilder();
				for (Map<String, String> msg : messages)
					sb.append(encode(msg)).append('\n');
				return sb.toString();
			}
		} catch (IOException e) {
			return String.valueOf(e);
		}
		return "?";
	}

	private static synchronized String version() throws IOException {
		if (versionPage != null)
			return versionPage;
		return new String(Files.readAllBytes(dir().resolve("version.html")), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type + (type.startsWith("text") ? "; charset=utf-8" : ""), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String page(String title, String body) {
		return "<html>\n<head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
				+ body + "\n</body>\n</html>\n";
	}

	// ---- Result pages

	/**
	 * The hits for the query, 50 a page. Job searches (trabajo.) only see job ads and take the
	 * text from "ctl00$cph$w" too.
	 */
	private static synchronized String results(String host, String path, String rawQuery, String category, boolean jobs) {
		Map<String, String> q = parseQuery(rawQuery);
		String text = q.getOrDefault("q", q.getOrDefault("ctl00$cph$w", "")).trim();
		boolean titleOnly = "1".equals(q.get("it"));
		int ca = number(q.get("ca"), 0);
		String w = q.getOrDefault("w", "1");
		// ps and pe are positions in the price list that the app shows for the section and mode.
		String section = String.valueOf(category);
		// The ps and pe query values are positions in one of the three price lists, not amounts. A
		// rental section, or a property section with st=u or st=h, uses the rental list, so ps=2
		// means 400. A position past the end of the chosen list throws, and handle answers with a
		// 500.
		int[] prices = PRICES[section.matches(RENTAL) || section.matches(PROPERTY) && String.valueOf(q.get("st")).matches("[uh]") ? 2
				: section.matches(PROPERTY) ? 1 : 0];
		Integer ps = q.containsKey("ps") && !q.get("ps").isEmpty() ? prices[number(q.get("ps"), 0)] : null;
		Integer pe = q.containsKey("pe") && !q.get("pe").isEmpty() ? prices[number(q.get("pe"), 0)] : null;
		boolean urgent = "1".equals(q.get("ur"));
		List<String> categories = category == null || category.isEmpty() || category.equals("--") ? null
				: groups.getOrDefault(category, List.of(category));
		String community = provinces.containsKey(ca) ? provinces.get(ca)[2] : null;

		List<Ad> hits = new ArrayList<Ad>();
		for (Ad a : ads) {
			if (a.removed || (jobs && !a.category.equals("trabajo")))
				continue;
			if (categories != null && !categories.contains(a.category))
				continue;
			if (ca != 0 && !w.equals("3")) {
				boolean same = a.province == ca;
				boolean near = community != null && provinces.containsKey(a.province)
						&& provinces.get(a.province)[2].equals(community);
				if (!(same || ((w.equals("2") || w.equals("4")) && near)))
					continue;
			}
			if ((ps != null || pe != null) && (a.price == null || (ps != null && a.price < ps) || (pe != null && a.price > pe)))
				continue;
			if (urgent && !a.urgent)
				continue;
			if (!matches(text, titleOnly ? a.title : a.title + " " + a.description))
				continue;
			hits.add(a);
		}

		boolean byPrice = "1".equals(q.get("sp"));
		boolean ascending = "2".equals(q.get("od"));
		Comparator<Ad> order;
		if (byPrice) {
			order = Comparator.comparing((Ad a) -> a.price == null);
			Comparator<Ad> price = Comparator.comparing((Ad a) -> a.price == null ? 0 : a.price);
			order = order.thenComparing(ascending ? price : price.reversed());
		} else {
			Comparator<Ad> time = Comparator.comparingLong((Ad a) -> a.time);
			order = ascending ? time : time.reversed();
		}
		hits.sort(order.thenComparingInt((Ad a) -> -a.id));

		// Pages are numbered from 1 and hold 50 hits each. An o of 0 or less is read as 1, and a
		// page past the last hit gives an empty table with the full total. The "Siguiente" link is
		// added only while hits remain after this page.
		int o = Math.max(1, number(q.get("o"), 1));
		int from = Math.min(hits.size(), (o - 1) * PAGE);
		int to = Math.min(hits.size(), o * PAGE);
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>Anuncios</h1>\n<p class=\"total\">").append(hits.size()).append(" anuncios</p>\n");
		sb.append("<table class=\"list\">\n");
		for (Ad a : hits.subList(from, to)) {
			sb.append("<tr class=\"ad\">");
			sb.append("<td class=\"pic\">").append(a.pictures > 0 ? "<img src=\"" + picture(a, 0) + "\">" : "").append("</td>");
			sb.append("<td class=\"title\"><a href=\"").append(esc(address(a))).append("\">").append(esc(a.title)).append("</a></td>");
			sb.append("<td class=\"price\">").append(a.price == null ? "" : a.price).append("</td>");
			sb.append("<td class=\"date\">").append(date(a.time)).append("</td>");
			sb.append("<td class=\"place\">").append(esc(provinces.getOrDefault(a.province, new String[] { "", "" })[1])).append("</td>");
			sb.append("<td class=\"urgent\">").append(a.urgent ? "URGE" : "").append("</td>");
			sb.append("</tr>\n");
		}
		sb.append("</table>\n");
		if (to < hits.size()) {
			String next = rawQuery == null ? "o=" + (o + 1)
					: rawQuery.matches("(.*&)?o=[^&]*(&.*)?") ? rawQuery.replaceFirst("(^|&)o=[^&]*", "$1o=" + (o + 1))
					: rawQuery + "&o=" + (o + 1);
			sb.append("<a class=\"next\" href=\"").append(esc("http://" + host + path + "?" + next)).append("\">Siguiente</a>\n");
		}
		return page("Anuncios de segunda mano", sb.toString());
	}

	private static boolean matches(String words, String text) {
		String t = fold(text);
		for (String word : fold(words).split("[\\s+]+"))
			if (!word.isEmpty() && !t.contains(word))
				return false;
		return true;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.replaceAll("_s$", ""));
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	// ---- Ad pages

	/** The page of an ad, or null when there is no such ad or it was removed. */
	private static synchronized String adPage(int id) {
		Ad a = find(id);
		if (a == null || a.removed)
			return null;
		StringBuilder sb = new StringBuilder("<div class=\"ad-page\">\n");
		sb.append("<h1 class=\"title\">").append(esc(a.title)).append("</h1>\n");
		sb.append("<p class=\"price\">").append(a.price == null ? "" : a.price + " &euro;").append("</p>\n");
		sb.append("<p class=\"date\">").append(date(a.time)).append("</p>\n");
		sb.append("<p class=\"place\">").append(esc(provinces.getOrDefault(a.province, new String[] { "", "" })[1])).append("</p>\n");
		sb.append("<ul class=\"info\">");
		if (!a.municipio.isEmpty())
			sb.append("<li>municipio ").append(esc(a.municipio)).append("</li>");
		if (!a.zona.isEmpty())
			sb.append("<li>zona ").append(esc(a.zona)).append("</li>");
		sb.append("</ul>\n");
		sb.append("<div class=\"description\">").append(esc(a.description).replace("\n", "<br>")).append("</div>\n");
		sb.append("<p class=\"seller\">").append(esc(a.seller)).append("</p>\n");
		sb.append("<ul class=\"phones\">");
		for (String phone : a.phones.split(","))
			if (!phone.isEmpty())
				sb.append("<li>").append(esc(phone)).append("</li>");
		sb.append("</ul>\n<div class=\"pictures\">");
		for (int n = 0; n < a.pictures; n++)
			sb.append("<img src=\"").append(picture(a, n)).append("\">");
		sb.append("</div>\n</div>");
		return page(a.title, sb.toString());
	}

	// ---- Contact and job application forms

	private static final String CONDITIONS = "<h1>Condiciones de uso</h1>\n<p>Los mensajes que envías a un anunciante"
			+ " llegan a su correo con tu nombre, tu e-mail y tu teléfono si lo escribes.</p>\n<p>No se permiten mensajes"
			+ " publicitarios ni ofertas ajenas al anuncio.</p>";

	/** The posted form fields; the forms send ISO-8859-1. */
	private static Map<String, String> form(byte[] body) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : parseQuery(new String(body, StandardCharsets.ISO_8859_1), "ISO-8859-1").entrySet())
			fields.put(e.getKey(), e.getValue());
		return fields;
	}

	/** A reply page, one line for each sentence, in ISO-8859-1 as the forms read it. */
	private static void reply(HttpExchange ex, List<String> lines) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String line : lines)
			sb.append("<p>").append(esc(line)).append("</p>\n");
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
		byte[] bytes = ("<html>\n<head><title>Segunda mano</title></head>\n<body>\n" + sb + "</body>\n</html>\n")
				.getBytes(StandardCharsets.ISO_8859_1);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static boolean isEmail(String s) {
		return s.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
	}

	/** The faults of a phone number (which may be left empty): only digits, at least nine. */
	private static void checkPhone(String phone, List<String> faults) {
		String digits = phone.trim().replaceAll("^\\+", "").replace(" ", "");
		if (digits.isEmpty())
			return;
		if (!digits.matches("\\d+"))
			faults.add("Teléfono incorrecto");
		else if (digits.length() < 9)
			faults.add("El número de teléfono es demasiado corto");
	}

	/** The contact form of www2.segundamano.es/<section>/contactar/?ca=..&id=..: the ad's id. */
	private static synchronized List<String> contact(String section, Map<String, String> query, Map<String, String> f) {
		Ad a = find(number(query.get("id"), 0));
		if (a == null || a.removed || !a.category.equals(section))
			return List.of("El anuncio que buscas ya no está publicado.");
		List<String> faults = new ArrayList<String>();
		String name = f.getOrDefault("name", "").trim();
		String email = f.getOrDefault("email", "").trim();
		if (name.isEmpty())
			faults.add("Escribe un nombre");
		else if (name.length() < 2)
			faults.add("Debes escribir al menos dos caracteres en el nombre");
		if (email.isEmpty())
			faults.add("Escribe una dirección de e-mail");
		else if (!isEmail(email))
			faults.add("Por favor, introduce un e-mail válido");
		checkPhone(f.getOrDefault("phone", ""), faults);
		if (f.getOrDefault("body", "").trim().length() < 3)
			faults.add("Debe escribir al menos tres caracteres en el mensaje");
		if (!"on".equals(f.get("cond")) && !"1".equals(f.get("condiciones_uso")))
			faults.add("Debes aceptar las condiciones de uso para continuar");
		if (!faults.isEmpty())
			return faults;
		// An accepted contact message is only appended to the in-memory list that messages() reads
		// back. Nothing is passed on to the advertiser, although the conditions text above says
		// messages reach the advertiser's mail.
		record("contactar", a, f);
		return List.of("Tu mensaje se ha enviado al anunciante.");
	}

	/** The job application of trabajo.segundamano.es/detalle_oferta.aspx?i=<id>. */
	private static synchronized List<String> apply(int id, Map<String, String> posted) {
		Ad a = find(id);
		if (a == null || a.removed || !a.category.equals("trabajo"))
			return List.of("Esta oferta ya no está publicada.");
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : posted.entrySet())
			f.put(e.getKey().replace("ctl00$cph$", ""), e.getValue());
		List<String> faults = new ArrayList<String>();
		String email = f.getOrDefault("txtMail", "").trim();
		if (f.getOrDefault("txtName", "").trim().isEmpty())
			faults.add("Debes introducir tu nombre y apellidos");
		if (email.isEmpty())
			faults.add("Debes introducir tu e-mail");
		else if (!isEmail(email))
			faults.add("Formato del e-mail incorrecto");
		checkPhone(f.getOrDefault("txtTel", ""), faults);
		if (!"1".equals(f.get("chkCond")) && !"on".equals(f.get("chkCond")))
			faults.add("Debes aceptar las condiciones de uso para continuar");
		if (!faults.isEmpty())
			return faults;
		// A job application is kept the same way as a contact message, tagged "trabajo", and is
		// not forwarded to the employer. Before it is stored, the "ctl00$cph$" prefix is stripped
		// from the field names.
		record("trabajo", a, f);
		return List.of("Tu candidatura se ha enviado a la empresa.");
	}

	private static void record(String form, Ad a, Map<String, String> fields) {
		Map<String, String> msg = new LinkedHashMap<String, String>(fields);
		msg.put("ad", address(a));
		msg.put("form", form);
		messages.add(msg);
	}

	// ---- Pictures

	/** Picture n of an ad: a solid PNG in the ad's colour, a shade darker for each next one. */
	private static byte[] png(int id, int n) throws IOException {
		Ad a = find(id);
		if (a == null || n >= a.pictures)
			return null;
		Color c = new Color(a.colour);
		for (int i = 0; i < n; i++)
			c = c.darker();
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 320, 240);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
