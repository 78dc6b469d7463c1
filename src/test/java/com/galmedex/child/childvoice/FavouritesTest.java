/*
 * Drives the favourites screen end to end under Robolectric. Each start gives the app a device id
 * through shared preferences, and favourites are added by calling ListService.fav directly. The
 * list is then read, trimmed row by row and cleared through its confirm dialogs. A second start
 * with the same id checks the empty message on relaunch.
 */
package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.service.ListService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user centre's favourites (FavListFragment in container5), kept by the server per device. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Replaced by every start call, so the helpers always wait on the Host of the latest launch.
	 */
	Host host;

	/** Starts the app (a new process) on a device with the given id. */
	private MainActivity start(String device) throws Exception {
		host = new Host();
		// Written before mainScreen so the id is in place when the main screen starts; reusing the
		// same id later lets the relaunch ask for the same favourites.
		Host.app().getSharedPreferences(MyApplication.TAG + "sb", Context.MODE_PRIVATE).edit().putString("sbid", device).commit();
		MainActivity main = host.mainScreen();
		host.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("UcFragment") != null);
		return main;
	}

	/** Opens 我的收藏 from the user centre. */
	private View openFavourites(MainActivity main) {
		main.getSupportFragmentManager().findFragmentByTag("UcFragment").getView().findViewById(R.id.favvoice).performClick();
		host.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("voicefavlistfragment") != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.container5).getVisibility());
		return main.getSupportFragmentManager().findFragmentByTag("voicefavlistfragment").getView();
	}

	/**
	 * getChildAt counts on-screen rows, not adapter positions, which works here while every row
	 * fits on the screen.
	 */
	private static String name(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.listviewbttxt)).getText().toString();
	}

	@Test
	public void favouritesAreListedDeletedAndCleared() throws Exception {
		// nanoTime gives each run its own id, so favourites saved by earlier runs don't change the
		// row counts.
		String device = "device" + System.nanoTime();
		MainActivity main = start(device);
		// two stories saved with the detail screen's 收藏 request
		new ListService().fav("101");
		new ListService().fav("102");
		View fav = openFavourites(main);
		ListView list = (ListView) fav.findViewById(R.id.favlistview);
		host.idleUntil(() -> list.getChildCount() == 2);
		assertEquals("安徒生童话", name(list, 0));
		assertEquals("格林童话", name(list, 1));

		// The delete icon opens a confirm dialog, and the row count is only checked after its
		// positive button is tapped.
		list.getChildAt(0).findViewById(R.id.favlistviewdelll).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positive_btn_layout).performClick();
		host.idleUntil(() -> list.getChildCount() == 1);
		assertEquals("格林童话", name(list, 0));

		fav.findViewById(R.id.clearallbtnll).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positive_btn_layout).performClick();
		host.idleUntil(() -> list.getChildCount() == 0);

		// the server has none left: the next launch shows the empty message
		TextView empty = (TextView) openFavourites(start(device)).findViewById(R.id.loadtxt);
		host.idleUntil(() -> empty.getText().toString().equals("您还没有收藏故事！"));
	}
}
