/*
 * The first test starts the manifest's launcher activity, lets the splash run for 2500 simulated
 * ms, and starts whatever it asks for next, expecting the main screen with a five-page pager. The
 * second test sends Back key pairs to the main screen: the first hides the search layer, and the
 * second shows the exit dialog, whose negative button sends the app home without finishing the
 * activity.
 */
package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher's splash leads to the main screen with its five home tabs; the Back key. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainScreenWithFiveTabs() throws Exception {
		Host host = new Host();
		Activity init = host.launch();
		assertTrue(init instanceof InitActivity);
		// 2500 simulated ms are enough for the splash to start the next screen.
		host.advance(2500);
		Activity main = host.next();
		assertTrue(main instanceof MainActivity);
		// The pager may appear only after the main looper has run, so its presence is polled.
		host.idleUntil(() -> main.findViewById(R.id.id_viewpager) != null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		// The pager opens on item 1, the second of its five tabs.
		assertEquals(1, pager.getCurrentItem());
	}

	/** Back hides an open layer, then on the home layer asks before leaving; "隐藏后台" goes home. */
	@Test
	public void backHidesLayerThenAsksBeforeLeaving() throws Exception {
		Host host = new Host();
		Activity main = host.mainScreen();
		// The search button shows the container3 layer over the home tabs.
		main.findViewById(R.id.searchll).performClick();
		View search = main.findViewById(R.id.container3);
		assertEquals(View.VISIBLE, search.getVisibility());

		// The first Back only hides the layer and leaves the activity running.
		back(main);
		assertEquals(View.GONE, search.getVisibility());
		assertFalse(main.isFinishing());

		back(main);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals("隐藏后台", ((TextView) exit.findViewById(R.id.negtive_btn)).getText().toString());
		// The whole negative layout takes the click; it closes the dialog and starts an intent
		// with the HOME category.
		exit.findViewById(R.id.negtive_btn_layout).performClick();
		assertFalse(exit.isShowing());
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

	private static void back(Activity a) {
		// A full press is sent as a down event followed by an up event, as a real key produces.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
