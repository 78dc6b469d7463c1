/*
 * Plain holder for the playback state and control views of a player bar: the current index, length
 * and elapsed time, the playing flag, the current title id with its page and row, play mode and
 * resume progress, plus the buttons, cover, labels, bars and layouts that show them. Every field
 * has a getter and setter that only reads or writes it, with no checks or copies, so the setters
 * accept null views and any number. The class does no playback and no drawing itself; whoever
 * fills it keeps the values and views consistent.
 */
package com.galmedex.child.childvoice.music;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/*
 * 音频播放类	
 */
public class PlayerInfo {

	private int position = 0;// 当前播放
	/**
	 * totalms and curms both start at 1, not 0.
	 */
	private int totalms = 1;// 总时间
	private int curms = 1;// 当前时间
	private boolean isplaying=false;// 是否播放
	
	/**
	 * Until set, the holder points at an empty title id on page 1, row 1.
	 */
	private String curtitleid="";// 当前播放TitleId
	private int cpage=1;// 当前播放页数
	private int cindex=1;// 当前播放行数
	
	/*
	 * 存在主界面的上面
	 */
	private ImageView btprevious;// 上一首
	private ImageView btplay;// 播放
	private ImageView btnext;// 下一首
	private ImageView playpic;// 封面
	private TextView tvsongname;// 歌曲名字
	private TextView tvdurction;// 歌曲时间
	/**
	 * No comment and no logic uses it; it is stored and returned like the other views.
	 */
	private LinearLayout loadvoicell;
	
	private RelativeLayout bottomView;// 页面底部控制条
	private ProgressBar progressBar;// 缓冲控制条
	private SeekBar seekBar;// 进度拖动条
	private ImageView btplaymode;// 播放模式
	
	private TextView tvcurrent;// 歌曲当前播放时间
	private boolean isrunner=true;// 跑马灯
	/**
	 * No initializer, so it starts at 0.
	 */
	private int nowplaymode;// 播放方式
	/**
	 * Starts at 0.
	 */
	private int progress=0;// 断点播放
	
	/**
	 * Each accessor below returns or replaces exactly one field and nothing more.
	 */
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getTotalms() {
		return totalms;
	}
	public void setTotalms(int totalms) {
		this.totalms = totalms;
	}
	public int getCurms() {
		return curms;
	}
	public void setCurms(int curms) {
		this.curms = curms;
	}
	public boolean isIsplaying() {
		return isplaying;
	}
	public void setIsplaying(boolean isplaying) {
		this.isplaying = isplaying;
	}
	public ImageView getBtprevious() {
		return btprevious;
	}
	public void setBtprevious(ImageView btprevious) {
		this.btprevious = btprevious;
	}
	public ImageView getBtplay() {
		return btplay;
	}
	public void setBtplay(ImageView btplay) {
		this.btplay = btplay;
	}
	public ImageView getBtnext() {
		return btnext;
	}
	public void setBtnext(ImageView btnext) {
		this.btnext = btnext;
	}
	public ImageView getPlaypic() {
		return playpic;
	}
	public void setPlaypic(ImageView playpic) {
		this.playpic = playpic;
	}
	public TextView getTvsongname() {
		return tvsongname;
	}
	public void setTvsongname(TextView tvsongname) {
		this.tvsongname = tvsongname;
	}
	public TextView getTvdurction() {
		return tvdurction;
	}
	public void setTvdurction(TextView tvdurction) {
		this.tvdurction = tvdurction;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	public boolean isIsrunner() {
		return isrunner;
	}
	public void setIsrunner(boolean isrunner) {
		this.isrunner = isrunner;
	}
	public int getNowplaymode() {
		return nowplaymode;
	}
	public void setNowplaymode(int nowplaymode) {
		this.nowplaymode = nowplaymode;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public SeekBar getSeekBar() {
		return seekBar;
	}
	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}
	public ImageView getBtplaymode() {
		return btplaymode;
	}
	public void setBtplaymode(ImageView btplaymode) {
		this.btplaymode = btplaymode;
	}
	public TextView getTvcurrent() {
		return tvcurrent;
	}
	public void setTvcurrent(TextView tvcurrent) {
		this.tvcurrent = tvcurrent;
	}
	public String getCurtitleid() {
		return curtitleid;
	}
	public void setCurtitleid(String curtitleid) {
		this.curtitleid = curtitleid;
	}
	public int getCpage() {
		return cpage;
	}
	public void setCpage(int cpage) {
		this.cpage = cpage;
	}
	public int getCindex() {
		return cindex;
	}
	public void setCindex(int cindex) {
		this.cindex = cindex;
	}
	public RelativeLayout getBottomView() {
		return bottomView;
	}
	public void setBottomView(RelativeLayout bottomView) {
		this.bottomView = bottomView;
	}
	public LinearLayout getLoadvoicell() {
		return loadvoicell;
	}
	public void setLoadvoicell(LinearLayout loadvoicell) {
		this.loadvoicell = loadvoicell;
	}
	
	
}
