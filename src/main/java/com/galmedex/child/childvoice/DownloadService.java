/*
 * Downloads queued audio items to external storage on a pool of three threads, resuming each from
 * the byte count stored in the database and reporting progress by broadcast. Broadcasts drive it:
 * DOWNLOADFILE_CHANGE loads items from the database and starts, DOWNLOAD_BEGIN queues the list
 * again, DOWNLOAD_STOP empties the queue and clears MyApplication.isdown, and DOWNLOAD_DEL takes
 * the list back from MyApplication. begindownload adds each voice to mTasks and posts one message
 * to downHandler, whose thread hands one Runnable per message to the pool. Each Runnable takes one
 * task, presizes the file, streams the rest into it and tells mHandler, which sends the progress
 * and finish broadcasts. Each change to downloadlist is handed back to MyApplication.
 */
package com.galmedex.child.childvoice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.vo.Voice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载音频服务
 */
public class DownloadService extends Service {

	/**
	 * Pool size, so at most three voices download at the same time.
	 */
	private  int threadCount = 3;
	private ExecutorService mThreadPool;
	private DbUtil dbutil;
	private ConcurrentLinkedDeque<Voice> mTasks;
	/**
	 * Unfinished voices; the same list object is passed to MyApplication, and resetdownlist
	 * replaces this reference with whatever MyApplication then holds.
	 */
	private List<Voice> downloadlist;
	// Ids of the voices a pool thread is fetching now.
	private Set<String> mRunning = Collections.synchronizedSet(new HashSet<String>());
	private MyReciever mReceiver;
	/**
	 * mHandler is built in onStart on the main thread, so pool threads reach it to send broadcasts
	 * from there; downHandler runs on its own HandlerThread and only dispatches work to the pool.
	 */
	private Handler mHandler, downHandler;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so the service is only ever started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Every startService call comes here; the receiver, pool and lists of the first start
		// stay in use.
		if (mReceiver != null) {
			return;
		}
		mReceiver = new MyReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.childvoice.action.DOWNLOADFILE_CHANGE");
		filter.addAction("com.childvoice.action.DOWNLOAD_BEGIN");
		filter.addAction("com.childvoice.action.DOWNLOAD_STOP");
		filter.addAction("com.childvoice.action.DOWNLOAD_DEL");
		registerReceiver(mReceiver, filter);
		mTasks = new ConcurrentLinkedDeque<Voice>();
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		downloadlist = Collections.synchronizedList(new ArrayList<Voice>());
		dbutil = new DbUtil(DownloadService.this);
		// what 0 carries one chunk's progress for one id and becomes DOWNLOADLIST_CHANGE; what 1
		// carries nothing and becomes DOWNLOAD_FINISH.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					Bundle bundle = msg.getData();
					float progress = bundle.getFloat("progress");
					String id = bundle.getString("id");
					System.out.println(" download service :" + progress);
					Intent i = new Intent("com.childvoice.action.DOWNLOADLIST_CHANGE");
					i.putExtra("id", id);
					i.putExtra("progress", progress);
					DownloadService.this.sendBroadcast(i);
				}
				if (msg.what == 1) {
					Intent i = new Intent("com.childvoice.action.DOWNLOAD_FINISH");
					DownloadService.this.sendBroadcast(i);
				}
			};
		};
		HandlerThread handlerThread = new HandlerThread("com.galmedex.mkl.childvoice.downservicethread");
		handlerThread.start();
		downHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						if (mTasks == null) {
							return;
						}
						// A stop between the posting of the message and this run leaves the queue
						// empty, and the Runnable then does nothing.
						int size = mTasks.size();
						try {
							if (size > 0) {
								// One queued message removes one task, so begindownload posts
								// exactly one message per voice it adds. The queue is shared with
								// the three pool threads, so it is a concurrent one.
								final Voice temp = mTasks.removeFirst();
								// After a stop the removed task is dropped, not put back; the next
								// begindownload queues it again from the list.
								if (MyApplication.isdown) {
									int compeleteSize = temp.getCompeleteSize();

									String dirname = MyApplication.TAG + File.separator + "data" + File.separator
											+ temp.getName();
									File dir = new File(Environment.getExternalStorageDirectory(), dirname);
									String cachename = MyApplication.TAG + File.separator + "data" + File.separator
											+ temp.getName() + File.separator + temp.getTitle();
									File baseDir = new File(Environment.getExternalStorageDirectory(),
											MyApplication.TAG + File.separator + "data");
									File target = new File(Environment.getExternalStorageDirectory(), cachename);
									// Canonical paths are compared, so a name or title with ".."
									// that resolves outside the data directory is skipped without
									// creating anything.
									if (!isInside(baseDir, dir) || !isInside(baseDir, target)) {
										return;
									}
									if (!dir.exists()) {
										dir.mkdirs();
									}
									URL url = null;
									HttpURLConnection connection = null;

									int fileSize = 0;
									File file = null;
									try {
										url = new URL(temp.getDownurl());
										connection = (HttpURLConnection) url.openConnection();
										connection.setConnectTimeout(5000);
										connection.setRequestMethod("GET");
										// Content length is -1 when the server does not report it
										// or cannot be reached, and setLength(-1) then throws,
										// which the catch swallows. If the setup fails, fileSize
										// stays 0 and file may be null.
										fileSize = connection.getContentLength();
										file = new File(Environment.getExternalStorageDirectory(), cachename);
										if (!file.exists()) {
											file.createNewFile();
										}
										// This first connection only reads the length and sizes
										// the file; "rwd" writes content synchronously to the
										// device, and bytes already saved below the new length are
										// kept.
										RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
										try {
											accessFile.setLength(fileSize);
										} finally {
											accessFile.close();
											connection.disconnect();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									// Only a known length can show the item complete already; an
									// unknown one, or a failed setup, goes on to the download.
									if (fileSize > 0 && compeleteSize >= fileSize) {
										// After completion the download URL field holds the local
										// path, and the database state is set to "2", the same
										// value the stream end sets below.
										temp.setDownurl(file.getAbsolutePath());
										dbutil.editDownVoiceState(temp, "2");
										downloadlist.remove(temp);
										MyApplication.getInstance().setDownloadlist(downloadlist);
										android.os.Message msg2 = new android.os.Message();
										Bundle bundle = new Bundle();
										msg2.setData(bundle);
										msg2.what = 1;
										mHandler.sendMessage(msg2);
										return;
									}
									// A voice queued again while another thread still fetches it
									// is left to that thread, so no two threads write its file.
									if (!mRunning.add(temp.getId())) {
										return;
									}
									URL url2 = null;
									HttpURLConnection connection2 = null;
									InputStream is = null;
									RandomAccessFile randomAccessFile = null;
									try {
										url2 = new URL(temp.getDownurl());
										connection2 = (HttpURLConnection) url2.openConnection();
										connection2.setConnectTimeout(5000);
										connection2.setRequestMethod("GET");
										System.out.println("bytes=" + compeleteSize + "-" + fileSize);
										// Asks only for the bytes not yet saved; with 40960 saved
										// of 102400 the header is "bytes=40960-102400".
										connection2.setRequestProperty("Range", "bytes=" + compeleteSize + "-"
												+ fileSize);
										randomAccessFile = new RandomAccessFile(file, "rwd");
										// Writing starts where the saved part ends, so the
										// received bytes follow it.
										randomAccessFile.seek(compeleteSize);
										is = connection2.getInputStream();
										byte[] buffer = new byte[1024 * 4];
										do {
											int length = is.read(buffer);
											if (length == -1) {
												// 读取结束且大小足够时标记为已下载
												if (compeleteSize >= fileSize) {
													temp.setDownurl(file.getAbsolutePath());
													dbutil.editDownVoiceState(temp, "2");
													downloadlist.remove(temp);
													MyApplication.getInstance().setDownloadlist(downloadlist);
													android.os.Message msg2 = new android.os.Message();
													Bundle bundle = new Bundle();
													msg2.setData(bundle);
													msg2.what = 1;
													mHandler.sendMessage(msg2);
												}
												break;
											}
											randomAccessFile.write(buffer, 0, length);
											compeleteSize += length;
											// Percent of the whole file; 51200 of 102400 bytes
											// gives 50.0, and the database keeps it truncated to
											// an int.
											float progress = (float) compeleteSize / (float) fileSize * 100;
											// The count is saved after every 4 KB chunk, so a stop
											// or a failure resumes from the last written chunk.
											dbutil.editDownVoiceSize(temp, compeleteSize, (int) progress);
											android.os.Message msg2 = new android.os.Message();
											Bundle bundle = new Bundle();
											bundle.putFloat("progress", progress);
											bundle.putString("id", temp.getId());
											msg2.setData(bundle);
											msg2.what = 0;
											mHandler.sendMessage(msg2);
										} while (MyApplication.isdown);
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// Cleared in finally so that, even after an error, a later
										// begindownload can fetch this voice again.
										mRunning.remove(temp.getId());
										try {
											// Any of these may still be null if the connection
											// failed early, so each is closed only if it was opened.
											if (is != null) {
												is.close();
											}
											if (randomAccessFile != null) {
												randomAccessFile.close();
											}
											if (connection2 != null) {
												connection2.disconnect();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		initDowningList();
	}

	/**
	 * The separator is appended before startsWith so that a sibling such as ".../data2/x" does not
	 * count as inside ".../data"; the base path itself counts as inside.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.equals(basePath) || path.startsWith(basePath + File.separator);
	}

	/**
	 * 初始化未下载完成列表
	 */
	private void initDowningList() {
		// Reads on a worker thread and fills downloadlist without queuing anything, so downloading
		// starts only on a later broadcast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Voice> list = dbutil.getDowningVoice();
					System.out.println("initDowningList："+list.size());
					if (list != null) {
						downloadlist.addAll(list);
						MyApplication.getInstance().setDownloadlist(downloadlist);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * 初始化下载列表
	 */
	private void initDownList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Each loaded voice is set to state "1" in the database, appended to
					// downloadlist and then queued with the rest by begindownload.
					List<Voice> list = dbutil.getDownVoice();

					if (list != null) {

						for (Voice m : list) {
							dbutil.editDownVoiceState(m, "1");
						}
						downloadlist.addAll(list);
						MyApplication.getInstance().setDownloadlist(downloadlist);
					}
					begindownload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void begindownload() {
		try {
			// Set before queuing because each pool thread checks it after taking a task and drops
			// the task while it is false.
			MyApplication.isdown = true;
			// Every call queues the whole list again; a pool thread skips a voice that another
			// thread is still fetching. The pool threads remove finished items meanwhile.
			synchronized (downloadlist) {
				for (int i = 0; i < downloadlist.size(); i++) {
					mTasks.add(downloadlist.get(i));
					downHandler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopdownload() {
		try {
			// The queue is emptied before the flag is cleared; messages already posted then find
			// nothing, and running threads leave their loop after the current chunk.
			mTasks.clear();
			MyApplication.isdown = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetdownlist() {
		try {
			downloadlist = MyApplication.getInstance().getDownloadlist();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyReciever extends BroadcastReceiver {

		/**
		 * Runs on the main thread, so initDownList does its database work on a new thread, while
		 * begindownload only queues and posts messages.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.childvoice.action.DOWNLOADFILE_CHANGE".equals(intent.getAction())) {
				initDownList();
			}
			if ("com.childvoice.action.DOWNLOAD_BEGIN".equals(intent.getAction())) {
				begindownload();
			}
			if ("com.childvoice.action.DOWNLOAD_STOP".equals(intent.getAction())) {
				stopdownload();
			}
			if ("com.childvoice.action.DOWNLOAD_DEL".equals(intent.getAction())) {
				resetdownlist();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops new broadcasts first, then ends the dispatch thread, then interrupts the pool
		// threads.
		unregisterReceiver(mReceiver);
		downHandler.getLooper().quit();
		mThreadPool.shutdownNow();
		super.onDestroy();
	}

}
