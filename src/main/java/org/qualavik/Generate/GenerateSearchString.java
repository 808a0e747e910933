/*
 * Builds a classified-ads search URL from the filter choices handed to the constructor.
 * getHttpAddress is the only entry point. When the trabajo array is non-null it uses the trabajo
 * host; otherwise it builds a path from region and category slugs. It then joins query fragments
 * from private helpers, each of which reads one or two fields. Apart from getRegionNumber, which
 * supplies the leading "ca=" pair, every query helper returns either an empty string or a fragment
 * that starts with "&". The static replaceChars and getReplaceHexToSwe can also be called from
 * outside.
 */
package org.qualavik.Generate;

import android.content.Context;
import android.util.Log;

import org.qualavik.Others.Variables;

public class GenerateSearchString {

	private final static String TAG = "GenerateSearchString.java";
	private Context cont;
	private String search;
	private String typeName;
	private int regionNumber;
	private String regionName;
	private String angransandeName;
	private int buySell;
	private int newOrPrice;
	private boolean searchTitle;
	private boolean urgent;
	private int foretagOrPrivat;
	/**
	 * Each array is read by position: price[0] and price[1] become ps and pe. car supplies slots 0
	 * to 5 to getCarYear, getCarMile, getCarBrand and getCarNew. casa is read at slots 0 to 8,
	 * trabajo at 0 to 2 and cursos at 0 to 8.
	 */
	private int[] price;
	private int[] car;
	private int[] casa;
	private int[] trabajo;
	private int[] cursos;
	private int servicios;
	private int[] motorbike;

	private int angransandeNumber;

	public GenerateSearchString(Context cont, String search, String typeName,
			int regionNumber, String regionName, String angransandeName,
			int buySell, int newOrPrice, boolean searchTitle, boolean urgent,
			int foretagOrPrivat, int[] price, int[] car, int[] casa,
			int[] trabajo, int[] cursos, int servicios) {
		this.cont = cont;
		// search must be non-null because it is trimmed here; the trimmed text is what
		// getSearchItemString later puts in the query.
		this.search = search.trim();
		this.typeName = typeName;
		this.regionNumber = regionNumber;
		this.regionName = regionName;
		this.angransandeName = angransandeName;
		this.buySell = buySell;
		this.newOrPrice = newOrPrice;
		this.searchTitle = searchTitle;
		this.urgent = urgent;
		this.foretagOrPrivat = foretagOrPrivat;
		this.price = price;
		this.car = car;
		this.casa = casa;
		this.trabajo = trabajo;
		this.cursos = cursos;
		this.servicios = servicios;
	}

	public String getHttpAddress() {
		String httpAddress = "";
		if (trabajo != null) {
			httpAddress = "http://trabajo.segundamano.es/buscador.aspx";
			// getRegionNumber comes first because its fragment has no leading "&" and must follow
			// "?" directly.
			httpAddress += "?" + getRegionNumber() + getAngransande() + "&th=1"
					+ getNewOrPrice() + getSearchTitle() + getSearchItemString()
					+ getTrabajo() + getFirstPageString();
		} else {
			httpAddress = "http://www.segundamano.es/";
			// For example, a "Región cercana" search in all categories for "A Coruña" yields
			// "anuncios-la-coruna-y-cerca/?ca=...".
			httpAddress += "anuncios-" + getRegionName() + getType() + "?"
					+ getRegionNumber() + getAngransande() + "&th=1"
					+ getBuySell() + getNewOrPrice() + getUrgent()
					+ getSearchTitle() + getSearchItemString() + getPrice()
					+ getCar() + getCasa() + getCursos() + getServicios()
					+ getFirstPageString();
		}
		return httpAddress;
	}

	private String getPrice() {
		StringBuilder sb = new StringBuilder();
		String printPrice = "&ps=";

		if (price == null) {
			return "";
		}

		// Both bounds zero means no price filter; otherwise a zero bound is dropped entirely, so
		// {0, 500} yields only "&pe=500".
		if (price[0] == 0 && price[1] == 0)
			return "";

		for (int i = 0; i < 2; i++) {

			if (i == 0)
				printPrice = "&ps=";
			else
				printPrice = "&pe=";

			if (!(price[i] == 0))
				sb.append(printPrice + price[i]);

		}

		return sb.toString();
	}

	private String getCar() {
		// car must have at least six slots, since every car helper indexes it directly without
		// length checks.
		if (car == null) {
			return "";
		}
		String allCarString = "";
		allCarString += getCarYear();
		allCarString += getCarMile();
		allCarString += getCarBrand();
		allCarString += getCarNew();
		return allCarString;
	}

	private String getCarYear() {
		StringBuilder sb = new StringBuilder();

		String printYear = "&rs=";

		if (car[0] == 0 && car[1] == 0)
			return "";

		for (int i = 0; i < 2; i++) {

			if (i == 0)
				printYear = "&rs=";
			else
				printYear = "&re=";

			// The start slot is stored one higher than the value sent: car[0]=5 gives "&rs=4",
			// while car[0]=0 (startYear -1) sends an empty "&rs=". The end slot is sent as is, so
			// {5,0} yields "&rs=4&re=".
			if (i == 0) {
				int startYear = car[i] - 1;
				if (startYear == -1)
					sb.append(printYear);
				else
					sb.append(printYear + (startYear));
			} else {
				if (car[i] == 0)
					sb.append(printYear);
				else
					sb.append(printYear + (car[i]));
			}

		}

		return sb.toString();
	}

	private String getCarMile() {
		StringBuilder sb = new StringBuilder();
		String printMileage = "&ms=";

		// Unlike getPrice, a zero bound here still emits its key with an empty value, so car[2]=0
		// and car[3]=7 yield "&ms=&me=7".
		if (car[2] == 0 && car[3] == 0)
			return "";

		for (int i = 2; i < 4; i++) {

			if (i == 2)
				printMileage = "&ms=";
			else
				printMileage = "&me=";

			if (car[i] == 0)
				sb.append(printMileage);
			else
				sb.append(printMileage + car[i]);

		}

		return sb.toString();
	}

	private String getCarBrand() {
		String carBrand = "";
		String correctName = "";
		// Slot 4 is an index into Variables.carType, and 0 means no brand; a non-zero value must
		// be a valid index or the lookup throws.
		if (car[4] != 0) {
			carBrand = "&mc=";
			correctName = String.valueOf(Variables.carType[car[4]]);
			carBrand += correctName;
		}
		return carBrand;
	}

	private String getCarNew() {
		String newCar = "";

		if (car[5] != 0)
			newCar = "&pn=1";

		return newCar;
	}

	private String getCasa() {
		// A non-null casa must hold nine slots, since the helpers read casa[0] through casa[8]
		// directly.
		if (casa == null) {
			return "";
		} else {

			String allCasaString = "";

			allCasaString += getCasaHab();
			allCasaString += getCasaM2();
			allCasaString += getCasaTerr();
			allCasaString += getCasaM2Locale();
			allCasaString += getCasaObra();

			return allCasaString;
		}
	}

	private String getCasaHab() {
		StringBuilder sb = new StringBuilder();
		String printCasaHab = "&rrs=";
		if (casa[0] == 0 && casa[1] == 0)
			return "";

		for (int i = 0; i < 2; i++) {

			if (i == 0)
				printCasaHab = "&rrs=";
			else
				printCasaHab = "&rre=";

			// Both non-zero bounds are shifted down by one, so casa {0,3} yields "&rrs=&rre=2".
			if (casa[i] == 0)
				sb.append(printCasaHab);
			else
				sb.append(printCasaHab + (casa[i] - 1));

		}

		return sb.toString();
	}

	private String getCasaM2() {
		StringBuilder sb = new StringBuilder();
		String printCasaM2 = "&ss=";

		if (casa[2] == 0 && casa[3] == 0)
			return "";

		for (int i = 2; i < 4; i++) {

			if (i == 2)
				printCasaM2 = "&ss=";
			else
				printCasaM2 = "&se=";

			if (casa[i] == 0)
				sb.append(printCasaM2);
			else {
				// The slot becomes a step that is multiplied by 10, and steps 3 and 24 are
				// skipped. Traced: 2 gives 20; 3 becomes 4 and gives 40; 22 becomes 23 and gives
				// 230; 23 becomes 24, then 25, and gives 250.
				int areaStep = 0;

				if (casa[i] > 2)
					areaStep = casa[i] + 1;
				else
					areaStep = casa[i];

				if (areaStep > 23)
					areaStep = areaStep + 1;

				sb.append(printCasaM2 + (areaStep * 10));
			}
		}
		return sb.toString();
	}

	private String getCasaTerr() {
		StringBuilder sb = new StringBuilder();
		String printLandSize = "&ls=";

		if (casa[4] == 0 && casa[5] == 0)
			return "";

		for (int i = 4; i < 6; i++) {

			if (i == 4)
				printLandSize = "&ls=";
			else
				printLandSize = "&le=";

			// Each non-zero slot is sent multiplied by 10, so casa[5]=12 gives "&le=120".
			if (casa[i] == 0)
				sb.append(printLandSize);
			else
				sb.append(printLandSize + (casa[i] * 10));

		}

		return sb.toString();
	}

	private String getCasaM2Locale() {
		StringBuilder sb = new StringBuilder();
		String printCasaLocaleM2 = "&ss=";

		if (casa[6] == 0 && casa[7] == 0)
			return "";

		for (int i = 6; i < 8; i++) {

			if (i == 6)
				printCasaLocaleM2 = "&ss=";
			else
				printCasaLocaleM2 = "&se=";

			// Slots 6 and 7 pick from seven fixed values; a value outside 0 to 7 matches no case,
			// so not even the key is written for that bound.
			switch (casa[i]) {
			case 0:
				sb.append(printCasaLocaleM2);
				break;
			case 1:
				sb.append(printCasaLocaleM2 + "0");
				break;
			case 2:
				sb.append(printCasaLocaleM2 + "110");
				break;
			case 3:
				sb.append(printCasaLocaleM2 + "240");
				break;
			case 4:
				sb.append(printCasaLocaleM2 + "310");
				break;
			case 5:
				sb.append(printCasaLocaleM2 + "320");
				break;
			case 6:
				sb.append(printCasaLocaleM2 + "330");
				break;
			case 7:
				sb.append(printCasaLocaleM2 + "340");
				break;
			}

		}

		return sb.toString();
	}

	private String getCasaObra() {
		String newObra = "";

		// Only the exact value 1 adds the flag, whereas getCarNew accepts any non-zero value.
		if (casa[8] == 1)
			newObra = "&pn=1";

		return newObra;
	}

	private String getTrabajo() {
		String httpAddress = "";

		// trabajo must have at least three slots: slot 0 is sent as sc when non-zero, slot 1 is
		// mapped below, and slot 2 is read by getRegionNumber.
		if (trabajo[0] != 0) {
			httpAddress += "&sc=" + trabajo[0];
		}

		// The mapping is not in order: 1 sends typ=0, 2 sends typ=2 and 3 sends typ=1; any other
		// value adds nothing.
		switch (trabajo[1]) {
		case 0:
			httpAddress += "";
			break;
		case 1:
			httpAddress += "&typ=0";
			break;
		case 2:
			httpAddress += "&typ=2";
			break;
		case 3:
			httpAddress += "&typ=1";
			break;
		}

		return httpAddress;
	}

	private String getCursos() {
		StringBuilder sb = new StringBuilder();

		if (cursos != null) {
			// cursos[0] values 1 to 3 send fc=0 to fc=2. Slots 1 to 8 each add "&enN=on" when
			// equal to 1, so cursos[3]=1 adds "&en3=on".
			switch (cursos[0]) {
			case 0:
				break;
			case 1:
				sb.append("&fc=0");
				break;
			case 2:
				sb.append("&fc=1");
				break;
			case 3:
				sb.append("&fc=2");
				break;
			}

			String printEn = "&en";
			for (int i = 1; i < 9; i++) {
				if (cursos[i] == 1)
					sb.append(printEn + i + "=on");
			}
		}

		return sb.toString();
	}

	private String getServicios() {
		if (servicios == 0) {
			return "";
		} else if (servicios == 16) {
			return "&sb=72";
		} else {
			return "&sb=" + servicios;
		}

	}

	private String getSearchTitle() {
		String isSearchTitle = "";

		if (searchTitle)
			isSearchTitle = "&it=1";

		return isSearchTitle;
	}

	private String getUrgent() {
		String isUrgent = "";

		if (urgent)
			isUrgent = "&ur=1";

		return isUrgent;
	}

	private String getNewOrPrice() {
		// Values outside 0 to 3 add no ordering fragment.
		switch (newOrPrice) {
		case 0:
			return "&od=1";
		case 1:
			return "&od=2";
		case 2:
			return "&sp=1&od=2";
		case 3:
			return "&sp=1&od=1";
		default:
			return "";
		}
	}

	private String getBuySell() {
		// Values 6 and 7 produce the same fragments as 2 and 4; 0 and unknown values add nothing.
		switch (buySell) {
		case 0:
			return "";
		case 1:
			return "&st=a";
		case 2:
			return "&st=s";
		case 3:
			return "&st=u";
		case 4:
			return "&st=k";
		case 5:
			return "&st=h";
		case 6:
			return "&st=s";
		case 7:
			return "&st=k";

		default:
			return "";
		}
	}

	private String getType() {
		// "--" is kept as a literal path segment, and the all-categories label adds no segment, so
		// "?" follows the region slug directly.
		if (typeName.equals("--"))
			return "--/";
		else if (typeName.equals("Todas las categorías"))
			return "";
		else
			return replaceChars(typeName) + "/";
	}

	private String getFirstPageString() {
		return "&o=1";

	}

	private String getSearchItemString() {
		String searchItemNameHttp = "";
		// The "Trabajo" type uses a different parameter name. Spaces become "+" and no other
		// character is escaped, because getReplaceSweCharToHex returns its input unchanged.
		if(typeName.equals("Trabajo"))
			searchItemNameHttp	= "&ctl00%24cph%24w=";
		else 
			searchItemNameHttp  = "&q=";
			
		
		return searchItemNameHttp
				+ getReplaceSweCharToHex(replaceSpace(search));
	}

	private String replaceSpace(String title) {
		return title.replace(" ", "+");
	}

	private String getReplaceSweCharToHex(String title) {
		return title;
	}

	// Replace the hex
	public static String getReplaceHexToSwe(String title) {
		// replaceAll takes regex patterns; these contain no metacharacters.
		return title.replaceAll("%E5", "å").replaceAll("%E4", "ä")
				.replaceAll("%F6", "ö").replaceAll("%C5", "Å")
				.replaceAll("%C4", "Ä").replaceAll("%D6", "Ö")
				.replaceAll("%EB", "ë").replaceAll("%CB", "Ë");
	}

	private String getReplaceSweCharToAAO(String title) {
		// Uppercase letters are also mapped to lowercase "a" and "o".
		return title.replaceAll("å", "a").replaceAll("ä", "a")
				.replaceAll("ö", "o").replaceAll("Å", "a")
				.replaceAll("Ä", "a").replaceAll("Ö", "o");
	}

	private String getRegionName() {
		// Example: "Región cercana" with regionName "A Coruña" becomes "a-coruna" in replaceChars,
		// "la-coruna" in replaceCharsRegion, and then gets "-y-cerca/". Any other label is slugged
		// itself; there "com." is a regex whose dot matches any character.
		if (angransandeName.equals("Región actual"))
			return replaceCharsRegion(replaceChars(regionName)) + "/";
		else if (angransandeName.equals("Región cercana"))
			return replaceCharsRegion(replaceChars(regionName)) + "-y-cerca" + "/";
		else
			return replaceChars(angransandeName).replaceAll("com.", "comunidad") + "/";
	}

	public static String replaceChars(String title) {
		// Order matters: lowercasing first means only lowercase accents need mapping, and hyphens
		// and commas are removed before spaces become hyphens, so "Castilla-La Mancha" becomes
		// "castillala-mancha".
		return title.toLowerCase().replaceAll("-|,", "").replaceAll(" ", "-")
				.replaceAll("í", "i").replaceAll("á", "a")
				.replaceAll("é", "e").replaceAll("è", "e")
				.replaceAll("ñ", "n").replaceAll("ó", "o");
	}

	private String replaceCharsRegion(String title) {

		// Each replacement is a substring match applied in order to a name already slugged by
		// replaceChars.
		return title
				.replaceAll("tenerife", "sta-cruz-tenerife")
				.replaceAll(
						"ourense",
						"orense")
				.replaceAll(
						"gipuzkoa",
						"guipuzcoa")
				.replaceAll(
						"castello",
						"castellon")
				.replaceAll("bizkaia",
						"vizcaya")
				.replaceAll("balears",
						"baleares")
				.replaceAll(
						"araba",
						"alava")
				.replaceAll("alacant",
						"alicante")
				.replaceAll("a-coruna",
						"la-coruna");
	}

	private String getAngransande() {

		// Any label other than the three listed sends w=4, in line with the else branch of
		// getRegionName.
		if (angransandeName.equals("Región actual"))
			return "&w=1";
		else if (angransandeName.equals("Región cercana"))
			return "&w=2";
		else if (angransandeName.equals("Toda España"))
			return "&w=3";
		else
			return "&w=4";

	}

	private String getRegionNumber() {
		String regionNumberString = "";
		// regionNumber must be a valid index into Variables.region, except when trabajo[2] is 1,
		// in which case 0 is sent instead.
		Log.d(TAG, "regionNumber: " + regionNumber);
		if (trabajo == null) {
			regionNumberString = "ca=" + Variables.region[regionNumber] + "_s";
		} else if (trabajo[2] == 1) {
			regionNumberString = "ca="
					+ 0;
		} else {
			regionNumberString = "ca=" + Variables.region[regionNumber]
					+ "_s";
		}

		return regionNumberString;
	}

}
