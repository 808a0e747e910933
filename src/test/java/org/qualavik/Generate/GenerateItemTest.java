/*
 * Parses single ad pages served by SiteStandIn through GenerateItem: one test covers a removed ad,
 * the other a live ad without pictures. Each test adds its ad from a "|"-separated record, and
 * resetSite clears the site afterwards.
 */
package org.qualavik.Generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class GenerateItemTest {
	@Before
	public void startSite() {
		SiteStandIn.start();
	}

	@After
	public void resetSite() {
		SiteStandIn.reset();
	}

	@Test
	public void removedAdHasStatusTwo() {
		GenerateItem gi = new GenerateItem(SiteStandIn.addAd("A||www|28|motos|Vespa vendida|900||R|aa3333|2|||Luis|600111222|Ya vendida"));
		// The removed ad has status 2 and still counts as a successful load.
		assertEquals(2, gi.getStatus());
		assertTrue(gi.getLoadSuccess());
		gi.generateAll();
		assertTrue(gi.getIMGs().isEmpty());
		assertEquals(0, gi.getIMGsHttpAdresses().length);
	}

	@Test
	public void readsAPageWithoutPictures() {
		GenerateItem gi = new GenerateItem(SiteStandIn.addAd(
				"A||www|28|para-la-casa|Mesa de roble|120||-|996633|0|Getafe|Sector 3|Marta|600111222,911222333|Maciza.\\nRecoger en mano."));
		assertEquals(1, gi.getStatus());
		gi.generateAll();
		assertTrue(gi.getLoadSuccess());
		// The two area fields come back labelled, one per line.
		assertEquals("municipio Getafe\nzona Sector 3", gi.getItemInfo());
		// The record's literal backslash-n arrives as a real line break in the description.
		assertEquals("Maciza.\nRecoger en mano.", gi.getItemDesc());
		assertEquals("Marta", gi.getItemName());
		// The comma-separated numbers come back with a line break after the comma.
		assertEquals("600111222,\n911222333", gi.getPhoneImg());
		assertTrue(gi.getIMGs().isEmpty());
		assertEquals(0, gi.getIMGsHttpAdresses().length);
	}
}
