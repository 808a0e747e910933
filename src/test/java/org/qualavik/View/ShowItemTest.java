package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.caldefen.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.Others.SQLHandler;
import org.qualavik.Others.SQLInputOutput;
import org.qualavik.Others.Variables;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowItemTest.Places.class)
public class ShowItemTest {
	/** The device's geocoder here: "Getafe, madrid, España" lies at 40.0 N 3.0 W. */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			if (!name.startsWith("Getafe")) {
				return Collections.emptyList();
			}
			Address a = new Address(Locale.getDefault());
			a.setLatitude(40.0);
			a.setLongitude(-3.0);
			return Arrays.asList(a);
		}
	}

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static Location fix(double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(-3.0);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void mapToastsTheDistanceFromTheLastPositionAndThenFromTheGpsFix() {
		// A saved ad without pictures, opened offline.
		String address = "http://www.segundamano.es/madrid/moviles/telefono-a1234.htm?ca=28_s";
		new SQLInputOutput(new SQLHandler(context)).saveItem(new String[] { address, "Telefono",
				null, "100", "Hoy", "Getafe", "0", "600111222", "municipio Getafe\nzona Sur", "Nuevo",
				"", "Ana", "q=telefono", "" }, 0);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(41.0));
		Variables.ShowItem_item = new String[15];
		Variables.ShowItem_loadHttp = false;
		Variables.ShowItem_resultPos = 0;

		ShowItem item = Robolectric.buildActivity(ShowItem.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		item.findViewById(5).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent map = shadowOf(item).getNextStartedActivity();
		assertEquals("geo:0,0?q=Getafe, madrid, Espa\u00f1a", map.getData().toString());
		String to = item.getString(R.string.showOnMapDistanceTo);
		// 40 N to 41 N along a meridian is 111.04 km on the WGS84 ellipsoid, 40 N to 40.5 N 55.52 km.
		assertEquals(true, ShadowToast.showedToast(to + " 111.04 km "
				+ item.getString(R.string.showOnMapDistanceNotAccurate)));

		shadowOf(lm).simulateLocation(fix(40.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(to + " 55.52 km " + item.getString(R.string.showOnMapDistanceAccurate),
				ShadowToast.getTextOfLatestToast());
	}
}
