/*
 * Drives the main screen under Robolectric as a user would, by opening a category cell, a topic
 * tile and the search panel, and by tapping an album cover, then checks the lists, paging footers,
 * search results and player state that follow. Each test builds a fresh Host and gets the main
 * screen from it. It then alternates view clicks with condition waits and clock advances, so
 * asynchronous loads and animations settle before any assertion. Static helpers find a home tab by
 * its fragment tag, open the first category, scroll a list to its end, and read names, buttons and
 * texts out of views and adapter maps.
 */
package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.music.MusicPlayerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category list, the topic list, search and quick play from a cover. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void categoryCellOpensPagedListWhoseRowOpensDetail() throws Exception {
		Host host = new Host();
		FragmentActivity main = host.mainScreen();
		ListView list = openCategory(host, main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.container2).getVisibility());
		assertEquals("童话故事", text(main.findViewById(R.id.container2), R.id.title_text));
		// Page 1 of 2: ten albums and the "load more" footer, which fetches page 2 once it is drawn.
		assertEquals("格林童话", text(list.getChildAt(0), R.id.listviewbttxt));
		// Page 1 is ten albums plus a null footer item, which gives the count of 11.
		assertEquals(11, list.getAdapter().getCount());
		assertNull(list.getAdapter().getItem(10));
		scrollToEnd(host, list);
		// The wait keys on the last item turning non-null rather than on the count, because the
		// count reads 11 both before and after page 2 arrives.
		host.idleUntil(() -> list.getAdapter().getItem(list.getAdapter().getCount() - 1) != null);
		// The last page adds no footer: its last row is drawn as an album.
		assertEquals(11, list.getAdapter().getCount());
		// A second scroll and draw is needed so the view at the end is the album row that took the
		// footer's place.
		View last = scrollToEnd(host, list);
		assertEquals("冰波童话", text(last, R.id.listviewbttxt));
		last.findViewById(R.id.listviewll).performClick();
		ViewActivity detail = host.next();
		// The detail screen gets the clicked album as the HashMap extra "map", so id 119 ties the
		// last row to the screen it opened.
		assertEquals("119", ((HashMap) detail.getIntent().getSerializableExtra("map")).get("id"));
	}

	@Test
	public void topicTileOpensAlbumsMatchingItsKeyword() throws Exception {
		Host host = new Host();
		FragmentActivity main = host.mainScreen();
		main.findViewById(R.id.main_zt).performClick();
		// The topic tab reuses the category tab's grid ids, so it is told apart only by its
		// fragment tag.
		GridView grid = (GridView) tab(main, "MainZtFragment").findViewById(R.id.flgridview);
		host.idleUntil(() -> grid.getAdapter() != null);
		// The short advance lets the grid lay out its cells, so getChildAt(0) is not null.
		host.advance(50);
		grid.getChildAt(0).findViewById(R.id.flgridviewll).performClick();
		View l4 = main.findViewById(R.id.container4);
		// container4 fills its list later, so the wait is on the list view existing and not only
		// on the container showing.
		host.idleUntil(() -> l4.findViewById(R.id.listview) != null);
		assertEquals(View.VISIBLE, l4.getVisibility());
		assertEquals("经典童话", text(l4, R.id.title_text));
		ListView list = (ListView) l4.findViewById(R.id.listview);
		host.idleUntil(() -> list.getAdapter() != null);
		scrollToEnd(host, list);
		// A non-null last item means the footer placeholder has been replaced by the next page.
		host.idleUntil(() -> list.getAdapter().getItem(list.getAdapter().getCount() - 1) != null);
		List<String> names = names(list.getAdapter());
		// Twelve names from both pages all contain the keyword, so the filter holds past page 1.
		assertEquals(12, names.size());
		for (String name : names) {
			assertTrue(name, name.contains("童话"));
		}
	}

	@Test
	public void hotKeyFillsSearchBoxAndSearchPagesMatches() throws Exception {
		Host host = new Host();
		FragmentActivity main = host.mainScreen();
		// Search is reached from the recommend tab's search row, whose fragment is looked up by
		// tag.
		tab(main, "MainTjFragment").findViewById(R.id.searchll).performClick();
		View l3 = main.findViewById(R.id.container3);
		host.idleUntil(() -> l3.findViewById(R.id.keyword) != null);
		assertEquals(View.VISIBLE, l3.getVisibility());
		ViewGroup hotkeys = (ViewGroup) l3.findViewById(R.id.searchhotkeyll);
		host.idleUntil(() -> hotkeys.getChildCount() > 0);
		List<Button> buttons = new ArrayList<Button>();
		// Hot key buttons can sit inside nested layouts, so they are gathered recursively.
		collectButtons(hotkeys, buttons);
		assertEquals(5, buttons.size());
		assertEquals("十万个为什么", buttons.get(4).getText().toString());
		// Tapping a hot key only fills the keyword box; the search itself runs on searchbtn.
		buttons.get(1).performClick();
		EditText keyword = (EditText) l3.findViewById(R.id.keyword);
		assertEquals("寓言", keyword.getText().toString());
		l3.findViewById(R.id.searchbtn).performClick();
		// The hot key panel hides at once on the search click, before any results arrive.
		assertEquals(View.GONE, hotkeys.getVisibility());
		ListView list = (ListView) l3.findViewById(R.id.listview);
		host.idleUntil(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("伊索寓言", "中国寓言故事"), names(list.getAdapter()));
		keyword.setText("童话");
		l3.findViewById(R.id.searchbtn).performClick();
		// A second search replaces the list's contents: 11 is page 1 with its footer, and 12 means
		// the footer gave way to the rest.
		host.idleUntil(() -> list.getAdapter().getCount() == 11);
		scrollToEnd(host, list);
		host.idleUntil(() -> list.getAdapter().getCount() == 12);
		// names() is read only at 12, since a null footer item would make its HashMap cast fail.
		assertEquals("冰波童话", names(list.getAdapter()).get(11));
	}

	@Test
	public void searchWithoutMatchSaysNothingFound() throws Exception {
		Host host = new Host();
		FragmentActivity main = host.mainScreen();
		tab(main, "MainTjFragment").findViewById(R.id.searchll).performClick();
		View l3 = main.findViewById(R.id.container3);
		host.idleUntil(() -> l3.findViewById(R.id.keyword) != null);
		// The hot keys' arrival hides the loading panel, so the search starts after they show.
		host.idleUntil(() -> ((ViewGroup) l3.findViewById(R.id.searchhotkeyll)).getChildCount() > 0);
		// the whole text is searched, the part after "&" too
		((EditText) l3.findViewById(R.id.keyword)).setText("寓言&恐龙");
		// The not-found message reuses the loading panel: loadRl stays visible while its progress
		// bar is gone.
		l3.findViewById(R.id.searchbtn).performClick();
		host.idleUntil(() -> text(l3, R.id.loadtxt).equals("未找到您搜索的故事信息！"));
		assertEquals(View.VISIBLE, l3.findViewById(R.id.loadRl).getVisibility());
		assertEquals(View.GONE, l3.findViewById(R.id.loadpb).getVisibility());
	}

	@Test
	public void coverFliesToPlayerBarAndPlaysFirstEpisode() throws Exception {
		Host host = new Host();
		FragmentActivity main = host.mainScreen();
		ListView list = openCategory(host, main);
		View gifpic = main.findViewById(R.id.gifpic);
		// The cover area listviewrl plays the album, while listviewll on the same row opens its
		// detail.
		list.getChildAt(0).findViewById(R.id.listviewrl).performClick();
		assertEquals(View.VISIBLE, gifpic.getVisibility());
		// The flying cover is an animation set on containerpic, and gifpic shows while it runs.
		assertTrue(main.findViewById(R.id.containerpic).getAnimation() != null);
		// Advancing 1100 ms is enough for gifpic to be hidden again.
		host.advance(1100);
		assertEquals(View.GONE, gifpic.getVisibility());
		// Playback starts asynchronously, so the shared MyApplication.mediaPlayer is polled until
		// it plays.
		host.idleUntil(() -> MyApplication.mediaPlayer.isPlaying());
		assertTrue(host.service(MusicPlayerService.class) != null);
		assertEquals("101001", MyApplication.getInstance().getCv().get("id"));
		assertEquals("格林童话", text(main, R.id.list_song_name));
		assertEquals("第1集", text(main, R.id.list_song_durction));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnPlay_player).getVisibility());
	}

	/** The home tab fragment's view; the pager adds each tab under its class name. */
	private static View tab(FragmentActivity main, String name) {
		// The fragment lookup yields null and this throws unless the tab's fragment has already
		// been added.
		return main.getSupportFragmentManager().findFragmentByTag(name).getView();
	}

	/** 分类 tab, then its first cell (童话故事): the category list in container2, page 1 loaded. */
	private static ListView openCategory(Host host, FragmentActivity main) {
		main.findViewById(R.id.main_fl).performClick();
		GridView grid = (GridView) tab(main, "MainFlFragment").findViewById(R.id.flgridview);
		host.idleUntil(() -> grid.getAdapter() != null);
		host.advance(50);
		grid.getChildAt(0).findViewById(R.id.flgridviewll).performClick();
		View l2 = main.findViewById(R.id.container2);
		host.idleUntil(() -> l2.findViewById(R.id.listview) != null);
		ListView list = (ListView) l2.findViewById(R.id.listview);
		host.idleUntil(() -> list.getAdapter() != null);
		// A further advance lets the list draw its rows before callers read getChildAt.
		host.advance(50);
		return list;
	}

	/** Scrolls the list to its last row, lets it draw, and returns that row's view. */
	private static View scrollToEnd(Host host, ListView list) {
		// setSelection only requests the position; the advance after it runs the layout that
		// brings the last row into view.
		list.setSelection(list.getAdapter().getCount() - 1);
		host.advance(50);
		// On page 1 this child is the footer, whose drawing starts the fetch of the next page.
		return list.getChildAt(list.getChildCount() - 1);
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every item must be a HashMap, so this is called only when no footer item is present.
			names.add(String.valueOf(((HashMap) adapter.getItem(i)).get("name")));
		}
		return names;
	}

	private static void collectButtons(View v, List<Button> out) {
		// A Button is a TextView and not a ViewGroup, so nothing below it is skipped.
		if (v instanceof Button) {
			out.add((Button) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectButtons(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(FragmentActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
