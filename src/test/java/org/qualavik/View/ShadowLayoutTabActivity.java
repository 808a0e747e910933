package org.qualavik.View;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/**
 * As on Android, getTabHost() is the TabHost of the activity's layout (Robolectric's own shadow
 * hands out a new, empty one). Robolectric's TabHost starts no tab activities: tests start them.
 */
@Implements(TabActivity.class)
public class ShadowLayoutTabActivity extends ShadowTabActivity {
	@RealObject
	TabActivity realTabActivity;

	@Implementation
	protected TabHost getTabHost() {
		return (TabHost) realTabActivity.findViewById(android.R.id.tabhost);
	}
}
