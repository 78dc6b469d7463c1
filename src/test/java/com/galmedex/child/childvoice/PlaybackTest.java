/*
 * Each test starts in `play`. It loads page 1 of an album through ListService from the loopback
 * server into MyApplication's current album and list, then broadcasts LISTCHANGED and JUMP so the
 * playback service starts the episode. Assertions read the shared MediaPlayer, MyApplication's
 * current episode map, the texts in the main screen's player bar, and the notification's
 * RemoteViews inflated against the main activity. Broadcasts and clicks are each followed by a
 * short simulated advance so the service's receivers and started commands can run.
 */
package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.music.MyNotiofation;
import com.galmedex.child.childvoice.service.ListService;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.vo.Page;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The player bar, the playback service, play modes, the notification and the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * JUnit creates a new instance for every test method, so each test gets its own Host and
	 * freshly reset static state.
	 */
	private final Host host = new Host();
	private Activity main;

	/** Launches to the main screen and plays page 1 of an album from an episode, as a list screen's message 80 does. */
	private void play(String album, int position) throws Exception {
		main = host.mainScreen();
		host.idleUntil(() -> main.findViewById(R.id.id_viewpager) != null);
		Page page = new Page();
		page.setTypeId(album);
		page.setPageNum(1);
		// The current-album map holds the id, the name shown in the bar ("album 101"), and a state
		// value.
		HashMap cvt = new HashMap();
		cvt.put("id", album);
		cvt.put("name", "album " + album);
		cvt.put("state", "1");
		// The album has to be set before the broadcasts, because the bar and the notification both
		// read the album name from it.
		MyApplication.getInstance().setCvt(cvt);
		MyApplication.getInstance().getCvlist().addAll(
				JsonUtil.getJsonListByKey(new ListService().getVoiceListJson(page), "voicelist"));
		// The service is first told that the list changed, then told to jump to the given position
		// in it.
		main.sendBroadcast(new Intent("com.childvoice.action.LISTCHANGED").putExtra("change", 1));
		main.sendBroadcast(new Intent("com.childvoice.action.JUMP").putExtra("position", position));
		// Starting playback needs the stream request, so this polls in real time for up to ten
		// seconds until the player is playing.
		host.idleUntil(() -> MyApplication.mediaPlayer.isPlaying());
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String episode() {
		return text(main, R.id.list_song_durction);
	}

	/**
	 * The search starts at the decor view, so any view in the activity's window can be found.
	 */
	private String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		host.advance(100);
	}

	private boolean playing() {
		return MyApplication.mediaPlayer.isPlaying();
	}

	/** The notification as the status bar would show it. */
	private View notification() {
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Applying the notification's content RemoteViews inflates a real view tree, so its
		// buttons can be clicked as on the status bar.
		return shadowOf(nm).getNotification(MyNotiofation.NOTIFICATION_ID).contentView.apply(main, null);
	}

	@Test
	public void barPlaysPausesSkipsAndOpensTheStory() throws Exception {
		// Position 0 in page 1 is 第1集.
		play("101", 0);
		host.idleUntil(() -> "第1集".equals(episode()));
		assertEquals("album 101", text(main, R.id.list_song_name));
		click(R.id.btnPlay_player);
		assertFalse(playing());
		click(R.id.btnPlay_player);
		assertTrue(playing());
		click(R.id.btnNext_player);
		assertEquals("第2集", episode());
		click(R.id.btnPrevious_player);
		assertEquals("第1集", episode());
		assertTrue(playing());

		// The album button starts ViewActivity and passes the current album map as the "map"
		// extra, so its id is 101.
		click(R.id.list_show_album);
		Intent story = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("101", ((HashMap) story.getSerializableExtra("map")).get("id"));
		click(R.id.bottomlinearLayout);
		assertEquals(ViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void membersOnlyNeighbourIsRefusedForNonMember() throws Exception {
		// Position 2 is 第3集, so the episode after it is the members-only neighbour named in the
		// test.
		play("101", 2);
		click(R.id.btnNext_player);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("第3集", episode());
		// The NEXT broadcast is refused the same way as the button, so the current id stays
		// 101003.
		main.sendBroadcast(new Intent("com.childvoice.action.NEXT"));
		host.advance(100);
		assertEquals("101003", MyApplication.getInstance().getCv().get("id"));
		// Even when 第3集 completes in auto mode, the player stops instead of moving to the refused
		// episode.
		host.advance(61000);
		assertFalse(playing());
		assertEquals("101003", MyApplication.getInstance().getCv().get("id"));
	}

	@Test
	public void autoModeAdvancesOnCompletionAndSingleModeStops() throws Exception {
		play("101", 0);
		// Completing after 61 s in the default auto mode moves on to 第2集 and keeps playing.
		host.advance(61000);
		assertEquals("第2集", episode());
		assertTrue(playing());
		// play_mode 1 is single-episode mode, so the next completion stops playback and stays on
		// 101002.
		main.sendBroadcast(new Intent("com.childvoice.action.PALY_MODE").putExtra("play_mode", 1));
		host.advance(61000);
		assertFalse(playing());
		assertEquals("101002", MyApplication.getInstance().getCv().get("id"));

		// In auto mode a stream error goes on to the next episode, skipping none.
		main.sendBroadcast(new Intent("com.childvoice.action.PALY_MODE").putExtra("play_mode", 0));
		main.sendBroadcast(new Intent("com.childvoice.action.JUMP").putExtra("position", 0));
		host.advance(100);
		// The shadow fires the error listener as a failing stream would; the expected result is
		// 第2集, one step on from 第1集 and not two.
		shadowOf(MyApplication.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		host.advance(100);
		assertEquals("第2集", episode());
		assertTrue(playing());
	}

	@Test
	public void notificationShowsTheEpisodeAndItsButtonsDriveThePlayer() throws Exception {
		play("101", 0);
		// The notification title joins the album name and the episode title with an underscore.
		assertEquals("album 101_第1集", text(notification(), R.id.no_musicname));
		notification().findViewById(R.id.btnPlay_player).performClick();
		host.advance(100);
		assertFalse(playing());
		notification().findViewById(R.id.btnPlay_player).performClick();
		host.advance(100);
		assertTrue(playing());
		notification().findViewById(R.id.btnNext_player).performClick();
		host.advance(100);
		// A skip made from the notification also updates the bar's episode text, so both views
		// stay in step.
		assertEquals("album 101_第2集", text(notification(), R.id.no_musicname));
		assertEquals("第2集", episode());
		// PLAY toggles: while playing it pauses, and the notification then offers play again.
		main.sendBroadcast(new Intent("com.childvoice.action.PLAY"));
		host.advance(100);
		assertFalse(playing());
		notification().findViewById(R.id.btnPlay_player).performClick();
		host.advance(100);
		assertTrue(playing());
	}

	@Test
	public void pauseAndUpdateBeforeAnyEpisodeLeaveTheServiceRunning() throws Exception {
		// Only the main screen is open here, with no album or episode set; the test passes if
		// neither broadcast throws and playback stays off.
		main = host.mainScreen();
		// e.g. the sleep timer's PAUSE at zero when nothing has played yet
		for (String action : new String[] {"PAUSE", "UPDATE_ALL"}) {
			main.sendBroadcast(new Intent("com.childvoice.action." + action));
			host.advance(100);
		}
		assertFalse(playing());
	}

	@Test
	public void sleepTimerCountsDownCancelsAndPausesAtZero() throws Exception {
		play("101", 0);
		// The bar opens ViewActivity, and its clock button opens the timer screen.
		click(R.id.bottomlinearLayout);
		Activity story = host.next();
		story.findViewById(R.id.timeclosebtnll).performClick();
		Activity timer = host.next();
		ViewGroup presets = (ViewGroup) ((ViewGroup) timer.findViewById(R.id.timeclosell)).getChildAt(0);
		// The container's first child holds six children, and the preset rows sit at indexes 3 to
		// 5.
		assertEquals(3 + 3, presets.getChildCount());
		ViewGroup first = (ViewGroup) presets.getChildAt(3);
		ViewGroup last = (ViewGroup) presets.getChildAt(5);
		// The last row's fourth cell holds the longest preset's label.
		assertEquals("4小时", ((TextView) ((ViewGroup) last.getChildAt(3)).getChildAt(0)).getText().toString());

		first.getChildAt(0).performClick();
		// Preset 0 of the first row counts down from ten minutes, so the label reads 9:5x once the
		// first second has passed.
		host.idleUntil(() -> text(timer, R.id.timesettxt).startsWith("9:5"));
		timer.findViewById(R.id.cancesetll).performClick();
		host.advance(100);
		// The service counts on its own thread in real seconds, so real time must pass to show
		// that cancelling stopped it.
		Thread.sleep(1500);
		host.advance(100);
		assertEquals("----", text(timer, R.id.timesettxt));
		assertTrue(playing());

		first.getChildAt(1).performClick();
		host.idleUntil(() -> text(timer, R.id.timesettxt).startsWith("19:5"));
		// The service counts in real seconds on its own thread: two seconds left stand in for the 20 minutes.
		Field remain = TimeCloseService.class.getDeclaredField("remainTime");
		// remainTime is in milliseconds; the assertion below compares it against 20 * 60000.
		remain.setAccessible(true);
		// Cancelled and set again within a second, it still counts one second per second.
		timer.findViewById(R.id.cancesetll).performClick();
		long t = System.currentTimeMillis();
		first.getChildAt(1).performClick();
		host.advance(100);
		Thread.sleep(3000);
		// The amount counted down may exceed real elapsed time by at most one second; for example,
		// with 3100 ms elapsed, remainTime must be at least 1195900.
		assertTrue(20 * 60000 - remain.getInt(host.service(TimeCloseService.class)) <= System.currentTimeMillis() - t + 1000);
		// Setting 2000 ms leaves the countdown to reach zero well within idleUntil's ten seconds.
		remain.setInt(host.service(TimeCloseService.class), 2000);
		host.idleUntil(() -> !playing());
		// At zero the service pauses the player and the label shows 0:00.
		assertEquals("0:00", text(timer, R.id.timesettxt));
	}
}
