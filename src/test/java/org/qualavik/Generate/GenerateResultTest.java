/*
 * Reads search result pages served by SiteStandIn through GenerateResult. It covers one ad's row
 * fields, paging through a full-country search, a price-range count, and the status codes for a
 * missing page and an unreachable host. getResultString returns one row per call and null once the
 * rows run out.
 */
package org.qualavik.Generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class GenerateResultTest {
	@Before
	public void startSite() {
		SiteStandIn.start();
		// Reset before each test as well, so the search in readsTheRowsOfAnAd returns only the ad
		// it adds.
		SiteStandIn.reset();
	}

	@After
	public void resetSite() {
		SiteStandIn.reset();
	}

	@Test
	public void readsTheRowsOfAnAd() throws Exception {
		String address = SiteStandIn.addAd("Camión & remolque", "coches", 28);
		GenerateResult gr = new GenerateResult("http://www.segundamano.es/anuncios-madrid/coches/?ca=28_s&w=1&th=1&od=1&it=1&q=remolque&o=1");
		assertEquals(1, gr.getStatus());
		String[] row = gr.getResultString();
		// Row fields in order: address, title, picture, price, a date beginning with today or
		// yesterday in Spanish, place, and an empty last field.
		assertEquals(address, row[0]);
		assertEquals("Camión & remolque", row[1]);
		assertTrue(row[2].endsWith(".png"));
		assertEquals("100", row[3]);
		assertTrue(row[4].startsWith("hoy ") || row[4].startsWith("ayer "));
		assertEquals("Madrid", row[5]);
		assertEquals("", row[6]);
		// The second call finds no row left, and a single page has no next-page address.
		assertNull(gr.getResultString());
		assertNull(gr.getNextPrevousString());
	}

	@Test
	public void pagesThroughAllOfSpain() throws Exception {
		GenerateResult first = new GenerateResult("http://www.segundamano.es/anuncios-toda-espana/?ca=28_s&w=3&th=1&od=1&q=&o=1");
		assertEquals(50, first.getNumberOfResults());
		String next = first.getNextPrevousString();
		// The next-page address is the same search with o=2.
		assertTrue(next, next.endsWith("&o=2"));
		GenerateResult second = new GenerateResult(next);
		assertEquals(1, second.getStatus());
		assertTrue(second.getNumberOfResults() > 0);
		assertNull(second.getNextPrevousString());
		// Renting pisos, positions 3 to 7 of the rental list are 500 to 900 euros: 595 and 650.
		assertEquals(2, new GenerateResult("http://www.segundamano.es/anuncios-toda-espana/pisos/?ca=28_s&w=3&th=1&st=u&od=1&q=&ps=3&pe=7&o=1").getNumberOfResults());
		// The second page must not repeat the first page's first ad.
		String firstAddress = first.getResultString()[0];
		String[] row;
		while ((row = second.getResultString()) != null)
			assertTrue(!row[0].equals(firstAddress));
	}

	@Test
	public void statusTellsAMissingPageFromNoConnection() throws Exception {
		GenerateResult missing = new GenerateResult("http://www.segundamano.es/no-existe/");
		// Status 2 means the site answered but the page does not exist, and the missing-page flag
		// is set.
		assertEquals(2, missing.getStatus());
		assertTrue(missing.getIsBlocketFucked());
		assertNull(missing.getResultString());
		// A .invalid host never resolves, which gives status 3, no connection.
		assertEquals(3, new GenerateResult("http://nadie.invalid/").getStatus());
	}
}
