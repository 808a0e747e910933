/*
 * Stores and reads the app's SAVED_ITEMS, MONITORED and WIDGET tables through an SQLHandler,
 * turning rows into String arrays and back. Each public database method opens the database, does
 * one job and closes it. On any of five caught exception types it hands its attempt count to a
 * private redo method, which sleeps THREADSLEEP ms and calls the method again with attempt+1 until
 * REDOLIMIT. After that the redo method returns an empty list, null, 0 or false, or just ends for
 * the void methods. SAVED_ITEMS and MONITORED rows get their IDs from getItemHash and
 * getMonitorHash, so the same address always maps to the same ID. The setMonitor methods first
 * read a row with getMonitor and then write the whole row back, and every instance method
 * synchronizes on this object, so the retry recursion reenters a lock it already holds.
 */
package org.qualavik.Others;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteMisuseException;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

import org.qualavik.View.Prefs;

/**
 * Of Activity, the shown code uses only startManagingCursor and stopManagingCursor. Instances are
 * built with the constructor below, which takes a handler.
 */
public class SQLInputOutput extends Activity{

	/**
	 * Gives every method its database handle. Each call takes a fresh handle from it and closes
	 * that handle before returning on the success path.
	 */
	SQLHandler savedItemsHandler;
	/**
	 * Log tag, used only by getItemHash and the widget-saving methods.
	 */
	private final static String TAG = "SQLInputOutput.java";
	private final int REDOLIMIT = 10; //Numero de veces que tratara de re-ejecutar una instruccion en caso de error de SQL/SQLException/Multihilo
	private static int THREADSLEEP = 300; //Cantidad de milisegundos a esperar para re-ejecutar una instruccion en caso de error de SQL/SQLException/Multihilo
	
	public SQLInputOutput(SQLHandler savedItemsHandler){
		this.savedItemsHandler = savedItemsHandler;
	}
	
	/**
	 * Insertion sort done in place on element 4 of each row, compared case-insensitively after
	 * every "CUSTOM NAME:" is stripped. Rows that compare equal keep their order, because only a
	 * strictly smaller title moves. When row i belongs before row k, it is moved to k and i is
	 * decremented, so the same index is checked again. For element-4 values ["b","a"]: at i=1, "a"
	 * < "b" at k=0, giving ["a","b"]; index 1 is then rechecked and nothing moves.
	 */
	private synchronized ArrayList<String[]> sortResultAlphabetic(ArrayList<String[]> result){
		for(int i = 1; i < result.size(); i++){
			String currTitle = result.get(i)[4].replaceAll("CUSTOM NAME:", "");
			for(int k = 0; k < i; k++){
				String sortTitle = result.get(k)[4].replaceAll("CUSTOM NAME:", "");
				if(currTitle.compareToIgnoreCase(sortTitle)<0){
					String[] temp = result.get(i);
					result.remove(i);
					result.add(k, temp);
					i--; 
					break;					
				}
			}			
		}
		return result;
	}
	
	/**
	 * Reads every SAVED_ITEMS row into a 15-element array in the slot order saveItem takes. Only
	 * slots 0 to 6 (columns 1 to 7) and slot 14 (column 15 read as a long) are filled; slots 7 to
	 * 13 stay null, and getItem fills them for a single row. Sort type 1 orders rows by TIME,
	 * newest first; any other value orders them by TITLE ascending.
	 */
	public synchronized ArrayList<String[]> getSavedItems(int attempt){
		Cursor cursor = null;
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();
			if(Variables.ShowResult_loadSaved_SortType==1)
				cursor = db.query("SAVED_ITEMS",SQLHandler.FROM,null,null,null,null,"TIME DESC");
			else
				cursor = db.query("SAVED_ITEMS",SQLHandler.FROM,null,null,null,null,"TITLE ASC");
			// startManagingCursor is an Activity method. This object never runs an activity
			// lifecycle, so the finally below stops managing the cursor and closes it.
			startManagingCursor(cursor);
			
			ArrayList<String[]> resultTmp = new ArrayList<String[]>();
			
			// Column 0, the ID, is never copied into the array.
			while(cursor.moveToNext()){	
				String httpAddress = cursor.getString(1);
				String title = cursor.getString(2);
				String imgAddress = cursor.getString(3);
				String price = cursor.getString(4);
				String date = cursor.getString(5);
				String location = cursor.getString(6);
				String urgent = cursor.getString(7);
				String PhoneAddress = null;
				String itemInfo = null;
				String itemDesc = null;
				String bigimg = null;
				String itemName = null;
				String httpInfo = null;
				String bigimgHttp = null;
				// The long is turned into decimal text so that the row can stay a String array.
				String time = Long.toString(cursor.getLong(15));
				
				String tmp[] = new String[] { httpAddress, title, imgAddress,
						price, date, location, urgent, PhoneAddress,
						itemInfo, itemDesc, bigimg, itemName, httpInfo,
						bigimgHttp, time };
				
				resultTmp.add(tmp);
			}
			cursor.close();
			db.close();
			
			return resultTmp;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoGetSavedItems(attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoGetSavedItems(attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoGetSavedItems(attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoGetSavedItems(attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoGetSavedItems(attempt);
		} finally {
			stopManagingCursor(cursor);
			if(cursor != null) cursor.close();
		}				
	}
	
	/**
	 * Pauses and then retries. A first call with attempt 0 runs 11 times (attempts 0 to 10) and
	 * sleeps 11 times, 3.3 s in all at 300 ms, before the empty list comes back. A larger starting
	 * attempt leaves fewer retries.
	 */
	private synchronized ArrayList<String[]> redoGetSavedItems(int attempt){
		try {
			// An interrupt only cuts the pause short. The retry still happens, and Thread.sleep
			// has already cleared the thread's interrupt flag.
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?getSavedItems(attempt+1):new ArrayList<String[]>();
	}
	
	/**
	 * Counts SAVED_ITEMS rows with one compiled COUNT(*) statement instead of a cursor;
	 * simpleQueryForLong returns that single value, narrowed to int. When the retries run out the
	 * result is 0, the same as for an empty table.
	 */
	public synchronized int getSavedItemSize(int attempt){		
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			String sql = "SELECT COUNT(*) FROM SAVED_ITEMS";			
			SQLiteStatement statement = db.compileStatement(sql);
			int count = (int) statement.simpleQueryForLong();
			statement.close();
			db.close();
			
			return count;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoGetSavedItemSize(attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoGetSavedItemSize(attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoGetSavedItemSize(attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoGetSavedItemSize(attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoGetSavedItemSize(attempt);
		}			
	}
	
	private synchronized int redoGetSavedItemSize(int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?getSavedItemSize(attempt+1):0;
	}
	
	/**
	 * Reads all MONITORED rows, newest TIME first, into 5-element arrays: address, item id,
	 * status, timer and info address. Column 6 is not copied here, unlike in getMonitor. When the
	 * load sort type is -1 the list is re-sorted with sortResultAlphabetic, which compares element
	 * 4, the info address.
	 */
	public synchronized ArrayList<String[]> getMonitoredItems(int attempt){
		Cursor cursor = null;
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			cursor = db.query("MONITORED",SQLHandler.FROM_MONITOR,null,null,null,null,"TIME DESC");
			startManagingCursor(cursor);
			
			ArrayList<String[]> resultTmp = new ArrayList<String[]>();
			
			while(cursor.moveToNext()){	
				String httpAddress = cursor.getString(1);
				String itemId = cursor.getString(2);
				String isMonitored = cursor.getString(3);
				String timer = cursor.getString(4);
				String httpInfo = cursor.getString(5);
				
				String tmp[] = new String[] { httpAddress, itemId, isMonitored,
						timer, httpInfo };
				
				resultTmp.add(tmp);
			}
			cursor.close();
			db.close();
			
			if(Variables.ShowResult_loadMonitor_SortType==-1)
				resultTmp = sortResultAlphabetic(resultTmp);
			return resultTmp;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoGetMonitoredItems(attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoGetMonitoredItems(attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoGetMonitoredItems(attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoGetMonitoredItems(attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoGetMonitoredItems(attempt);
		} finally {
			stopManagingCursor(cursor);
			if(cursor != null) cursor.close();
		}	 		
	}
	
	private synchronized ArrayList<String[]> redoGetMonitoredItems(int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?getMonitoredItems(attempt+1):new ArrayList<String[]>();
	}

	/**
	 * Same COUNT(*) pattern as getSavedItemSize, applied to MONITORED, with 0 as the fallback.
	 */
	public synchronized int getMonitoredItemSize(int attempt){		
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			String sql = "SELECT COUNT(*) FROM MONITORED";			
			SQLiteStatement statement = db.compileStatement(sql);
			int count = (int) statement.simpleQueryForLong();
			statement.close();
			db.close();
			
			return count;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoGetMonitoredItemSize(attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoGetMonitoredItemSize(attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoGetMonitoredItemSize(attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoGetMonitoredItemSize(attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoGetMonitoredItemSize(attempt);
		}			
	}
	
	private synchronized int redoGetMonitoredItemSize(int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?getMonitoredItemSize(attempt+1):0;
	}
	
	/**
	 * Fetches one SAVED_ITEMS row by ID with every column, in saveItem's slot order, plus column
	 * 15 as text in slot 14. The int id is appended to the where clause as text. A missing row
	 * returns null at once with no retry.
	 */
	public synchronized String[] getItem(int id, int attempt){	
		Cursor cursor = null;
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			cursor = db.query("SAVED_ITEMS",SQLHandler.FROM,"ID = "+id,null,null,null,"TIME DESC");
			startManagingCursor(cursor);
			
			// Only the first row is read, so if several rows shared this ID, the TIME DESC order
			// would pick the newest.
			if(cursor.moveToNext()){	
				String httpAddress = cursor.getString(1);
				String title = cursor.getString(2);
				String imgAddress = cursor.getString(3);
				String price = cursor.getString(4);
				String date = cursor.getString(5);
				String location = cursor.getString(6);
				String urgent = cursor.getString(7);
				String PhoneAddress = cursor.getString(8);
				String itemInfo = cursor.getString(9);
				String itemDesc = cursor.getString(10);
				String bigimg = cursor.getString(11);
				String itemName = cursor.getString(12);
				String httpInfo = cursor.getString(13);
				String bigimgHttp = cursor.getString(14);
				String time = Long.toString(cursor.getLong(15));
				String tmp[]=new String[] {
						httpAddress,
						title,
						imgAddress,
						price,
						date,
						location,
						urgent,
						PhoneAddress,
						itemInfo,
						itemDesc,
						bigimg,
						itemName,
						httpInfo,
						bigimgHttp,
						time
					};
				
				db.close();
				cursor.close();
				return tmp;
				
			}
			
			cursor.close();
			db.close();
			
			return null;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoGetItem(id, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoGetItem(id, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoGetItem(id, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoGetItem(id, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoGetItem(id, attempt);
		} finally {
			stopManagingCursor(cursor);
			if(cursor != null) cursor.close();
		}	 
	}

	private synchronized String[] redoGetItem(int id, int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		// This null is the same value getItem returns for a missing row, so callers cannot tell
		// the two cases apart.
		return (attempt<REDOLIMIT)?getItem(id,attempt+1):null;
	}
	
	/**
	 * Loads one MONITORED row by ID as a 6-element array: address, item id, status, timer, info
	 * address, and column 6 as decimal text. The setMonitor methods, isMonitored,
	 * isContinueMonitor and getMonitorOldID all index into this array, so changing its slot order
	 * changes what they read and write.
	 */
	public synchronized String[] getMonitor(int id, int attempt){
		Cursor cursor = null;
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			cursor = db.query("MONITORED",SQLHandler.FROM_MONITOR,"ID = "+id,null,null,null,"TIME DESC");
			startManagingCursor(cursor);
			// Stays null when no row matches, and that null is what gets returned.
			String tmp[] = null;
			
			if(cursor.moveToNext()){
				String httpAddress = cursor.getString(1);
				String itemId = cursor.getString(2);
				String isMonitored = cursor.getString(3);
				String timer = cursor.getString(4);
				String httpInfo = cursor.getString(5);
				String time = Long.toString(cursor.getLong(6));			
				
				tmp = new String[] {
						httpAddress,
						itemId,
						isMonitored,
						timer,
						httpInfo,
						time
					};
				
				db.close();
				cursor.close();
			} else {
				cursor.close();
				db.close();
			}
			return tmp;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoGetMonitor(id, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoGetMonitor(id, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoGetMonitor(id, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoGetMonitor(id, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoGetMonitor(id, attempt);
		} finally {
			stopManagingCursor(cursor);
			if(cursor != null) cursor.close();
		}	
	}
	
	private synchronized String[] redoGetMonitor(int id, int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?getMonitor(id, attempt+1):null;
	}
	
	/**
	 * Inserts a SAVED_ITEMS row from an array whose slots 0 to 13 are all read, and stamps TIME
	 * with the current time in ms. Returns true once insertOrThrow succeeds. A
	 * SQLiteConstraintException is handled like the other errors, so an insert that keeps breaking
	 * a constraint is repeated with the same values until the limit, then yields false.
	 */
	public synchronized boolean saveItem(String item[], int attempt){
		try{
			SQLiteDatabase db = savedItemsHandler.getWritableDatabase();			
			
			ContentValues values = new ContentValues();
			// The ID comes from the address in slot 0, so saving the same address twice produces
			// the same ID both times.
			values.put("ID", getItemHash(item[0]));
			values.put("HTTPADDRESS", item[0]);
			values.put("TITLE", item[1]);
			values.put("IMGADDRESS", item[2]);
			values.put("PRICE", item[3]);
			values.put("DATE", item[4]);
			values.put("LOCATION", item[5]);
			values.put("URGENT", item[6]);
			values.put("IMGPHONE", item[7]);
			values.put("INFO", item[8]);
			values.put("DESC", item[9]);
			values.put("BIGIMG", item[10]);
			values.put("ITEMNAME", item[11]);
			values.put("HTTPADDRESSINFO", item[12]);
			values.put("BIGIMGHTTP", item[13]);
			values.put("TIME", System.currentTimeMillis());
			db.insertOrThrow("SAVED_ITEMS", null, values);
			
			db.close();
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoSaveItem(item, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoSaveItem(item, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoSaveItem(item, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoSaveItem(item, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoSaveItem(item, attempt);
		}	
		return true;
	}
	
	private synchronized boolean redoSaveItem(String item[], int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?saveItem(item, attempt+1):false;
	}
	
	/**
	 * Inserts a MONITORED row from a 5-element array, with TIME set to the current time in ms. The
	 * ID is getMonitorHash of slot 0. ITEM_ID is slot 1 passed through getItemHash, so an address
	 * there is reduced to its number, while plain digits such as "123" stay 123.
	 */
	public synchronized boolean saveMonitoredItem(String item[], int attempt){
		try{
			SQLiteDatabase db = savedItemsHandler.getWritableDatabase();			
			
			ContentValues values = new ContentValues();
			values.put("ID", getMonitorHash(item[0]));
			values.put("HTTPADDRESS", item[0]);
			values.put("ITEM_ID", getItemHash(item[1]));
			values.put("ISMONITORED", item[2]);
			values.put("TIMER", item[3]);
			values.put("HTTPADDRESSINFO", item[4]);
			values.put("TIME", System.currentTimeMillis());
			db.insertOrThrow("MONITORED", null, values);
			
			db.close();
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoSaveMonitoredItem(item, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoSaveMonitoredItem(item, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoSaveMonitoredItem(item, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoSaveMonitoredItem(item, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoSaveMonitoredItem(item, attempt);
		}
		return true;
	}
	
	private synchronized boolean redoSaveMonitoredItem(String item[], int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?saveMonitoredItem(item, attempt+1):false;
	}
	
	/**
	 * Returns String.hashCode of the whole text; for example, "a" gives 97. A null argument throws
	 * NullPointerException inside the try and gives 0. Being static synchronized, it locks the
	 * class, not an instance.
	 */
	public synchronized static int getMonitorHash(String string){
		try {
			return string.hashCode();
		} catch (NullPointerException e) {
			return 0;
		}
	}
	
	/**
	 * Takes the text before the first "ca=" (or the whole text if there is none). It splits that
	 * text on 'a', takes the last piece, and parses the digits at the start of that piece. For
	 * "xa123b?ca=9": "xa123b?" becomes "123b?", which gives "123", so the result is 123. If that
	 * piece does not start with a digit, or its number is beyond int range, the caught exception
	 * falls back to itemA.hashCode(). A null argument gives 0.
	 */
	public synchronized static int getItemHash(String itemA){
		Log.d(TAG,"ITEMHASH: "+itemA);
		try {
			String tmp[] = itemA.split("ca=");
			Log.d(TAG,tmp[0]);
			String tmp2[] = tmp[0].split("a");
			String tmp3 = tmp2[tmp2.length-1].split("\\D")[0];
			Log.d(TAG,tmp3+"");
			return Integer.valueOf(tmp3);
		} catch (NullPointerException nullex) {
			return 0;
		} catch (NumberFormatException nfe){
			return itemA.hashCode();
		} catch (ArrayIndexOutOfBoundsException aiobe){
			return itemA.hashCode();
		}
	}
	
	/**
	 * Deletes the SAVED_ITEMS row with this ID. It returns true only when exactly one row was
	 * removed, so a missing ID gives false without any retry.
	 */
	public synchronized boolean deleteItem(int id, int attempt){
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			int effectedRows = db.delete("SAVED_ITEMS","ID="+id, null);
			db.close();
			
			return effectedRows==1?true:false;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoDeleteItem(id, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoDeleteItem(id, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoDeleteItem(id, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoDeleteItem(id, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoDeleteItem(id, attempt);
		}	
	}
	
	private synchronized boolean redoDeleteItem(int id, int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?deleteItem(id, attempt+1):false;
	}
	
	/**
	 * Same as deleteItem, but for MONITORED. It leaves the WIDGET table and the SELECTEDMONITOR
	 * preference untouched.
	 */
	public synchronized boolean deleteMonitored(int id, int attempt){
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			int effectedRows = db.delete("MONITORED","ID="+id, null);
			db.close();
			
			return effectedRows==1?true:false;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoDeleteMonitored(id, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoDeleteMonitored(id, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoDeleteMonitored(id, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoDeleteMonitored(id, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoDeleteMonitored(id, attempt);
		}
	}
	
	private synchronized boolean redoDeleteMonitored(int id, int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?deleteMonitored(id, attempt+1):false;
	}
	
	/**
	 * Empties SAVED_ITEMS. Since it returns nothing, a failure after the last retry shows only in
	 * the printed traces.
	 */
	public synchronized void deleteAllItems(int attempt){
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			db.delete("SAVED_ITEMS",null, null);
			db.close();
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			redoDeleteAllItems(attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			redoDeleteAllItems(attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			redoDeleteAllItems(attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			redoDeleteAllItems(attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			redoDeleteAllItems(attempt);
		}	
	}
	
	private synchronized void redoDeleteAllItems(int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		// There is no result to return, so after the last try the method just ends.
		if(attempt<REDOLIMIT)
			deleteAllItems(attempt+1);
	}
	
	/**
	 * Rewrites the stored SELECTEDMONITOR string by replacing the old monitor hash with the new
	 * one. Only a whole number matches: the old hash is not taken from inside a longer number or
	 * after a '-'. This runs before the database update in editMonitored.
	 */
	private synchronized void editWidgetMonitor(String oldHttpAddress, String newHttpAddress, Context cont){
		String selected = Prefs.getDynamicStringSet(cont, "SELECTEDMONITOR");
		// Example: with old hash 12, new hash 34 and a stored string "12,112,-12", the result is
		// "34,112,-12". The lookbehind skips the 12 inside 112 and after '-', and the lookahead
		// would skip "123".
		selected = selected.replaceAll("(?<![-\\d])" + Integer.toString(getMonitorHash(oldHttpAddress)) + "(?!\\d)", Integer.toString(getMonitorHash(newHttpAddress)));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SELECTEDMONITOR", selected);
		// commit writes synchronously, so the new string is stored before editMonitored touches
		// the database.
		editor.commit();
	}

	/**
	 * Changes a MONITORED row's address, and with it its ID, since ID is the hash of the address.
	 * It returns the number of updated rows, from the retry that succeeds, or 0 once the retries
	 * run out. Each retry also re-runs editWidgetMonitor.
	 */
	public synchronized int editMonitored(String oldHttpAddress, String newHttpAddress, String httpAddressInfo, String isMonitored, Context cont, int attempt){
		try{
			editWidgetMonitor(oldHttpAddress, newHttpAddress, cont);
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();
			
			ContentValues cv = new ContentValues();
			cv.put("HTTPADDRESS", newHttpAddress);
			cv.put("ID", getMonitorHash(newHttpAddress));
			cv.put("ISMONITORED", isMonitored);
			cv.put("HTTPADDRESSINFO", httpAddressInfo);
            // Rows are matched by the hash of the old address. A row whose ID was not made from
            // that address is not updated, and the call returns 0 without retrying.
            String[] args = { String.valueOf(getMonitorHash(oldHttpAddress)) };

			// The where value is bound as a parameter. ITEM_ID, TIMER and TIME keep their current
			// values.
			int effectedRows = db.update("MONITORED",cv,"ID=?",args);
			db.close();
			
			return effectedRows;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoEditMonitored(oldHttpAddress, newHttpAddress, httpAddressInfo, isMonitored, cont, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoEditMonitored(oldHttpAddress, newHttpAddress, httpAddressInfo, isMonitored, cont, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoEditMonitored(oldHttpAddress, newHttpAddress, httpAddressInfo, isMonitored, cont, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoEditMonitored(oldHttpAddress, newHttpAddress, httpAddressInfo, isMonitored, cont, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoEditMonitored(oldHttpAddress, newHttpAddress, httpAddressInfo, isMonitored, cont, attempt);
		}
	}
	
	private synchronized int redoEditMonitored(String oldHttpAddress, String newHttpAddress, String httpAddressInfo, String isMonitored, Context cont, int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		if(attempt<REDOLIMIT)
			return editMonitored(oldHttpAddress, newHttpAddress, httpAddressInfo, isMonitored, cont, attempt+1);
		else
			return 0;
	}
	
	/**
	 * Empties MONITORED and then the whole WIDGET table via deleteAllWidgetMonitor, which receives
	 * the same attempt count. That call catches the same five exception types itself, so a failure
	 * there does not trigger a retry here. If the MONITORED delete throws, the WIDGET delete is
	 * not reached on that try, and each retry starts again from MONITORED.
	 */
	public synchronized void deleteAllMonitor(int attempt){
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			db.delete("MONITORED",null, null);
			db.close();
			deleteAllWidgetMonitor(attempt);
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			redoDeleteAllMonitor(attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			redoDeleteAllMonitor(attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			redoDeleteAllMonitor(attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			redoDeleteAllMonitor(attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			redoDeleteAllMonitor(attempt);
		}
	}
	
	private synchronized void redoDeleteAllMonitor(int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		if(attempt<REDOLIMIT)
			deleteAllMonitor(attempt+1);
	}
	
	/**
	 * Replaces the status part of ISMONITORED, which is the text before '#', with value, and keeps
	 * the "#suffix" if there is one. It does this by a read and an update of the whole row, which
	 * is rewritten under the hash of its address. It returns false if the row does not exist.
	 */
	public synchronized boolean setMonitorMonitor(int id, String value, int attempt){
		try{
			// getMonitor runs with its own retry budget, starting from 0. Its null result, whether
			// from a missing row or from exhausted retries, ends this call with false and no retry
			// of its own.
			String tmp[] = getMonitor(id,0);
			if(tmp == null) return false;
			String type = "";
			try{
				// Only the second '#' piece is kept. "1#3" gives "#3", so a value of "0" is stored
				// as "0#3", while "1#3#4" also keeps only "#3". With no '#' the split has one
				// piece, index 1 throws, and the suffix stays empty.
				type = "#" + tmp[2].split("#")[1];
			} catch (ArrayIndexOutOfBoundsException aiobe){
				type = "";
			}
			tmp[2] = value + type;
			// One update rewrites the row, so a failed write leaves it as it was for the retry.
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			
			ContentValues values = new ContentValues();
			values.put("ID", getMonitorHash(tmp[0]));
			values.put("HTTPADDRESS", tmp[0]);
			values.put("ITEM_ID", tmp[1]);
			values.put("ISMONITORED", tmp[2]);
			values.put("TIMER", tmp[3]);
			values.put("HTTPADDRESSINFO", tmp[4]);
			// TIME is written back as the decimal text getMonitor read, so the row keeps the time
			// it had.
			values.put("TIME", tmp[5]);
			// The count of updated rows is not checked; reaching the end returns true.
			db.update("MONITORED", values, "ID=?", new String[] { String.valueOf(id) });
			
			db.close();
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoSetMonitorMonitor(id, value, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoSetMonitorMonitor(id, value, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoSetMonitorMonitor(id, value, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoSetMonitorMonitor(id, value, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoSetMonitorMonitor(id, value, attempt);
		}
		return true;		
	}
	
	private synchronized boolean redoSetMonitorMonitor(int id, String value, int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?setMonitorMonitor(id, value, attempt+1):false;
	}	

	/**
	 * Sets ITEM_ID to item_id through the same read-and-update pattern as setMonitorMonitor.
	 */
	public synchronized boolean setMonitorNewItem(int id, int item_id, int attempt){
		try{
			String tmp[] = getMonitor(id,0);
			if(tmp == null) return false;
			
			// The int is stored as decimal text, so 42 becomes "42". No getItemHash is applied
			// here, unlike in saveMonitoredItem.
			tmp[1] = Integer.toString(item_id);
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			
			ContentValues values = new ContentValues();
			values.put("ID", getMonitorHash(tmp[0]));
			values.put("HTTPADDRESS", tmp[0]);
			values.put("ITEM_ID", tmp[1]);
			values.put("ISMONITORED", tmp[2]);
			values.put("TIMER", tmp[3]);
			values.put("HTTPADDRESSINFO", tmp[4]);
			values.put("TIME", tmp[5]);
			db.update("MONITORED", values, "ID=?", new String[] { String.valueOf(id) });
			
			db.close();
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoSetMonitorNewItem(id, item_id, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoSetMonitorNewItem(id, item_id, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoSetMonitorNewItem(id, item_id, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoSetMonitorNewItem(id, item_id, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoSetMonitorNewItem(id, item_id, attempt);
		}	
		
		return true;		
	}

	private synchronized boolean redoSetMonitorNewItem(int id, int item_id, int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?setMonitorNewItem(id, item_id, attempt+1):false;
	}
	
	/**
	 * Writes item_id into TIMER, the slot getMonitorOldID reads back, using the same
	 * read-and-update pattern.
	 */
	public synchronized boolean setMonitorOldItem(int id, int item_id, int attempt){
		try{
			String tmp[] = getMonitor(id,0);
			if(tmp == null) return false;
			
			// Only slot 3 changes. The other five columns are written back as read, with the ID
			// recomputed from the address as in setMonitorMonitor.
			tmp[3] = Integer.toString(item_id);
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			
			ContentValues values = new ContentValues();
			values.put("ID", getMonitorHash(tmp[0]));
			values.put("HTTPADDRESS", tmp[0]);
			values.put("ITEM_ID", tmp[1]);
			values.put("ISMONITORED", tmp[2]);
			values.put("TIMER", tmp[3]);
			values.put("HTTPADDRESSINFO", tmp[4]);
			values.put("TIME", tmp[5]);
			db.update("MONITORED", values, "ID=?", new String[] { String.valueOf(id) });
			
			db.close();
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoSetMonitorOldItem(id, item_id, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoSetMonitorOldItem(id, item_id, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoSetMonitorOldItem(id, item_id, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoSetMonitorOldItem(id, item_id, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoSetMonitorOldItem(id, item_id, attempt);
		}		
		return true;			
	}

	private synchronized boolean redoSetMonitorOldItem(int id, int item_id, int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?setMonitorOldItem(id, item_id, attempt+1):false;
	}
	
	
	
	/**
	 * Returns the status text before the first '#', so "1#3" gives "1". A missing row and
	 * exhausted retries inside getMonitor both give null.
	 */
	public synchronized String isMonitored(int id){
		String row[] = getMonitor(id,0);
		if(row!=null)
			return row[2].split("#")[0];
		else
			return null;
	}
	
	/**
	 * True only when the second '@'-separated piece of ISMONITORED is exactly "1". So "0@1" gives
	 * true, "0@1#2" gives false because that piece is "1#2", and text with no '@' gives false
	 * through the caught index error. A missing row also gives false.
	 */
	public synchronized boolean isContinueMonitor(int id){
		String row[] = getMonitor(id,0);
		try {
			if(row!=null)			
				return row[2].split("@")[1].equals("1");
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
		return false;		
	}
	
	/**
	 * Returns TIMER exactly as stored, which setMonitorOldItem fills with an item id as text; null
	 * when no row is found.
	 */
	public synchronized String getMonitorOldID(int id){
		String row[] = getMonitor(id,0);
		if(row!=null)
			return row[3];
		else
			return null;
	}

	
	//WIDGETS	
	public synchronized boolean saveWidgetItem(ArrayList<String[]> item, int id, int attempt){
		String itemS[];
		String part = "@@@@";
		try{
			if(item.size()>0){
				itemS = new String[item.get(0).length];
				for (int i = 0; i < item.size(); i++)
					for (int j = 0; j < itemS.length; j++) {
						// The slots start as null, and concatenating onto null would add the text
						// "null". So each slot is set to an empty string before its first piece.
						if(itemS[j]==null)
							itemS[j] = "";
						itemS[j] += item.get(i)[j]; 
						// The separator goes only between rows, never after the last one.
						if(i<item.size()-1)
							itemS[j] += part;
					}
				for (int i = 0; i < itemS.length; i++)
					Log.d(TAG, i + ": "+itemS[i]);
			} else
				itemS = new String[] { "", "No se encontraron resultados", "", "", "", "", "", "", "" };
			
			Long currTime = System.currentTimeMillis();
			// When the joined array has more than nine slots, slot 9 is parsed with Long.valueOf
			// and used as TIME instead of the current time.
			if(itemS.length>9){
				currTime = Long.valueOf(itemS[9]);
			}
			
			SQLiteDatabase db = savedItemsHandler.getWritableDatabase();
			db.delete("WIDGET","ID="+id,null); //Elimino lo que hay para evitar InsertIntoException y conservar ID del Widget
			
			ContentValues values = new ContentValues();
			values.put("ID", id);
			values.put("WIDGETADDRESS", itemS[0]);
			values.put("WIDGETNAME", itemS[1]);
			values.put("WIDGETIMAGE", itemS[2]);
			values.put("WIDGETPRICE", itemS[3]);
			values.put("WIDGETDATE", itemS[4]);
			values.put("WIDGETLOCATION", itemS[5]);
			values.put("WIDGETURGENT", itemS[6]);
			values.put("WIDGETRESULTADDRESS", itemS[7]);
			values.put("WIDGETRESULTADDRESSNEXT", itemS[8]);
			values.put("TIME", currTime);

			db.insertOrThrow("WIDGET", null, values);
			
			db.close();
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoSaveWidgetItem(item, id, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoSaveWidgetItem(item, id, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoSaveWidgetItem(item, id, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoSaveWidgetItem(item, id, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoSaveWidgetItem(item, id, attempt);
		}	
		return true;
	}
	
	private synchronized boolean redoSaveWidgetItem(ArrayList<String[]> item, int id, int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		Log.d(TAG,attempt+"");
		return (attempt<REDOLIMIT)?saveWidgetItem(item, id, attempt+1):false;
	}
	
	//Lee todas las filas de la tabla WIDGET
	public synchronized ArrayList<String[]> getWidgetItems(int attempt){
		Cursor cursor = null;
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			cursor = db.query("WIDGET",SQLHandler.FROM_WIDGET,null,null,null,null,"TIME DESC");
			startManagingCursor(cursor);
			
			ArrayList<String[]> resultTmp = new ArrayList<String[]>();
			
			while(cursor.moveToNext()){	
				String id =  String.valueOf(cursor.getInt(0));
				String httpAddress = cursor.getString(1);
				String name = cursor.getString(2);
				String image = cursor.getString(3);
				String price = cursor.getString(4);
				String date = cursor.getString(5);
				String location = cursor.getString(6);
				String urgent = cursor.getString(7);
				String resultAddress = cursor.getString(8);
				String resultAddressNext = cursor.getString(9);
				
				String tmp[] = new String[] {
						id,
						httpAddress,
						name,
						image,
						price,
						date,
						location,
						urgent,
						resultAddress,
						resultAddressNext
					};
				
				resultTmp.add(tmp);
			}
			cursor.close();
			db.close();
			
			return resultTmp;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoGetWidgetItems(attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoGetWidgetItems(attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoGetWidgetItems(attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoGetWidgetItems(attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoGetWidgetItems(attempt);
		} finally {
			stopManagingCursor(cursor);
			if(cursor != null) cursor.close();
		}	
	}
	
	private synchronized ArrayList<String[]> redoGetWidgetItems(int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?getWidgetItems(attempt+1):new ArrayList<String[]>();
	}
	
	//Lee una fila de la tabla WIDGET usando el WIDGET ID
	public synchronized ArrayList<String[]> getWidgetItem(int id, int attempt){
		Cursor cursor = null;
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			cursor = db.query("WIDGET",SQLHandler.FROM_WIDGET,"ID = "+id,null,null,null,"TIME DESC");
			startManagingCursor(cursor);
			
			ArrayList<String[]> resultTmp = new ArrayList<String[]>();
			
			while(cursor.moveToNext()){	
				String httpAddress = cursor.getString(1);
				String name = cursor.getString(2);
				String image = cursor.getString(3);
				String price = cursor.getString(4);
				String date = cursor.getString(5);
				String location = cursor.getString(6);
				String urgent = cursor.getString(7);
				String resultAddress = cursor.getString(8);
				String resultAddressNext = cursor.getString(9);
				String time = String.valueOf(cursor.getLong(10));
				
				String tmp[] = new String[] {
						String.valueOf(id),
						httpAddress,
						name,
						image,
						price,
						date,
						location,
						urgent,
						resultAddress,
						resultAddressNext,
						time
					};
				
				resultTmp.add(tmp);
			}
			cursor.close();
			db.close();
			
			return resultTmp;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoGetWidgetItem(id, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoGetWidgetItem(id, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoGetWidgetItem(id, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoGetWidgetItem(id, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoGetWidgetItem(id, attempt);
		} finally {
			stopManagingCursor(cursor);
			if(cursor != null) cursor.close();
		}	

	}

	private synchronized ArrayList<String[]> redoGetWidgetItem(int id, int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?getWidgetItem(id, attempt+1):new ArrayList<String[]>();
	}
	
	//Elimina una fila de la tabla.
	public synchronized boolean deleteWidgetItem(int id, int attempt){
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			int effectedRows = db.delete("WIDGET","ID="+id, null);
			db.close();
			
			return effectedRows==1?true:false;
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			return redoDeleteWidgetItem(id, attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			return redoDeleteWidgetItem(id, attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			return redoDeleteWidgetItem(id, attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			return redoDeleteWidgetItem(id, attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			return redoDeleteWidgetItem(id, attempt);
		}	
	}
	
	private synchronized boolean redoDeleteWidgetItem(int id, int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		return (attempt<REDOLIMIT)?deleteWidgetItem(id, attempt+1):false;
	}

	
	/**
	 * Empties the whole WIDGET table, whatever the widget ID. deleteAllMonitor calls it after
	 * clearing MONITORED, and it can also be called on its own.
	 */
	public synchronized void deleteAllWidgetMonitor(int attempt){
		try{
			SQLiteDatabase db = savedItemsHandler.getReadableDatabase();			
			db.delete("WIDGET",null, null);
			db.close();
		} catch(SQLiteConstraintException sqlci){
			sqlci.printStackTrace();
			redoDeleteAllWidgetMonitor(attempt);
		} catch(IllegalStateException isex){
			isex.printStackTrace();
			redoDeleteAllWidgetMonitor(attempt);
		} catch(SQLiteMisuseException smex){
			smex.printStackTrace();
			redoDeleteAllWidgetMonitor(attempt);
		} catch(SQLiteException sqle){
			sqle.printStackTrace();
			redoDeleteAllWidgetMonitor(attempt);
		} catch(IllegalMonitorStateException imex){
			imex.printStackTrace();
			redoDeleteAllWidgetMonitor(attempt);
		}
	}
	
	private synchronized void redoDeleteAllWidgetMonitor(int attempt){
		try {
			Thread.sleep(THREADSLEEP);
		} catch (InterruptedException etex) {
			etex.printStackTrace();
		}
		if(attempt<REDOLIMIT)
			deleteAllWidgetMonitor(attempt+1);
	}
	
}
