/*
 * The tests open 格林童话's episode tab through the DetailTest helpers and then act on ViewActivity as
 * a user would. drag sends real touch events, so the SeekBar's own touch handling and its change
 * listener both run. phone sets the shadow call state and broadcasts a phone state change. Results
 * are read from the shared MediaPlayer, MyApplication's current episode and play mode, and the
 * drawable resource an icon was created from.
 */
package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.view.AutoListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The episode tab's player controls and seek bar, its play mode button, and pausing for phone calls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

	private final Host host = new Host();
	private ViewActivity a;
	private AutoListView list;

	/** Opens 格林童话's episode tab and plays episode n (free for n <= 3) from its row. */
	private void play(int n) throws Exception {
		// The helpers open the album's screen, switch to its episode list, and tap row n.
		a = DetailTest.open(host, "格林童话");
		list = DetailTest.episodes(host, a);
		DetailTest.tap(list, n);
		host.advance(100);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		host.advance(100);
	}

	private boolean playing() {
		return MyApplication.mediaPlayer.isPlaying();
	}

	private String episode() {
		return (String) MyApplication.getInstance().getCv().get("title");
	}

	private int icon(int id) {
		// The shadow reports which drawable resource the icon was last set from, so the play and
		// pause states can be told apart.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A finger drags the seek bar's thumb from where it is to percent of the bar and lets go. */
	private void drag(SeekBar bar, int percent) {
		// Track width inside the padding; positions treat the bar's max as 100, so with width 500
		// and padding 10 on each side, w is 480 and 50 percent lands at x = 250.
		int w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float from = bar.getPaddingLeft() + w * bar.getProgress() / 100f;
		float to = bar.getPaddingLeft() + w * percent / 100f;
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger goes down on the current thumb position, so the press alone does not move the
		// bar; the move and the lift then follow 50 ms apart.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
		host.advance(100);
	}

	private void phone(int state, String extra) {
		TelephonyManager tm = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// The call state is set before the broadcast, so a receiver sees the same state whether it
		// reads TelephonyManager or the extra.
		shadowOf(tm).setCallState(state);
		Host.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extra));
		host.advance(100);
	}

	@Test
	public void controlsPlayPauseSkipWithTheVipCheckAndSeek() throws Exception {
		play(2);
		click(R.id.btn_play);
		assertFalse(playing());
		assertEquals(R.drawable.desktop_playbt, icon(R.id.btn_play));
		click(R.id.btn_play);
		assertTrue(playing());
		assertEquals(R.drawable.desktop_pausebt, icon(R.id.btn_play));

		click(R.id.btn_next);
		assertEquals("第3集", episode());
		// The list selection follows the skip: 第3集 is row index 2.
		assertEquals(2, DetailTest.rows(list).getSelectedPosition());
		// Skipping past 第3集 is refused with a dialog, and 第3集 keeps playing.
		click(R.id.btn_next);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("第3集", episode());
		assertTrue(playing());
		dialog.dismiss();
		click(R.id.btn_previous);
		assertEquals("第2集", episode());

		// a drag of less than 5 units is not sent; one to the middle seeks the 60 s episode to 30 s
		SeekBar bar = (SeekBar) a.findViewById(R.id.my_seekbar);
		drag(bar, 3);
		// From a progress near 0, a drag to 3 moves the bar only 3 units, below the threshold, so
		// no seek is made.
		assertTrue(MyApplication.mediaPlayer.getCurrentPosition() < 1000);
		drag(bar, 50);
		// 50 of 60 s is 30 s.
		assertEquals(30, MyApplication.mediaPlayer.getCurrentPosition() / 1000);
		// while playing, the screen's progress thread moves the bar and the time label each second
		host.advance(10000);
		// Ten simulated seconds from 30 s reach 0:40, but the progress thread runs in real time,
		// so the label is polled; 40 of 60 s gives progress 66 after truncation.
		host.idleUntil(() -> "0:40".equals(DetailTest.text(a, R.id.tv_current_time)));
		assertEquals(66, bar.getProgress());
	}

	@Test
	public void playModeButtonSwitchesBetweenSingleEpisodeAndAutoNext() throws Exception {
		play(1);
		click(R.id.btnplay_mode);
		assertEquals("已设置为单集播放模式", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MyApplication.getInstance().getPlaymode());
		assertEquals(R.drawable.desktop_playmodeonly, icon(R.id.btnplay_mode));
		// 61 s passes the 60 s end, and in single mode the episode does not change.
		host.advance(61000);
		assertFalse(playing());
		assertEquals("第1集", episode());

		click(R.id.btnplay_mode);
		assertEquals("已设置为自动播放下一集模式", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MyApplication.getInstance().getPlaymode());
		assertEquals(R.drawable.desktop_playmode, icon(R.id.btnplay_mode));
		// Back in auto mode, 第1集 is tapped again, so its completion should lead to 第2集.
		DetailTest.tap(list, 1);
		host.advance(61000);
		assertTrue(playing());
		assertEquals("第2集", episode());
	}

	@Test
	public void ringingOrAnsweredCallPausesPlayback() throws Exception {
		play(1);
		// Ringing pauses playback and resets the icon; a tap on play resumes it.
		phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(playing());
		assertEquals(R.drawable.desktop_playbt, icon(R.id.btn_play));
		click(R.id.btn_play);
		assertTrue(playing());

		// An answered (off-hook) call pauses playback again.
		phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(playing());
		assertEquals(R.drawable.desktop_playbt, icon(R.id.btn_play));
	}
}
