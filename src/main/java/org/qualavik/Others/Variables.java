package org.qualavik.Others;

import java.util.ArrayList;
import java.util.Vector;

/**
 * State shared between the activities, the tabs and the background tasks. Every field is
 * static and lives as long as the process.
 */
public class Variables {
	/** Milliseconds before the first ad request, and between two requests. */
	public static int AD_DELAY = 1000;
	public static int AD_TIMER = 60000;
	public static String adKeywords = "";

	/**
	 * The tabs visited, newest last. A Vector, so that remove(-1) on an empty history throws the
	 * ArrayIndexOutOfBoundsException that TabedView.goToPrevious catches.
	 */
	public static Vector<Integer> activityList = new Vector<Integer>();

	/** Province codes of the site, one for each position of R.array.regionsArray. */
	public static int[] region = { 15, 1, 2, 3, 4, 33, 5, 6, 7, 8, 9, 10, 11, 39, 12, 51, 13,
			14, 16, 17, 18, 19, 20, 21, 22, 23, 26, 35, 24, 25, 27, 28, 29, 52, 30, 31, 32, 34,
			36, 37, 38, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50 };
	/** Car brand codes of the site, one for each position of R.array.blocket_CarBrandarray. */
	public static int[] carType = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
			17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36 };

	public static boolean forceSearch = false;
	public static ArrayList<String[]> result_HTTP = null;

	public static String ShowResult_infoString = "";
	public static String ShowResult_infoParameters = "";
	public static boolean ShowResult_loadHttp = true;
	public static boolean ShowResult_loadSaved = false;
	public static boolean ShowResult_loadMonitor = false;
	public static boolean ShowResult_loadHttp_SQL = false;
	public static boolean ShowResult_loadSaved_SQL = true;
	public static boolean ShowResult_loadMonitor_SQL = false;
	public static int ShowResult_loadSaved_SortType = 1;
	public static int ShowResult_loadMonitor_SortType = 1;
	public static boolean ShowResult_edit = false;

	public static String[] ShowItem_item = null;
	public static String ShowItem_infoParameters = "";
	public static boolean ShowItem_loadHttp = true;
	public static int ShowItem_resultPos = 0;
	public static boolean ShowItem_hideLeftRightButtons = false;
}
