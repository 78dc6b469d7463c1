/*
 * Holds process-wide state shared across screens: the user object and id, the FrameUtil that the
 * adapters reach through getInstance, player info, the current main layout, points, the playlist
 * and current item, play mode and downloads. Getters return the stored objects and setters replace
 * them, so changes made through a returned list or map are seen by every other caller. onCreate
 * only records the application context in the static context field. One MediaPlayer lives in a
 * static field, created when the class loads.
 */
package com.galmedex.child.childvoice.base;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import com.galmedex.child.childvoice.music.PlayerInfo;
import com.galmedex.child.childvoice.util.FrameUtil;
import com.galmedex.child.childvoice.vo.User;
import com.galmedex.child.childvoice.vo.Voice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends Application{
	
	public static MyApplication instance;
	
	private String userId="";
	
	private User user=new User();
	
	/**
	 * Public and also settable, so the FrameUtil the adapters read can be replaced at run time.
	 */
	public FrameUtil frameUtil=new FrameUtil();
	
	public static Context context;
	
	public PlayerInfo mplayerinfo=new PlayerInfo();
	
	//当前主布局
	public String currentLayout="l1";
	
	//积分
	private int points=0;
	
	public static String TAG="childvoice";
	
	public static boolean fav=false;
	public static boolean local=false;
	public static boolean his=false;
	
	//Hashmap文件
	private HashMap cvt=null;
	//播放列表
	private List<HashMap> cvlist=new ArrayList<HashMap>();
	//单条文件列表
	private HashMap cv=null;
	
	//播放模式
	private int playmode=0;
	
	//音乐播放
	public static MediaPlayer mediaPlayer=new MediaPlayer();
	
	public static  boolean isdown=false;
	
	//下载列表
	private List<Voice> downloadlist=new ArrayList<Voice>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Kept static so code without a Context can reach the application context; it stays null
		// until Android calls onCreate.
		context=this.getApplicationContext();
	}

	/**
	 * If no instance has been stored yet, this creates a plain object that Android never
	 * initialised. Its fields work, but its Context methods do not. onCreate never assigns
	 * instance, so every caller gets that object.
	 */
	public static MyApplication getInstance(){
		if(instance==null){
			instance=new MyApplication();
		}
		return instance;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public FrameUtil getFrameUtil() {
		return frameUtil;
	}

	public void setFrameUtil(FrameUtil frameUtil) {
		this.frameUtil = frameUtil;
	}

	public String getCurrentLayout() {
		return currentLayout;
	}

	public void setCurrentLayout(String currentLayout) {
		this.currentLayout = currentLayout;
	}
	
	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}
	
	public HashMap getCvt() {
		return cvt;
	}

	public void setCvt(HashMap cvt) {
		this.cvt = cvt;
	}
	
	public List<HashMap> getCvlist() {
		return cvlist;
	}

	public void setCvlist(List<HashMap> cvlist) {
		this.cvlist = cvlist;
	}
	
	public HashMap getCv() {
		return cv;
	}

	public void setCv(HashMap cv) {
		this.cv = cv;
	}

	public PlayerInfo getMplayerinfo() {
		return mplayerinfo;
	}

	public void setMplayerinfo(PlayerInfo mplayerinfo) {
		this.mplayerinfo = mplayerinfo;
	}

	public List<Voice> getDownloadlist() {
		return downloadlist;
	}

	public void setDownloadlist(List<Voice> downloadlist) {
		this.downloadlist = downloadlist;
	}

	public int getPlaymode() {
		return playmode;
	}

	public void setPlaymode(int playmode) {
		this.playmode = playmode;
	}
	
}
