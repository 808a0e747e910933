/*
 * Saves one 14-field ad row through SQLInputOutput over a new SQLHandler and checks three things.
 * The row reads back unchanged by its ad id, with an extra fifteenth field. The listing returns
 * its first seven fields. A second save of the same row is refused.
 */
package org.qualavik.Others;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLHandlerTest {
	private static final String AD = "http://www.segundamano.es/madrid/bicicletas/bici-de-paseo-a34567.htm?ca=28_s";

	@Test
	public void aSavedAdReadsBackWholeAndASecondSaveIsRefused() {
		SQLInputOutput sql = new SQLInputOutput(new SQLHandler(RuntimeEnvironment.getApplication()));
		String[] row = { AD, "Bici de paseo", "imgbase64", "120 €", "hoy 10:12", "Madrid", "1", "600 123 456",
				"municipio Madrid", "Como nueva", "big64", "Ana", "ca=28_s&q=bici", "http://img/1.png" };
		assertTrue(sql.saveItem(row, 0));
		assertEquals(1, sql.getSavedItemSize(0));

		// 34567 is the number after the final '-a' in AD's path, which is the key getItem uses for
		// this row.
		String[] stored = sql.getItem(34567, 0);
		assertArrayEquals(row, Arrays.copyOf(stored, 14));
		// Field 14 is added by the store itself, and only its being a positive long is checked.
		assertTrue(Long.valueOf(stored[14]) > 0);
		String[] listed = sql.getSavedItems(0).get(0);
		assertArrayEquals(Arrays.copyOf(row, 7), Arrays.copyOf(listed, 7));

		// With 9 as the last argument, saving the same row again still returns false, and the
		// count for 0 stays at 1.
		assertFalse(sql.saveItem(row, 9));
		assertEquals(1, sql.getSavedItemSize(0));
	}
}
