package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmedex.child.childvoice.adapter.ListenViewAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.fragment.VoiceListenFragment;
import com.galmedex.child.childvoice.service.ListService;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.view.AutoListView;
import com.galmedex.child.childvoice.vo.Page;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Story detail (info, like, favourite, comments) and the episode list (paging, VIP gate, play, banner). */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/** An album map as the server sends it in a list, found by its name through the app's search request. */
	static HashMap album(String name) {
		Page page = new Page();
		page.setTitle(name);
		// Takes the first search hit, so the name must pick out the intended album first.
		return JsonUtil.getJsonListByKey(new ListService().getSearchListJson(page), "voicelist").get(0);
	}

	/** Opens the detail screen as the lists do: an Intent with the album map as extra "map". */
	static ViewActivity open(Host host, String name) throws Exception {
		return host.start(new Intent(Host.app(), ViewActivity.class).putExtra("map", album(name)));
	}

	/** Opens the detail screen and waits for the first episode page. */
	static AutoListView episodes(Host host, ViewActivity a) {
		AutoListView list = (AutoListView) a.findViewById(R.id.voiceList);
		// A page is in once the adapter is set and the loading panel is gone. The short advance
		// lets its rows draw.
		host.idleUntil(() -> list.getAdapter() != null && a.findViewById(R.id.loadRl).getVisibility() == View.GONE);
		host.advance(100);
		return list;
	}

	static ListenViewAdapter rows(AutoListView list) {
		// AutoListView wraps its adapter for the header and footer, so the episode data sits in
		// the wrapped adapter.
		return (ListenViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Title of loaded episode i (0-based). */
	static String episode(AutoListView list, int i) {
		return (String) rows(list).getListItems().get(i).get("title");
	}

	/** The row view of list position pos (row 0 is the pull-down header). */
	static View row(AutoListView list, int pos) {
		// getChildAt counts only visible rows; this returns null for a position that is off
		// screen.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static void tap(AutoListView list, int pos) {
		// Row 0 is the header, so episode k is tapped at position k.
		list.performItemClick(row(list, pos), pos, 0);
	}

	/** A finger pulls the list down by dy pixels from its top and lets go. */
	static void pullDown(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int k = 1; k <= 10; k++) {
			// Ten moves of dy/10 each, 10 ms apart. For dy 400 the finger goes 40 px per step,
			// from y 10 down to 410.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, 10 + dy * k / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
	}

	/** A fling to the end of the list: its scroll comes to rest with the footer in view. */
	static void scrollToEnd(Host host, AutoListView list) {
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		// 3000 ms lets the smooth scroll come to rest before the caller checks the footer.
		host.advance(3000);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@After
	public void online() throws Exception {
		// Turns the network back on even after a failing test, so later tests do not start
		// offline.
		Host.offline(false);
	}

	@Test
	public void detailShowsAlbumAndTakesOneLikeAndOneFavouritePerDevice() throws Exception {
		Host host = new Host();
		// the device id InitActivity stores; unique, since the server keeps likes and favourites for the whole run
		MyApplication.getInstance().setUserId("dev" + System.nanoTime());
		ViewActivity a = open(host, "安徒生童话");
		assertEquals("安徒生童话", text(a, R.id.title_text));
		assertEquals("安徒生童话", text(a, R.id.voiceviewname));
		assertEquals("集数:24集", text(a, R.id.voiceviewjs));
		ImageView cover = (ImageView) a.findViewById(R.id.voiceviewpic);
		host.idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable && !text(a, R.id.zannum).equals("0"));
		int likes = Integer.parseInt(text(a, R.id.zannum));
		// At least, not exactly, 21: likes from earlier tests in the run remain.
		assertTrue(likes >= 21);

		a.findViewById(R.id.zanrl).performClick();
		// Waits for the count to change before checking that it rose by exactly one.
		host.idleUntil(() -> !text(a, R.id.zannum).equals(String.valueOf(likes)));
		assertEquals(String.valueOf(likes + 1), text(a, R.id.zannum));
		a.findViewById(R.id.zanrl).performClick();
		host.idleUntil(() -> "您已经赞过了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(likes + 1), text(a, R.id.zannum));

		a.findViewById(R.id.favrl).performClick();
		host.idleUntil(() -> "收藏故事成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(MyApplication.fav);
		a.findViewById(R.id.favrl).performClick();
		host.idleUntil(() -> "您已经收藏了该故事！".equals(ShadowToast.getTextOfLatestToast()));

		// 收藏 tapped just before leaving the screen: its reply still shows
		ActivityController<ViewActivity> c = Robolectric.buildActivity(ViewActivity.class,
				new Intent(Host.app(), ViewActivity.class).putExtra("map", album("格林童话"))).setup();
		c.get().findViewById(R.id.favrl).performClick();
		// The activity is destroyed before the reply arrives.
		c.pause().stop().destroy();
		host.idleUntil(() -> "收藏故事成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentsPageAndAPostedCommentGoesOnTop() throws Exception {
		Host host = new Host();
		// twelve comments on an album no other test comments on: two pages of ten
		Page p = new Page();
		for (int k = 1; k <= 12; k++) {
			p.setTitle("第" + k + "条评论");
			// Comments are posted straight through ListService, so the newest, 第12条评论, is listed
			// first.
			new ListService().VoiceCommentJson("108", p);
		}
		ViewActivity a = open(host, "小熊睡前故事");
		LinearLayout comments = (LinearLayout) a.findViewById(R.id.commentll);
		host.idleUntil(() -> comments.getChildCount() > 0);
		assertEquals(10, comments.getChildCount());
		assertEquals("第12条评论", ((TextView) comments.getChildAt(0).findViewById(R.id.mhtcomment)).getText().toString());

		// scrolling the detail tab to its bottom loads page 2, also after "more" failed offline;
		// "more" after the last page says so
		a.findViewById(R.id.view_xq).performClick();
		// Switches to the detail tab and lets it show before "more" is tapped.
		host.advance(500);
		Host.offline(true);
		a.findViewById(R.id.rlmore).performClick();
		long t = System.currentTimeMillis();
		// Gives the offline "more" request two wall-clock seconds to fail.
		host.idleUntil(() -> System.currentTimeMillis() > t + 2000);
		Host.offline(false);
		((ScrollView) a.findViewById(R.id.scroll_view)).scrollTo(0, 100000);
		host.idleUntil(() -> comments.getChildCount() > 10);
		// 10 + 2 from page 2.
		assertEquals(12, comments.getChildCount());
		a.findViewById(R.id.rlmore).performClick();
		// The end-of-list text is set during the click, with no wait.
		assertEquals("已经到底了！", text(a, R.id.loadmoretxt));

		a.findViewById(R.id.commentsub).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.comment_input)).setText("小熊真可爱 & 晚安");
		dialog.findViewById(R.id.btn_push_comment).performClick();
		// The dialog closes on send, before the server replies.
		assertFalse(dialog.isShowing());
		// 12 + 1, with the new comment on top.
		host.idleUntil(() -> comments.getChildCount() == 13);
		assertEquals("小熊真可爱 & 晚安", ((TextView) comments.getChildAt(0).findViewById(R.id.mhtcomment)).getText().toString());
	}

	@Test
	public void episodeListShowsPageOneWithVipMarksAndLoadsMoreButNotBefore() throws Exception {
		Host host = new Host();
		ViewActivity a = open(host, "格林童话");
		AutoListView list = episodes(host, a);
		// The detail screen opens on its episode tab, index 1.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.id_viewpager)).getCurrentItem());
		assertEquals("共45集", text(a, R.id.voicejstxt));
		// 20 episodes per page, so 45 episodes make the pages 1-20, 21-40 and 41-45.
		assertEquals(20, rows(list).getCount());
		assertEquals("第1集_格林童话", ((TextView) row(list, 1).findViewById(R.id.listenlisttitle)).getText().toString());
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.listenvipimg).getVisibility());
		assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.listenvipimg).getVisibility());

		// on page 1 a pull-down asks for nothing and leaves the header at rest
		pullDown(list, 400);
		host.advance(100);
		assertEquals("下拉刷新", text(a, R.id.tip));

		// a load at the end that fails offline lets the footer rest, and the next one loads
		Host.offline(true);
		scrollToEnd(host, list);
		host.idleUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		Host.offline(false);
		list.setSelection(0);
		host.advance(100);
		scrollToEnd(host, list);
		host.idleUntil(() -> rows(list).getCount() > 20);
		// Two pages of 20: the failed load neither skipped nor repeated a page.
		assertEquals(40, rows(list).getCount());
		assertEquals("第1集", episode(list, 0));
		assertEquals("第40集", episode(list, 39));
	}

	@Test
	public void pageGridJumpsAndPullDownPrependsThePreviousPage() throws Exception {
		Host host = new Host();
		ViewActivity a = open(host, "格林童话");
		AutoListView list = episodes(host, a);
		a.findViewById(R.id.showjsrl).performClick();
		host.advance(100);
		GridView grid = (GridView) a.findViewById(R.id.viewjslistview);
		// One cell per page: 45 at 20 per page gives three cells, the last one 41-45.
		assertEquals(3, grid.getChildCount());
		assertEquals("1-20", ((TextView) grid.getChildAt(0).findViewById(R.id.jslistviewtext)).getText().toString());
		assertEquals("41-45", ((TextView) grid.getChildAt(2).findViewById(R.id.jslistviewtext)).getText().toString());

		grid.getChildAt(2).findViewById(R.id.jslistviewll).performClick();
		// The jump replaces the list with page 3 alone: 5 rows.
		host.idleUntil(() -> rows(list).getCount() == 5);
		assertEquals("第41集", episode(list, 0));
		// loadFull marks that there is no page below this one.
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadFull).getVisibility());

		host.advance(100);
		// a pull-down that fails offline puts the header back at rest, and the next one loads
		Host.offline(true);
		pullDown(list, 400);
		host.idleUntil(() -> text(a, R.id.tip).equals("下拉刷新"));
		Host.offline(false);
		pullDown(list, 400);
		// Page 2's 20 rows put in front of the 5: 25 rows, starting at 第21集.
		host.idleUntil(() -> rows(list).getCount() == 25);
		assertEquals("第21集", episode(list, 0));
		assertEquals("第45集", episode(list, 24));
		assertEquals("下拉刷新", text(a, R.id.tip));
	}

	@Test
	public void freeEpisodePlaysVipEpisodeAsksANonMemberToJoin() throws Exception {
		Host host = new Host();
		ViewActivity a = open(host, "格林童话");
		AutoListView list = episodes(host, a);

		tap(list, 2);
		host.advance(100);
		assertTrue(MyApplication.mediaPlayer.isPlaying());
		assertEquals("第2集", MyApplication.getInstance().getCv().get("title"));
		// The playing row is drawn in #25BFA0.
		assertEquals(Color.parseColor("#25BFA0"), ((TextView) row(list, 2).findViewById(R.id.listenlisttitle)).getCurrentTextColor());
		assertEquals("1:00", text(a, R.id.tv_durrction));

		tap(list, 4);
		host.advance(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("开通vip会员后可收听本集故事", ((TextView) dialog.findViewById(R.id.confirmcontent)).getText().toString());
		// The VIP prompt leaves the current episode unchanged.
		assertEquals("第2集", MyApplication.getInstance().getCv().get("title"));

		// a non-member's episode tab asks the ad stand-in for a banner
		Field banner = VoiceListenFragment.class.getDeclaredField("bannerad");
		// bannerad is private, so it is read by reflection.
		banner.setAccessible(true);
		VoiceListenFragment tab = (VoiceListenFragment) a.getSupportFragmentManager().findFragmentByTag("VoiceListenFragment");
		assertNotNull(banner.get(tab));
	}

	@Test
	public void reopeningThePlayingAlbumShowsThePlayersListAndRow() throws Exception {
		Host host = new Host();
		ViewActivity a = open(host, "伊索寓言");
		tap(episodes(host, a), 3);
		host.advance(100);
		a.finish();

		ViewActivity b = open(host, "伊索寓言");
		AutoListView list = (AutoListView) b.findViewById(R.id.voiceList);
		host.advance(100);
		assertEquals(View.GONE, b.findViewById(R.id.loadRl).getVisibility());
		// The reopened screen takes the player's 12 rows without fetching, so its loading panel
		// stays hidden.
		assertEquals(12, rows(list).getCount());
		// Position 3 was tapped; without the header row that is item 2.
		assertEquals(2, rows(list).getSelectedPosition());
		assertEquals("1:00", text(b, R.id.tv_durrction));
	}
}
