/*
 * Runs the download paths end to end under Robolectric against the app's server: single and bulk
 * downloads from an album's episode list, the VIP and payment gate, pausing and resuming in the
 * downloads screen, and deleting both queued and finished items. Static helpers reach each screen
 * the way a user does, by finding a TextView by its text and clicking its parent, then read row
 * buttons by position. Stored files under childvoice/data/<album>/<title> are compared with bytes
 * fetched straight from the audio URL. Gate is a local HTTP proxy for audio requests that records
 * Range headers and holds replies, so a test can pause partway through a download. tearDown clears
 * the paid flag and closes any gate, which restores the default ProxySelector.
 */
package com.galmedex.child.childvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.vo.Voice;
import com.galmedex.child.childvoice.vo.Voicetype;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wanpu.pay.PayConnect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloading episodes from the episode list (one, VIP, bulk), pausing and resuming in
 * 我的下载 → 下载中, and deleting in both of its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Set only by the tests that need a proxy; tearDown closes it when it is non-null.
	 */
	private Gate gate;

	@After
	public void tearDown() throws Exception {
		// The paid flag is static, so it is cleared after every test so that a later test does not
		// start as a member.
		PayConnect.setPaidForTest(false);
		if (gate != null) {
			gate.close();
		}
	}

	@Test
	public void freeEpisodeIsStoredWithTheServersBytes() throws Exception {
		Host host = new Host();
		Activity album = album(host, main(host), "格林童话");
		downButton(album, 1).performClick();
		// The row switches to 下载中 at once, before any bytes arrive.
		assertEquals("下载中", downText(album, 1));
		DbUtil db = new DbUtil(Host.app());
		host.idleUntil(() -> "2".equals(db.isDown("101001")));
		File file = file("格林童话", "第1集");
		// A finished episode's downurl is the absolute path of its stored file.
		assertEquals(file.getAbsolutePath(), db.getAreadyDown(type("101")).get(0).getDownurl());
		assertArrayEquals(serverBytes("101001"), Files.readAllBytes(file.toPath()));
		// A second tap opens 我的下载 on its 下载中 tab.
		downButton(album, 1).performClick();
		Activity downloads = host.next();
		// Pager item 1 is the 下载中 tab.
		assertEquals(1, ((ViewPager) downloads.findViewById(R.id.id_viewpager)).getCurrentItem());
	}

	@Test
	public void vipAndBulkDownloadNeedMembership() throws Exception {
		Host host = new Host();
		Activity album = album(host, main(host), "格林童话");
		DbUtil db = new DbUtil(Host.app());
		// A non-member gets only the VIP prompts: 第5集 is a VIP episode.
		downButton(album, 5).performClick();
		assertEquals("开通vip会员后可收听本集故事", dialogText());
		album.findViewById(R.id.downallrl).performClick();
		assertEquals("开通vip会员后可批量下载小说", dialogText());
		host.advance(1000);
		// A second later nothing has been queued: 第5集 still shows 下载 and isDown reads "0".
		assertEquals("下载", downText(album, 5));
		assertEquals("0", db.isDown("101005"));

		// Joining through the prompt: register in the login dialog it opens, then pay.
		click(R.id.negtive_btn_layout);
		// nanoTime modulo 100000000 gives a name of up to eight digits that differs between runs,
		// so registration does not clash with an earlier one.
		String name = "dl" + System.nanoTime() % 100000000;
		click(R.id.registtxt);
		((EditText) dialogView(R.id.regname)).setText(name);
		((EditText) dialogView(R.id.regpwd)).setText("secret1");
		click(R.id.regbtn);
		host.idleUntil(() -> "注册成功！".equals(ShadowToast.getTextOfLatestToast()));
		album.findViewById(R.id.downallrl).performClick();
		// After registering, the same negative button on the bulk prompt opens the payment screen
		// instead of the login dialog.
		click(R.id.negtive_btn_layout);
		Activity pay = host.next();
		host.idleUntil(() -> "20元一个月".equals(text(pay, R.id.memeberseltext1)));
		pay.findViewById(R.id.memeberitem1).performClick();
		// The test flag is switched on before the pay button, so this payment reports success.
		PayConnect.setPaidForTest(true);
		pay.findViewById(R.id.memberpaybtnlayout).performClick();
		host.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("充值成功！您的会员到期日期为"));

		// A member downloads the VIP episode, then every loaded episode in bulk.
		downButton(album, 5).performClick();
		assertEquals("下载中", downText(album, 5));
		// Playing 第1集 redraws the rows; 第5集 keeps its mark.
		ListView list = (ListView) album.findViewById(R.id.voiceList);
		// Position 1 is 第1集, because row 0 is the list's header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		host.advance(100);
		assertEquals("下载中", downText(album, 5));
		host.idleUntil(() -> "2".equals(db.isDown("101005")));
		album.findViewById(R.id.downallrl).performClick();
		click(R.id.positive_btn_layout);
		host.advance(100);
		assertEquals("下载中", downText(album, 2));
		// The bulk download covers all 20 loaded episodes, including 第5集, which is already
		// finished.
		host.idleUntil(() -> db.getAreadyDown(type("101")).size() == 20);
		assertArrayEquals(serverBytes("101020"), Files.readAllBytes(file("格林童话", "第20集").toPath()));
	}

	@Test
	public void downloadTappedOfflineIsFetchedWhenResumed() throws Exception {
		Host host = new Host();
		Activity album = album(host, main(host), "格林童话");
		// The media host cannot be reached while 第1集 is tapped.
		gate = new Gate(0);
		gate.server.stop(0);
		downButton(album, 1).performClick();
		// The file appears on disk even though the fetch failed.
		host.idleUntil(() -> file("格林童话", "第1集").exists());
		// Closing restores the previous selector, so later requests reach the host directly.
		gate.close();
		// Back online, 暂停 and 下载 in 下载中 fetch it.
		downButton(album, 1).performClick();
		View begin = host.next().findViewById(R.id.begindownbtn);
		// The first click pauses the entry and the second starts it again through the restored
		// network.
		begin.performClick();
		host.advance(100);
		begin.performClick();
		DbUtil db = new DbUtil(Host.app());
		host.idleUntil(() -> "2".equals(db.isDown("101001")));
		assertArrayEquals(serverBytes("101001"), Files.readAllBytes(file("格林童话", "第1集").toPath()));
	}

	@Test
	public void pausedDownloadResumesWithRange() throws Exception {
		Host host = new Host();
		Activity album = album(host, main(host), "格林童话");
		// Each ranged reply sends only its first 1000 bytes and then stalls until release.
		gate = new Gate(1000);
		downButton(album, 1).performClick();
		host.idleUntil(() -> gate.ranges.size() == 1);
		downButton(album, 1).performClick();
		Activity downloads = host.next();
		DbUtil db = new DbUtil(Host.app());
		// The completed size stops at exactly 1000 because the gate holds everything after that.
		host.idleUntil(() -> db.getDowningVoice().get(0).getCompeleteSize() == 1000);
		// The progress broadcasts reach the item's bar (1000 of 32044 bytes).
		host.advance(100);
		// The item's progress bar is tagged with the episode id.
		ProgressBar bar = (ProgressBar) downloads.getWindow().getDecorView().findViewWithTag("101001");
		// 1000 of 32044 bytes is 1000*100/32044 = 3.12, which is 3 in integer percent.
		host.idleUntil(() -> bar.getProgress() == 3);

		Button begin = (Button) downloads.findViewById(R.id.begindownbtn);
		assertEquals("暂停", begin.getText().toString());
		// Pause; the held reply then drops, and 下载 asks for the rest.
		begin.performClick();
		assertEquals("下载", begin.getText().toString());
		host.advance(100);
		// Releasing drops the held connection, ending the paused fetch.
		gate.release();
		begin.performClick();
		host.idleUntil(() -> "2".equals(db.isDown("101001")));
		// The first request starts at 0 and the resume at 1000, the stored completed size, with
		// both ending at 32044.
		assertEquals(Arrays.asList("bytes=0-32044", "bytes=1000-32044"), gate.ranges);
		assertArrayEquals(serverBytes("101001"), Files.readAllBytes(file("格林童话", "第1集").toPath()));
		// The finished tab counts it.
		host.idleUntil(() -> "已下载：1".equals(text(downloads, R.id.dflistviewtextgx)));
	}

	@Test
	public void pausedDownloadsAreDeletedOneOrAll() throws Exception {
		Host host = new Host();
		Activity album = album(host, main(host), "格林童话");
		gate = new Gate(1000);
		downButton(album, 1).performClick();
		host.idleUntil(() -> gate.ranges.size() == 1);
		downButton(album, 2).performClick();
		DbUtil db = new DbUtil(Host.app());
		// The service queues 第1集 again with 第2集, but only one thread fetches it (two ranged
		// requests); each got its first bytes.
		host.idleUntil(() -> gate.ranges.size() == 2 && db.getDowningVoice().size() == 2
				&& db.getDowningVoice().get(0).getCompeleteSize() > 0 && db.getDowningVoice().get(1).getCompeleteSize() > 0);
		// A second tap on a row that is already downloading opens the downloads screen.
		downButton(album, 1).performClick();
		Activity downloads = host.next();
		ListView list = (ListView) downloads.findViewById(R.id.downloadilistview);
		host.advance(100);
		// Deleting waits for a pause.
		downloads.findViewById(R.id.dilistviewdelll).performClick();
		assertEquals("请先暂停下载任务！", ShadowToast.getTextOfLatestToast());
		// begindownbtn pauses the tasks so that the delete is accepted.
		downloads.findViewById(R.id.begindownbtn).performClick();
		host.advance(100);
		// Releasing lets the held fetch threads finish before the files are deleted.
		gate.release();

		downloads.findViewById(R.id.dilistviewdelll).performClick();
		click(R.id.positive_btn_layout);
		host.advance(100);
		// Only 第2集 stays queued, and 第1集's partial file is removed with it.
		assertEquals(Arrays.asList("101002"), ids(db.getDowningVoice()));
		assertFalse(file("格林童话", "第1集").exists());
		assertEquals(1, list.getCount());

		assertTrue(file("格林童话", "第2集").exists());
		((View) list.getParent()).findViewById(R.id.delallbtn).performClick();
		// Confirms delete-all, which empties the queue and removes 第2集's file.
		click(R.id.positive_btn_layout);
		host.idleUntil(() -> list.getCount() == 0);
		assertEquals(0, db.getDowningVoice().size());
		assertFalse(file("格林童话", "第2集").exists());
	}

	@Test
	public void finishedAlbumsAreDeletedOneOrAll() throws Exception {
		Host host = new Host();
		Activity main = main(host);
		DbUtil db = new DbUtil(Host.app());
		// 我的下载 opened while nothing is downloaded, and left open, lists what finishes later.
		main.findViewById(R.id.localvoice).performClick();
		Activity early = host.next();
		Activity album = album(host, main, "格林童话");
		downButton(album, 1).performClick();
		host.idleUntil(() -> "2".equals(db.isDown("101001")));
		host.idleUntil(() -> find(early.getWindow().getDecorView(), "已下载：1") != null);
		downButton(album, 2).performClick();
		host.idleUntil(() -> "2".equals(db.isDown("101002")));
		// album now points at a second album, so the finished list ends with two entries.
		album = album(host, main, "安徒生童话");
		downButton(album, 1).performClick();
		host.idleUntil(() -> "2".equals(db.isDown("102001")));

		main.findViewById(R.id.localvoice).performClick();
		Activity downloads = host.next();
		ListView list = (ListView) downloads.findViewById(R.id.downloadlistview);
		host.idleUntil(() -> list.getAdapter() != null);
		host.advance(100);
		// 格林童话 comes first with its two finished episodes, and 安徒生童话 follows with one.
		assertEquals("格林童话", text(list.getChildAt(0), R.id.dflistviewtextname));
		assertEquals("已下载：2", text(list.getChildAt(0), R.id.dflistviewtextgx));
		assertEquals("已下载：1", text(list.getChildAt(1), R.id.dflistviewtextgx));

		list.getChildAt(0).findViewById(R.id.dflistviewdelll).performClick();
		click(R.id.positive_btn_layout);
		host.idleUntil(() -> list.getCount() == 1);
		assertEquals(0, db.getAreadyDown(type("101")).size());
		// Deleting a finished album removes its whole directory, while the other album's files
		// stay.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "childvoice/data/格林童话").exists());
		assertTrue(file("安徒生童话", "第1集").exists());

		((View) list.getParent()).findViewById(R.id.delallbtn).performClick();
		click(R.id.positive_btn_layout);
		host.idleUntil(() -> list.getCount() == 0);
		assertEquals(0, db.getVoicetype().size());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "childvoice/data/安徒生童话").exists());
	}

	// ---- the app's screens, as a user reaches them ----

	/** Launches the app and returns the main screen once the home tab shows the server's albums. */
	static Activity main(Host host) throws Exception {
		Activity main = host.mainScreen();
		// The home tab has loaded once an album name appears anywhere in the window.
		host.idleUntil(() -> find(main.getWindow().getDecorView(), "格林童话") != null);
		return main;
	}

	/** Taps an album's text on the home tab and returns its episode list (ViewActivity) once loaded. */
	static Activity album(Host host, Activity main, String name) throws Exception {
		((View) find(main.getWindow().getDecorView(), name).getParent()).performClick();
		// host.next() yields the activity started by the click, here ViewActivity.
		Activity album = host.next();
		// The episode list's adapter is set only after the first page arrives.
		host.idleUntil(() -> ((ListView) album.findViewById(R.id.voiceList)).getAdapter() != null);
		host.advance(100);
		return album;
	}

	/** The 下载 button of episode n on the list (row 0 is the list's header). */
	static View downButton(Activity album, int n) {
		// n is an index among visible children, so it equals the episode number only while the
		// list is at its top.
		return ((ListView) album.findViewById(R.id.voiceList)).getChildAt(n).findViewById(R.id.listendownll);
	}

	static String downText(Activity album, int n) {
		// The button text is trimmed because it may carry spaces around the word.
		return text(downButton(album, n), R.id.listendowntxt).trim();
	}

	static File file(String album, String title) {
		return new File(Environment.getExternalStorageDirectory(), "childvoice/data/" + album + "/" + title);
	}

	/**
	 * A type with only its id set is all that the getAreadyDown lookups here need.
	 */
	static Voicetype type(String id) {
		Voicetype t = new Voicetype();
		t.setId(id);
		return t;
	}

	static List<String> ids(List<Voice> voices) {
		List<String> ids = new ArrayList<String>();
		for (Voice v : voices) {
			ids.add(v.getId());
		}
		return ids;
	}

	/** What the server sends for an episode's audio. */
	static byte[] serverBytes(String id) throws IOException {
		// With a Gate open this request passes through it too, but without a Range header it gets
		// the whole body.
		try (InputStream in = new URL("http://voiceapp.example/audio/" + id + ".wav").openStream()) {
			return in.readAllBytes();
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static View dialogView(int id) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Asserting that the dialog is showing makes a stale dialog fail here rather than give a
		// wrong view.
		assertTrue(dialog.isShowing());
		return dialog.findViewById(id);
	}

	static String dialogText() {
		return ((TextView) dialogView(R.id.confirmcontent)).getText().toString();
	}

	static void click(int id) {
		dialogView(id).performClick();
	}

	static TextView find(View v, String text) {
		// contentEquals compares against any CharSequence, including styled text.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * The network between the app and the media host (the host's part): a proxy for the audio
	 * requests that records each Range header and, until released, sends only the first bytes of
	 * each ranged reply and then holds the connection; on release the held connections drop.
	 */
	static class Gate {
		/**
		 * Server threads add to this list while the test thread reads it, hence the copy-on-write
		 * list.
		 */
		final List<String> ranges = new CopyOnWriteArrayList<String>();
		/**
		 * Its count of 1 drops to 0 on the first release, and after that no reply is held.
		 */
		private final CountDownLatch released = new CountDownLatch(1);
		/**
		 * Captured at construction so that close() can put the old selector back.
		 */
		private final ProxySelector previous = ProxySelector.getDefault();
		private final HttpServer server;

		Gate(int first) throws IOException {
			// Port 0 lets the system pick a free loopback port, which getAddress() reports.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// A cached pool stops a held exchange from blocking requests that arrive later.
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", ex -> forward(ex, first));
			server.start();
			Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
			ProxySelector.setDefault(new ProxySelector() {
				@Override
				public List<Proxy> select(URI uri) {
					// Only /audio/ paths pass through the proxy; every other URI goes through the
					// previous selector.
					return uri.getPath().startsWith("/audio/") ? Collections.singletonList(proxy) : previous.select(uri);
				}

				@Override
				public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				}
			});
		}

		private void forward(HttpExchange ex, int first) throws IOException {
			try {
				// The target is rebuilt from the Host header and the path of the proxied request.
				URI uri = URI.create("http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath());
				// The upstream connection uses the previous selector's proxy, so it does not loop
				// back into this gate.
				HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection(previous.select(uri).get(0));
				String range = ex.getRequestHeaders().getFirst("Range");
				if (range != null) {
					ranges.add(range);
					// The app's Range is passed on, so the upstream reply covers only the
					// requested part.
					c.setRequestProperty("Range", range);
				}
				byte[] body;
				try (InputStream in = c.getInputStream()) {
					// The whole upstream body is read before the reply is started.
					body = in.readAllBytes();
				}
				// Content-Range is copied so that a resumed reply keeps its range information.
				if (c.getHeaderField("Content-Range") != null) {
					ex.getResponseHeaders().set("Content-Range", c.getHeaderField("Content-Range"));
				}
				// The full length is announced even when only the first bytes follow, so the app
				// sees a short body once the connection drops.
				ex.sendResponseHeaders(c.getResponseCode(), body.length);
				OutputStream out = ex.getResponseBody();
				// Only ranged replies are held, and only until release.
				if (range != null && released.getCount() > 0) {
					out.write(body, 0, first);
					out.flush();
					// The exchange blocks here and ends only after release.
					released.await();
				} else {
					out.write(body);
				}
			} catch (IOException | InterruptedException e) {
				// the app hung up
			} finally {
				// Closing after release ends a held reply short of its declared length.
				ex.close();
			}
		}

		void release() {
			released.countDown();
		}

		void close() {
			// Releasing first lets held exchanges finish; the selector is then restored and the
			// server stopped.
			release();
			ProxySelector.setDefault(previous);
			server.stop(0);
		}
	}
}
