package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1-J3: the launcher's splash leads to the main screen with its five home tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainScreenWithFiveTabs() throws Exception {
		Host host = new Host();
		Activity init = host.launch();
		assertTrue(init instanceof InitActivity);
		host.advance(2500);
		Activity main = host.next();
		assertTrue(main instanceof MainActivity);
		host.idleUntil(() -> main.findViewById(R.id.id_viewpager) != null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}
}
