/*
 * Shows the locally downloaded episodes of one voice category and drives playback by sending
 * "com.childvoice.action.*" broadcasts rather than calling the player directly. onCreate reads the
 * category map from the launching Intent. It then rebuilds the list from the application-wide
 * current playlist when that same category is already loaded, or else reads it from the database
 * on a worker thread that hands the result back through the Handler. Taps on play, pause, next,
 * previous, seek and play mode become broadcasts, and a PlayingThread posts what=20 messages that
 * move the seek bar and current-time label. goplay publishes the list to the shared application
 * state before asking for a jump.
 */
package com.galmedex.child.childvoice;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.child.childvoice.adapter.LocalListAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.music.LocalPlayerListReciver;
import com.galmedex.child.childvoice.music.PlayerInfo;
import com.galmedex.child.childvoice.music.PlayingThread;
import com.galmedex.child.childvoice.music.StrTime;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Voice;
import com.galmedex.child.childvoice.vo.Voicetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own Handler callback for list loading and progress ticks, and its own click
 * listener for the four player buttons.
 */
public class LocalActivity extends Activity implements Handler.Callback,
		View.OnClickListener {
	private LinearLayout layout;
	private TextView title_text;
	/**
	 * voiceMap is the category passed in the launching Intent; its id selects which downloads are
	 * listed, and goplay stores it as the shared current category.
	 */
	private HashMap voiceMap, voicedetailMap;
	private DbUtil dbutil;
	private Handler myHandler;
	private ListView listview;
	private LocalListAdapter localListAdapter;
	/**
	 * The same Intent object is reused for play, pause, next, previous and mode broadcasts with
	 * only its action changed, so an extra put on it earlier, such as play_mode, stays on later
	 * broadcasts until a seek replaces the object.
	 */
	public Intent broadcastIntent;
	private PlayerInfo playInfo;
	private LocalPlayerListReciver localPlayerListReciver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_locallisten);
		Intent intent = getIntent();
		// getExtras() must be non-null and hold a HashMap under "map", or onCreate throws; state
		// "0" is the value the resume check below compares against once goplay has stored this
		// map.
		voiceMap = (HashMap) intent.getExtras().get("map");
		voiceMap.put("state", "0");
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(WebTools.show(voiceMap.get("name")));
		layout = (LinearLayout) findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	    Button timeclosebtnll=(Button) findViewById(R.id.timeclosebtnll);
	    timeclosebtnll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(v.getContext(), TimeCloseActivity.class);
				startActivity(intent);
			}
		});

		dbutil = new DbUtil(this);
		// Created on the UI thread, so messages sent from loadFragmentData's worker thread are
		// handled on the UI thread in handleMessage.
		myHandler = new Handler(this);
		initPlayerInfo();
		initPlayerViewListener();
		localPlayerListReciver=new LocalPlayerListReciver(this);
		listview = (ListView) findViewById(R.id.voiceList);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position <= localListAdapter.getCount())
					goplay(position);
			}
		});
		localListAdapter = new LocalListAdapter(this, this,
				WebTools.show(voiceMap.get("name")));
		HashMap cvt = MyApplication.getInstance().getCvt();
		HashMap cv=MyApplication.getInstance().getCv();
		// The shared playlist is reused only when the shared current category has this category's
		// id and state "0". Example: reopening the category whose episode is playing restores its
		// list, highlighted row and play/pause icon without a database read.
		if (cvt != null
				&& WebTools.show(voiceMap.get("id")).equals(
						WebTools.show(cvt.get("id")))
				&& WebTools
						.show(MyApplication.getInstance().getCvt().get("state")).equals(
								"0")) {
			List<Voice> list = new ArrayList<Voice>();
			for (int k = 0; k < MyApplication.getInstance().getCvlist().size(); k++) {

				Voice tv = new Voice();
				tv.setId(WebTools.show(MyApplication.getInstance()
						.getCvlist().get(k).get("id")));
				tv.setTitle(WebTools.show(MyApplication.getInstance()
						.getCvlist().get(k).get("title")));
				tv.setName(WebTools.show(MyApplication.getInstance()
						.getCvlist().get(k).get("name")));
				tv.setDownurl(WebTools.show(MyApplication
						.getInstance().getCvlist().get(k).get("downurl")));
				list.add(tv);
			}
			localListAdapter.setListItems(list);
			listview.setAdapter(localListAdapter);
			// The position comes from the saved category map and the total length from the
			// current-voice map, both parsed with WebTools.paserInt.
			playInfo.setPosition(WebTools.paserInt(WebTools.show(cvt.get("position"))));
			playInfo.setTotalms(WebTools.paserInt(WebTools.show(cv.get("totalms"))));
			playInfo.getTvdurction().setText(StrTime.getTime(String.valueOf(playInfo.getTotalms())));
			// Setting a selection here means a later goplay will not republish the list, because
			// it only does that while the selection is -1.
			localListAdapter.setSelectedPosition(playInfo.getPosition());
			if (MyApplication.mediaPlayer.isPlaying()) {
				playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
				playInfo.setIsplaying(true);

			} else {
				playInfo.setIsplaying(false);
				playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);
			}
		} else {
			loadFragmentData();
		}

	}
	/***
	 * 初始化播放的信息
	 */
	public void initPlayerInfo(){
		
		broadcastIntent=new Intent();
	    playInfo=new PlayerInfo();
	    playInfo.setSeekBar((SeekBar)findViewById(R.id.my_seekbar));
	    playInfo.setTvcurrent((TextView)findViewById(R.id.tv_current_time));
	    playInfo.setTvdurction( (TextView)findViewById(R.id.tv_durrction));
	    playInfo.setBtprevious((ImageView)findViewById(R.id.btn_previous));
	    playInfo.setBtplay((ImageView)findViewById(R.id.btn_play));
	    playInfo.setBtnext((ImageView)findViewById(R.id.btn_next));
	    playInfo.setBtplaymode((ImageView)findViewById(R.id.btnplay_mode));
	    // Play mode is kept application-wide; any value other than 1 is reset to 0, so the toggle
	    // in onClick starts from a known state.
	    if(MyApplication.getInstance().getPlaymode()==1){
	    	playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmodeonly);
 	    }
	    else{
	    	MyApplication.getInstance().setPlaymode(0);
 	    	playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmode);
 	    }
	    playInfo.setIsrunner(true);	
	    // The thread gets a Handler bound to this activity's callback, so its what=20 ticks reach
	    // handleMessage on the UI thread.
	    new PlayingThread(new Handler(this),playInfo).start();
	}
	/***
	 * 播放界面事件
	 */
	private void initPlayerViewListener() {
		
		playInfo.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progres,
				boolean fromUser) {

			if (fromUser) {
				// A drag is applied only when an episode is selected and it moves at least 5 from
				// the last applied progress, which limits seek broadcasts. Example: from 40,
				// dragging to 43 sends nothing, while dragging to 45 sends seekcurr=45 and records
				// 45.
				if (Math.abs(progres - playInfo.getProgress()) >= 5
						&& localListAdapter.getSelectedPosition()!=-1) {
					playInfo.setProgress(progres);
					// A fresh Intent replaces the shared one here, which drops extras such as
					// play_mode that were added earlier.
					broadcastIntent = new Intent("com.childvoice.action.SEEK");
					broadcastIntent.putExtra("seekcurr",
							playInfo.getProgress());
					sendBroadcast(broadcastIntent);
					seekBar.setProgress(playInfo.getProgress());
				}
			}
		}
	});
		playInfo.getBtplay().setOnClickListener(this);
		playInfo.getBtprevious().setOnClickListener(this);
		playInfo.getBtnext().setOnClickListener(this);
		playInfo.getBtplaymode().setOnClickListener(this);
	}

	public void loadFragmentData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// getAreadyDown is queried with a Voicetype that carries only this category's
					// id. On any exception the trace is printed and no message is sent, so the
					// list stays empty.
					Voicetype vt = new Voicetype();
					vt
							.setId(WebTools.show(LocalActivity.this.voiceMap
									.get("id")));
					List<Voice> list = LocalActivity.this.dbutil
							.getAreadyDown(vt);
					// The result is returned as what=0 so the adapter is attached on the UI thread
					// rather than on this worker thread.
					Message msg = new Message();
					msg.obj = list;
					msg.what = 0;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/***
	 * 播放控件点击事件
	 */
	@Override
	public void onClick(View v) {

		switch(v.getId()){
	   case R.id.btn_play:
		  // Play, next and previous do nothing while no episode is selected (selection -1); the
		  // icon and isplaying flag change before the player reacts to the broadcast.
		  if(localListAdapter.getSelectedPosition()!=-1){
			//如果开始播放发送播放Intent广播
			if(!playInfo.isIsplaying()){
			playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
			broadcastIntent.setAction("com.childvoice.action.PLAY");
			playInfo.setIsplaying(true);
			}else{
			//如果停止播放发送停止播放Intent广播
			broadcastIntent.setAction("com.childvoice.action.PAUSE");
			playInfo.setIsplaying(false);
			playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);	
			}
			sendBroadcast(broadcastIntent);
			}
	   break;
	   case R.id.btn_next:
		   //发送下一首的Intent广播	 
		   if(localListAdapter.getSelectedPosition()!=-1&&localListAdapter.getSelectedPosition()<localListAdapter.getCount()){
		   playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
		   playInfo.setIsplaying(true);
		   broadcastIntent.setAction("com.childvoice.action.NEXT");
			sendBroadcast(broadcastIntent);			
		   }
	   break;
	   case R.id.btn_previous:
		 //发送上一首的Intent广播	 
		   if(localListAdapter.getSelectedPosition()!=-1&&localListAdapter.getSelectedPosition()>0){
		   playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
		   playInfo.setIsplaying(true);
		   broadcastIntent.setAction("com.childvoice.action.PREVIOUS");
			sendBroadcast(broadcastIntent);			
		   }
	   break;
	   case R.id.btnplay_mode:
		  
		  	// Cycles the mode: 0 becomes 1 (single episode), and 1 becomes 2, which is reset to 0
		  	// (auto-advance), so the stored value stays 0 or 1.
		  	MyApplication.getInstance().setPlaymode(MyApplication.getInstance().getPlaymode()+1 );
		  	if(MyApplication.getInstance().getPlaymode() ==1){
		  	playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmodeonly);
		  	Toast.makeText(this, "已设置为单集播放模式", Toast.LENGTH_LONG).show();
		    }
		  	else{
		  	MyApplication.getInstance().setPlaymode(0); 
		  	playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmode);
		  	Toast.makeText(this, "已设置为自动播放下一集模式", Toast.LENGTH_LONG).show(); 
		    }	
		  	  //发送修改播放模式的Intent广播
	    	broadcastIntent.setAction("com.childvoice.action.PALY_MODE");
	        // The new mode travels as the play_mode extra, which then also remains on the shared
	        // Intent for later broadcasts.
	        broadcastIntent.putExtra("play_mode",MyApplication.getInstance().getPlaymode());
			sendBroadcast(broadcastIntent);	 
	      break;     	
		}
	}
	/***
	 * 跳转到某一首歌播放
	 * @param position
	 */
	public void goplay(int position) {
		//保存当前播放的信息
        MyApplication.getInstance().setCvt(voiceMap);
        //如果是重新进入该界面
        if(localListAdapter.getSelectedPosition()==-1){
       //清除CV播放列表
	   MyApplication.getInstance().getCvlist().clear();
	   // This rebuild runs only while no episode is selected, as after a database load. It copies
	   // id, downurl and title of each adapter item into the shared playlist, and the change=1
	   // broadcast is sent before the JUMP so the jump position indexes the rebuilt list.
	   for(int k=0;k<localListAdapter.getListItems().size();k++){
		 HashMap map=new HashMap();
		 map.put("id",localListAdapter.getListItems().get(k).getId());
		 map.put("downurl",localListAdapter.getListItems().get(k).getDownurl());
		 map.put("title",localListAdapter.getListItems().get(k).getTitle());
		 MyApplication.getInstance().getCvlist().add(map);
	   }
		//通知播放的列表已经改变
		Intent intentchange=new Intent("com.childvoice.action.LISTCHANGED");	
		intentchange.putExtra("change",1);
		sendBroadcast(intentchange);
       }
		   //通知跳转到某一首播放
		  Intent intent = new Intent("com.childvoice.action.JUMP");
		  // position is the tapped row, which is also its index in the shared playlist.
		  intent.putExtra("position", position); 
		  sendBroadcast(intent);
		  playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
		  playInfo.setIsplaying(true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what=0 comes from loadFragmentData; a null or empty list leaves the ListView without an
		// adapter.
		if (msg.what == 0) {
			List<Voice> list = (List<Voice>) msg.obj;
			if (list != null && list.size() > 0) {
				localListAdapter.setListItems(list);
				listview.setAdapter(localListAdapter);
			}
		}
		if(msg.what==20){
			try{
				//如果正在播放进度条才跟着走
				if(playInfo.isIsplaying()){
				// Percent played in integer math: curms 30000 of totalms 120000 gives
				// 30000*100/120000 = 25. A totalms of 0 throws ArithmeticException, which the
				// catch prints and skips.
				int progress=playInfo.getCurms()*100/playInfo.getTotalms();
				playInfo.getSeekBar().setProgress(progress);
				playInfo.getTvcurrent().setText(StrTime.gettim(playInfo.getCurms()));}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		// Returning false lets the Handler go on to its own handleMessage after this callback.
		return false;
	}

	public LocalListAdapter getLocalListAdapter() {
		return localListAdapter;
	}
	public PlayerInfo getPlayInfo() {
		return playInfo;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
 	@Override
	protected void onResume() {
		super.onResume();
		// The receiver listens only for UPDATE broadcasts; it is registered on every resume and
		// unregistered only in onDestroy.
		IntentFilter filter = new IntentFilter();
	    filter.addAction("com.childvoice.action.UPDATE");
	    registerReceiver(localPlayerListReciver, filter); 
	}
	
	@Override 
	protected void onDestroy() { 
		super.onDestroy();
		unregisterReceiver(localPlayerListReciver);  
		// Ends the PlayingThread started in initPlayerInfo.
		playInfo.setIsrunner(false);
	}
}
