package org.qualavik;

import java.io.FileOutputStream;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.View.ShadowLayoutTabActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.SiteStandIn;

/**
 * The app's start (not a test): starts the site stand-in, launches the manifest's launcher
 * activity in its host, as Android would, prints the texts on the screen and writes a PNG of
 * the window to target/start.png. Run it with: mvn test -Dtest=AppStart
 * With -Dstart.tap="Buscar,..." it then taps, one after the other, the views whose text or
 * description is each word (a list's rows included), following the screens they open (and back
 * when one closes), and shows the last one. A list entry is picked in its drop-down,
 * "label=text" types text into the field with that hint or label ("=text" into one with
 * neither), "#n" taps the view with id n, and a word that no view shows picks the options-menu
 * item with that title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLayoutTabActivity.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		SiteStandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The screens opened, the newest last; one that closes gives way to the one before it.
		Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
		screens.add(start(launch));
		Activity activity = screens.getLast().get();
		shown(activity);
		settle();
		for (String word : System.getProperty("start.tap", "").split(",")) {
			if (word.isEmpty())
				continue;
			View screen = shown(activity).getWindow().getDecorView();
			View target = word.matches("#-?\\d+") ? screen.findViewById(Integer.parseInt(word.substring(1)))
					: find(screen, word);
			if (target == null)
				target = find(activity.getWindow().getDecorView(), word);
			List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
			Collections.reverse(dialogs); // the newest is on top
			for (Dialog dialog : dialogs)
				if (target == null && dialog.isShowing() && onScreen(dialog.getContext(), activity, shown(activity)))
					target = find(dialog.getWindow().getDecorView(), word);
			MenuItem menuItem = target == null ? menuItem(shown(activity), word) : null;
			System.out.println((menuItem != null ? "Menu: " : "Tap: ") + word
					+ (target == null && menuItem == null ? " (not on the screen)" : ""));
			if (menuItem != null)
				shown(activity).onOptionsItemSelected(menuItem);
			else if (target instanceof Spinner)
				((Spinner) target).setSelection(position((Spinner) target, word));
			else if (target instanceof EditText)
				((EditText) target).setText(word.split("=", 2)[1]);
			else if (target != null && target.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) target.getParent();
				int at = list.getPositionForView(target);
				list.performItemClick(target, at, list.getItemIdAtPosition(at));
			}
			else if (target != null)
				target.performClick();
			settle();
			Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
				screens.add(start(next));
			else if (next != null)
				System.out.println("Opens outside the app: " + next);
			while (screens.size() > 1 && screens.getLast().get().isFinishing()) {
				screens.removeLast();
				screens.getLast().resume();
			}
			activity = screens.getLast().get();
			shown(activity);
			settle();
		}
		Activity shown = shown(activity);
		System.out.println("Screen: " + activity.getClass().getName()
				+ (shown == activity ? "" : ", tab " + ((TabActivity) activity).getTabHost().getCurrentTabTag()
						+ ": " + shown.getClass().getName())
				+ (activity.isFinishing() ? " (closed)" : ""));
		printTexts(activity.getWindow().getDecorView());
		if (shown != activity)
			printTexts(shown.getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && onScreen(dialog.getContext(), activity, shown)) {
				System.out.println("Dialog:");
				printTexts(dialog.getWindow().getDecorView());
			}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null)
			System.out.println("Toast: " + toast);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		View frame = activity.findViewById(android.R.id.tabcontent);
		if (shown != activity && frame != null) {
			// The tab's screen fills the tab host's content frame, as on Android.
			int[] at = new int[2];
			frame.getLocationInWindow(at);
			View content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
			content.measure(View.MeasureSpec.makeMeasureSpec(frame.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(frame.getHeight(), View.MeasureSpec.EXACTLY));
			content.layout(0, 0, frame.getWidth(), frame.getHeight());
			canvas.translate(at[0], at[1]);
			canvas.clipRect(0, 0, frame.getWidth(), frame.getHeight());
			content.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window written to target/start.png");
	}

	/** The tab screens started so far, by tab, as the tab host keeps them on Android. */
	private final Map<String, ActivityController<? extends Activity>> tabScreens = new HashMap<>();
	private ActivityController<? extends Activity> currentTab;

	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	/**
	 * The screen the user sees: for a tab activity, the current tab's screen, started or resumed
	 * as Android's tab host does (Robolectric's tab host starts none).
	 */
	private Activity shown(Activity activity) throws Exception {
		if (!(activity instanceof TabActivity))
			return activity;
		TabHost host = ((TabActivity) activity).getTabHost();
		String key = System.identityHashCode(activity) + host.getCurrentTabTag();
		ActivityController<? extends Activity> tab = tabScreens.get(key);
		if (tab != currentTab && currentTab != null)
			currentTab.pause();
		if (tab == null) {
			tab = start(Shadows.shadowOf(Shadows.shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
			tabScreens.put(key, tab);
		} else if (tab != currentTab)
			tab.resume();
		currentTab = tab;
		return tab.get();
	}

	/** Lets the screens' background work and what it posts run for a while. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Whether a dialog's context is one of the screens shown (a finished one's stay behind). */
	private static boolean onScreen(Context context, Activity activity, Activity shown) {
		while (context instanceof ContextWrapper && context != activity && context != shown)
			context = ((ContextWrapper) context).getBaseContext();
		return context == activity || context == shown;
	}

	/** The item of a screen's options menu with the word as its title, or null. */
	private static MenuItem menuItem(Activity screen, String word) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (word.contentEquals(menu.getItem(i).getTitle()))
				return menu.getItem(i);
		return null;
	}

	private static int position(Spinner spinner, String word) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (word.equals(String.valueOf(spinner.getItemAtPosition(i))))
				return i;
		return -1;
	}

	/** The view to tap for a word: the nearest clickable view that shows it, or its list. */
	private static View find(View view, String word) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof Spinner && position((Spinner) view, word) >= 0
				&& !word.contentEquals(String.valueOf(((Spinner) view).getSelectedItem())))
			return view;
		CharSequence hint = view instanceof EditText ? ((EditText) view).getHint() : null;
		if (view instanceof EditText && word.startsWith((hint == null ? "" : hint) + "="))
			return view;
		if ((view instanceof TextView && word.contentEquals(((TextView) view).getText()))
				|| word.contentEquals(String.valueOf(view.getContentDescription()))) {
			View clickable = view;
			while (!clickable.isClickable() && clickable.getParent() instanceof View
					&& !(clickable.getParent() instanceof AdapterView))
				clickable = (View) clickable.getParent();
			return clickable.isClickable() || clickable.getParent() instanceof AdapterView ? clickable : view;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				// "label=text" also finds the field that follows its label.
				if (child instanceof TextView && !(child instanceof EditText) && word.startsWith(((TextView) child).getText() + "="))
					for (int j = i + 1; j < ((ViewGroup) view).getChildCount(); j++)
						if (((ViewGroup) view).getChildAt(j) instanceof EditText)
							return ((ViewGroup) view).getChildAt(j);
				View found = find(child, word);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		else if (view.getContentDescription() != null)
			System.out.println("  [" + view.getContentDescription() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
