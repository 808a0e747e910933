/*
 * Exercises SQLInputOutput's address hashing and its monitor and saved-item rows on a new
 * SQLHandler for each test. A monitor is saved as five fields (search address, ad address, state,
 * count, info) and reads back with the ad stored as its item hash and a sixth time field. The
 * state setters rewrite only the part of the state before '#'. One test makes a chosen database
 * opening throw and checks that updates still land. The sort test changes static sort flags in
 * Variables and resets them to 1 at the end.
 */
package org.qualavik.Others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLInputOutputTest {
	private static final String AD = "http://www.segundamano.es/madrid/moviles/iphone-rojo-a12345678.htm?ca=28_s";
	private static final String SEARCH = "http://www.segundamano.es/li?ca=28_s&q=bici";
	private Context cont;
	private SQLInputOutput sql;

	@Before
	public void setUp() {
		cont = RuntimeEnvironment.getApplication();
		sql = new SQLInputOutput(new SQLHandler(cont));
	}

	/**
	 * The store keeps AD as its item hash, 12345678, in field 1. The "7" lands in field 3, the
	 * field that setMonitorOldItem rewrites later.
	 */
	private void monitor(String address, String state, String info) {
		assertTrue(sql.saveMonitoredItem(new String[] { address, AD, state, "7", info }, 0));
	}

	@Test
	public void itemHashTakesTheAdIdFromTheAddress() {
		// getItemHash returns the digits between the last '-a' and '.htm' as an int. It returns 0
		// for null and falls back to String.hashCode when the address has no such id, as with
		// "sin-id".
		assertEquals(12345678, SQLInputOutput.getItemHash(AD));
		assertEquals(987, SQLInputOutput.getItemHash("http://www.segundamano.es/malaga/casas/casa-a987.htm?ca=29_s"));
		assertEquals(0, SQLInputOutput.getItemHash(null));
		assertEquals("sin-id".hashCode(), SQLInputOutput.getItemHash("sin-id"));
	}

	@Test
	public void monitorStateChangesKeepTheRestOfTheRow() {
		monitor(SEARCH, "true#@1@1@0@0@1@1", "bici@Madrid@@@@tipo");
		int id = SQLInputOutput.getMonitorHash(SEARCH);
		// Field 5 holds the time the store added on save, and every later update must leave it
		// unchanged.
		String time = sql.getMonitor(id, 0)[5];

		// setMonitorMonitor replaces only the part of field 2 before '#'. For example, "false"
		// turns "true#@1@1@0@0@1@1" into "false#@1@1@0@0@1@1".
		assertTrue(sql.setMonitorMonitor(id, "pause", 0));
		assertEquals("pause", sql.isMonitored(id));
		assertTrue(sql.isContinueMonitor(id));
		assertTrue(sql.setMonitorMonitor(id, "false", 0));
		String[] row = sql.getMonitor(id, 0);
		assertEquals("false#@1@1@0@0@1@1", row[2]);
		assertEquals(Integer.toString(12345678), row[1]);
		assertEquals("7", row[3]);
		assertEquals(time, row[5]);

		assertTrue(sql.setMonitorNewItem(id, 555, 0));
		row = sql.getMonitor(id, 0);
		assertEquals("555", row[1]);
		assertEquals("false#@1@1@0@0@1@1", row[2]);
		// An id with no row makes both setters return false rather than insert a row.
		assertFalse(sql.setMonitorMonitor(id + 1, "true", 0));
		assertFalse(sql.setMonitorNewItem(id + 1, 1, 0));

		// Editing moves the row to the new address's hash and rewrites the widget selection.
		String edited = SEARCH + "&ps=2";
		// The widget selection preference lists monitor hashes, each followed by ';'.
		// editMonitored must swap the old hash for the new one.
		PreferenceManager.getDefaultSharedPreferences(cont).edit().putString("SELECTEDMONITOR", id + ";").commit();
		// editMonitored returns the number of rows changed. The new address hashes to a new id, so
		// the row is re-keyed while its new-item field, 555, is kept.
		assertEquals(1, sql.editMonitored(SEARCH, edited, "CUSTOM NAME:Bicis", "true#@0@1@0@0@0@0", cont, 0));
		assertNull(sql.getMonitor(id, 0));
		int newId = SQLInputOutput.getMonitorHash(edited);
		row = sql.getMonitor(newId, 0);
		assertEquals(edited, row[0]);
		assertEquals("555", row[1]);
		assertEquals("true#@0@1@0@0@0@0", row[2]);
		assertEquals("CUSTOM NAME:Bicis", row[4]);
		assertEquals(newId + ";", PreferenceManager.getDefaultSharedPreferences(cont).getString("SELECTEDMONITOR", ""));
		// SEARCH no longer has a row after the edit, so editing it changes nothing and returns 0.
		assertEquals(0, sql.editMonitored(SEARCH, SEARCH, "x", "false", cont, 0));
	}

	@Test
	public void aWriteThatFailsOnceKeepsTheMonitor() {
		// The database fails at its n-th opening, as when another user has just closed it.
		final int[] failAt = { 0 };
		// Each getReadableDatabase call first decrements failAt[0], and the call that brings it to
		// exactly 0 throws. So failAt[0] = n fails the n-th opening, and 0 never fails because the
		// count goes negative.
		sql = new SQLInputOutput(new SQLHandler(cont) {
			@Override
			public SQLiteDatabase getReadableDatabase() {
				if (--failAt[0] == 0)
					throw new SQLiteException("database closed");
				return super.getReadableDatabase();
			}
		});
		monitor(SEARCH, "true#@1@1@0@0@1@1", "bici@Madrid@@@@tipo");
		int id = SQLInputOutput.getMonitorHash(SEARCH);
		// For open from 1 to 3, a different one of the first three openings inside
		// setMonitorMonitor fails. The true result and the re-read state show that the write
		// landed each time.
		for (int open = 1; open <= 3; open++) {
			failAt[0] = open;
			assertTrue(sql.setMonitorMonitor(id, "pause" + open, 0));
			failAt[0] = 0;
			assertEquals("pause" + open + "#@1@1@0@0@1@1", sql.getMonitor(id, 0)[2]);
		}
		// The counter is set again before each call because the previous call's openings have
		// already counted it down past 0.
		failAt[0] = 3;
		assertTrue(sql.setMonitorNewItem(id, 555, 0));
		failAt[0] = 3;
		assertTrue(sql.setMonitorOldItem(id, 444, 0));
		failAt[0] = 0;
		String[] row = sql.getMonitor(id, 0);
		assertEquals("555", row[1]);
		assertEquals("444", row[3]);
	}

	@Test
	public void sortOrders() throws InterruptedException {
		String[] titles = { "bici", "coche", "armario" };
		for (int i = 0; i < titles.length; i++) {
			// Only the address and title are set, so the other twelve fields stay null.
			String[] item = new String[14];
			item[0] = "http://www.segundamano.es/madrid/varios/x-a" + (i + 1) + ".htm?ca=28_s";
			item[1] = titles[i];
			assertTrue(sql.saveItem(item, 0));
			// Item 1's monitor gets a custom name, while the others carry '@'-separated info that
			// starts with their title.
			monitor(SEARCH + i, "true", i == 1 ? "CUSTOM NAME:Zapatos" : titles[i] + "@M@@@@t");
			// The 5 ms pause gives each row a distinct save time, which fixes the newest-first
			// order.
			Thread.sleep(5);
		}
		// Sort type 1 lists rows newest first (armario was saved last), and -1 lists them by
		// title.
		Variables.ShowResult_loadSaved_SortType = 1;
		assertEquals("[armario, coche, bici]", saved());
		Variables.ShowResult_loadSaved_SortType = -1;
		assertEquals("[armario, bici, coche]", saved());

		Variables.ShowResult_loadMonitor_SortType = 1;
		assertEquals("[armario@M@@@@t, CUSTOM NAME:Zapatos, bici@M@@@@t]", monitors());
		Variables.ShowResult_loadMonitor_SortType = -1;
		// Under -1 the custom-named monitor comes after armario and bici. Plain case-sensitive
		// order of field 4 would put the upper-case "CUSTOM" first, so this is not that order.
		assertEquals("[armario@M@@@@t, bici@M@@@@t, CUSTOM NAME:Zapatos]", monitors());
		// Both flags are static, so they are put back to 1 to keep later tests unaffected.
		Variables.ShowResult_loadSaved_SortType = Variables.ShowResult_loadMonitor_SortType = 1;
	}

	private String saved() {
		ArrayList<String> t = new ArrayList<String>();
		for (String[] row : sql.getSavedItems(0))
			t.add(row[1]);
		return t.toString();
	}

	private String monitors() {
		ArrayList<String> t = new ArrayList<String>();
		for (String[] row : sql.getMonitoredItems(0))
			t.add(row[4]);
		return t.toString();
	}
}
