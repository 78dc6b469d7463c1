/*
 * Runs the main screen. It hands the layout's frame containers and fragment manager to the
 * app-wide frameUtil, starts the player and download services, and binds the bottom player bar
 * views into one PlayerInfo that this activity, a PlayerReciver, the app singleton and a
 * PlayingRecordThread all share. Player buttons become broadcasts (PLAY, PAUSE, PREVIOUS, NEXT),
 * and paid items are gated by ishy() and a VIP dialog. Background threads read history and
 * downloads through DbUtil and post results to myHandler, so handleMessage runs on the main
 * thread, rebuilds the shared Cvt map and Cvlist, and then broadcasts LISTCHANGED and JUMP_TIME.
 * The receiver and record thread are only live after onResume; onStop and onDestroy undo these.
 */
package com.galmedex.child.childvoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.common.Login;
import com.galmedex.child.childvoice.music.MusicPlayerService;
import com.galmedex.child.childvoice.music.PlayerInfo;
import com.galmedex.child.childvoice.music.PlayerReciver;
import com.galmedex.child.childvoice.music.PlayingRecordThread;
import com.galmedex.child.childvoice.thread.ListThread;
import com.galmedex.child.childvoice.util.AsyncBitmapLoader;
import com.galmedex.child.childvoice.util.BitmapUtils;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.OpenVoiceUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;
import com.galmedex.child.childvoice.vo.UserHistory;
import com.galmedex.child.childvoice.vo.Voice;
import com.galmedex.child.childvoice.vo.Voicetype;
import com.wanpu.pay.PayConnect;

import java.util.HashMap;
import java.util.List;

/**
 * Implements Handler.Callback so myHandler, built on the main thread in onCreate, delivers
 * worker-thread results here. Implements OnClickListener for the four player-bar views bound in
 * initPlayInfoListener.
 */
public class MainActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener{

	private PlayerReciver playerReciver;
	/**
	 * Holds the player-bar views plus the isplaying and isrunner flags. The same object goes to
	 * the app singleton, the receiver and the recording thread, so changes made here are seen by
	 * all of them.
	 */
	private PlayerInfo playInfo;
	/**
	 * One Intent is reused for every transport command. Its action is overwritten just before each
	 * sendBroadcast, so set the action and send in that order.
	 */
	private Intent broadcastIntent;
	private Handler myHandler;
	/**
	 * Assigned by the history thread started in onCreate. It stays null until that read succeeds,
	 * which is why the play button checks for null.
	 */
	private List<UserHistory> hislist;
	/**
	 * The history entry being restored. The local-download thread and messages 80 and 81 read its
	 * typeid, titleid and lastposition.
	 */
	private UserHistory uh;
	private AlertDialog confirmDialog;// VIP收听提示
	private AlertDialog confirmCloseDialog;// 关闭提示
	private DbUtil dbutil;
	/**
	 * Describes the album being restored. handleMessage passes this same object to setCvt, so it
	 * becomes the app's current Cvt rather than a copy.
	 */
	private HashMap map = new HashMap();
	/**
	 * Kept so onResume can skip starting a second thread while one is still alive.
	 */
	private PlayingRecordThread recordThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Created first because the history thread, the download query and PlayingRecordThread all
		// use it.
		dbutil = new DbUtil(this);

		//万普计费的配置
		PayConnect.getInstance("YOUR_WANPU_APP_ID", "360", this);
		
		MyApplication.getInstance().frameUtil.setL1((FrameLayout) this.findViewById(R.id.container1));
		MyApplication.getInstance().frameUtil.setL2((FrameLayout) this.findViewById(R.id.container2));
		MyApplication.getInstance().frameUtil.setL3((FrameLayout) this.findViewById(R.id.container3));
		MyApplication.getInstance().frameUtil.setL4((FrameLayout) this.findViewById(R.id.container4));
		MyApplication.getInstance().frameUtil.setL5((FrameLayout) this.findViewById(R.id.container5));
		MyApplication.getInstance().frameUtil.setL6((FrameLayout) this.findViewById(R.id.container6));
		MyApplication.getInstance().frameUtil.setL7((FrameLayout) this.findViewById(R.id.container7));
		MyApplication.getInstance().frameUtil.setContainerpic((FrameLayout) this.findViewById(R.id.containerpic));
		MyApplication.getInstance().frameUtil.setGifpic((ImageView) this.findViewById(R.id.gifpic));
		MyApplication.getInstance().frameUtil.setList_show_album((ImageView) this.findViewById(R.id.list_show_album));
		MyApplication.getInstance().frameUtil.setManager(this.getSupportFragmentManager());

		// Both services run until the exit dialog stops them; hiding to the background leaves them
		// running.
		startService(new Intent(this, MusicPlayerService.class));
		startService(new Intent(this, DownloadService.class));
		
		// initPlayInfo must run before initPlayInfoListener, which reads the buttons back from
		// playInfo, and before playInfo is shared on the next lines.
		initPlayInfo();
		initPlayInfoListener();
		
		MyApplication.getInstance().setMplayerinfo(playInfo);
		
		broadcastIntent = new Intent();
		// Built now but registered only in onResume, for the UPDATE action.
		playerReciver = new PlayerReciver(playInfo);
		
		OpenVoiceUtil.openMain(MyApplication.getInstance().frameUtil.getL1(), MyApplication.getInstance().frameUtil.getManager());
		
		initConfirmDialog();
		initCloseConfirmDialog();

		// Tapping the bar opens ViewActivity with the current Cvt map, but only when its id is
		// non-empty. Unlike the album image, this path does not look at state.
		LinearLayout  bottomlinearLayout=(LinearLayout)findViewById(R.id.bottomlinearLayout);
		bottomlinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(MyApplication.getInstance().getCvt()!=null && !WebTools.show(MyApplication.getInstance().getCvt().get("id")).equals("")){
					Intent intent=new Intent(v.getContext(),ViewActivity.class);
					intent.putExtra("map", MyApplication.getInstance().getCvt());
					startActivity(intent);
				}
			}
		});
		// 初始化历史播放记录
		myHandler = new Handler(this);
		// myHandler is created just above, before the thread starts, because the thread posts
		// message 0 through it.
		new Thread(new Runnable() {// 读取播放历史
			public void run() {
				try {
					// On an exception the stack trace is printed, no message 0 is sent, and
					// hislist stays null.
					hislist = dbutil.getUserHistoryList();
					Message msg = new Message();
					msg.what = 0;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * Looks up the bar views by id. The list_show_album view is the same ImageView that onCreate
	 * also gives to frameUtil.
	 */
	private void initPlayInfo(){
		playInfo = new PlayerInfo();
		playInfo.setBtprevious((ImageView)this.findViewById(R.id.btnPrevious_player));
		playInfo.setBtplay((ImageView)this.findViewById(R.id.btnPlay_player));
		playInfo.setBtnext((ImageView)this.findViewById(R.id.btnNext_player));
		playInfo.setPlaypic((ImageView)this.findViewById(R.id.list_show_album));
		playInfo.setTvsongname((TextView)this.findViewById(R.id.list_song_name));
		playInfo.setTvdurction((TextView)this.findViewById(R.id.list_song_durction));
		playInfo.setBottomView((RelativeLayout)this.findViewById(R.id.bottomView));
		playInfo.setLoadvoicell((LinearLayout)this.findViewById(R.id.loadvoicell));
	}
	
	/**
	 * Every listener points to this activity's onClick, which tells the views apart by id.
	 */
	private void initPlayInfoListener(){
		playInfo.getBtprevious().setOnClickListener(this);
		playInfo.getBtplay().setOnClickListener(this);
		playInfo.getBtnext().setOnClickListener(this);
		playInfo.getPlaypic().setOnClickListener(this);
	}
	
	public void onClick(View v) {
		
		switch (v.getId()) {
		// A state of "0" opens LocalActivity and any other state opens ViewActivity. Both receive
		// the Cvt map as the "map" extra; nothing happens while no album with an id is loaded.
		case R.id.list_show_album:{
			
			if(MyApplication.getInstance().getCvt()!=null && !WebTools.show(MyApplication.getInstance().getCvt().get("id")).equals("")){
				if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
					Intent intent=new Intent(v.getContext(),LocalActivity.class);
					intent.putExtra("map", MyApplication.getInstance().getCvt());
					startActivity(intent);
				}else{
					Intent intent=new Intent(v.getContext(),ViewActivity.class);
					intent.putExtra("map", MyApplication.getInstance().getCvt());
					startActivity(intent);
				}
			}
			
		}
			break;
		// 播放前一首节目
		case R.id.btnPrevious_player:{
			// State "0" goes back without a membership check. Otherwise, at position 0 nothing
			// happens. For position 3, Cvlist index 2 is checked: a vid of "0" plays freely, and
			// any other vid needs ishy() to return "1", or confirmDialog is shown.
			if(MyApplication.getInstance().getCv()!=null && !WebTools.show(MyApplication.getInstance().getCv().get("id")).equals("")){
				if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
					// The icon and the flag are set before the broadcast is sent, and the spinning
					// album animation is stopped.
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					playInfo.setIsplaying(true);
					broadcastIntent.setAction("com.childvoice.action.PREVIOUS");
					sendBroadcast(broadcastIntent);
					playInfo.getPlaypic().clearAnimation();
					
				}else{
					if(WebTools.paserInt(WebTools.show(MyApplication.getInstance().getCvt().get("position")))!=0){
						if(((HashMap)MyApplication.getInstance().getCvlist().get(WebTools.paserInt(WebTools.show(MyApplication.getInstance().getCvt().get("position")))-1)).get("vid").toString().equals("0")){
							playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
							playInfo.setIsplaying(true);
							broadcastIntent.setAction("com.childvoice.action.PREVIOUS");
							sendBroadcast(broadcastIntent);
							playInfo.getPlaypic().clearAnimation();
						}else{
							if(ishy().equals("1")){
								playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
								playInfo.setIsplaying(true);
								broadcastIntent.setAction("com.childvoice.action.PREVIOUS");
								sendBroadcast(broadcastIntent);
								playInfo.getPlaypic().clearAnimation();
							}else{// 弹出确认收听对话框
								confirmDialog.show();
							}
						}
					}

				}
			}
			
		}
			break;
		// 更改play状态
		case R.id.btnPlay_player:
			
			// With an item loaded, this toggles between PLAY and PAUSE using playInfo's flag. PLAY
			// also starts the R.drawable.tip animation on the album image.
			if(MyApplication.getInstance().getCv()!=null && !WebTools.show(MyApplication.getInstance().getCv().get("id")).equals("")){
				if (!playInfo.isIsplaying()) {
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					broadcastIntent.setAction("com.childvoice.action.PLAY");
					sendBroadcast(broadcastIntent);
					playInfo.setIsplaying(true);
					playInfo.getPlaypic().startAnimation(
							AnimationUtils.loadAnimation(this, R.drawable.tip));
	
				} else {// 如果播放则发送暂停命令
					broadcastIntent.setAction("com.childvoice.action.PAUSE");
					sendBroadcast(broadcastIntent);
					playInfo.setIsplaying(false);
					playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);
					playInfo.getPlaypic().clearAnimation();
	
				}
			}else{
				// Nothing is loaded yet, so the first history entry is restored. Its album fields
				// go into map, which handleMessage later makes the current Cvt.
				if(hislist!=null && hislist.size()>0){
					Page page = new Page();
					uh = hislist.get(0);
					page.setTypeId(uh.getTypeid());
					page.setTitle(uh.getTitleid());
					page.setOrdercolumn("80");
					map.put("id", uh.getTypeid());
					map.put("name", uh.getName());
					map.put("zz", uh.getZz());
					map.put("by", uh.getBy());
					map.put("js", uh.getJs());
					map.put("upadtetime", uh.getUpadtetime());
					map.put("viewtime", uh.getViewtime());
					map.put("zt", uh.getZt());
					map.put("picurl", uh.getPicurl());
					map.put("state", uh.getState());
					// State "0" reads the downloaded items of this typeid on a worker thread and
					// posts them as message 81. Any other state hands myHandler and the page to
					// ListThread.
					if(uh.getState().equals("0")){// 本地
						new Thread(new Runnable() {// 读取已下载的节目
							public void run() {
								try {
									Voicetype vt=new Voicetype();
									vt.setId(uh.getTypeid());
									List<Voice> list = dbutil.getAreadyDown(vt);
									Message msg = new Message();
									msg.obj=list;
									msg.what =81;
									myHandler.sendMessage(msg);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}else{
						new ListThread(myHandler, "voicehislist", page).start();
					}
				}
			}
			
			break;
		// 播放下一首节目
		case R.id.btnNext_player:{
			
			if(MyApplication.getInstance().getCv()!=null && !WebTools.show(MyApplication.getInstance().getCv().get("id")).equals("")){
				if(WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					playInfo.setIsplaying(true);
					broadcastIntent.setAction("com.childvoice.action.NEXT");
					sendBroadcast(broadcastIntent);
					playInfo.getPlaypic().clearAnimation();
				}else{
					// The mirror of the previous-button case. For 5 items, position 4 is the last
					// index and nothing happens; position 1 checks index 2's vid, with the same
					// free, member or dialog outcome.
					if(WebTools.paserInt(WebTools.show(MyApplication.getInstance().getCvt().get("position")))!=MyApplication.getInstance().getCvlist().size()-1){
						if(((HashMap)MyApplication.getInstance().getCvlist().get(WebTools.paserInt(WebTools.show(MyApplication.getInstance().getCvt().get("position")))+1)).get("vid").toString().equals("0")){
							playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
							playInfo.setIsplaying(true);
							broadcastIntent.setAction("com.childvoice.action.NEXT");
							sendBroadcast(broadcastIntent);
							playInfo.getPlaypic().clearAnimation();
						}else{
							if(ishy().equals("1")){
								playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
								playInfo.setIsplaying(true);
								broadcastIntent.setAction("com.childvoice.action.NEXT");
								sendBroadcast(broadcastIntent);
								playInfo.getPlaypic().clearAnimation();
							}else{// 弹出确认收听对话框
								confirmDialog.show();
							}
						}
					}
				
				}
			}

		}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false, so Handler still runs its own handleMessage after this one.
	 */
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			// hislist is non-null here, because message 0 is only sent after it is assigned.
			if(hislist.size()>0){
				uh = hislist.get(0);
				playInfo.getTvdurction().setText(uh.getTitle());
				playInfo.getTvsongname().setText(uh.getName());
				// Shows the entry's title and name on the bar and loads its picture as a round
				// image.
				loadImage(playInfo.getPlaypic(), uh.getPicurl(), this);
			}
			
		}

		if (msg.what == 80) {
			// Reads the JSON from the "json" string in the message data, which becomes "" when
			// missing. Each item is tagged with "isdown" from the local database before the list
			// is published.
			String json=WebTools.show(msg.getData().getString("json"));
			List<HashMap> list=JsonUtil.getJsonListByKey(json, "voicelist");
			if(!json.equals("") && list != null){
				for(int i=0;i<list.size();i++){
					list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}
				// The paging keys are derived from pagenum; for example, pagenum 3 stores prepage
				// 2 and nextpage 4.
				int pageNum=WebTools.paserInt(JsonUtil.getJsonValue(json, "pagenum"));
				int position=WebTools.paserInt(JsonUtil.getJsonValue(json, "position"));
				map.put("prepage", pageNum-1);
				map.put("nextpage", pageNum+1);
				map.put("pagenum", pageNum);
				map.put("totalpage", JsonUtil.getJsonValue(json,"totalpage"));
				map.put("pagesize", JsonUtil.getJsonValue(json,"pageSize"));
				map.put("position", position);
				MyApplication.getInstance().setCvt(map);
				// Cvlist is cleared and refilled in place rather than replaced, so holders of the
				// same list object see the new items.
				MyApplication.getInstance().getCvlist().clear();
				for(int i=0;i<list.size();i++){
					MyApplication.getInstance().getCvlist().add(list.get(i));
				}
				
				//更新播放列表
				Intent intentchange = new Intent("com.childvoice.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				sendBroadcast(intentchange);
				
				Intent intent1 = new Intent("com.childvoice.action.JUMP_TIME");
				intent1.putExtra("position", position);
				intent1.putExtra("lastposition", uh.getLastposition());
				sendBroadcast(intent1);
				
			}
		}
		
		// Builds minimal item maps with id, downurl and title. position ends as the last index
		// whose id equals uh's titleid, and stays 0 if none matches; for example, a match at index
		// 2 gives position 2.
		if (msg.what == 81) {
			List<Voice> list = (List<Voice>)msg.obj;
			// An empty or null list leaves Cvt, Cvlist and the player untouched.
			if (list != null && list.size() > 0) {
				
				MyApplication.getInstance().setCvt(map);
				MyApplication.getInstance().getCvlist().clear();
				int position=0;
				for(int i=0;i<list.size();i++){
					HashMap maptt=new HashMap();
					maptt.put("id", list.get(i).getId());
					maptt.put("downurl", list.get(i).getDownurl());
					maptt.put("title", list.get(i).getTitle());
					MyApplication.getInstance().getCvlist().add(maptt);
					if(uh.getTitleid().equals(list.get(i).getId())){
						position=i;
					}
				}

				//更新播放列表
				Intent intentchange = new Intent("com.childvoice.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				sendBroadcast(intentchange);
				
				Intent intent1 = new Intent("com.childvoice.action.JUMP_TIME");
				intent1.putExtra("position", position);
				intent1.putExtra("lastposition", uh.getLastposition());
				sendBroadcast(intent1);
			}
		}
		return false;
	}

	// 加载图片
	private void loadImage(ImageView imageView,String Imageurl,Context context){
		// An empty URL shows the plain icon100, which is not made round. Otherwise a cached bitmap
		// is shown round at once, and if there is none, a round icon100 is shown until the
		// callback arrives. Any exception is swallowed and leaves the current image.
		try {
			if(WebTools.show(Imageurl).equals("")){
				imageView.setImageResource(R.drawable.icon100);
			}else{
				AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
				// A bitmap not yet cached arrives later through the callback and replaces the
				// fallback icon set below.
				Bitmap bitmap = asyncLoader.loadBitmap(imageView,Imageurl,new AsyncBitmapLoader.ImageCallBack() {
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(BitmapUtils.createCircleImage(bitmap, 50));
							}
				});
		
				if (bitmap == null) {
					imageView.setImageBitmap(BitmapUtils.createCircleImage(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon100), 50));
				} else {
					imageView.setImageBitmap(BitmapUtils.createCircleImage(bitmap, 50));
				}
			}

		} catch (Exception e) {

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The receiver is registered in onResume but unregistered only in onDestroy. Each resume
		// registers it again.
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.childvoice.action.UPDATE");
		registerReceiver(playerReciver, filter);
		// isrunner is set to true before the thread starts and cleared in onStop; the recording
		// thread stops when it sees false. One that has not seen it yet keeps running, so no
		// second one starts.
		playInfo.setIsrunner(true);
		if (recordThread == null || !recordThread.isAlive()) {
			recordThread = new PlayingRecordThread(playInfo,dbutil);
			recordThread.start();
		}

	}

	/**
	 * Only the runner flag is cleared here; the receiver stays registered until onDestroy.
	 */
	@Override
	protected void onStop() {
		playInfo.setIsrunner(false);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onResume and closes the PayConnect instance
		// obtained in onCreate.
		super.onDestroy();
		unregisterReceiver(playerReciver);
		PayConnect.getInstance(this).close();
	}

	/**
	 * Back at "l1" asks to exit. At "l2" to "l6" it hides that container and returns to "l1". Any
	 * other layout value does nothing here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(MyApplication.getInstance().getCurrentLayout().equals("l1")){
				finishactivity();
			}else if(MyApplication.getInstance().getCurrentLayout().equals("l2")){
				MyApplication.getInstance().frameUtil.getL2().setVisibility(View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}else if(MyApplication.getInstance().getCurrentLayout().equals("l3")){
				MyApplication.getInstance().frameUtil.getL3().setVisibility(View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}else if(MyApplication.getInstance().getCurrentLayout().equals("l4")){
				MyApplication.getInstance().frameUtil.getL4().setVisibility(View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}else if(MyApplication.getInstance().getCurrentLayout().equals("l5")){
				MyApplication.getInstance().frameUtil.getL5().setVisibility(View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}else if(MyApplication.getInstance().getCurrentLayout().equals("l6")){
				MyApplication.getInstance().frameUtil.getL6().setVisibility(View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}
		}
		return false;
	}
	
	/**
	 * Depends on initCloseConfirmDialog having run in onCreate; otherwise confirmCloseDialog would
	 * be null.
	 */
	public void finishactivity() {
		confirmCloseDialog.show();
	}

	/**
	 * The positive button finishes the activity, stops both services and then ends the process
	 * with System.exit(0). The negative button sends a HOME intent with FLAG_ACTIVITY_NEW_TASK so
	 * the app moves to the background while the services keep running.
	 */
	private void initCloseConfirmDialog(){
		View layout = getLayoutInflater().inflate(R.layout.dialog_confirmsmall, null);
		confirmCloseDialog = new AlertDialog.Builder(this).create();
		confirmCloseDialog.setView(layout, 0, 0, 0, 0);

		((TextView)layout.findViewById(R.id.confirmtitle)).setText("退出提示");
		((TextView)layout.findViewById(R.id.confirmcontent)).setText("确定要退出当前应用吗？");

		((TextView)layout.findViewById(R.id.positive_btn)).setText("确定退出");
		LinearLayout btnll = (LinearLayout)layout.findViewById(R.id.positive_btn_layout);
		btnll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					MainActivity.this.finish();
					MainActivity.this.stopService(new Intent(MainActivity.this, MusicPlayerService.class));
					MainActivity.this.stopService(new Intent(MainActivity.this, DownloadService.class));
					System.exit(0);
				} catch (Exception e) {
				}
			}
		});

	   ((TextView)layout.findViewById(R.id.negtive_btn)).setText("隐藏后台");
	   LinearLayout  negtivebtnll=(LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
	   negtivebtnll.setOnClickListener(new


	View.OnClickListener() {
			public void onClick(View v) {
				try {
					// 回到桌面，程序转入后台
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
					confirmCloseDialog.dismiss();

				} catch (Exception e) {
				}
			}
	     });
	}
	 /**
	  * Shown by previous or next when the target item has a non-"0" vid and ishy() is not "1". The
	  * positive button, labeled cancel, only dismisses the dialog.
	  */
	 private void initConfirmDialog(){
			View layout = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
			confirmDialog = new AlertDialog.Builder(this).create();
			confirmDialog.setView(layout, 0, 0, 0, 0);

			((TextView)layout.findViewById(R.id.confirmtitle)).setText("收听提示");
			((TextView)layout.findViewById(R.id.confirmcontent)).setText("开通vip会员后可收听本集故事");

			((TextView)layout.findViewById(R.id.positive_btn)).setText("取消");
			LinearLayout btnll = (LinearLayout)layout.findViewById(R.id.positive_btn_layout);
			btnll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						confirmDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});

		   ((TextView)layout.findViewById(R.id.negtive_btn)).setText("会员充值");
		   LinearLayout  negtivebtnll=(LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
		   negtivebtnll.setOnClickListener(new


		View.OnClickListener() {
				// With an empty user id the login dialog opens; otherwise VoicePayActivity opens.
				// Either way the dialog is dismissed first.
				public void onClick(View v) {
					try {
						
						confirmDialog.dismiss();

						if(MyApplication.getInstance().getUser().getUserid().equals("")){//登录
							Login login =new Login(MainActivity.this);
							login.getLoginDialog().show();
						}else{// 充值
							Intent intent=new Intent(v.getContext(),VoicePayActivity.class);
							startActivity(intent);
						}
						
						
					} catch (Exception e) {
					}
				}
		     });

	 }

		/**
		 * Returns "1" only when the current user's state equals "1". Any exception, such as a null
		 * user or state, gives "0", so callers compare the result with equals("1").
		 */
		public String ishy() {// 是否是会员
			String hytype = "0";
			try {
				if(MyApplication.getInstance().getUser().getState().equals("1")){
					hytype = "1";
				}
			} catch (Exception e) {
				hytype ="0";
			}
			return hytype;
		}
	


}
