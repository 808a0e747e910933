/*
 * Checks the search addresses GenerateSearchString builds from the search choices. address()
 * passes the region's index together with its name from regionsArray, and fixes the two flags to
 * false and the following count to 0. has() only checks that each given piece appears somewhere,
 * so the order between pieces goes untested, except for the exact job-site address.
 */
package org.qualavik.Generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import org.caldefen.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.Others.Variables;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GenerateSearchStringTest {
	private final Context cont = RuntimeEnvironment.getApplication();

	private String address(String text, String type, int region, String area, int buySell, int order,
			int[] price, int[] car, int[] casa, int[] trabajo, int[] cursos, int servicios) {
		// The region name is taken from regionsArray at the same index, so name and index always
		// agree.
		String[] regions = cont.getResources().getStringArray(R.array.regionsArray);
		return new GenerateSearchString(cont, text, type, region, regions[region], area, buySell, order,
				false, false, 0, price, car, casa, trabajo, cursos, servicios).getHttpAddress();
	}

	private static void has(String address, String... parts) {
		// The failure message shows the whole address and the missing piece.
		for (String part : parts)
			assertTrue(address + " lacks " + part, address.contains(part));
	}

	@Test
	public void eachRegionAndAreaSendsItsCodes() {
		Resources res = cont.getResources();
		String[] regions = res.getStringArray(R.array.regionsArray);
		// Variables.region holds one code per entry of regionsArray, and the loop below relies on
		// their lengths matching.
		assertEquals(Variables.region.length, regions.length);
		// The four area choices, in the order of each region's area array, send w=1, 2, 4 and 3;
		// for example, area k=2 sends "&w=4".
		String[] w = { "&w=1", "&w=2", "&w=4", "&w=3" };
		for (int i = 0; i < regions.length; i++) {
			// Each region i has its own area array, named angransandeArray followed by i, which is
			// looked up by name at run time.
			int id = res.getIdentifier("angransandeArray" + i, "array", cont.getPackageName());
			String[] areas = res.getStringArray(id);
			for (int k = 0; k < 4; k++)
				has(address("", "Todas las categorías", i, areas[k], 0, 0, null, null, null, null, null, 0),
						"?ca=" + Variables.region[i] + "_s" + w[k]);
		}
		// Region 0 with the current-region area uses the region's own path, region 14 with the
		// nearby area adds "-y-cerca", and the community area uses the community's path.
		has(address("", "Todas las categorías", 0, "Región actual", 0, 0, null, null, null, null, null, 0),
				"/anuncios-la-coruna/?");
		has(address("", "Todas las categorías", 14, "Región cercana", 0, 0, null, null, null, null, null, 0),
				"/anuncios-castellon-y-cerca/?");
		has(address("", "Todas las categorías", 14, "Com. Valenciana", 0, 0, null, null, null, null, null, 0),
				"/anuncios-comunidad-valenciana/?");
	}

	@Test
	public void filtersBecomeTheSiteCodesAndJobsGoToTheJobSite() {
		// Worked example: region 31 sends ca=28_s under the madrid path, "bici roja" becomes
		// q=bici+roja, and the price pair {0, 5} sends only pe=5, with no lower bound.
		has(address("bici roja", "Coches", 31, "Región actual", 2, 2, new int[] { 0, 5 },
				new int[] { 5, 0, 0, 3, 6, 1 }, null, null, null, 0),
				"/anuncios-madrid/coches/?ca=28_s&w=1&th=1&st=s&sp=1&od=2&q=bici+roja&pe=5&rs=4&re=&ms=&me=3&mc="
						+ Variables.carType[6] + "&pn=1&o=1");
		has(address("", "Casas y chalés", 31, "Región actual", 3, 3, new int[] { 3, 7 }, null,
				new int[] { 1, 3, 2, 24, 2, 5, 0, 0, 1 }, null, null, 0),
				"/casas-y-chales/?", "&st=u&sp=1&od=1", "&ps=3&pe=7", "&rrs=0&rre=2&ss=20&se=260&ls=20&le=50&pn=1");
		has(address("", "Locales, oficinas y naves", 31, "Región actual", 4, 1, null, null,
				new int[] { 0, 0, 0, 0, 0, 0, 3, 7, 0 }, null, null, 0),
				"/locales-oficinas-y-naves/?", "&st=k&od=2", "&ss=240&se=340&o=1");
		has(address("", "Cursos y formación", 31, "Región actual", 6, 0, null, null, null, null,
				new int[] { 2, 1, 0, 0, 0, 0, 0, 1, 0 }, 0), "&st=s&od=1", "&fc=1&en1=on&en7=on&o=1");
		has(address("", "Servicios profesionales", 31, "Región actual", 7, 0, null, null, null, null, null, 16),
				"&st=k", "&sb=72&o=1");
		// Expected codes for buy/sell index 0 to 7: index 0 sends no st, indices 2 and 6 both send
		// st=s, and indices 4 and 7 both send st=k.
		String[] buySell = { "", "&st=a", "&st=s", "&st=u", "&st=k", "&st=h", "&st=s", "&st=k" };
		for (int i = 0; i < buySell.length; i++)
			has(address("", "Pisos", 31, "Región actual", i, 0, null, null, null, null, null, 0),
					"&th=1" + buySell[i] + "&od=1");
		// Jobs go to the job site, with its own text key and codes.
		assertEquals("http://trabajo.segundamano.es/buscador.aspx?ca=28_s&w=1&th=1&od=1&ctl00%24cph%24w=camarero&sc=3&typ=1&o=1",
				address("camarero", "Trabajo", 31, "Región actual", 1, 0, null, null, null,
						new int[] { 3, 3, 0 }, null, 0));
		// With this job array the address carries ca=0 in place of the region's code, and typ=2.
		has(address("", "Trabajo", 31, "Región actual", 1, 0, null, null, null, new int[] { 0, 2, 1 }, null, 0),
				"?ca=0&w=1", "&typ=2&o=1");
	}
}
