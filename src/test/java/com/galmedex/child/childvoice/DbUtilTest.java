/*
 * Exercises DbUtil's listening-history and download tables under Robolectric. setUp builds the app
 * through Host, creates the DbUtil with its data source, and prepares the shared
 * MyApplication.mediaPlayer with an audio URL so the player holds a prepared source whenever
 * history is recorded. listen() sets the current album and episode maps on MyApplication and then
 * records history, and voice() stores one episode row in state "0".
 */
package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.vo.UserHistory;
import com.galmedex.child.childvoice.vo.Voice;
import com.galmedex.child.childvoice.vo.Voicetype;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history and download rules of DbUtil over its FinalDb store. */
@RunWith(RobolectricTestRunner.class)
public class DbUtilTest {

	private DbUtil db;

	@Before
	public void setUp() throws Exception {
		// The Host instance is created only for its effect on the app and is not kept.
		new Host();
		db = new DbUtil(Host.app());
		db.initDataSource();
		MyApplication.mediaPlayer.setDataSource("http://voiceapp.example/audio/1.mp3");
		MyApplication.mediaPlayer.prepare();
	}

	private void listen(String album, String state, String episode) {
		HashMap cvt = new HashMap();
		cvt.put("id", album);
		cvt.put("name", "album " + album);
		cvt.put("state", state);
		cvt.put("by", "narrator");
		HashMap cv = new HashMap();
		cv.put("id", episode);
		cv.put("title", "episode " + episode);
		// addUserHistory takes no arguments, so the album (cvt) and episode (cv) maps it records
		// must be set first.
		MyApplication.getInstance().setCvt(cvt);
		MyApplication.getInstance().setCv(cv);
		db.addUserHistory();
	}

	@Test
	public void historyKeepsOneRowPerAlbumAndStateNewestFirst() {
		// With album 1 in state 1 twice, only the later episode 102 is kept, and album 1 in state
		// 0 forms its own row: three rows, newest first (103, 102, 201).
		listen("1", "1", "101");
		listen("2", "1", "201");
		listen("1", "1", "102");
		listen("1", "0", "103");
		List<UserHistory> list = db.getUserHistoryList();
		assertEquals(3, list.size());
		assertEquals("103", list.get(0).getTitleid());
		assertEquals("0", list.get(0).getState());
		assertEquals("102", list.get(1).getTitleid());
		assertEquals("narrator", list.get(1).getBy());
		assertEquals("201", list.get(2).getTitleid());

		db.delUserHistory("102");
		assertEquals(2, db.getUserHistoryList().size());
		db.delUserHistoryAll();
		assertEquals(0, db.getUserHistoryList().size());
	}

	private Voice voice(String id, String type, int zj) {
		Voice v = new Voice();
		v.setId(id);
		v.setTypeid(type);
		v.setZj(zj);
		v.setTitle("t" + id);
		v.setName("n" + type);
		v.setState("0");
		db.addVoice(v);
		return v;
	}

	@Test
	public void downloadsMoveThroughTheirStates() {
		Voicetype type = new Voicetype();
		type.setId("7");
		type.setName("album");
		db.addVoicetype(type);
		// Adding the same type twice still leaves one type, as the size of 1 below shows.
		db.addVoicetype(type);
		Voice second = voice("72", "7", 2);
		Voice first = voice("71", "7", 1);
		// Storing episode 71 a second time leaves two queued rows, not three.
		voice("71", "7", 1);
		List<Voice> queued = db.getDownVoice();
		assertEquals(2, queued.size());
		// 71 comes first although it was stored after 72, which matches both its lower zj and its
		// lower id.
		assertEquals("71", queued.get(0).getId());

		db.editDownVoiceState(first, "1");
		db.editDownVoiceSize(first, 500, 50);
		Voice downing = db.getDowningVoice().get(0);
		assertEquals(500, downing.getCompeleteSize());
		assertEquals(50, downing.getProgress());
		// isDown gives "1" while downloading, "2" once finished, and "0" for an unknown id such as
		// 99.
		assertEquals("1", db.isDown("71"));
		assertEquals("0", db.isDown("99"));

		db.editDownVoiceState(first, "2");
		db.editDownVoiceState(second, "2");
		List<Voicetype> types = db.getVoicetype();
		assertEquals(1, types.size());
		// mnum counts the type's two finished episodes.
		assertEquals(2, types.get(0).getMnum());
		assertEquals("71", db.getAreadyDown(type).get(0).getId());

		db.delmdlist(second);
		assertEquals(1, db.getAreadyDown(type).size());
		db.delvoicetype(type);
		assertEquals(0, db.getVoicetype().size());
		// Deleting the type also clears its episodes, so isDown for 71 falls back to "0".
		assertEquals("0", db.isDown("71"));
	}
}
