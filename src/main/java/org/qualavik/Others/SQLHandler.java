/*
 * A SQLiteOpenHelper for items.db at version 1: onCreate builds SAVED_ITEMS, MONITORED and WIDGET,
 * and onUpgrade drops all three and builds them again, so a version change discards every stored
 * row. Each column array names the same columns, in the same order, as its table's CREATE TABLE
 * statement, with ID first and TIME last.
 */
package org.qualavik.Others;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates its three tables. The column arrays list each table's
 * columns in the order SQLInputOutput reads them by index.
 */
public class SQLHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "items.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs and empties all three tables.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String[] FROM = { "ID", "HTTPADDRESS", "TITLE", "IMGADDRESS", "PRICE",
			"DATE", "LOCATION", "URGENT", "IMGPHONE", "INFO", "DESC", "BIGIMG", "ITEMNAME",
			"HTTPADDRESSINFO", "BIGIMGHTTP", "TIME" };
	public static final String[] FROM_MONITOR = { "ID", "HTTPADDRESS", "ITEM_ID", "ISMONITORED",
			"TIMER", "HTTPADDRESSINFO", "TIME" };
	public static final String[] FROM_WIDGET = { "ID", "WIDGETADDRESS", "WIDGETNAME",
			"WIDGETIMAGE", "WIDGETPRICE", "WIDGETDATE", "WIDGETLOCATION", "WIDGETURGENT",
			"WIDGETRESULTADDRESS", "WIDGETRESULTADDRESSNEXT", "TIME" };

	public SQLHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE SAVED_ITEMS (ID INTEGER PRIMARY KEY, HTTPADDRESS TEXT, TITLE TEXT, "
				+ "IMGADDRESS TEXT, PRICE TEXT, DATE TEXT, LOCATION TEXT, URGENT TEXT, IMGPHONE TEXT, "
				+ "INFO TEXT, DESC TEXT, BIGIMG TEXT, ITEMNAME TEXT, HTTPADDRESSINFO TEXT, "
				+ "BIGIMGHTTP TEXT, TIME INTEGER)");
		db.execSQL("CREATE TABLE MONITORED (ID INTEGER PRIMARY KEY, HTTPADDRESS TEXT, ITEM_ID TEXT, "
				+ "ISMONITORED TEXT, TIMER TEXT, HTTPADDRESSINFO TEXT, TIME INTEGER)");
		db.execSQL("CREATE TABLE WIDGET (ID INTEGER PRIMARY KEY, WIDGETADDRESS TEXT, WIDGETNAME TEXT, "
				+ "WIDGETIMAGE TEXT, WIDGETPRICE TEXT, WIDGETDATE TEXT, WIDGETLOCATION TEXT, "
				+ "WIDGETURGENT TEXT, WIDGETRESULTADDRESS TEXT, WIDGETRESULTADDRESSNEXT TEXT, TIME INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS SAVED_ITEMS");
		db.execSQL("DROP TABLE IF EXISTS MONITORED");
		db.execSQL("DROP TABLE IF EXISTS WIDGET");
		// Rebuilding through onCreate keeps the schema in one place; without this call the
		// upgraded database would have no tables.
		onCreate(db);
	}
}
