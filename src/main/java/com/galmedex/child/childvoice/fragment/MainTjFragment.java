/*
 * Shows a page of recommended audio programs and grows it one category at a time. onCreateView
 * starts a MainThread with myHandler; handleMessage reads a "json" string from incoming messages,
 * passes parsing and view building for message 0 or 1 to a new background thread, and that thread
 * answers with message 10 or 11 so the finished panels are attached to maintjll on the handler's
 * thread. allpiclist gathers picture URLs with their ImageViews while panels are built, and is
 * walked after attaching to start image loads. Reaching the bottom of the scroll view or tapping
 * rlmore asks for the next category, with loaddata keeping those requests from overlapping;
 * message 80 fills the shared play list in MyApplication and sends two broadcasts.
 */
package com.galmedex.child.childvoice.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.view.BorderScrollView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.ViewActivity;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.thread.MainThread;
import com.galmedex.child.childvoice.util.AppUtil;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.DipPixUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.OpenVoiceUtil;
import com.galmedex.child.childvoice.util.TranslateUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own Handler.Callback, so every Handler it creates with this, including the one made
 * per loadmore call, delivers into the same handleMessage.
 */
@SuppressLint("HandlerLeak")
public class MainTjFragment extends Fragment implements Callback {
	private View view;
	private LinearLayout maintjll;
	private LinearLayout mainlayoutpanel;
	private LinearLayout ztlayoutpanel;
	private LinearLayout zxlayoutpanel,tjlayoutpanel;
	/**
	 * Starts empty and is replaced by the map of the item whose picture was tapped last; message
	 * 80 then writes paging keys into that same map before handing it to MyApplication.setCvt.
	 */
	private HashMap voiceMap =new HashMap();
	private RelativeLayout loadRl,rlmore;
	private BorderScrollView borderScrollView;
	private ProgressBar loadpb;
	private TextView loadtxt,loadmoretxt;
	private Handler myHandler;
	private ImageLoader mImageLoader;
	/**
	 * Pairs of "picurl" and "imgview" collected while panels are built; message 10 and 11 walk it
	 * to start image loads. loadTj clears it, while loadZt and loadUpdateList only append, so
	 * after message 10 it holds the topic and weekly pictures until the first category page is
	 * built.
	 */
	@SuppressWarnings("rawtypes")
	private List<HashMap> allpiclist;

	private int screenWidth;
	private int screenHeight;
	/**
	 * One instance serves every picture tap; each tap overwrites all of its settings before
	 * calling playTranslate.
	 */
	private TranslateUtil translateUtil;
	private DbUtil dbutil;
	/**
	 * True while a page request is in flight. It is cleared by message 11 or a failed page, so once
	 * the end is reached it stays true and later scroll or tap events do nothing.
	 */
	private boolean loaddata=false;
	/**
	 * Next category to ask for, counting from 1. It is raised only in message 11, after a page
	 * reply was parsed.
	 */
	private int categoryindex=1;
	/**
	 * Number of categories, 7 until message 0 replaces it with "categorysize". Example with 7:
	 * categories 1 to 7 are requested in turn, message 11 then leaves categoryindex at 8, and the
	 * next loadmore only shows the end text.
	 */
	private int categorysize=7;

	/**
	 * Inflates the layout, wires the search row and starts the first request; the returned view is
	 * the one the fragment shows.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_tj, container, false);
		// Used only in message 80, to mark which received items are already downloaded.
		dbutil = new DbUtil(getActivity());
		LinearLayout searchll=(LinearLayout)view.findViewById(R.id.searchll);
		searchll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenVoiceUtil.openSearchList(MyApplication.getInstance().frameUtil.getL3(), MyApplication.getInstance().getFrameUtil().getManager());
			}
		});
		// initview has to run before the thread is started: it creates myHandler, which would
		// still be null at this point otherwise.
		initview();
		// The thread gets myHandler, so any message it sends lands in handleMessage on the UI
		// thread.
		new MainThread(myHandler,"main").start();
		return view;
	}

	/**
	 * Reads the screen size, which later sets every picture size, and wires rlmore and the scroll
	 * view to loadmore.
	 */
	private void initview() {
		screenWidth = AppUtil.getWidth(getActivity());
		screenHeight = AppUtil.getHeight(getActivity());
		allpiclist = new ArrayList<HashMap>();
		// Handler(Callback) binds to the current thread's Looper; onCreateView runs on the UI
		// thread, so handleMessage runs there too and may touch views.
		myHandler = new Handler(this);
		maintjll=(LinearLayout)view.findViewById(R.id.maintjll);
		loadRl=(RelativeLayout)view.findViewById(R.id.loadRl);
		loadpb=(ProgressBar)view.findViewById(R.id.loadpb);
		loadtxt=(TextView)view.findViewById(R.id.loadtxt);
		rlmore=(RelativeLayout)view.findViewById(R.id.rlmore);
		// This tap and onBottom both check loaddata, so from these two sources at most one page
		// request runs at a time.
		rlmore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!loaddata)
				{
					loadmore();
				}
			}
		});
		loadmoretxt=(TextView)view.findViewById(R.id.loadmoretxt);
		// Stays hidden until message 10 attaches the first page.
		rlmore.setVisibility(View.GONE);
		borderScrollView=(BorderScrollView)view.findViewById(R.id.scroll_view);
		// onTop is left empty; only reaching the bottom loads more.
		borderScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				if (!loaddata)
				{
					loadmore();
				}
			}
		});
		mImageLoader = ImageLoader
				.getInstance(3, ImageLoader.Type.LIFO);
		
		translateUtil=new TranslateUtil();
	}
	/**
	 * Asks for category categoryindex on a new MainThread. The new Handler(this) is made on the
	 * calling thread, which for the scroll and tap listeners is the UI thread, and it delivers
	 * into the same handleMessage as myHandler.
	 */
	private void loadmore()
	{
		loaddata=true;
		// Example: with categorysize 7 and categoryindex 8 the else branch runs, loaddata was
		// already set true, and nothing sets it back, so later bottoms and taps are ignored.
		if (categoryindex<=categorysize)
		{
			new MainThread(new Handler(this),"mainvoice",categoryindex).start();
		}
		else
		{
			loadmoretxt.setText("已经到底了！");
		}
	}
	/**
	 * Each message kind has its own if block and only one can match. Parsing and view building for
	 * 0 and 1 happen on fresh threads; 10 and 11 attach the results here. Unknown codes fall
	 * through to return false.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what==0)
		{
			// Message 0 is the first page: topics, the weekly list and the category count. An
			// empty string leaves the error text and stops the spinner.
			String json=WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")){
				// Read before the page build starts, so a loadmore run after this point already
				// uses the server's count.
				categorysize=WebTools.paserInt(JsonUtil.getJsonValue(json, "categorysize"));
				// loadZt must run before loadUpdateList, since it creates mainlayoutpanel that the
				// weekly section is added to; message 10 is sent only after both finish, and any
				// exception skips it so no panel is attached.
				new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						loadZt(json);	
						List<HashMap> phlist=JsonUtil.getJsonListByKey(json, "phlist");
						// The list under "phlist" becomes one section with the given heading; an
						// empty list adds nothing.
						loadUpdateList(phlist,"本周最热");
						
						Message msg=new Message();
						msg.what=10;
						myHandler.sendMessage(msg);
					} catch (Exception e) {
						// Views are touched on the UI thread only.
						myHandler.post(new Runnable() {

							@Override
							public void run() {
								loadtxt.setText("获取服务器数据出现错误！");
								loadpb.setVisibility(View.GONE);
							}
						});
					}
			}}).start();
			}else
			{
				loadtxt.setText("获取服务器数据出现错误！");
				loadpb.setVisibility(View.GONE);
			}
		}
		if (msg.what==1)
		{
			// Message 1 is one category page asked for by loadmore.
			String json=WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")){
				new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// loadTj resets tjlayoutpanel and allpiclist first, so message 11 sees
						// only this page's panel and pictures.
						loadTj(json);						
						Message msg=new Message();
						msg.what=11;
						myHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// Handled on the UI thread as an empty reply.
						myHandler.sendEmptyMessage(1);
					}
			}}).start();
			}else
			{
				// The same category is asked for again on the next scroll or tap.
				loaddata=false;
				Toast.makeText(view.getContext(), "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}
		}
		// Attaches the whole first page at once, swaps the loading row for rlmore and then starts
		// all picture loads gathered by loadZt and loadUpdateList.
		if (msg.what==10){
			maintjll.addView(mainlayoutpanel);
			loadRl.setVisibility(View.GONE);
			rlmore.setVisibility(View.VISIBLE);
			// Walks from the last entry to the first; each ImageView gets its URL as tag just
			// before loadImage is asked to fill it.
			for (int i=allpiclist.size()-1;i>=0;i--)
			{
				HashMap  map=allpiclist.get(i);
				ImageView iv=(ImageView)map.get("imgview");
				iv.setTag(WebTools.show(map.get("picurl")));
				mImageLoader.loadImage(WebTools.show(map.get("picurl")), iv);
			}
		}
		if (msg.what==11){
			// tjlayoutpanel holds the panel built last by loadTj, or null when the reply had no
			// category. Only that panel is attached here.
			if (tjlayoutpanel!=null)
			{
				maintjll.addView(tjlayoutpanel);
			}
			// Clearing loaddata and raising categoryindex only here means the index moves on only
			// after a reply was parsed, even when it held no category.
			loaddata=false;
			categoryindex=categoryindex+1;
			// Same loading loop as message 10, now over the pictures of this category page only.
			for (int i=allpiclist.size()-1;i>=0;i--)
			{
				HashMap  map=allpiclist.get(i);
				ImageView iv=(ImageView)map.get("imgview");
				iv.setTag(WebTools.show(map.get("picurl")));
				mImageLoader.loadImage(WebTools.show(map.get("picurl")), iv);
			}
		}

		// Message 80 carries a voice list; the picture taps give myHandler to translateUtil before
		// playTranslate runs.
		if (msg.what==80){
			String json=WebTools.show(msg.getData().getString("json"));
			List<HashMap> list=JsonUtil.getJsonListByKey(json, "voicelist");
			// Nothing happens for an empty reply or a missing "voicelist".
			if (!json.equals("") && list != null){
				for (int i=0;i<list.size();i++)
				{
					// Each item gets "isdown" from dbutil, looked up by its "id".
					list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}
				// voiceMap is the map of the tapped item, so these keys are written into that
				// item: page 1 of "totalpage", with 0 and 2 as the previous and next page numbers.
				voiceMap.put("prepage", "0");
				voiceMap.put("nextpage", "2");
				voiceMap.put("pagenum", "1");
				voiceMap.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
				voiceMap.put("state","1");
                MyApplication.getInstance().setCvt(voiceMap);
                // Clearing first means the shared list ends up holding exactly the items of this
                // reply, in their received order.
                MyApplication.getInstance().getCvlist().clear();
                for (int k=0;k<list.size();k++)
                {
                	MyApplication.getInstance().getCvlist().add(list.get(k));
                }
				// The list change is broadcast first, then a jump to position 0 of the new list.
				Intent intentchange=new Intent("com.childvoice.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				getActivity().sendBroadcast(intentchange);
				Intent intent=new Intent("com.childvoice.action.JUMP");
				intent.putExtra("position", 0);
				getActivity().sendBroadcast(intent);
			}
		}
		// false lets the Handler also run its own handleMessage, which for a plain Handler does
		// nothing.
		return false;
	}
	/**
	 * Builds mainlayoutpanel and, when the "zt" list is not empty, a grid with two columns of
	 * topic pictures. Any exception is passed on to the caller, so no partly built panel is shown.
	 */
	@SuppressLint("DefaultLocale")
	@SuppressWarnings("rawtypes")
	private void loadZt(String json)
	{
		try {
			// Made anew on each call, so a second message 0 would build a fresh panel rather than
			// grow the old one.
			mainlayoutpanel = new LinearLayout(getActivity().getApplicationContext());
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mainlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
			mainlayoutpanel.setOrientation(LinearLayout.VERTICAL);
			mainlayoutpanel.setLayoutParams(layoutParams);
			
			List<HashMap> ztlist=JsonUtil.getJsonListByKey(json, "zt");

			int padding=DipPixUtil.dip2px(getActivity().getApplicationContext(), 2);
			int margin=DipPixUtil.dip2px(getActivity().getApplicationContext(), 5);
			int othermargin=DipPixUtil.dip2px(getActivity().getApplicationContext(), 8);
			int outmargin=DipPixUtil.dip2px(getActivity().getApplicationContext(), 20);
			// With no topics no grid is added, and mainlayoutpanel stays empty until
			// loadUpdateList adds to it.
			if (ztlist.size()>0){
				ztlayoutpanel = new LinearLayout(getActivity().getApplicationContext());
				LayoutParams layoutParams2 = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ztlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
				ztlayoutpanel.setOrientation(LinearLayout.VERTICAL);
				ztlayoutpanel.setBackgroundColor(Color.WHITE);
				layoutParams2.setMargins(0, 0, 0, margin);
				ztlayoutpanel.setLayoutParams(layoutParams2);
				// extra empty cells so the grid of two columns is filled up
				int moreempty=ztlist.size()%2;
				// The row being filled; it is replaced at each even index and shared by the two
				// cells that follow.
				LinearLayout ppanel=null;
				for (int i=0;i<(ztlist.size()+moreempty);i++)
				{
					final int fi=i;
					LayoutParams layoutParams3 = new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// Even index starts a new row. Example with 3 topics: moreempty is 1, the loop
					// runs 4 times, rows are {0,1} and {2,empty}.
					if (i%2==0)
					{
						ppanel = new LinearLayout(getActivity().getApplicationContext());		
						ppanel.setGravity(Gravity.CENTER_VERTICAL);
						ppanel.setOrientation(LinearLayout.HORIZONTAL);
						ppanel.setLayoutParams(layoutParams3);
					}
				
					LayoutParams layoutParams4= new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1);
					// Weight 1 makes both cells of a row equally wide, so the empty filler keeps a
					// lone last picture at half width.
					LinearLayout layoutpanel = new LinearLayout(getActivity().getApplicationContext());		
					layoutpanel.setGravity(Gravity.CENTER_VERTICAL);
					layoutpanel.setOrientation(LinearLayout.VERTICAL);
					layoutpanel.setLayoutParams(layoutParams4);
					// The filler cell past the list gets no picture, background or click and is
					// not added to allpiclist.
					if (i<ztlist.size()){
						// Height is a quarter of the screen width; with screenWidth 1080 that is
						// 270 pixels, stretched to fit by FIT_XY.
						LayoutParams ztPicLayoutParams= new LayoutParams(LayoutParams.MATCH_PARENT,screenWidth/2/2);
						ImageView ztPic=new ImageView(getActivity().getApplicationContext());
						ztPic.setImageResource(R.drawable.friends_sends_pictures_no);
						ztPic.setScaleType(ScaleType.FIT_XY);
						ztPic.setLayoutParams(ztPicLayoutParams);
						ztPic.setPadding(padding, padding, padding, padding);
						
						layoutpanel.addView(ztPic);
						layoutpanel.setBackgroundResource(R.drawable.listbg);
						// fi is captured per cell, so each tap opens the topic for its own index
						// by "name" and "keyword".
						layoutpanel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								OpenVoiceUtil.openByZtList(MyApplication.getInstance().frameUtil.getL4(), MyApplication.getInstance().frameUtil.getManager(),WebTools.show(ztlist.get(fi).get("name")),WebTools.show(ztlist.get(fi).get("keyword")));
							}
						});
						
						final HashMap picmap=new HashMap();
						// Topic picture paths are joined to a fixed host prefix, while list
						// pictures below take "picurl" unchanged.
						picmap.put("picurl", "http://media.example" + WebTools.show(ztlist.get(i).get("picurl")));
						picmap.put("imgview", ztPic);
						allpiclist.add(picmap);
					}
					// The row is added to the grid only when created at an even index; the second
					// cell joins a row that is already attached.
					ppanel.addView(layoutpanel);
					if (i%2==0)
					{
						ztlayoutpanel.addView(ppanel);
					}
				}
				mainlayoutpanel.addView(ztlayoutpanel);
			}
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Builds one white section with a heading of txt and one row per item, and adds it to
	 * mainlayoutpanel, so loadZt must have run first in the same pass. An empty list adds nothing.
	 */
	@SuppressWarnings("rawtypes")
	private void loadUpdateList(List<HashMap> list,String txt)
	{
		try {
			final List<HashMap> updatelist=list;
			int onepadding=DipPixUtil.dip2px(getActivity().getApplicationContext(), 1);
			int padding=DipPixUtil.dip2px(getActivity().getApplicationContext(), 3);
			int margin=DipPixUtil.dip2px(getActivity().getApplicationContext(), 5);
			int othermargin=DipPixUtil.dip2px(getActivity().getApplicationContext(), 8);
			int nextmargin=DipPixUtil.dip2px(getActivity().getApplicationContext(), 15);
			int outmargin=DipPixUtil.dip2px(getActivity().getApplicationContext(), 20);
			if (updatelist.size()>0){
				zxlayoutpanel = new LinearLayout(getActivity().getApplicationContext());
				LayoutParams layoutParams2 = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				zxlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
				zxlayoutpanel.setOrientation(LinearLayout.VERTICAL);
				zxlayoutpanel.setBackgroundColor(Color.WHITE);
				layoutParams2.setMargins(0, 0, 0, margin);
				zxlayoutpanel.setLayoutParams(layoutParams2);

				// A 1-dip tinted line above the heading, a 40-dip heading row (twice outmargin)
				// and a 5-dip gap under it frame the section.
				LayoutParams onelayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,onepadding);
				ImageView oneline=new ImageView(getActivity().getApplicationContext());
				oneline.setBackgroundColor(Color.parseColor("#F7F7F7"));
				oneline.setLayoutParams(onelayoutParams);
				zxlayoutpanel.addView(oneline);

				RelativeLayout rlayout=new RelativeLayout(getActivity().getApplicationContext());
				RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,outmargin*2);
				rlayout.setLayoutParams(rlayoutParams);
			
				RelativeLayout.LayoutParams rclayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				rclayoutParams.setMargins(othermargin, margin, 0, 0);
				rclayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
				ImageView imageView=new ImageView(getActivity().getApplicationContext());
				imageView.setImageResource(R.drawable.tjarrow);
				imageView.setLayoutParams(rclayoutParams);
				rlayout.addView(imageView);
			
				RelativeLayout.LayoutParams rclayoutParams1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				rclayoutParams1.setMargins(outmargin, 0, 0, 0);
				rclayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			
				TextView textView=new TextView(getActivity().getApplicationContext());
				textView.setText(txt);
				textView.setTextColor(Color.parseColor("#ff000000"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				textView.setLayoutParams(rclayoutParams1);
				rlayout.addView(textView);

				zxlayoutpanel.addView(rlayout);
				
				LayoutParams twolayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,margin);
				ImageView tow=new ImageView(getActivity().getApplicationContext());
				tow.setBackgroundColor(Color.parseColor("#F7F7F7"));
				tow.setLayoutParams(twolayoutParams);
				zxlayoutpanel.addView(tow);
				
				// Each item gives a row: picture box on the left with a play icon, and a detail
				// column with name, episode count, listen count and age range.
				for (int i=0;i<updatelist.size();i++)
				{
					final int k=i;
					LinearLayout layoutpanel = new LinearLayout(getActivity().getApplicationContext());
					LayoutParams layoutParams3 = new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layoutpanel.setGravity(Gravity.CENTER_VERTICAL);
					layoutpanel.setOrientation(LinearLayout.HORIZONTAL);
					layoutpanel.setLayoutParams(layoutParams3);
					layoutpanel.setPadding(margin, margin, margin, margin);
					layoutpanel.setBackgroundResource(R.drawable.border);
				
					RelativeLayout rlimagelayout = new RelativeLayout(getActivity().getApplicationContext());
					// Example with screenWidth 1080: the box is 180 plus margin wide and 180 plus
					// nextmargin tall, and the play icon is 90 square.
					RelativeLayout.LayoutParams rlimagelayoutParams = new RelativeLayout.LayoutParams(
						screenWidth/6+margin,screenWidth/6+nextmargin);
					rlimagelayout.setLayoutParams(rlimagelayoutParams);
					
					final ImageView zxPic=new ImageView(getActivity().getApplicationContext());
					zxPic.setImageResource(R.drawable.friends_sends_pictures_no);
					zxPic.setScaleType(ScaleType.FIT_XY);
					// The picture reuses the box's own LayoutParams object, so it fills the whole
					// box.
					zxPic.setLayoutParams(rlimagelayoutParams);
					
					rlimagelayout.addView(zxPic);
					
					// Registered for loading after the section is attached; until then the
					// placeholder drawable shows.
					HashMap picmap=new HashMap();
					picmap.put("picurl", WebTools.show(updatelist.get(i).get("picurl")));
					picmap.put("imgview", zxPic);
					allpiclist.add(picmap);
					
					RelativeLayout.LayoutParams rclayoutParams2 = new RelativeLayout.LayoutParams(
						screenWidth/12,screenWidth/12);
					rclayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rclayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ImageView playPic=new ImageView(getActivity().getApplicationContext());
					playPic.setImageResource(R.drawable.play2);
					playPic.setLayoutParams(layoutParams3);
					playPic.setLayoutParams(rclayoutParams2);
					rlimagelayout.addView(playPic);
					// Tapping the picture sets up a page 1 request for the item's "id" and starts
					// playTranslate from the picture's current place on screen.
					rlimagelayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Page page=new Page();
							page.setTypeId(WebTools.show(updatelist.get(k).get("id")));
							page.setPageNum(1);
							page.setOrdercolumn("80");
							
							// Remembered so a later message 80 writes its paging keys into this
							// item's map.
							voiceMap =updatelist.get(k);
							
							int[] location=new int[2];
							// Read at tap time, not build time, so the scroll position then is
							// included.
							zxPic.getLocationOnScreen(location);
							int x=location[0];
							int y=location[1];
							 
							translateUtil.setGifpic(MyApplication.getInstance().frameUtil.getGifpic());
							translateUtil.setContainerpic(MyApplication.getInstance().frameUtil.getContainerpic());
							translateUtil.setX(x);
							translateUtil.setY(y);
							translateUtil.setHeight(screenHeight);
							translateUtil.setPage(page);
							// Results of this request come back through myHandler, the same
							// handler that handles message 80.
							translateUtil.setMyHandler(myHandler);
							translateUtil.playTranslate();							
						}
					});
				
					layoutpanel.addView(rlimagelayout);

					LayoutParams layoutParams4= new LayoutParams(
							LayoutParams.WRAP_CONTENT, screenWidth/6+nextmargin,1);
					LinearLayout layoutdetail = new LinearLayout(getActivity().getApplicationContext());		
					layoutdetail.setOrientation(LinearLayout.VERTICAL);
					layoutdetail.setLayoutParams(layoutParams4);
					// setMargins runs after setLayoutParams but edits the same object, so the left
					// margin still applies when the row is laid out.
					layoutParams4.setMargins(margin, 0, 0, 0);
					
				
					LayoutParams layoutParams5= new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
					TextView zxTitle=new TextView(getActivity().getApplicationContext());
					zxTitle.setText(WebTools.show(updatelist.get(i).get("name")));
					zxTitle.setTextColor(Color.parseColor("#ff000000"));
					zxTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					zxTitle.setSingleLine(true);
					zxTitle.setLayoutParams(layoutParams5);
					
					layoutdetail.addView(zxTitle);
				
					LayoutParams layoutParams6= new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
					TextView voiceinfo=new TextView(getActivity().getApplicationContext());
					voiceinfo.setText("集数：" + WebTools.show(updatelist.get(i).get("js")) + "集");
					voiceinfo.setTextColor(Color.parseColor("#ff000000"));
					voiceinfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					voiceinfo.setSingleLine(true);
					voiceinfo.setLayoutParams(layoutParams6);
					
					layoutdetail.addView(voiceinfo);
				
					LayoutParams layoutParams7= new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
					TextView vtime=new TextView(getActivity().getApplicationContext());
					vtime.setText("收听：" + WebTools.show(updatelist.get(i).get("viewtime")) + "次");
					vtime.setTextColor(Color.parseColor("#ff000000"));
					vtime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					vtime.setSingleLine(true);
					vtime.setLayoutParams(layoutParams7);
					
					layoutdetail.addView(vtime);
					
					LayoutParams layoutParams8= new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
					TextView zxTime=new TextView(getActivity().getApplicationContext());
					zxTime.setText("适合年龄：" + WebTools.show(updatelist.get(i).get("content")));
					zxTime.setTextColor(Color.parseColor("#ff000000"));
					zxTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					zxTime.setSingleLine(true);
					zxTime.setLayoutParams(layoutParams8);
					
					layoutdetail.addView(zxTime);
					layoutdetail.setBackgroundResource(R.drawable.listbg);
					
					// Tapping the text opens ViewActivity with the item map as its "map" extra;
					// HashMap is Serializable.
					layoutdetail.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(v.getContext(),ViewActivity.class);
							intent.putExtra("map", (Serializable) updatelist.get(k));
							startActivity(intent);
						}
					});
					
					
					layoutpanel.addView(layoutdetail);
					
					zxlayoutpanel.addView(layoutpanel);
					
					// A gap of margin height follows every row, including the last.
					LayoutParams separatorParams = new LayoutParams(LayoutParams.MATCH_PARENT,margin);
					ImageView separatorimg=new ImageView(getActivity().getApplicationContext());
					separatorimg.setBackgroundColor(Color.parseColor("#F7F7F7"));
					separatorimg.setLayoutParams(separatorParams);
					zxlayoutpanel.addView(separatorimg);
				}
				// Added last, so the weekly section sits under the topic grid.
				mainlayoutpanel.addView(zxlayoutpanel);
			}
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Builds one panel per category from "tj". Each category has its own "tjlist" json string that
	 * is parsed again. Any exception is passed on to the caller.
	 */
	@SuppressWarnings("rawtypes")
	private void loadTj(String json)
	{
		// Reads the "tj" list of categories from the page reply.
		try {
			final List<HashMap> tjcategory=JsonUtil.getJsonListByKey(json, "tj");
			int onepadding=DipPixUtil.dip2px(getActivity().getApplicationContext(), 1);
			int padding=DipPixUtil.dip2px(getActivity().getApplicationContext(), 3);
			int margin=DipPixUtil.dip2px(getActivity().getApplicationContext(), 5);
			int nextmargin=DipPixUtil.dip2px(getActivity().getApplicationContext(), 15);
			int othermargin=DipPixUtil.dip2px(getActivity().getApplicationContext(), 8);
			int outmargin=DipPixUtil.dip2px(getActivity().getApplicationContext(), 20);
			// Clearing here keeps the pictures of earlier pages from being queued again by message
			// 11.
			allpiclist.clear();
			tjlayoutpanel=null;
			// tjlayoutpanel is replaced on each pass, so after the loop it holds the last
			// category's panel, or stays null when "tj" is empty.
			for (int j=0;j<tjcategory.size();j++){	
				// Each category's items arrive as a json string under "tjlist" and are parsed on
				// their own.
				final List<HashMap> tjlist=JsonUtil.getJsonList(WebTools.show(tjcategory.get(j).get("tjlist")));
				final int fj=j;
				tjlayoutpanel = new LinearLayout(getActivity().getApplicationContext());
				LayoutParams layoutParams2 = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				tjlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
				tjlayoutpanel.setOrientation(LinearLayout.VERTICAL);
				tjlayoutpanel.setBackgroundColor(Color.WHITE);
				layoutParams2.setMargins(0, 0, 0, margin);
				tjlayoutpanel.setLayoutParams(layoutParams2);

				LayoutParams onelayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,onepadding);
				ImageView oneline=new ImageView(getActivity().getApplicationContext());
				oneline.setBackgroundColor(Color.parseColor("#F7F7F7"));
				oneline.setLayoutParams(onelayoutParams);
				tjlayoutpanel.addView(oneline);

				RelativeLayout rlayout=new RelativeLayout(getActivity().getApplicationContext());
				RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,outmargin*2);
				rlayout.setLayoutParams(rlayoutParams);
			
				RelativeLayout.LayoutParams rclayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				rclayoutParams.setMargins(othermargin, margin, 0, 0);
				rclayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
				ImageView imageView=new ImageView(getActivity().getApplicationContext());
				imageView.setImageResource(R.drawable.tjarrow);
				imageView.setLayoutParams(rclayoutParams);
				rlayout.addView(imageView);
			
				RelativeLayout.LayoutParams rclayoutParams1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				rclayoutParams1.setMargins(outmargin, 0, 0, 0);
				rclayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			
				TextView textView=new TextView(getActivity().getApplicationContext());
				// Heading is the category name followed by a fixed suffix.
				textView.setText(tjcategory.get(j).get("categoryname") + "推荐");
				textView.setTextColor(Color.parseColor("#ff000000"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				textView.setLayoutParams(rclayoutParams1);
				rlayout.addView(textView);
				
				// "更多" and the arrow are both aligned to the right edge; their right margins of
				// outmargin and margin keep the text left of the arrow.
				RelativeLayout.LayoutParams rclayoutParams2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				rclayoutParams2.setMargins(0, 0, outmargin, 0);
				rclayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
				rclayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
				TextView textViewMore=new TextView(getActivity().getApplicationContext());
				textViewMore.setText("更多");
				textViewMore.setTextColor(Color.parseColor("#ff000000"));
				textViewMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				textViewMore.setLayoutParams(rclayoutParams2);
				rlayout.addView(textViewMore);
				
				RelativeLayout.LayoutParams rclayoutParams3 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				rclayoutParams3.setMargins(0, 0, margin, 0);
				rclayoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
				rclayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
				ImageView imageViewArrow=new ImageView(getActivity().getApplicationContext());
				imageViewArrow.setImageResource(R.drawable.mm_submenu);
				imageViewArrow.setScaleType(ScaleType.MATRIX);
				imageViewArrow.setLayoutParams(rclayoutParams3);
				rlayout.addView(imageViewArrow);
				rlayout.setBackgroundResource(R.drawable.listbg);
				// Tapping the heading opens the full list of this category by "categoryid" and
				// "categoryname", captured through fj.
				rlayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						OpenVoiceUtil.openList(MyApplication.getInstance().frameUtil.getL2(), MyApplication.getInstance().frameUtil.getManager(), WebTools.show(tjcategory.get(fj).get("categoryid")), WebTools.show(tjcategory.get(fj).get("categoryname")));
					}
				});
				tjlayoutpanel.addView(rlayout);
				
				LayoutParams twolayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,margin);
				ImageView tow=new ImageView(getActivity().getApplicationContext());
				tow.setBackgroundColor(Color.parseColor("#F7F7F7"));
				tow.setLayoutParams(twolayoutParams);
				tjlayoutpanel.addView(tow);
				
				// Item rows are built exactly as in loadUpdateList, from tjlist instead of the
				// weekly list.
				for (int i=0;i<tjlist.size();i++)
				{
					final int k=i;
					LinearLayout layoutpanel = new LinearLayout(getActivity().getApplicationContext());
					LayoutParams layoutParams3 = new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layoutpanel.setGravity(Gravity.CENTER_VERTICAL);
					layoutpanel.setOrientation(LinearLayout.HORIZONTAL);
					layoutpanel.setLayoutParams(layoutParams3);
					layoutpanel.setPadding(margin, margin, margin, margin);
					layoutpanel.setBackgroundResource(R.drawable.border);
				
					RelativeLayout rlimagelayout = new RelativeLayout(getActivity().getApplicationContext());
					RelativeLayout.LayoutParams rlimagelayoutParams = new RelativeLayout.LayoutParams(
						screenWidth/6+margin,screenWidth/6+nextmargin);
					rlimagelayout.setLayoutParams(rlimagelayoutParams);
					
					final ImageView zxPic=new ImageView(getActivity().getApplicationContext());
					zxPic.setImageResource(R.drawable.friends_sends_pictures_no);
					zxPic.setScaleType(ScaleType.FIT_XY);
					zxPic.setLayoutParams(rlimagelayoutParams);
					
					rlimagelayout.addView(zxPic);
					
					HashMap picmap=new HashMap();
					// Category pictures use "picurl" as given, without the topic host prefix.
					picmap.put("picurl", WebTools.show(tjlist.get(i).get("picurl")));
					picmap.put("imgview", zxPic);
					allpiclist.add(picmap);
					
					RelativeLayout.LayoutParams rclayoutParams4 = new RelativeLayout.LayoutParams(
						screenWidth/12,screenWidth/12);
					rclayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rclayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ImageView playPic=new ImageView(getActivity().getApplicationContext());
					playPic.setImageResource(R.drawable.play2);
					playPic.setLayoutParams(layoutParams3);
					playPic.setLayoutParams(rclayoutParams4);
					rlimagelayout.addView(playPic);
					// Same play path as the weekly list; k and zxPic are captured per row.
					rlimagelayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Page page=new Page();
							page.setTypeId(WebTools.show(tjlist.get(k).get("id")));
							page.setPageNum(1);
							page.setOrdercolumn("80");
							
							// The tapped item becomes voiceMap, so message 80 adds paging keys to
							// this category item.
							voiceMap =tjlist.get(k);
							int[] location=new int[2];
							zxPic.getLocationOnScreen(location);
							int x=location[0];
							int y=location[1];
							 
							translateUtil.setGifpic(MyApplication.getInstance().frameUtil.getGifpic());
							translateUtil.setContainerpic(MyApplication.getInstance().frameUtil.getContainerpic());
							translateUtil.setX(x);
							translateUtil.setY(y);
							translateUtil.setHeight(screenHeight);
							translateUtil.setPage(page);
							translateUtil.setMyHandler(myHandler);
							translateUtil.playTranslate();
						}
					});
				
					layoutpanel.addView(rlimagelayout);

					LayoutParams layoutParams5= new LayoutParams(
							LayoutParams.WRAP_CONTENT, screenWidth/6+nextmargin,1);
					LinearLayout layoutdetail = new LinearLayout(getActivity().getApplicationContext());		
					layoutdetail.setOrientation(LinearLayout.VERTICAL);
					layoutdetail.setLayoutParams(layoutParams5);
					// Left margin is set on the shared params after attaching, as in
					// loadUpdateList, and still takes effect at layout.
					layoutParams5.setMargins(margin, 0, 0, 0);
					
				
					LayoutParams layoutParams6= new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
					TextView zxTitle=new TextView(getActivity().getApplicationContext());
					zxTitle.setText(WebTools.show(tjlist.get(i).get("name")));
					zxTitle.setTextColor(Color.parseColor("#ff000000"));
					zxTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					zxTitle.setSingleLine(true);
					zxTitle.setLayoutParams(layoutParams6);
					
					layoutdetail.addView(zxTitle);
				
					LayoutParams layoutParams7= new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
					TextView voiceinfo=new TextView(getActivity().getApplicationContext());
					voiceinfo.setText("集数：" + WebTools.show(tjlist.get(i).get("js")) + "集");
					voiceinfo.setTextColor(Color.parseColor("#ff000000"));
					voiceinfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					voiceinfo.setSingleLine(true);
					voiceinfo.setLayoutParams(layoutParams7);
					
					layoutdetail.addView(voiceinfo);
				
					LayoutParams layoutParams8= new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
					TextView vtime=new TextView(getActivity().getApplicationContext());
					vtime.setText("收听：" + WebTools.show(tjlist.get(i).get("viewtime")) + "次");
					vtime.setTextColor(Color.parseColor("#ff000000"));
					vtime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					vtime.setSingleLine(true);
					vtime.setLayoutParams(layoutParams8);
					
					layoutdetail.addView(vtime);
					
					LayoutParams layoutParams9= new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
					TextView zxTime=new TextView(getActivity().getApplicationContext());
					zxTime.setText("适合年龄：" + WebTools.show(tjlist.get(i).get("content")));
					zxTime.setTextColor(Color.parseColor("#ff000000"));
					zxTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					zxTime.setSingleLine(true);
					zxTime.setLayoutParams(layoutParams9);
					
					layoutdetail.addView(zxTime);
					layoutdetail.setBackgroundResource(R.drawable.listbg);
					
					// Opens ViewActivity with this category item as the "map" extra.
					layoutdetail.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(v.getContext(),ViewActivity.class);
							intent.putExtra("map", (Serializable) tjlist.get(k));
							startActivity(intent);
						}
					});
					
					
					layoutpanel.addView(layoutdetail);
					
					// Rows go into the category panel, which is attached only by message 11.
					tjlayoutpanel.addView(layoutpanel);
					
					LayoutParams separatorParams = new LayoutParams(LayoutParams.MATCH_PARENT,margin);
					ImageView separatorimg=new ImageView(getActivity().getApplicationContext());
					separatorimg.setBackgroundColor(Color.parseColor("#F7F7F7"));
					separatorimg.setLayoutParams(separatorParams);
					tjlayoutpanel.addView(separatorimg);
				}
			}	
		} catch (Exception e) {
			throw e;
		}
	}
}
