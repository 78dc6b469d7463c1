/*
 * Shows a search screen that first requests hot keywords and lays them out as rows of four
 * buttons. Keyword searches run on background ListThread workers, and their replies come back to
 * handleMessage through this fragment's Handler. Search replies fill a paged list whose last row
 * is a null placeholder while more pages remain, and the shared Page number advances after each
 * reply. Pictures load only for rows that are visible when scrolling stops. A what-80 message
 * replaces the application-wide play list and broadcasts a list change and a jump to its first
 * entry.
 */
package com.galmedex.child.childvoice.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.adapter.SearchAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.thread.ListThread;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.DipPixUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;

import java.util.HashMap;
import java.util.List;

public class SearchListFragment extends Fragment implements Handler.Callback{
	private View view;
	private DbUtil dbutil;
	private LinearLayout layout;
	private ListView listview;
	private Handler myHandler;
	private Page page;
	private RelativeLayout loadRl;
	private ProgressBar loadpb;
	private TextView loadtxt;
	private ImageLoader mImageLoader;
	private SearchAdapter listAdapter;
	private LinearLayout searchhotkeyll;
	private EditText keyword;
	private InputMethodManager inputMethodManager;
	/**
	 * Set true by every scroll-state change and cleared after each search page has been applied.
	 */
	private boolean isscroll=false;
	/**
	 * start_index and end_index bound the rows visible at the last onScroll, with end exclusive;
	 * first row 5 with 4 visible gives 5 to 9.
	 */
	private int end_index;
	private int start_index;
	/**
	 * One map is reused for every what-80 message: its entries are overwritten, and the same
	 * object is passed to setCvt each time.
	 */
	private HashMap voiceMap=new HashMap();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,android.os.Bundle savedInstanceState) {
		view= inflater.inflate(R.layout.fragment_search, container, false);
		dbutil=new DbUtil(getActivity());
		
		layout=(LinearLayout)view.findViewById(R.id.title_back);
	    layout.setOnClickListener(
	    		new View.OnClickListener(){
	    			public void onClick(View v){
	    				 // Back hides the third frame layer and records "l1" as the current
	    				 // layout.
	    				 MyApplication.getInstance().frameUtil.getL3().setVisibility(View.GONE);
	    				 MyApplication.getInstance().setCurrentLayout("l1");
	    			 }
	    			}
	    		);
	    loadRl=(RelativeLayout)view.findViewById(R.id.loadRl);
		loadpb=(ProgressBar)view.findViewById(R.id.loadpb);
		loadtxt=(TextView)view.findViewById(R.id.loadtxt);
		
		myHandler=new Handler(this);
		// Three loader threads in LIFO order, so the most recently requested pictures load first.
		mImageLoader=ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	    listAdapter = new SearchAdapter(getActivity(),this,myHandler);
	    listview = (ListView)view.findViewById(R.id.listview);
	    listview.setOnScrollListener(new AbsListView.OnScrollListener(){
	    	public void onScrollStateChanged(AbsListView view, int scrollState){
	    		isscroll=true;
	    		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	    			// The loop advances start_index itself, so a second idle event with no
	    			// onScroll in between loads nothing. Null rows are the "more" placeholder and
	    			// are skipped.
	    			for(;start_index<end_index;start_index++){
	    				if(listAdapter.getListItems().get(start_index)!=null){
		    				// The ImageView is looked up by a tag equal to the processed picture
		    				// URL, which is the same string passed to the loader.
		    				ImageView img=(ImageView)listview.findViewWithTag(WebTools.showEx(listAdapter.getListItems().get(start_index).get("picurl")));
		    				mImageLoader.loadImage(WebTools.showEx(listAdapter.getListItems().get(start_index).get("picurl")), img);
	    				}
	    			}
	    	    }
	    	}
	    	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	    		start_index=firstVisibleItem;
	    		end_index=firstVisibleItem+visibleItemCount;
	    	}
	    });
	    
	    searchhotkeyll=(LinearLayout)view.findViewById(R.id.searchhotkeyll);
	    
	    inputMethodManager=(InputMethodManager)getActivity().getApplicationContext().getSystemService(view.getContext().INPUT_METHOD_SERVICE);
	    keyword=(EditText)view.findViewById(R.id.keyword);
	    ImageView searchbtn=(ImageView)view.findViewById(R.id.searchbtn);
	    searchbtn.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){
	    		String t=keyword.getText().toString();
	    		// Empty input does nothing. A new search restarts from page 1 with the text as
	    		// title and hides the hot-key panel.
	    		if(!t.equals("")){
	    			inputMethodManager.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
	    			page.setPageNum(1);
	    			page.setTitle(t);
	    			loadRl.setVisibility(View.VISIBLE);
	    			searchhotkeyll.setVisibility(View.GONE);
	    			new ListThread(myHandler,"voicesearchlist",page).start();
	    		}
	    	}
	    });
	    
	    // page is created after the click listener is installed, but the listener reads the field
	    // only on a click, so it is set by then.
	    page=new Page();
	    // Hot keys are requested at once, and the reply arrives as what 1.
	    new ListThread(myHandler,"voicehotkeylist").start();
	    
	    return view;
	}
	
	/**
	 * Fetches the next search page using page's current number, which handleMessage has already
	 * moved one past the last page shown.
	 */
	public void loadFragmentData(){
		new ListThread(myHandler,"voicesearchlist",page).start();
	}
	
	public boolean handleMessage(Message msg) {
		if(msg.what==0){
			final String json=WebTools.show(msg.getData().getString("json"));
		    if(!json.equals("")){
				List<HashMap>list=JsonUtil.getJsonListByKey(json, "voicelist");
				if(list!=null&&list.size()>0){
					int cpage=page.getPageNum();
					page.setTotalpage(WebTools.paserInt(JsonUtil.getJsonValue(json, "totalpage")));
					// With totalpage 3, pages 1 and 2 end with a null placeholder and set ismore,
					// while page 3 does not.
					if(page.getPageNum()<page.getTotalpage()){
						list.add(null);
						listAdapter.setIsmore(true);
					}else{
						listAdapter.setIsmore(false);
					}
					
					if(cpage==1){
						listAdapter.setListItems(list);
						listview.setAdapter(listAdapter);
						loadRl.setVisibility(View.GONE);
					}else{
						// Drops the placeholder left at the end of the previous page before
						// appending.
						listAdapter.getListItems().remove(listAdapter.getListItems().size()-1);
						listAdapter.addListItems(list);
						listAdapter.notifyDataSetChanged();
					}
					page.setPageNum(page.getPageNum()+1);
					isscroll=false;
			    }else if(page.getPageNum()==1){
					loadtxt.setText("未找到您搜索的故事信息！");
					loadpb.setVisibility(View.GONE);
				}
			}
		}
		
		if(msg.what==1){
			final String json=WebTools.show(msg.getData().getString("json"));
			if(!json.equals("")){
				// The hot-key layout is built on a separate thread and handed back as what 11 in
				// msg.obj.
				new Thread(
				     new  Runnable(){
						public void run() {
							try{
								LinearLayout resultll=loadhotkey(json);
								Message msg=new Message();
						    	msg.what=11;
							    msg.obj=resultll;
								myHandler.sendMessage(msg);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				).start();
			}else{
				loadRl.setVisibility(View.GONE);
			}
		}
		
		if(msg.what==11){
			loadRl.setVisibility(View.GONE);
			// loadhotkey gives null when the reply has no hot-key list or building the buttons fails.
			if(msg.obj!=null){
				searchhotkeyll.addView((LinearLayout)msg.obj);
			}
		}
		
		//获取音频列表，跳转到播放
		if(msg.what==80){
			final String json=WebTools.show(msg.getData().getString("json"));
			List<HashMap>list=JsonUtil.getJsonListByKey(json,"voicelist");
			if(!json.equals("")&&list!=null){
				
				for(int i=0;i<list.size();i++){
					// Each entry gets an "isdown" flag from the local database, keyed by its id.
					list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}
				//构造当前播放列表
				voiceMap.put("prepage","0");
				voiceMap.put("nextpage","2");
				voiceMap.put("pagenum","1");
				// The new play list always starts at page 1 of totalpage, with neighbouring pages
				// 0 and 2.
				voiceMap.put("totalpage",JsonUtil.getJsonValue(json,"totalpage"));
				voiceMap.put("state","1");
				
				MyApplication.getInstance().setCvt(voiceMap);
				// The application's list is cleared and refilled in reply order, so position 0 in
				// the JUMP broadcast is this reply's first entry.
				MyApplication.getInstance().getCvlist().clear();
				for(int k=0;k<list.size();k++){
					MyApplication.getInstance().getCvlist().add(list.get(k));
				}
				//当前列表刷新
				Intent intentchange=new Intent("com.childvoice.action.LISTCHANGED");
			    intentchange.putExtra("change", 1);//要进行刷新播放列表
			    getActivity().sendBroadcast(intentchange);
			    
			    //跳转到列表第一项播放
				Intent intent1=new Intent("com.childvoice.action.JUMP");
			    intent1.putExtra("position", 0);
			    getActivity().sendBroadcast(intent1);
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	/**
	 * Any exception, including a missing hot-key list, makes this return null.
	 */
	private LinearLayout loadhotkey(final String json){
		LinearLayout result=null;
		try{
			final List<HashMap>list=JsonUtil.getJsonListByKey(json, "hotkeylist");
			
		    DipPixUtil.dip2px(getActivity().getApplicationContext(), 1.0f);
		    int tagdp=DipPixUtil.dip2px(getActivity().getApplicationContext(), 5.0f);
		    int pdp10=DipPixUtil.dip2px(getActivity().getApplicationContext(), 10.0f);
		    int imageheight=DipPixUtil.dip2px(getActivity().getApplicationContext(), 30.0f);
		    
		    result=new LinearLayout(getActivity().getApplicationContext());
			LinearLayout.LayoutParams lyparams=new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			result.setGravity(Gravity.CENTER_VERTICAL);
			result.setOrientation(LinearLayout.VERTICAL);
			result.setLayoutParams(lyparams);
			
			LinearLayout tg=null;
			//补齐最后一行的空位，每行4个
			int rate=(4-list.size()%4)%4;
			for(int i=0;i<list.size()+rate;i++){
				final int fi=i;
    	    	LinearLayout.LayoutParams ttgparams=new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    	    	if(i%4==0){
    	    		tg=new LinearLayout(getActivity().getApplicationContext());
    	    		tg.setOrientation(LinearLayout.HORIZONTAL);
    	    		tg.setLayoutParams(ttgparams);
    	    	}
    	    	//每一个热词按钮的布局
				LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
				layoutParams.setMargins(tagdp, pdp10, tagdp, tagdp);//设置每个子部署视图间的距离
				LinearLayout layoutdetail=new LinearLayout(getActivity().getApplicationContext());
				layoutdetail.setOrientation(LinearLayout.VERTICAL);
				layoutdetail.setLayoutParams(layoutParams);
				
				if(i<list.size()){
					LinearLayout.LayoutParams holderlayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,imageheight);
					Button hotkeybtn=new Button(getActivity().getApplicationContext());
					layoutdetail.setGravity(Gravity.CENTER);
					hotkeybtn.setText(WebTools.show(list.get(i).get("name")));
					hotkeybtn.setTextSize(12);
					hotkeybtn.setTextColor(Color.WHITE);
					hotkeybtn.setBackgroundResource(R.drawable.style_btn_download);
					hotkeybtn.setLayoutParams(holderlayoutparams);
					hotkeybtn.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							// Tapping a hot key only fills the search box, and the search button
							// still has to be pressed.
							keyword.setText(WebTools.show(list.get(fi).get("name")));
						}
					});
					layoutdetail.addView(hotkeybtn);
				}
	    		tg.addView(layoutdetail);
	    		
	    		// A row is added to result as soon as it is created, and the cells added to it
	    		// later still show in it.
	    		if(i%4==0){
	    			result.addView(tg);
	    		}
			}
		}catch(Exception e){
			result=null;
		}
		return result;
	}
	
	
	
	public Page getPage() {
		return page;
	}

	/**
	 * Replacing page changes which title and page number the next search or loadFragmentData call
	 * sends.
	 */
	public void setPage(Page page) {
		this.page = page;
	}
	public boolean isIsscroll() {
		return isscroll;
	}

	public void setIsscroll(boolean isscroll) {
		this.isscroll = isscroll;
	}

	public HashMap getVoiceMap() {
		return voiceMap;
	}

	public void setVoiceMap(HashMap voiceMap) {
		this.voiceMap = voiceMap;
	}
}
