/*
 * Plays a list of items through one shared MediaPlayer, driven by broadcast actions that
 * MyReciever maps onto play, pause, previous, next, jump, seek and stop. musicList, current and
 * the static status (1 stopped, 2 paused, 3 playing) are the shared state, and most changes end in
 * updataAllMusicInfo, which broadcasts the UPDATE intent and redraws the notification through
 * MyNotiofation. The completion and error listeners move on to the next item when playmode is 0,
 * subject to the collection's state, the next item's vid and ishy(). PhoneStatRec pauses during
 * calls and resumes after a call that paused playback while ringing. The receivers are registered
 * in onStart and unregistered in onDestroy.
 */
package com.galmedex.child.childvoice.music;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.util.WebTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 音乐播放服务  
 */
public class MusicPlayerService extends Service {

	/**
	 * Static and taken from MyApplication.mediaPlayer, so the service and the application drive
	 * one player instance.
	 */
	public static MediaPlayer mPlayer;
	private MyReciever mReceiver;
	private PhoneStatRec phoneStatRec;// 电话状态监听对象
	Context context;
	
	/**
	 * Filled only by LISTCHANGED, which copies MyApplication's list; while it is empty, play,
	 * previous and next do nothing.
	 */
	private List<HashMap> musicList = new ArrayList<HashMap>();
	private HashMap nowplaymusic;
	private Intent updataintent;
	/**
	 * Index into musicList; previous and next keep it within 0..size-1, and jump accepts only
	 * positions inside that range.
	 */
	private int current = 0;// 当前播放歌曲序号
	private int nowcurr = 0;// 当前播放时间
	/**
	 * Set from getDuration after each successful prepare; SEEK scales a percentage by it.
	 */
	private int totalms = 0;// 歌曲总时间
	/**
	 * 0 lets the completion and error listeners advance on their own; PALY_MODE can set any other
	 * value, which stops that.
	 */
	private int playmode = 0;
	private int change = 0;
	
	/**
	 * 1 stopped, 2 paused, 3 playing; static so MyNotiofation can choose the play or pause button
	 * from it.
	 */
	public static int status = 1;
	
	public static NotificationManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class PhoneStatRec extends BroadcastReceiver {// 内部类监听来电状态
		/**
		 * Set only when a ringing call paused playback, so IDLE resumes only what the ring paused;
		 * a call that was already off hook without ringing first leaves it false and nothing
		 * restarts.
		 */
		private boolean isringpause = false;// 响铃时暂停了播放
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager mTelManager = (TelephonyManager) context
					.getSystemService(Service.TELEPHONY_SERVICE);
			// Ringing then answered keeps isringpause true through OFFHOOK, so hanging up reaches
			// IDLE and restarts playback.
			switch (mTelManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:// 响铃
				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
					isringpause = true;
					status = 2;
					// 更新控制界面状态
					updataAllMusicInfo(nowplaymusic);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (mPlayer != null&&isringpause) {
					isringpause = false;
					mPlayer.start();// 开始播放
					status = 3;
					updataAllMusicInfo(nowplaymusic);
				}
				break;
			// Pauses without setting isringpause.
			case TelephonyManager.CALL_STATE_OFFHOOK:// 通话
				if (mPlayer != null) {
					if (mPlayer.isPlaying()) {
						mPlayer.pause();
						status = 2;
						updataAllMusicInfo(nowplaymusic);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 更新所有操作界面状态及播放的歌曲信息
	 */
	private void updataAllMusicInfo(HashMap music) {
		// Reads the nowplaymusic field rather than the argument; every caller passes that field,
		// and before the first play it is null, so nothing is sent.
		if (nowplaymusic == null) {
			return;
		}
		if(updataintent==null){
			updataintent = new Intent("com.childvoice.action.UPDATE");
		}
		// Listeners get the status, the item map, its index and its length in milliseconds.
		updataintent.putExtra("status", status);
		updataintent.putExtra("music", nowplaymusic);
		updataintent.putExtra("position", current);
		updataintent.putExtra("totalms", totalms);
		sendBroadcast(updataintent);
		
		// 更新状态栏消息
		nowplaymusic.put("totalms", totalms);
		// The item map, now holding totalms, and the collection map, now holding position, are
		// stored on the application before the notification reads them.
		MyApplication.getInstance().setCv(nowplaymusic);
		MyApplication.getInstance().getCvt().put("position", current);
		// getNotif also calls startForeground, so each update returns the service to the
		// foreground.
		MyNotiofation.getNotif(this, MyApplication.getInstance().getCvt(), nowplaymusic, manager);
	}

	/**
	 * 服务启动时调用
	 */
	public void onCreate() {
		super.onCreate();
		mReceiver = new MyReciever();
		phoneStatRec = new PhoneStatRec();
		updataintent = new Intent("com.childvoice.action.UPDATE");
		context=this;
		// The listeners below are attached to the shared player here and attached again in
		// onStart.
		mPlayer = MyApplication.mediaPlayer;
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				// The episode has ended; play() sets the playing status again if the next one starts.
				status = 2;
				updataAllMusicInfo(nowplaymusic);
				// Auto-advance rule: if the collection's state shows as "0", always move on;
				// otherwise move on only when there is a next item and its vid is "0" or ishy()
				// returns "1".
				if(playmode==0){
					// 制作VIP 的自动播放逻辑判断
					if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
						next();
					}else{
						if(current != musicList.size() - 1){
							if(musicList.get(current + 1).get("vid").equals("0")){
								next();
							}else{
								if(ishy().equals("1")){
									next();
								}
							}
						}
					}
				}
			}
		});
		mPlayer.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Same advance rule as onCompletion, applied when the player reports an error.
				if(playmode==0){
					// 制作VIP 的自动播放逻辑判断
					if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
						next();
					}else{
						if(current != musicList.size() - 1){
							if(musicList.get(current + 1).get("vid").equals("0")){
								next();
							}else{
								if(ishy().equals("1")){
									next();
								}
							}
						}
					}
				}
				// Handled here: returning false would also call onCompletion, which would move on again.
				return true;
			}
		});
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onStart can follow STOP's release, which leaves the field set, so this only covers a
		// null field.
		if (mPlayer == null) {
			mPlayer = MyApplication.mediaPlayer;
		}
		// Setting a listener replaces the one from onCreate, so only one completion and one error
		// listener are active.
		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				// The episode has ended; play() sets the playing status again if the next one starts.
				status = 2;
				updataAllMusicInfo(nowplaymusic);
				if(playmode==0){
					// 制作VIP 的自动播放逻辑判断
					if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
						next();
					}else{
						if(current != musicList.size() - 1){
							if(musicList.get(current + 1).get("vid").equals("0")){
								next();
							}else{
								if(ishy().equals("1")){
									next();
								}
							}
						}
					}
				}
			}
		});
		mPlayer.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(playmode==0){
					// 制作VIP 的自动播放逻辑判断
					if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
						next();
					}else{
						if(current != musicList.size() - 1){
							if(musicList.get(current + 1).get("vid").equals("0")){
								next();
							}else{
								if(ishy().equals("1")){
									next();
								}
							}
						}
					}
				}
				// Handled here: returning false would also call onCompletion, which would move on again.
				return true;
			}
		});
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.childvoice.action.LISTCHANGED");
		filter.addAction("com.childvoice.action.PLAY");
		filter.addAction("com.childvoice.action.PAUSE");
		filter.addAction("com.childvoice.action.PREVIOUS");
		filter.addAction("com.childvoice.action.NEXT");
		filter.addAction("com.childvoice.action.SEEK");
		filter.addAction("com.childvoice.action.STOP");
		filter.addAction("com.childvoice.action.JUMP");
		filter.addAction("com.childvoice.action.JUMP_TIME");
		filter.addAction("com.childvoice.action.JUMP_OTHER");
		filter.addAction("com.childvoice.action.UPDATE_ALL");
		filter.addAction("com.childvoice.action.FIND");
		filter.addAction("com.childvoice.action.NET_PLAY");
		filter.addAction("com.childvoice.action.PALY_MODE");
		filter.addAction("com.childvoice.action.STAR_THREA");
		// Needs the matching unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, filter);
		// 注册电话监听广播
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(phoneStatRec, mIntentFilter);
	}

	/**
	 * 服务启动时调用,再次调用不生成新的服务
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a restart, counts as not stopping.
		boolean isStop = intent != null && intent.getBooleanExtra("isStop", false);
		if (isStop) {
			huifu();
		}
		// The default onStartCommand calls onStart, which registers the receivers.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 把服务转为普通模式
	 */
	private void huifu() {
		// Removes the notification and leaves foreground; the next updataAllMusicInfo promotes the
		// service again.
		stopForeground(true);
	}

	/**
	 * 服务销毁时调用
	 */
	public void onDestroy() {
		// 注销广播
		unregisterReceiver(mReceiver);
		// 注销电话监听广播
		unregisterReceiver(phoneStatRec);
		// Clears the notification posted under NOTIFICATION_ID.
		manager.cancelAll();
		super.onDestroy();
	}

	/**
	 * 播放开始的歌曲，状态为停止时调用
	 */
	private void play() {
		if (musicList != null && musicList.size() > 0) {
			// current must already be a valid index; callers move it before calling.
			nowplaymusic = musicList.get(current);
			isjump=false;
			try {
				// reset returns the player to idle, which setDataSource requires whatever state
				// the last item left it in.
				mPlayer.reset();
				mPlayer.setDataSource(WebTools.show(nowplaymusic.get("downurl")));
				mPlayer.prepare();
				mPlayer.start();
				status = 3;// 改变状态
				totalms = mPlayer.getDuration();
					updataAllMusicInfo(nowplaymusic);
			}catch (IllegalArgumentException e) {
				// A failing item hands over to next(), which calls play again; failures walk
				// forward until an item plays or the last index is reached, where next stops.
				next();
				e.printStackTrace();
			} catch (IllegalStateException e) {
				next();
				e.printStackTrace();
			} catch (Exception e) {
				next();
				e.printStackTrace();
			}
		}
	}
	/**
	 * 播放指定进度的歌曲,状态为停止时调用
	 * 
	 * @param lastposition
	 */
	private void play(int lastposition) {
		if (musicList != null && musicList.size() > 0) {
			nowplaymusic = musicList.get(current);
			isjump=false;
			try {
				mPlayer.reset();
				mPlayer.setDataSource(WebTools.show(nowplaymusic.get("downurl")));
				mPlayer.prepare();
				// The seek happens after prepare, before start, so playback begins at lastposition
				// milliseconds.
				mPlayer.seekTo(lastposition);
				mPlayer.start();
				status = 3;// 改变状态
				totalms = mPlayer.getDuration();
					updataAllMusicInfo(nowplaymusic);
			} catch (IllegalArgumentException e) {
				next();
				e.printStackTrace();
			} catch (IllegalStateException e) {
				next();
				e.printStackTrace();
			} catch (Exception e) {
				next();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放上一首歌曲
	 */
	private void previous() {
		if (musicList != null && musicList.size() > 0) {
			// At index 0 nothing changes and no playback starts.
			if (current != 0) {
				current--;
				play();
			}
		}
	}

	/**
	 * 播放下一首歌曲
	 */
	private void next() {
		if (musicList != null && musicList.size() > 0) {
			// At the last index nothing changes, which ends both auto-advance and the play-failure
			// chain.
			if (current != musicList.size() - 1) {
				current++;
				play();
			}
		}
	}
	boolean isjump=false;
	/**
	 * 跳到播放指定的歌曲
	 */
	private void jump(int position) {
		// Out-of-range positions are ignored without touching current.
		if (musicList != null && position >= 0 && position < musicList.size()) {
			current = position;
			isjump=true;
			play();
		}
	}
	
	/**
	 * 跳到播放指定的歌曲
	 */
	private void jump(int position,int lastposition) {
		if (musicList != null && position >= 0 && position < musicList.size()) {
			current = position;
			isjump=true;
			play(lastposition);
		}
	}
	
	/**
	 * Returns "1" only when the current user's state equals "1"; any exception, such as no user,
	 * gives "0".
	 */
	public String ishy(){
		String st = "0";
		try{
			if(MyApplication.getInstance().getUser().getState().equals("1")){
				st="1";
			}else{
				st="0";
			}
		}catch(Exception e){
			st="0";
		}
		return st;
	}

	// 广播接收器
	private class MyReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.childvoice.action.PLAY".equals(intent.getAction())) {
				
				// Toggles by status: 1 starts the current item from the beginning, 3 pauses, 2
				// resumes.
				switch (status) {
				case 1:
					//如果是停止状态，则从头开始播放
					play();
					break;
				case 3:
					//如果是播放状态，则暂停播放
					mPlayer.pause();
					sendBroadcast(new Intent("com.childvoice.ispause"));
					status = 2;
					break;
				case 2:
					//如果是暂停状态，则开始播放
					mPlayer.start();
					status = 3;
					break;
				}
				updataAllMusicInfo(nowplaymusic);
				sendBroadcast(new Intent("com.childvoice.isplay"));
				// 更新状态栏消息
				MyNotiofation.getNotif(MusicPlayerService.this,MyApplication.getInstance().getCvt(),nowplaymusic,manager);
			} else if ("com.childvoice.action.PAUSE".equals(intent.getAction())) {
				mPlayer.pause();// 暂停播放
				status = 2;// 改变播放状态
				// 更新控制界面状态
				updataAllMusicInfo(nowplaymusic);
				// 更新状态栏消息
				MyNotiofation.getNotif(MusicPlayerService.this,MyApplication.getInstance().getCvt(),nowplaymusic,manager);
				sendBroadcast(new Intent("com.childvoice.ispause"));
			} else if ("com.childvoice.action.STOP".equals(intent.getAction())) {
				// Stops and releases the player, then stopSelf leads to onDestroy, which
				// unregisters both receivers.
				mPlayer.stop();// 停止播放
				mPlayer.release();
				stopSelf();// 退出Service
			} else if ("com.childvoice.action.PREVIOUS".equals(intent.getAction())) {
				// 制作VIP 的播放逻辑判断
				if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
						previous();// 播放上一首
						status = 3;// 改变状态
				}else{
					if (current != 0) {
						if(musicList.get(current - 1).get("vid").equals("0")){
							previous();// 播放上一首
							status = 3;// 改变状态
						}else{
							if(ishy().equals("1")){
								previous();// 播放上一首
								status = 3;// 改变状态
							}
						}
					}
				}
			} else if ("com.childvoice.action.NEXT".equals(intent.getAction())) {
				// 制作VIP 的播放逻辑判断
				if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
						next();// 播放下一首
						status = 3;// 改变状态
				}else{
					// The guard keeps current + 1 inside the list before its vid is read.
					if (current != musicList.size() - 1) {
						if(musicList.get(current + 1).get("vid").equals("0")){
							next();// 播放下一首
							status = 3;// 改变状态
						}else{
							if(ishy().equals("1")){
								next();// 播放下一首
								status = 3;// 改变状态
							}
						}
					}
				}
			}  else if ("com.childvoice.action.JUMP".equals(intent.getAction())) {
				// 播放所跳到的歌曲
				change=0;
				// A missing position extra defaults to 0, the first item.
				int position = intent.getIntExtra("position", 0);
				if (position >= 0) {
					jump(position);
				}
			}  else if ("com.childvoice.action.JUMP_TIME".equals(intent.getAction())) {
				// 播放所跳到的歌曲
				change=0;
				int position = intent.getIntExtra("position", 0);
				int lastposition = intent.getIntExtra("lastposition", 0);
				if (position >= 0) {
					jump(position,lastposition);
				}
			} else if ("com.childvoice.action.SEEK".equals(intent.getAction())) {
				// 播放拖动条指定的进度
				try {
					nowcurr = intent.getIntExtra("seekcurr", 0);
					// seekcurr is a percentage: 25 with totalms 200000 gives 50000 ms; multiplying
					// before dividing keeps the integer result exact.
					nowcurr = nowcurr * totalms / 100;
					mPlayer.seekTo(nowcurr);
					// A seek while paused also resumes playback, though status stays 2.
					if (status == 2) {
						mPlayer.start();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}  else if ("com.childvoice.action.UPDATE_ALL"
					.equals(intent.getAction())) {
				updataAllMusicInfo(nowplaymusic);
			} else if ("com.childvoice.action.PALY_MODE".equals(intent.getAction())) {
				// A missing extra yields -1, which turns auto-advance off.
				playmode=intent.getIntExtra("play_mode",-1);
			} else if ("com.childvoice.action.LISTCHANGED".equals(intent.getAction())) {
				change = intent.getIntExtra("change", 0);
				// Only replaces the list and index; playback starts on a later PLAY or JUMP.
				current = intent.getIntExtra("current", 0);
				musicList.clear();
				for (int k = 0; k < MyApplication.getInstance().getCvlist().size(); k++) {
					musicList.add(MyApplication.getInstance().getCvlist().get(k));
				}
			}
		}
	}
}
