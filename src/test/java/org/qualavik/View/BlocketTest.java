package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ImageButton;

import org.caldefen.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BlocketTest {
	@Test
	public void searchButtonOpensTheSearchTab() {
		Blocket blocket = Robolectric.buildActivity(Blocket.class).setup().get();
		ImageButton search = (ImageButton) blocket.findViewById(1);
		assertNotNull(search);
		search.performClick();
		Intent next = Shadows.shadowOf(blocket).getNextStartedActivity();
		assertEquals(TabedView.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("GOTO", -1));
	}
}
