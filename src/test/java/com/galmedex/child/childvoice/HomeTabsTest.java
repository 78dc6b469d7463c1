/*
 * Checks the four home tabs (recommend, rankings, categories and topics) as they load from the
 * server, page in more blocks, and fail. Tabs are reached by tapping their titles, and their
 * fragments are found by tag. Two recursive helpers flatten a view tree into its texts and its
 * tagged pictures so whole blocks can be compared as lists. Tests go offline with
 * Host.offline(true), and the saved http.proxyPort is put back after each test and mid-test to
 * come back online.
 */
package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home tabs fill from the server, tab by tab, and show their error text without it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	private static final String ERROR = "获取服务器数据出现错误！";
	private Host host;
	private String proxyPort;
	private FragmentActivity main;

	@Before
	public void setUp() {
		host = new Host();
		// Saved before any test goes offline, so restoreProxy can write it back both after the
		// test and mid-test.
		proxyPort = System.getProperty("http.proxyPort");
	}

	@After
	public void restoreProxy() {
		// Runs after every test so one left offline does not affect the next, and is also called
		// mid-test before a retry.
		System.setProperty("http.proxyPort", proxyPort);
	}

	private void openMain() throws Exception {
		main = host.mainScreen();
	}

	/** The view of a home tab's fragment (the pager adds each under its class name). */
	private View tab(String fragment) {
		return main.getSupportFragmentManager().findFragmentByTag(fragment).getView();
	}

	/** Selects a tab by tapping its title, as the user does. */
	private View select(int title, String fragment) {
		main.findViewById(title).performClick();
		return tab(fragment);
	}

	/**
	 * Depth-first with children in index order, so the list follows layout order as the subList
	 * assertions expect; TextView subclasses such as buttons count too.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The pictures that wait for a download (their tag is the picture's url). */
	private static List<ImageView> pictures(View v, List<ImageView> out) {
		// Only ImageViews with a tag are collected, in depth-first order, so the first four are
		// the topic pictures at the top of the recommend tab.
		if (v instanceof ImageView && v.getTag() != null) {
			out.add((ImageView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				pictures(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void recommendShowsTopicsWeeklyHotAndACategoryPerMoreUntilTheEnd() throws Exception {
		openMain();
		View tj = tab("MainTjFragment");
		ViewGroup list = (ViewGroup) tj.findViewById(R.id.maintjll);
		host.idleUntil(() -> list.getChildCount() == 1);
		assertEquals(View.GONE, tj.findViewById(R.id.loadRl).getVisibility());
		List<ImageView> pics = pictures(list, new ArrayList<>());
		List<Object> topics = new ArrayList<>();
		for (ImageView p : pics.subList(0, 4)) {
			topics.add(p.getTag());
		}
		assertEquals(Arrays.asList("http://media.example/pic/zt/1.png", "http://media.example/pic/zt/2.png",
				"http://media.example/pic/zt/3.png", "http://media.example/pic/zt/4.png"), topics);
		// A BitmapDrawable on the first picture shows its download has been loaded into the view.
		host.idleUntil(() -> pics.get(0).getDrawable() instanceof BitmapDrawable);
		// The first six texts are the weekly hot header, the first item's title, count, plays and
		// age, then the next item's title.
		List<String> hot = texts(list);
		assertEquals(Arrays.asList("本周最热", "经典儿歌", "集数：20集", "收听：15300次", "适合年龄：1-5岁", "格林童话"),
				hot.subList(0, 6));

		View more = tj.findViewById(R.id.rlmore);
		// Each tap on rlmore appends one category block below the weekly hot block.
		more.performClick();
		host.idleUntil(() -> list.getChildCount() == 2);
		List<String> block = texts(list.getChildAt(1));
		assertEquals(Arrays.asList("童话故事推荐", "更多", "格林童话", "集数：45集"), block.subList(0, 4));
		assertTrue(block.contains("安徒生童话"));

		// categorysize from the server (7) ends the blocks.
		for (int n = 3; n <= 8; n++) {
			more.performClick();
			// Copied into an effectively final local so the lambda can capture it.
			int count = n;
			host.idleUntil(() -> list.getChildCount() == count);
		}
		assertEquals("科普百科推荐", texts(list.getChildAt(7)).get(0));
		// A ninth tap adds no block and shows the end text instead.
		more.performClick();
		assertEquals("已经到底了！", text(tj, R.id.loadmoretxt));
	}

	@Test
	public void recommendAndRankingsTellAFailedPageAndAskForItAgain() throws Exception {
		openMain();
		View tj = tab("MainTjFragment");
		host.idleUntil(() -> ((ViewGroup) tj.findViewById(R.id.maintjll)).getChildCount() == 1);
		View ph = select(R.id.main_ph, "MainPhFragment");
		host.idleUntil(() -> ((ViewGroup) ph.findViewById(R.id.mainphll)).getChildCount() == 1);
		// Both tabs already show their first block here, so a failed tap must leave one child and
		// the retried tap gives two.
		for (View page : Arrays.asList(tj, ph)) {
			ViewGroup list = (ViewGroup) page.findViewById(page == tj ? R.id.maintjll : R.id.mainphll);
			Host.offline(true);
			page.findViewById(R.id.rlmore).performClick();
			host.idleUntil(() -> ERROR.equals(ShadowToast.getTextOfLatestToast()));
			// Resetting keeps the second pass from matching the first tab's error toast.
			ShadowToast.reset();
			// Back online before the same tap is retried.
			restoreProxy();
			page.findViewById(R.id.rlmore).performClick();
			host.idleUntil(() -> list.getChildCount() == 2);
		}
	}

	@Test
	public void categoriesTabShowsTheCategoryGrid() throws Exception {
		openMain();
		View fl = select(R.id.main_fl, "MainFlFragment");
		GridView grid = (GridView) fl.findViewById(R.id.flgridview);
		host.idleUntil(() -> grid.getChildCount() > 0);
		// Seven categories; each image's tag holds its picture URL.
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals(View.GONE, fl.findViewById(R.id.loadRl).getVisibility());
		View cell = grid.getChildAt(0);
		assertEquals("童话故事", text(cell, R.id.flgridviewtext));
		assertEquals("http://media-host.example/pic/category/1.png", cell.findViewById(R.id.flgridviewimage).getTag());
		assertEquals("寓言故事", text(grid.getChildAt(1), R.id.flgridviewtext));
	}

	@Test
	public void rankingsTabShowsOneCategoryAndTheNextOnMore() throws Exception {
		openMain();
		View ph = select(R.id.main_ph, "MainPhFragment");
		ViewGroup list = (ViewGroup) ph.findViewById(R.id.mainphll);
		host.idleUntil(() -> list.getChildCount() == 1);
		assertEquals(View.GONE, ph.findViewById(R.id.loadRl).getVisibility());
		assertEquals(Arrays.asList("童话故事排行", "更多", "格林童话", "集数：45集", "收听：12850次", "适合年龄：3-8岁",
				"安徒生童话"), texts(list.getChildAt(0)).subList(0, 7));

		ph.findViewById(R.id.rlmore).performClick();
		host.idleUntil(() -> list.getChildCount() == 2);
		List<String> next = texts(list.getChildAt(1));
		assertEquals(Arrays.asList("寓言故事排行", "更多", "伊索寓言"), next.subList(0, 3));
		assertTrue(next.indexOf("伊索寓言") < next.indexOf("中国寓言故事"));
	}

	@Test
	public void topicsTabShowsTheTopicGrid() throws Exception {
		openMain();
		View zt = select(R.id.main_zt, "MainZtFragment");
		// The topics tab reuses the flgridview id of the categories grid.
		GridView grid = (GridView) zt.findViewById(R.id.flgridview);
		host.idleUntil(() -> grid.getChildCount() > 0);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(View.GONE, zt.findViewById(R.id.loadRl).getVisibility());
		View cell = grid.getChildAt(0);
		assertEquals("经典童话", text(cell, R.id.flgridviewtext));
		assertEquals("http://voiceapp.example/pic/zt/1.png", cell.findViewById(R.id.flgridviewimage).getTag());
		assertEquals("国学经典", text(grid.getChildAt(3), R.id.flgridviewtext));
	}

	@Test
	public void everyTabShowsItsErrorTextWhenTheServerGivesNothing() throws Exception {
		// Offline before the main screen opens, so each tab's first load fails; @After restores
		// the proxy.
		Host.offline(true);
		openMain();
		View tj = tab("MainTjFragment");
		host.idleUntil(() -> text(tj, R.id.loadtxt).equals(ERROR));
		assertEquals(View.GONE, tj.findViewById(R.id.loadpb).getVisibility());
		assertEquals(0, ((ViewGroup) tj.findViewById(R.id.maintjll)).getChildCount());

		View fl = select(R.id.main_fl, "MainFlFragment");
		View ph = select(R.id.main_ph, "MainPhFragment");
		View zt = select(R.id.main_zt, "MainZtFragment");
		// Each tab is checked after all three are selected, waiting on each for its own error text
		// before checking its hidden progress bar.
		for (View v : Arrays.asList(fl, ph, zt)) {
			host.idleUntil(() -> text(v, R.id.loadtxt).equals(ERROR));
			assertEquals(View.GONE, v.findViewById(R.id.loadpb).getVisibility());
		}
	}
}
