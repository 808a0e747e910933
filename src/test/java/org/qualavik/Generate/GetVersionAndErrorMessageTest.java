/*
 * Checks that GetVersionAndErrorMessage, built from the application context, reads the page served
 * by SiteStandIn section by section: it reports success, true from getLatestVersion and the notice
 * text, and it writes the delay and interval values into static Variables fields. With no page
 * served, getLatestVersion is false and the message is null.
 */
package org.qualavik.Generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.Others.Variables;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class GetVersionAndErrorMessageTest {
	@After
	public void resetSite() {
		// The page set on SiteStandIn is cleared after each test so it cannot leak into later
		// tests that start SiteStandIn.
		SiteStandIn.reset();
	}

	@Test
	public void readsEachSection() {
		SiteStandIn.start();
		// Each h1 heading is followed by a paragraph that the reader takes as that section's
		// value.
		SiteStandIn.setVersionPage("<html><body><h1>Versión</h1><p>120</p><h1>Aviso</h1><p>Servicio parado</p>"
				+ "<h1>Retardo</h1><p>2000</p><h1>Intervalo</h1><p>30000</p></body></html>");
		GetVersionAndErrorMessage page = new GetVersionAndErrorMessage(RuntimeEnvironment.getApplication());
		assertTrue(page.getLoadSuccess());
		assertTrue(page.getLatestVersion());
		assertEquals("Servicio parado", page.getErrorMessage());
		// The delay and interval are not returned by the page object; they are stored in the
		// static Variables.AD_DELAY and AD_TIMER fields.
		assertEquals(2000, Variables.AD_DELAY);
		assertEquals(30000, Variables.AD_TIMER);

		// A null page stands for a failed download; only getLatestVersion and the message are
		// checked for it.
		SiteStandIn.setVersionPage(null);
		page = new GetVersionAndErrorMessage(RuntimeEnvironment.getApplication());
		assertFalse(page.getLatestVersion());
		assertNull(page.getErrorMessage());
	}
}
