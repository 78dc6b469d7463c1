/*
 * Plays a short move-down animation and then starts reloading a voice list. Callers first set the
 * image, container, start point (x, y), height, Page, Handler, mode flag, DbUtil and local type id
 * through the setters, and then call playTranslate. When the animation ends, the image and the
 * player's controls are hidden and the loading view is shown. One of three loaders then runs,
 * chosen by ishis, and its result goes to myHandler.
 */
package com.galmedex.child.childvoice.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.music.PlayerInfo;
import com.galmedex.child.childvoice.thread.ListThread;
import com.galmedex.child.childvoice.vo.Page;
import com.galmedex.child.childvoice.vo.Voice;
import com.galmedex.child.childvoice.vo.Voicetype;

import java.util.List;

/**
 * @ClassName: TranslateUtil
 * @Description: 播放音乐 动画
 */
public class TranslateUtil {
	private ImageView gifpic;                       //动画
	private FrameLayout containerpic;               //动画
	private int x;                 
	private int y ;                  
	private int height ;             
	private Page page;
	private Handler myHandler;                 //父窗口的mhandler对象
	/**
	 * "1" loads the history list, "2" reads downloaded voices from the database, and any other
	 * value, including this default, loads "voicelist".
	 */
	private String ishis="0";
	private DbUtil dbutil;
	private String localtypeid="";
	
	public void playTranslate(){
		try {
			// The cast expects the image to sit inside a FrameLayout; any other parent throws
			// here, and the outer catch silently skips the animation.
			FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)gifpic.getLayoutParams();
			// Places the image's top-left corner at (x, y) inside its parent.
			params.setMargins(x, y, 0, 0);//左,上,右,下
			gifpic.setLayoutParams(params);	     
			gifpic.setVisibility(View.VISIBLE);
			 
			 AnimationSet set = new AnimationSet(true); 
			 // The animation moves 20 px left and height-60-y px down. With height 800 and y 200,
			 // the container ends 540 px lower. It runs on containerpic, not on gifpic.
			 TranslateAnimation animationleft = new TranslateAnimation(0,-20,0,height-60-y);	
			 animationleft.setDuration(1000);
			 set.addAnimation(animationleft);   
			 // fillAfter keeps the container at its end position instead of snapping back.
			 set.setFillAfter(true);
			 containerpic.startAnimation(set);
			
			 animationleft.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
					
					    gifpic.setVisibility(View.GONE);
					    PlayerInfo playerinfo=MyApplication.getInstance().getMplayerinfo();
					    playerinfo.getBtplay().setVisibility(View.GONE);
						playerinfo.getBtnext().setVisibility(View.GONE);
						playerinfo.getBtprevious().setVisibility(View.GONE);
						playerinfo.getTvsongname().setVisibility(View.GONE);
						playerinfo.getTvdurction().setVisibility(View.GONE);
					    
					    // Any running animation on playpic is stopped before it is hidden.
					    playerinfo.getPlaypic().clearAnimation();
					    playerinfo.getPlaypic().setVisibility(View.GONE);
					    playerinfo.getLoadvoicell().setVisibility(View.VISIBLE);
					//Fragment 重载voicelist 
						if(ishis.equals("1")){
						   new ListThread(myHandler,"voicehislist",page).start();
						}else if(ishis.equals("2")){
							// The database read runs on a new thread, and its result comes back
							// only through the Handler message.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Voicetype vt=new Voicetype();
										vt.setId(localtypeid);
										List<Voice> voicelist=dbutil.getAreadyDown(vt);
										Message msg=new Message();
										msg.obj=voicelist;
										// message.what carries page.getOrdercolumn() as an int.
										// For example, "2" gives 2, while null or non-numeric text
										// gives 0 through paserInt.
										msg.what=WebTools.paserInt(page.getOrdercolumn());
										myHandler.sendMessage(msg);
									} catch (Exception e) {
										// On failure the error is only printed and no message is
										// sent.
										e.printStackTrace();
									}
								}
							}).start();
						}else{
						  new ListThread(myHandler,"voicelist",page).start();
						}
						
					}        	
		    	});
		} catch (Exception e) {}
	}
	
	
	
	public ImageView getGifpic() {
		return gifpic;
	}
	public void setGifpic(ImageView gifpic) {
		this.gifpic = gifpic;
	}
	public FrameLayout getContainerpic() {
		return containerpic;
	}
	public void setContainerpic(FrameLayout containerpic) {
		this.containerpic = containerpic;
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}


	public Page getPage() {
		return page;
	}


	public void setPage(Page page) {
		this.page = page;
	}


	public Handler getMyHandler() {
		return myHandler;
	}


	public void setMyHandler(Handler myHandler) {
		this.myHandler = myHandler;
	}


	public String getIshis() {
		return ishis;
	}


	public void setIshis(String ishis) {
		this.ishis = ishis;
	}


	public DbUtil getDbutil() {
		return dbutil;
	}


	public void setDbutil(DbUtil dbutil) {
		this.dbutil = dbutil;
	}


	public String getLocaltypeid() {
		return localtypeid;
	}


	public void setLocaltypeid(String localtypeid) {
		this.localtypeid = localtypeid;
	}
	
	
	
	
	
	
}
