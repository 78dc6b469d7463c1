/*
 * Exercises listening history across simulated relaunches. One helper stages entries the way the
 * app records them, from the album and episode maps in MyApplication plus the shared media
 * player's position; another seeds finished downloads in the local database. Each test then starts
 * a fresh Host, reads the bottom bar or the history list in container6, and checks what gets
 * played and from which source. The DbUtil history list comes back newest first, which the index
 * assertions rely on.
 */
package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.service.ListService;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.vo.Page;
import com.galmedex.child.childvoice.vo.UserHistory;
import com.galmedex.child.childvoice.vo.Voice;
import com.galmedex.child.childvoice.vo.Voicetype;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Listening history recorded, shown on the bar and in the list, deleted, cleared and resumed. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * launch() replaces it, so each launch acts as a new process over the same staged data.
	 */
	private Host host = new Host();

	/** An entry left by an earlier session: the app records what plays at the player's position. */
	private void listened(String album, String state, int episode, int ms) throws Exception {
		// Album map with id, name and state; these tests use "1" for online albums and "0" for the
		// downloaded album 105.
		HashMap cvt = new HashMap();
		cvt.put("id", album);
		cvt.put("name", "album " + album);
		cvt.put("state", state);
		HashMap cv = new HashMap();
		// Episode id is the album id, "00" and the episode number, e.g. album "102", episode 2
		// gives "102002", the id the assertions compare against.
		cv.put("id", album + "00" + episode);
		cv.put("title", "第" + episode + "集");
		MyApplication.getInstance().setCvt(cvt);
		MyApplication.getInstance().setCv(cv);
		MyApplication.mediaPlayer.reset();
		MyApplication.mediaPlayer.setDataSource("http://voiceapp.example/audio/" + album + "00" + episode + ".wav");
		MyApplication.mediaPlayer.prepare();
		MyApplication.mediaPlayer.seekTo(ms);
		// Idling the main looper lets the seek finish before addUserHistory runs, so ms becomes
		// the recorded position.
		shadowOf(Looper.getMainLooper()).idle();
		new DbUtil(Host.app()).addUserHistory();
	}

	/** Episodes 1-3 of album 105 as finished downloads with local files. */
	private void downloaded() throws Exception {
		DbUtil db = new DbUtil(Host.app());
		Voicetype type = new Voicetype();
		type.setId("105");
		type.setName("album 105");
		db.addVoicetype(type);
		for (int n = 1; n <= 3; n++) {
			Voice v = new Voice();
			v.setId("10500" + n);
			v.setTypeid("105");
			v.setZj(n);
			v.setTitle("第" + n + "集");
			v.setState("0");
			db.addVoice(v);
			// Real temp files let tests assert that the resumed downurl is an existing file; they
			// are removed when the JVM exits.
			File f = File.createTempFile("10500" + n, ".wav");
			f.deleteOnExit();
			// downurl is set only after addVoice, so the Voice carries the local path when
			// editDownVoiceState marks it "2".
			v.setDownurl(f.getAbsolutePath());
			db.editDownVoiceState(v, "2");
		}
	}

	/** A new process after the earlier session, launched to the main screen. */
	private Activity launch() throws Exception {
		host = new Host();
		Activity main = host.mainScreen();
		host.idleUntil(() -> main.findViewById(R.id.id_viewpager) != null);
		return main;
	}

	/** Opens 收听记录 from the 我的 tab and waits for the list (container6 holds it). */
	private ListView openList(Activity main) {
		main.findViewById(R.id.hisvoice).performClick();
		View his = main.findViewById(R.id.container6);
		host.idleUntil(() -> his.findViewById(R.id.hislistview) != null);
		ListView list = (ListView) his.findViewById(R.id.hislistview);
		// Waits for rows or for the progress bar to go, so an empty history also returns instead
		// of waiting forever for rows.
		host.idleUntil(() -> list.getChildCount() > 0 || his.findViewById(R.id.loadpb).getVisibility() == View.GONE);
		return list;
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void confirm() {
		// Checking that a dialog is showing first keeps this from tapping an older dialog when the
		// click opened none.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positive_btn_layout).performClick();
	}

	private HashMap cv() {
		return MyApplication.getInstance().getCv();
	}

	@Test
	public void playingIsRecordedListedDeletedAndCleared() throws Exception {
		// An older entry, 101001 at 5 s, so the new playback becomes the second and newest entry.
		listened("101", "1", 1, 5000);
		Activity main = launch();
		Page page = new Page();
		page.setTypeId("102");
		page.setPageNum(1);
		List<HashMap> episodes = JsonUtil.getJsonListByKey(new ListService().getVoiceListJson(page), "voicelist");
		HashMap cvt = new HashMap();
		cvt.put("id", "102");
		cvt.put("name", "album 102");
		cvt.put("state", "1");
		MyApplication.getInstance().setCvt(cvt);
		// Page 1 of album 102's episodes becomes the play list; the broadcasts announce the new
		// list and jump to index 1, the second episode, 102002.
		MyApplication.getInstance().getCvlist().addAll(episodes);
		main.sendBroadcast(new Intent("com.childvoice.action.LISTCHANGED"));
		main.sendBroadcast(new Intent("com.childvoice.action.JUMP").putExtra("position", 1));
		// 20 s of playback, so the recorded position should reach 20000 ms.
		host.advance(20000);
		DbUtil db = new DbUtil(main);
		host.idleUntil(() -> db.getUserHistoryList().size() == 2);
		UserHistory newest = db.getUserHistoryList().get(0);
		assertEquals("102002", newest.getTitleid());
		assertTrue(newest.getLastposition() >= 20000);
		main.findViewById(R.id.btnPlay_player).performClick();
		host.idleUntil(() -> !MyApplication.mediaPlayer.isPlaying());

		ListView list = openList(main);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("album 102", text(row, R.id.listviewbttxt));
		// Expects episode 2 and a time shown as 0:2x for the 20 s played.
		assertTrue(text(row, R.id.listviewsttxt).startsWith("上次听到：第2集   0:2"));
		assertEquals("收听方式：在线", text(row, R.id.listviewzxtxt));
		row.findViewById(R.id.favlistviewdelll).performClick();
		confirm();
		host.idleUntil(() -> list.getAdapter().getCount() == 1);
		// Deleting the newest row leaves the older 101 entry first in the database as well as on
		// screen.
		assertEquals("101001", db.getUserHistoryList().get(0).getTitleid());
		main.findViewById(R.id.container6).findViewById(R.id.clearallbtnll).performClick();
		confirm();
		host.idleUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, db.getUserHistoryList().size());
	}

	@Test
	public void clearingAnEmptyHistoryKeepsTheScreen() throws Exception {
		Activity main = launch();
		openList(main);
		View his = main.findViewById(R.id.container6);
		assertEquals("无收听记录！", text(his, R.id.loadtxt));
		his.findViewById(R.id.clearallbtnll).performClick();
		confirm();
		// Lets 500 ms pass so anything run after the confirm has happened before the message is
		// checked again.
		host.advance(500);
		assertEquals("无收听记录！", text(his, R.id.loadtxt));
	}

	@Test
	public void launchShowsNewestEntryAndPlayResumesItOnline() throws Exception {
		// Album 102 is recorded last, so it is the newest entry the bar should show.
		listened("101", "1", 1, 5000);
		listened("102", "1", 2, 20000);
		Activity main = launch();
		host.idleUntil(() -> "第2集".equals(text(main.findViewById(R.id.bottomView), R.id.list_song_durction)));
		assertEquals("album 102", text(main.findViewById(R.id.bottomView), R.id.list_song_name));
		main.findViewById(R.id.btnPlay_player).performClick();
		host.idleUntil(() -> MyApplication.mediaPlayer.isPlaying());
		assertEquals("102002", cv().get("id"));
		assertEquals("http://voiceapp.example/audio/102002.wav", cv().get("downurl"));
		assertTrue(MyApplication.mediaPlayer.getCurrentPosition() >= 20000);
		// Position 1 is the index of episode 2 within album 102.
		assertEquals(1, MyApplication.getInstance().getCvt().get("position"));
	}

	@Test
	public void launchResumesNewestLocalEntryFromDownloads() throws Exception {
		downloaded();
		// State "0" with downloaded episodes, so resuming should use the local temp file rather
		// than a URL.
		listened("105", "0", 2, 15000);
		Activity main = launch();
		host.idleUntil(() -> "第2集".equals(text(main.findViewById(R.id.bottomView), R.id.list_song_durction)));
		main.findViewById(R.id.btnPlay_player).performClick();
		host.idleUntil(() -> MyApplication.mediaPlayer.isPlaying());
		assertEquals("105002", cv().get("id"));
		assertTrue(new File((String) cv().get("downurl")).isFile());
		assertTrue(MyApplication.mediaPlayer.getCurrentPosition() >= 15000);
		// For this local entry the album button starts LocalActivity.
		main.findViewById(R.id.list_show_album).performClick();
		assertEquals(LocalActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listTapResumesLocalAndOnlineEntries() throws Exception {
		downloaded();
		listened("102", "1", 2, 20000);
		// 105 is recorded last, so it is row 0 and row 1 is the online 102 entry.
		listened("105", "0", 3, 15000);
		Activity main = launch();
		ListView list = openList(main);
		assertEquals("收听方式：本地", text(list.getChildAt(0), R.id.listviewzxtxt));
		list.getChildAt(0).findViewById(R.id.listviewrl).performClick();
		// Moves the clock past a second after the tap before waiting for playback.
		host.advance(1100);
		host.idleUntil(() -> MyApplication.mediaPlayer.isPlaying());
		assertEquals("105003", cv().get("id"));
		assertTrue(new File((String) cv().get("downurl")).isFile());
		assertTrue(MyApplication.mediaPlayer.getCurrentPosition() >= 15000);

		// The online row is tapped on listviewll rather than listviewrl, and besides resuming it
		// starts ViewActivity.
		list.getChildAt(1).findViewById(R.id.listviewll).performClick();
		host.advance(1100);
		host.idleUntil(() -> "102002".equals(cv().get("id")));
		assertTrue(MyApplication.mediaPlayer.getCurrentPosition() >= 20000);
		assertEquals(ViewActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
