/*
 * Shows a paged list of episodes for the story type held in voiceMap, drives playback by
 * broadcasting action intents, and gates playing and batch downloading behind membership.
 * onCreateView either rebuilds the list from the application-wide cache (getCvt, getCvlist, getCv)
 * when that type is still current, or starts a ListThread whose reply arrives in handleMessage.
 * Pull-down refresh and pull-up load fetch the pages just above and below the loaded range,
 * tracked in prepage and nextpage. After each change to the playing list, the list and the paging
 * state are written back to that cache. setVoiceMap must be called before the view is created,
 * because onCreateView writes into voiceMap at once.
 */
package com.galmedex.child.childvoice.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvBannerAd;
import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.VoicePayActivity;
import com.galmedex.child.childvoice.adapter.ListenViewAdapter;
import com.galmedex.child.childvoice.adapter.ListenViewJsListAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.common.Login;
import com.galmedex.child.childvoice.music.PlayerInfo;
import com.galmedex.child.childvoice.music.PlayingThread;
import com.galmedex.child.childvoice.music.StrTime;
import com.galmedex.child.childvoice.thread.ListThread;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.DipPixUtil;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.view.AutoListView;
import com.galmedex.child.childvoice.vo.Page;
import com.galmedex.child.childvoice.vo.Voice;
import com.galmedex.child.childvoice.vo.Voicetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own Handler.Callback for list, download and progress messages, as the refresh and
 * load listener of the list, and as the click listener of the four player buttons.
 */
public class VoiceListenFragment extends Fragment implements Handler.Callback,AutoListView.OnRefreshListener,AutoListView.OnLoadListener, View.OnClickListener{
	// 听故事视图
	private View view;
	// 加载提示条
	private RelativeLayout loadRl;
	/**
	 * When the first or jump request fails, the progress bar is hidden and the text is replaced
	 * with an error message.
	 */
	private ProgressBar loadpb;
	private TextView loadtxt;
	// 总集数显示
	private TextView voicejstxt;
	// 故事列表集数跳转集数
	private GridView viewjslistview;
	// 内容填充层
	private LinearLayout jslls;
	// 滚动听故事自定义列表
	private AutoListView listview;
	// 播放器内容
	private PlayerInfo playInfo;
	// 播放器Action
	public Intent broadcastIntent;
	// 故事类型MAP
	private HashMap voiceMap;
	// 故事详细map
	private HashMap voicedetailMap;
	// 听故事列表适配类 
	private ListenViewAdapter listAdapter;
	// 听故事列表适配类
	private ListenViewJsListAdapter listenViewJsListAdapter;
	// 扩展线程使用的主处理器
	private Handler myHandler;
	// 故事处理类
	private Page page;
	// 数据库交互
	private DbUtil dbutil;
	// 能够上下滚动标识
	private int prepage=0;
	/**
	 * nextpage is the page below the last loaded page, and prepage is the page above the first
	 * one, so 0 means page 1 is at the top. For example, opening at page 3 gives prepage 2 and
	 * nextpage 4.
	 */
	private int nextpage=0;
	/**
	 * Holds the page of the first or restored load and is read and changed from outside through
	 * getCpage and setCpage.
	 */
	private int cpage=1;
	// 集数状态
	private boolean jsshow=false;
	private int pagecount=2;
	// 收听非VIP提示框
	private AlertDialog confirmDialog;
	// 下载非VIP提示框
	private AlertDialog downAllDialog;
	// 批量下载提示框
	private AlertDialog downConfirmDialog;
	// bannerad
	private IMvBannerAd bannerad=null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_listen, container, false);
		// 绑定加载提示条
		loadRl=(RelativeLayout) view.findViewById(R.id.loadRl);
		loadpb=(ProgressBar) view.findViewById(R.id.loadpb);
		loadtxt=(TextView) view.findViewById(R.id.loadtxt);
		dbutil= new DbUtil(getActivity());
		// The state key travels into the application cache when goplay stores voiceMap as the
		// current type. The restore check below only accepts a cached type whose state is not "0".
		voiceMap.put("state", "1");
		listview=(AutoListView) view.findViewById(R.id.voiceList);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		// The adapter is given this fragment and the database helper, so it can call back into
		// goplay, downvoice and the dialogs.
		listAdapter= new ListenViewAdapter(getActivity(),voiceMap,this,dbutil);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// 播放所选集数
				if(arg2>=1&&arg2<=listAdapter.getCount()){
					// An item whose vid equals "0" plays without a membership check. Any other
					// value needs ishy() to return "1", otherwise the VIP prompt is shown.
					if(((HashMap)listAdapter.getListItems().get(arg2-1)).get("vid").equals("0")){
						goplay(arg2-1);
					}else{
						if(ishy().equals("1")){
							goplay(arg2-1);
						}else{
							confirmDialog.show();
						}
					}
				}
			}
		});
		voicejstxt=(TextView) view.findViewById(R.id.voicejstxt);
		// Shows the total episode count taken from the type map, wrapped in the count label.
		voicejstxt.setText("共"+WebTools.show(voiceMap.get("js"))+"集");
		viewjslistview=(GridView) view.findViewById(R.id.viewjslistview);
		listenViewJsListAdapter=new ListenViewJsListAdapter(getActivity(),this);
		
		jslls=(LinearLayout) view.findViewById(R.id.jslls);
		RelativeLayout showjsrl=(RelativeLayout) view.findViewById(R.id.showjsrl);
		// Toggles the page-jump grid by switching its height between 200dp and 0.
		showjsrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(jsshow){
					hidejs();
				}else{
					showjs();
				}
			}
		});

		RelativeLayout downallrl=(RelativeLayout) view.findViewById(R.id.downallrl);
		// Members get the batch download confirmation, and everyone else gets the VIP prompt for
		// batch downloading.
		downallrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ishy().equals("1")){
					downConfirmDialog.show();
				}else{
					downAllDialog.show();
				}
			}
		});
		
		// 铺垫事件
		myHandler= new Handler(this);
		// 依据故事类型加载听故事列表
		page=new Page();
		// The first request is for page 1 of this type with order column "0". onRefresh later
		// switches this to "2" and onLoad switches it to "1".
		page.setTypeId(WebTools.show(voiceMap.get("id")));
		page.setPageNum(1);
		page.setOrdercolumn("0");
		// 听故事播放器组件绑定
		initPlayerInfo();
		
		// 播放器组件事件绑定
		initPlayerViewListener();
		
        // 缓存中当前收听故事类型
        HashMap cvt=MyApplication.getInstance().getCvt();
        // 当前收听故事信息数据
        HashMap cv=MyApplication.getInstance().getCv();
		// Restores from the cache only when a cached type exists, its id matches this type, and
		// its state is not "0". Otherwise the list is fetched from the server.
		if(cvt!=null&&WebTools.show(voiceMap.get("id")).equals(WebTools.show(cvt.get("id")))&&!WebTools.show(MyApplication.getInstance().getCvt().get("state")).equals("0")){
			List<HashMap>list= new ArrayList<HashMap>();
			int k=0;
			// Copies the cached items into a new list, so later changes to the adapter's list and
			// to the cache list are made to separate lists.
			for(k=0;k<MyApplication.getInstance().getCvlist().size();k++){
				list.add(MyApplication.getInstance().getCvlist().get(k));
			}
			listAdapter.setListItems(list);
			listview.setAdapter(listAdapter);
			page.setTotalpage(WebTools.paserInt(WebTools.show(cvt.get("totalpage"))));
            page.setPageNum(WebTools.paserInt(WebTools.show(cvt.get("pagenum"))));
            page.setPageSize(WebTools.paserInt(WebTools.show(cvt.get("pagesize"))));
			// Reapplies the saved page number and page count, so the list knows how far it can
			// still load and refresh.
			listview.setResultSize(page.getPageNum(), page.getTotalpage());
			listview.setIsRecord(page.getPageNum());
			// The saved position becomes the highlighted row. The play button icon then follows
			// the media player's real state rather than a stored flag.
			playInfo.setPosition(WebTools.paserInt(WebTools.show(cvt.get("position"))));
			playInfo.setTotalms(WebTools.paserInt(WebTools.show(cv.get("totalms"))));
			playInfo.getTvdurction().setText(StrTime.getTime(String.valueOf(playInfo.getTotalms())));
			listAdapter.setSelectedPosition(playInfo.getPosition());
			// 设置播放暂停按钮图标状态
			if(MyApplication.mediaPlayer.isPlaying()){
				playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
				playInfo.setIsplaying(true);
			}else{
				playInfo.setIsplaying(false);
				playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);
			}
			// Restores the paging bounds saved by goplay, so refresh and load continue from the
			// range that was shown before.
			prepage=WebTools.paserInt(WebTools.show(cvt.get("prepage")));
			nextpage=WebTools.paserInt(WebTools.show(cvt.get("nextpage")));
			
			// 设置集数跳转列表
			List<HashMap> jslist= new ArrayList<HashMap>();
			// Builds one jump entry per page. For example, totalpage 3 gives entries with js 1, 2
			// and 3.
			for(k=1;k<=page.getTotalpage();k++){
				HashMap map= new HashMap();
				map.put("js", k);
				jslist.add(map);
			}

			cpage=page.getPageNum();

			listenViewJsListAdapter.setListItems(jslist);
			viewjslistview.setAdapter(listenViewJsListAdapter);
		
			loadRl.setVisibility(View.GONE);
		}else{
			// 铺垫数据加载线程
			new ListThread(myHandler,"voicelist",page).start();
		}
		
		
		// The dialogs are built here and are only shown later, from click handlers and list taps.
		initConfirmDialog();
		initDownAllDialog();
		initDownConfirmDialog();
		
		// 非会员显示广告
		if(!MyApplication.getInstance().getUser().getState().equals("1")){
			
			RelativeLayout adContainer = (RelativeLayout)view.findViewById(R.id.banner_adcontainer);
			bannerad=Mvad.showBanner(adContainer,getActivity(),"YOUR_BANNER_AD_ID",false);
		}
		
		return view;

	}
	
	// 会员情况判断
	public String ishy(){
		// Returns "1" only for a user whose state is "1". Any exception, such as a missing user,
		// leaves the result at "0".
		String result="0";
		try {
			if(MyApplication.getInstance().getUser().getState().equals("1")){
				result="1";
			}
		} catch (Exception e) {
		}
		
		
		return result;
	}
	
	/**
	 * Binds the player widgets into a new PlayerInfo and starts a PlayingThread over it. The
	 * thread runs while isrunner is true, and onDestroyView sets it to false.
	 */
	public void initPlayerInfo(){
		broadcastIntent = new Intent();
		playInfo= new PlayerInfo();
		
		playInfo.setSeekBar((SeekBar)view.findViewById(R.id.my_seekbar));
		playInfo.setTvcurrent((TextView)view.findViewById(R.id.tv_current_time));
		playInfo.setTvdurction((TextView)view.findViewById(R.id.tv_durrction));
		playInfo.setBtprevious((ImageView)view.findViewById(R.id.btn_previous));
		playInfo.setBtplay((ImageView)view.findViewById(R.id.btn_play));
		playInfo.setBtnext((ImageView)view.findViewById(R.id.btn_next));
		playInfo.setBtplaymode((ImageView)view.findViewById(R.id.btnplay_mode));
        
		// Any stored play mode other than 1 is reset to 0, so the mode is always one of those two
		// values.
		if(MyApplication.getInstance().getPlaymode()==1){
			playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmodeonly);
		}else{
			MyApplication.getInstance().setPlaymode(0);
			playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmode);
		}
		
		playInfo.setIsrunner(true);
		// Uses its own Handler on the same callback, so the thread's messages reach handleMessage
		// on the UI thread.
		new PlayingThread(new Handler(this),playInfo).start();		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the PlayingThread started in initPlayerInfo with this view.
		playInfo.setIsrunner(false);
	}
	
	private void initPlayerViewListener(){
		
		playInfo.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progres,
					boolean fromUser) {
				// A seek is sent only for a user drag of at least 5 steps from the last sent
				// value, and only while an episode is selected. For example, with a last value of
				// 40, a drag to 43 is ignored and a drag to 45 sends 45.
				if(fromUser&&Math.abs(progres-playInfo.getProgress())>=5&&listAdapter.getSelectedPosition()!=-1){
					// 上次进度和本次进度拉开差距后再跳转
					playInfo.setProgress(progres);
					broadcastIntent = new Intent("com.childvoice.action.SEEK");
					// The progress is in the same units the what 20 update writes, which is the
					// current time times 100 divided by the total time.
					broadcastIntent.putExtra("seekcurr",	playInfo.getProgress());
					getActivity().sendBroadcast(broadcastIntent);
					seekBar.setProgress(playInfo.getProgress());
				}
			}
		});
		playInfo.getBtplay().setOnClickListener(this);
		playInfo.getBtprevious().setOnClickListener(this);
		playInfo.getBtnext().setOnClickListener(this);
		playInfo.getBtplaymode().setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnplay_mode:
			// Increments the mode. 0 becomes 1 (single episode), and 1 becomes 2, which the else
			// branch resets to 0, so the button alternates between the two modes.
			MyApplication.getInstance().setPlaymode(MyApplication.getInstance().getPlaymode()+1);
			if(MyApplication.getInstance().getPlaymode()==1){
				playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmodeonly);
				Toast.makeText(getActivity(), "已设置为单集播放模式", Toast.LENGTH_LONG).show();
			}else{
				MyApplication.getInstance().setPlaymode(0);
				playInfo.getBtplaymode().setImageResource(R.drawable.desktop_playmode);
				Toast.makeText(getActivity(), "已设置为自动播放下一集模式", Toast.LENGTH_LONG).show();
			}
			
			// Reuses the shared broadcastIntent, so the play_mode extra put here stays on it for
			// later actions sent through the same intent.
			broadcastIntent.setAction("com.childvoice.action.PALY_MODE");
			broadcastIntent.putExtra("play_mode", MyApplication.getInstance().getPlaymode());
			getActivity().sendBroadcast(broadcastIntent);
			break;
		case R.id.btn_previous:
			// Moves back only when an episode is selected and it is not the first one. The check
			// applies to the episode before it.
			if(listAdapter.getSelectedPosition()!=-1&&listAdapter.getSelectedPosition()>0){
				if(((HashMap)listAdapter.getListItems().get(listAdapter.getSelectedPosition()-1)).get("vid").equals("0")){
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					playInfo.setIsplaying(true);
					broadcastIntent.setAction("com.childvoice.action.PREVIOUS");
					getActivity().sendBroadcast(broadcastIntent);
				}else{
					if(ishy().equals("1")){
						playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
						playInfo.setIsplaying(true);
						broadcastIntent.setAction("com.childvoice.action.PREVIOUS");
						getActivity().sendBroadcast(broadcastIntent);
					}else{
						confirmDialog.show();
					}
				}
			}
			break;
		case R.id.btn_play:
			if(listAdapter.getSelectedPosition()!=-1){
				// Toggles between PLAY and PAUSE using the stored isplaying flag, and updates the
				// icon to match before broadcasting.
				if(!playInfo.isIsplaying()){
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					broadcastIntent.setAction("com.childvoice.action.PLAY");
					playInfo.setIsplaying(true);
				}else{
					broadcastIntent.setAction("com.childvoice.action.PAUSE");
					playInfo.setIsplaying(false);
					playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);
					
				}
				getActivity().sendBroadcast(broadcastIntent);
			}
			break;
		case R.id.btn_next:
			// Moves forward only when a selected episode has another one after it. The
			// free-or-member check applies to the next item.
			if(listAdapter.getSelectedPosition()!=-1&&listAdapter.getSelectedPosition()<(listAdapter.getCount()-1)){
				if(((HashMap)listAdapter.getListItems().get(listAdapter.getSelectedPosition()+1)).get("vid").equals("0")){
					playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
					playInfo.setIsplaying(true);
					broadcastIntent.setAction("com.childvoice.action.NEXT");
					getActivity().sendBroadcast(broadcastIntent);
				}else{
					if(ishy().equals("1")){
						playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
						playInfo.setIsplaying(true);
						broadcastIntent.setAction("com.childvoice.action.NEXT");
						getActivity().sendBroadcast(broadcastIntent);
					}else{
						confirmDialog.show();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 跳转到某章节
	 * @param position
	 */
	public void goplay(int position){
		// 当前听故事类型加载
		voiceMap.put("prepage", prepage);
		// Saves the loaded range into voiceMap and makes it the current type in the cache. pagenum
		// is prepage+1, the first loaded page. For example, with prepage 2, the restore later
		// starts from page 3.
		voiceMap.put("nextpage", nextpage);
		voiceMap.put("pagenum", prepage+1);
		voiceMap.put("totalpage", page.getTotalpage());
		voiceMap.put("pagesize", page.getPageSize());
		MyApplication.getInstance().setCvt(voiceMap);
		// Only when nothing is selected yet is the cache list replaced and LISTCHANGED sent with
		// change 1. Later jumps rely on load and refresh to keep the cache list in step.
		if(listAdapter.getSelectedPosition()==-1){
			MyApplication.getInstance().getCvlist().clear();
			for(int k=0;k<listAdapter.getListItems().size();k++){
				MyApplication.getInstance().getCvlist().add(listAdapter.getListItems().get(k));
			}
			Intent intentchange=new Intent("com.childvoice.action.LISTCHANGED");
			intentchange.putExtra("change", 1);
			getActivity().sendBroadcast(intentchange);
		}
    	// The position is an index into the adapter's list, which matches the cache list copied
    	// above.
    	Intent intent=new Intent("com.childvoice.action.JUMP");
    	intent.putExtra("position",position);
    	getActivity().sendBroadcast(intent);
		playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
		playInfo.setIsplaying(true);
	}
	
	/**
	 * Sends JUMP_TIME with both the target and the previous index. It does not refresh the cached
	 * list or type, and it sets the play icon to pause.
	 */
	public void goplay(int position,int lastposition){
		Intent intent=new Intent("com.childvoice.action.JUMP_TIME");
    	intent.putExtra("position",position);
    	intent.putExtra("lastposition",lastposition);
    	getActivity().sendBroadcast(intent);
		playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
		playInfo.setIsplaying(true);
	}
	
	/**
	 * what 0 handles the first page, 1 appends a page, 2 prepends a page, 3 replaces the list for
	 * a page jump, 10 and 11 handle finished downloads, and 20 updates progress. Always returns
	 * false.
	 */
	public boolean handleMessage(android.os.Message msg) {
		if(msg.what==0){
			String json =WebTools.show(msg.getData().getString("json"));
	        List<HashMap> list= JsonUtil.getJsonListByKey(json, "voicelist");
	        // An empty reply, or one without a voicelist array, counts as a failure and shows the
	        // error text in the load bar.
	        if(!json.equals("") && list != null){
	        	for(int i=0;i<list.size();i++){
	        		// Each item gets an isdown flag from the local database by its id. Batch
	        		// download reads this flag to skip episodes already stored.
	        		list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
	        	}
	        	listAdapter.setListItems(list);
	        	listview.setAdapter(listAdapter);
	        	page.setTotalpage(WebTools.paserInt(JsonUtil.getJsonValue(json, "totalpage")));
	        	page.setPageSize(WebTools.paserInt(JsonUtil.getJsonValue(json, "pagesize")));
	        	listview.setResultSize(page.getPageNum(), page.getTotalpage());
	        	listview.setIsRecord(page.getPageNum());
	        	// Brackets the loaded page. For example, page 1 gives prepage 0 and nextpage 2, so
	        	// pull-down refresh then does nothing.
	        	prepage=page.getPageNum()-1; 
	        	nextpage=page.getPageNum()+1;

	        	cpage=page.getPageNum();
	        	// 设置集数跳转列表
				List<HashMap> jslist= new ArrayList<HashMap>();
				for(int k=1;k<=page.getTotalpage();k++){
					HashMap map= new HashMap();
					map.put("js", k);
					jslist.add(map);
				}

				listenViewJsListAdapter.setListItems(jslist);
				viewjslistview.setAdapter(listenViewJsListAdapter);
				
	        	
	        	loadRl.setVisibility(View.GONE);
	        }else{
				loadtxt.setText("获取服务器数据出现错误！");
				loadpb.setVisibility(View.GONE);
			}
		}
		
		// 加载更多数据
		if(msg.what==1){
			System.out.println(" load data ");
			String json =WebTools.show(msg.getData().getString("json"));
	        List<HashMap> list= JsonUtil.getJsonListByKey(json, "voicelist");
	        if(!json.equals("") && list != null){
	        	for(int i=0;i<list.size();i++){
	        		list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
	        	}
	        	// Uses nextpage before it is increased, which is the page number of the items
	        	// being appended.
	        	listview.setResultSize(nextpage, page.getTotalpage());
	        	listview.onLoadComplete();
	        	
	        	listAdapter.addListItems(list);
			    listAdapter.notifyDataSetChanged();
			    
			    
			    // Only after appending does nextpage move to the following page.
			    nextpage++;
	        	// Appending leaves the selected index unchanged. Only the cache list, the current
	        	// position and the saved paging state are refreshed, and LISTCHANGED is sent with
	        	// change 0.
	        	if(listAdapter.getSelectedPosition()!=-1){
	    			MyApplication.getInstance().getCvlist().clear();
	        		for(int k=0;k<listAdapter.getListItems().size();k++){
	        			MyApplication.getInstance().getCvlist().add(listAdapter.getListItems().get(k));
	        		}
	        		Intent intent=new Intent("com.childvoice.action.LISTCHANGED");
	        		intent.putExtra("change", 0);
	        		intent.putExtra("current", listAdapter.getSelectedPosition());
	        		getActivity().sendBroadcast(intent);
	    			MyApplication.getInstance().getCvt().put("position", listAdapter.getSelectedPosition());
	    			// 当前听故事类型加载
	    			voiceMap.put("prepage", prepage);
	    			voiceMap.put("nextpage", nextpage);
	    			voiceMap.put("pagenum", prepage+1);
	    			voiceMap.put("totalpage", page.getTotalpage());
	    			voiceMap.put("pagesize", page.getPageSize());
	    			MyApplication.getInstance().setCvt(voiceMap);
        			
	        	}
	        	
	        }else{
				listview.onLoadComplete();
			}
		}
		
		// 刷新数据
		if(msg.what==2){
			String json =WebTools.show(msg.getData().getString("json"));
	        List<HashMap> list= JsonUtil.getJsonListByKey(json, "voicelist");
	        if(!json.equals("") && list != null){
	        	for(int i=0;i<list.size();i++){
	        		list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
	        	}
	        	// Counts the prepended items so the selected index can be shifted. For example, a
	        	// selected index of 2 with 10 items added above becomes 12.
	        	int seekchange=list.size();
	        	list.addAll(listAdapter.getListItems());
	        	listview.onRefreshComplete();
	        	// prepage still names the page just fetched here, and it is decreased only
	        	// afterwards.
	        	listview.setIsRecord(prepage);
	        	
	        	listAdapter.setListItems(list);
	    		listAdapter.notifyDataSetChanged();
	    		
	    		prepage--;
	    		
	    		if(listAdapter.getSelectedPosition()!=-1){
	    			listAdapter.setSelectedPosition(listAdapter.getSelectedPosition()+seekchange);
	    			MyApplication.getInstance().getCvlist().clear();
	        		for(int k=0;k<listAdapter.getListItems().size();k++){
	        			MyApplication.getInstance().getCvlist().add(listAdapter.getListItems().get(k));
	        		}
	        		Intent intent=new Intent("com.childvoice.action.LISTCHANGED");
	        		intent.putExtra("change", 0);
	        		intent.putExtra("current", listAdapter.getSelectedPosition());
	        		getActivity().sendBroadcast(intent);
	    			MyApplication.getInstance().getCvt().put("position", listAdapter.getSelectedPosition());
	    			// 当前听故事类型加载
	    			voiceMap.put("prepage", prepage);
	    			voiceMap.put("nextpage", nextpage);
	    			voiceMap.put("pagenum", prepage+1);
	    			voiceMap.put("totalpage", page.getTotalpage());
	    			voiceMap.put("pagesize", page.getPageSize());
	    			MyApplication.getInstance().setCvt(voiceMap);
        			
	        	}
	        }else{
				listview.onRefreshComplete();
			}
		}
		
		// 跳转集数刷新数据
		if(msg.what==3){
			String json =WebTools.show(msg.getData().getString("json"));
	        List<HashMap> list= JsonUtil.getJsonListByKey(json, "voicelist");
	        if(!json.equals("") && list != null){
	        	for(int i=0;i<list.size();i++){
	        		list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
	        	}
	        	// Replaces the whole list with the jumped-to page and clears the selection. The
	        	// next goplay therefore copies this list into the cache again.
	        	listAdapter.setListItems(list);
	        	page.setTotalpage(WebTools.paserInt(JsonUtil.getJsonValue(json, "totalpage")));
	        	
	        	listview.setResultSize(page.getPageNum(), page.getTotalpage());
	        	listview.setIsRecord(page.getPageNum());
	        	prepage=page.getPageNum()-1; 
	        	nextpage=page.getPageNum()+1;
	        	listAdapter.setSelectedPosition(-1);
	        	listAdapter.notifyDataSetChanged();
	        	listview.setSelection(0);
	        	
	        	listenViewJsListAdapter.notifyDataSetChanged();

	        	loadRl.setVisibility(View.GONE);
	        }else{
				loadtxt.setText("获取服务器数据出现错误！");
				loadpb.setVisibility(View.GONE);
			}
		}
		
		// 下载单集完成
		if(msg.what==10){
			Intent broadcastIntent = new Intent("com.childvoice.action.DOWNLOADFILE_CHANGE");
			getActivity().sendBroadcast(broadcastIntent);
		}

		// 下载列表完成
		if(msg.what==11){
			Intent broadcastIntent = new Intent("com.childvoice.action.DOWNLOADFILE_CHANGE");
			getActivity().sendBroadcast(broadcastIntent);
			listAdapter.notifyDataSetChanged();
		}
		
		// 更新播放进度
		if(msg.what==20){
			try {
				if(playInfo.isIsplaying()){
					// Converts the played time into a percentage. For example, 30000 of 120000 ms
					// gives 25. A zero total throws ArithmeticException, which is caught below.
					int curr=playInfo.getCurms()*100/playInfo.getTotalms();
					playInfo.getSeekBar().setProgress(curr);
					playInfo.getTvcurrent().setText(StrTime.gettim(playInfo.getCurms()));
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	// 加载列表数据
	public void loadData(){
		new ListThread(myHandler,"voicelist",page).start();
	}
	
	// 下拉刷新
	public void onRefresh() {
		page.setOrdercolumn("2");
		// Fetches the page above only if one exists, that is, prepage is at least 1.
		if(prepage>=1){
			page.setPageNum(prepage);
			loadData();
		}
	}
	// 上拉加载
	public void onLoad() {
		page.setOrdercolumn("1");
		// Fetches the page below only while nextpage does not pass the total page count.
		if(nextpage<=page.getTotalpage()){
			page.setPageNum(nextpage);
			loadData();
		}

	}

	public HashMap getVoiceMap() {
		return voiceMap;
	}

	public void setVoiceMap(HashMap voiceMap) {
		this.voiceMap = voiceMap;
	}
	
	public HashMap getVoicedetailMap() {
		return voicedetailMap;
	}

	public void setVoicedetailMap(HashMap voicedetailMap) {
		this.voicedetailMap = voicedetailMap;
	}

	public ListenViewAdapter getListAdapter() {
		return listAdapter;
	}

	public PlayerInfo getPlayInfo() {
		return playInfo;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public int getCpage() {
		return cpage;
	}

	public void setCpage(int cpage) {
		this.cpage = cpage;
	}

	public void showjs(){
		// Expands the jump grid to 200dp converted to pixels for the device. hidejs collapses it
		// back to 0.
		int h=DipPixUtil.dip2px(getActivity(), 200);
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) viewjslistview.getLayoutParams();
    	layoutParams.height=h;
    	viewjslistview.setLayoutParams(layoutParams);
    	jsshow=true;
	}
	
	public void hidejs(){
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) viewjslistview.getLayoutParams();
    	layoutParams.height=0;
    	viewjslistview.setLayoutParams(layoutParams);
    	jsshow=false;
	}
	
	// 初始化提示
    private void initConfirmDialog(){
		// Membership prompt for playing. The positive button is labelled to cancel and only
		// dismisses. The other button opens login when the user id is empty, and the pay screen
		// otherwise.
		View layout=getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null);
		confirmDialog=new android.app.AlertDialog.Builder(getActivity()).create();
		confirmDialog.setView(layout, 0, 0, 0, 0);
		((TextView)layout.findViewById(R.id.confirmtitle)).setText("收听提示");
		((TextView)layout.findViewById(R.id.confirmcontent)).setText("开通vip会员后可收听本集故事");
		((TextView)layout.findViewById(R.id.positive_btn)).setText("取消");
		LinearLayout btnll=(LinearLayout)layout.findViewById(R.id.positive_btn_layout);
		btnll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					confirmDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		((TextView)layout.findViewById(R.id.negtive_btn)).setText("会员充值");
		LinearLayout negtivebtnll=(LinearLayout)layout.findViewById(R.id.negtive_btn_layout);
		negtivebtnll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					confirmDialog.dismiss();
					if(MyApplication.getInstance().getUser().getUserid().equals("")){
						// 弹出登陆界面
						Login login= new Login(getActivity());
						login.getLoginDialog().show();
					}else{
						Intent intent=new Intent(v.getContext(),VoicePayActivity.class);
						getActivity().startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
    // 初始化非VIP批量下载提示
    private void initDownAllDialog(){
		// Same two-button prompt as initConfirmDialog, but with text about batch downloading.
		View layout=getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null);
		downAllDialog=new android.app.AlertDialog.Builder(getActivity()).create();
		downAllDialog.setView(layout, 0, 0, 0, 0);
		((TextView)layout.findViewById(R.id.confirmtitle)).setText("收听提示");
		((TextView)layout.findViewById(R.id.confirmcontent)).setText("开通vip会员后可批量下载小说");
		((TextView)layout.findViewById(R.id.positive_btn)).setText("取消");
		LinearLayout btnll=(LinearLayout)layout.findViewById(R.id.positive_btn_layout);
		btnll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					downAllDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		((TextView)layout.findViewById(R.id.negtive_btn)).setText("会员充值");
		LinearLayout negtivebtnll=(LinearLayout)layout.findViewById(R.id.negtive_btn_layout);
		negtivebtnll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					downAllDialog.dismiss();
					if(MyApplication.getInstance().getUser().getUserid().equals("")){
						// 弹出登陆界面
						Login login= new Login(getActivity());
						login.getLoginDialog().show();
					}else{
						Intent intent=new Intent(v.getContext(),VoicePayActivity.class);
						getActivity().startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
    // 初始化批量下载提示
    private void initDownConfirmDialog(){
		// On confirm, saves the type and then every listed episode whose isdown is "0" as a voice
		// with state "0". Each one is marked "1" so it is not added twice. Message 11 is then
		// posted to refresh the list.
		View layout=getActivity().getLayoutInflater().inflate(R.layout.dialog_confirmsmall, null);
		downConfirmDialog=new android.app.AlertDialog.Builder(getActivity()).create();
		downConfirmDialog.setView(layout, 0, 0, 0, 0);
		((TextView)layout.findViewById(R.id.confirmtitle)).setText("批量下载");
		((TextView)layout.findViewById(R.id.confirmcontent)).setText("批量下载列表所有小说？");
		LinearLayout btnText=(LinearLayout)layout.findViewById(R.id.positive_btn_layout);
		btnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Voicetype voicetype= new Voicetype();
					voicetype.setId(WebTools.show(voiceMap.get("id")));
					voicetype.setName(WebTools.show(voiceMap.get("name")));
					voicetype.setPicurl(WebTools.show(voiceMap.get("picurl")));
					voicetype.setBy(WebTools.show(voiceMap.get("by")));
					voicetype.setZz(WebTools.show(voiceMap.get("zz")));

					dbutil.addVoicetype(voicetype);
					for(int k=0;k<listAdapter.getListItems().size();k++){
						HashMap m=listAdapter.getListItems().get(k);
							if(m.get("isdown").equals("0")){
								Voice voice= new Voice();
								voice.setId(WebTools.show(m.get("id")));
								voice.setTitle(WebTools.show(m.get("title")));
								voice.setZj(WebTools.paserInt(WebTools.show(m.get("zj"))));
								voice.setDownurl(WebTools.show(m.get("downurl")));
								voice.setTypeid(WebTools.show(voiceMap.get("id")));
								voice.setName(WebTools.show(voiceMap.get("name")));
								voice.setState("0");
								dbutil.addVoice(voice);
								m.put("isdown","1");
							}
					}
					// Posting through myHandler makes the broadcast and list refresh run in
					// handleMessage after this click handler returns.
					Message msg= new Message();
					msg.what=11;
					myHandler.sendMessage(msg);
					
					downConfirmDialog.dismiss();
				} catch (Exception e) {
				}
				
			}
		});
		
		LinearLayout negtive_btn=(LinearLayout)layout.findViewById(R.id.negtive_btn_layout);
		negtive_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					downConfirmDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
    }
	
	/**
	 * 单集下载
	 */
	public void downvoice(){
		// Writes the type and the episode from voicedetailMap on a worker thread.
		// setVoicedetailMap must have supplied that map first. Message 10 is then posted so the
		// change broadcast is sent from the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Voicetype voicetype= new Voicetype();
					voicetype.setId(WebTools.show(voiceMap.get("id")));
					voicetype.setName(WebTools.show(voiceMap.get("name")));
					voicetype.setPicurl(WebTools.show(voiceMap.get("picurl")));
					voicetype.setBy(WebTools.show(voiceMap.get("by")));
					voicetype.setZz(WebTools.show(voiceMap.get("zz")));

					dbutil.addVoicetype(voicetype);
					

					Voice voice= new Voice();
					voice.setId(WebTools.show(voicedetailMap.get("id")));
					voice.setTitle(WebTools.show(voicedetailMap.get("title")));
					voice.setZj(WebTools.paserInt(WebTools.show(voicedetailMap.get("zj"))));
					voice.setDownurl(WebTools.show(voicedetailMap.get("downurl")));
					voice.setTypeid(WebTools.show(voiceMap.get("id")));
					voice.setName(WebTools.show(voiceMap.get("name")));
					voice.setState("0");
					
					dbutil.addVoice(voice);
					
					Message msg= new Message();
					msg.what=10;
					myHandler.sendMessage(msg);
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				

			}
		}).start();
	}

	public AlertDialog getConfirmDialog() {
		return confirmDialog;
	}

	public RelativeLayout getLoadRl() {
		return loadRl;
	}
	
}
