/*
 * Each test builds a fresh Host and drives the app the way a user would. downloadTwo uses the
 * DownloadTest helpers to download two episodes of one album, polling DbUtil until each reads "2",
 * and then opens the downloads screen. local taps the first album row there and waits for
 * LocalActivity's list to get an adapter. Playback is checked on the shared
 * MyApplication.mediaPlayer: its data source is compared with the absolute path of the downloaded
 * file, and the highlight is read from the colour of each row's title.
 */
package com.galmedex.child.childvoice;

import static com.galmedex.child.childvoice.DownloadTest.album;
import static com.galmedex.child.childvoice.DownloadTest.downButton;
import static com.galmedex.child.childvoice.DownloadTest.file;
import static com.galmedex.child.childvoice.DownloadTest.main;
import static com.galmedex.child.childvoice.DownloadTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.music.PlayingThread;
import com.galmedex.child.childvoice.util.DbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** LocalActivity plays the downloaded files of an album from 我的下载 → 已下载. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayTest {

	@Test
	public void downloadedEpisodesPlayFromTheirFiles() throws Exception {
		// The constructor resets MyApplication's static fields and the service status, so state
		// left by an earlier test is not carried in.
		Host host = new Host();
		Activity downloads = downloadTwo(host);
		Activity local = local(host, downloads);
		ListView list = (ListView) local.findViewById(R.id.voiceList);
		// Rows follow episode order, so row 1 holds the second download.
		assertEquals("第2集_格林童话", text(list.getChildAt(1), R.id.listenlisttitle));

		// Tapping a row plays its file; the service's UPDATE highlights the row.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The 100 simulated ms let the started service take its command and deliver its broadcasts
		// on the main looper.
		host.advance(100);
		assertEquals(source("第1集"), shadowOf(MyApplication.mediaPlayer).getDataSource());
		assertTrue(MyApplication.mediaPlayer.isPlaying());
		assertEquals(Color.parseColor("#25BFA0"), title(list, 0).getCurrentTextColor());
		// Host's media info gives every source 60000 ms, so the duration label reads 1:00.
		assertEquals("1:00", text(local, R.id.tv_durrction));

		local.findViewById(R.id.btn_next).performClick();
		host.advance(100);
		assertEquals(source("第2集"), shadowOf(MyApplication.mediaPlayer).getDataSource());
		assertEquals(Color.parseColor("#25BFA0"), title(list, 1).getCurrentTextColor());
		// Only the playing row is coloured; the row left behind goes back to black.
		assertEquals(Color.BLACK, title(list, 0).getCurrentTextColor());
		local.findViewById(R.id.btn_previous).performClick();
		host.advance(100);
		assertEquals(source("第1集"), shadowOf(MyApplication.mediaPlayer).getDataSource());

		SeekBar seek = (SeekBar) local.findViewById(R.id.my_seekbar);
		// The listener is called directly with fromUser true: 50 of 60000 ms gives 30000, and the
		// 200 ms tolerance covers the 100 ms of playback that follows.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);
		host.advance(100);
		assertEquals(30000, MyApplication.mediaPlayer.getCurrentPosition(), 200);

		local.findViewById(R.id.btn_play).performClick();
		host.advance(100);
		assertFalse(MyApplication.mediaPlayer.isPlaying());
		local.findViewById(R.id.btn_play).performClick();
		host.advance(100);
		assertTrue(MyApplication.mediaPlayer.isPlaying());

		local.findViewById(R.id.timeclosebtnll).performClick();
		// next() fails the test unless the clock button really started an activity.
		assertTrue(host.next() instanceof TimeCloseActivity);

		// Left with Back, the screen's progress thread ends with it.
		long threads = progressThreads();
		local.findViewById(R.id.title_back).performClick();
		// The destroy callback is invoked directly so that the screen's teardown runs inside the
		// test.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(local);
		// The thread ends in real time, not simulated time, so the check is polled for up to ten
		// seconds.
		host.idleUntil(() -> progressThreads() == threads - 1);

		// Opened again, the screen shows the player's list with the current episode marked.
		ListView again = (ListView) local(host, downloads).findViewById(R.id.voiceList);
		// A new LocalActivity marks row 0 because the player is still on 第1集 from the
		// previous-button step.
		assertEquals(Color.parseColor("#25BFA0"), title(again, 0).getCurrentTextColor());
	}

	@Test
	public void singleEpisodeModeReachesThePlayer() throws Exception {
		Host host = new Host();
		Activity local = local(host, downloadTwo(host));
		ListView list = (ListView) local.findViewById(R.id.voiceList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.advance(100);
		local.findViewById(R.id.btnplay_mode).performClick();
		assertEquals("已设置为单集播放模式", ShadowToast.getTextOfLatestToast());
		// The episode (60 s) ends, and the player stays on it instead of going on to 第2集.
		host.advance(61000);
		assertFalse(MyApplication.mediaPlayer.isPlaying());
		assertEquals(source("第1集"), shadowOf(MyApplication.mediaPlayer).getDataSource());
	}

	/** Downloads 第1集 and 第2集 of 格林童话 and opens 我的下载 on its 已下载 tab. */
	private static Activity downloadTwo(Host host) throws Exception {
		Activity main = main(host);
		Activity album = album(host, main, "格林童话");
		DbUtil db = new DbUtil(Host.app());
		downButton(album, 1).performClick();
		// The download runs against the loopback server, so this polls until the database marks
		// episode 101001 with "2".
		host.idleUntil(() -> "2".equals(db.isDown("101001")));
		downButton(album, 2).performClick();
		host.idleUntil(() -> "2".equals(db.isDown("101002")));
		main.findViewById(R.id.localvoice).performClick();
		Activity downloads = host.next();
		ListView albums = (ListView) downloads.findViewById(R.id.downloadlistview);
		// The list gets its adapter only after loading, so the test polls for it.
		host.idleUntil(() -> albums.getAdapter() != null);
		host.advance(100);
		return downloads;
	}

	/** Taps the album on the 已下载 tab and returns LocalActivity with its list shown. */
	private static Activity local(Host host, Activity downloads) throws Exception {
		((ListView) downloads.findViewById(R.id.downloadlistview)).getChildAt(0).findViewById(R.id.dflistviewll).performClick();
		// This is the activity started by the tap on the album row.
		Activity local = host.next();
		ListView list = (ListView) local.findViewById(R.id.voiceList);
		host.idleUntil(() -> list.getAdapter() != null);
		host.advance(100);
		return local;
	}

	private static long progressThreads() {
		// Counts every live thread in the JVM that is a PlayingThread.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof PlayingThread).count();
	}

	private static DataSource source(String title) {
		// Builds the source the same way the player receives it: the absolute path of the
		// downloaded file for this album and title.
		return DataSource.toDataSource(file("格林童话", title).getAbsolutePath());
	}

	private static TextView title(ListView list, int row) {
		return (TextView) list.getChildAt(row).findViewById(R.id.listenlisttitle);
	}
}
