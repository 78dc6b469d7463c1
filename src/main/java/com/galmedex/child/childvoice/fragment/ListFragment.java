/*
 * Shows one category's voice list, fetched page by page from the server by ListThread with the
 * "voicetypelist" request and the shared Page object. ListThread posts the JSON result to
 * myHandler as message 0. handleMessage appends each page to the adapter and then advances
 * page.getPageNum(). While more pages remain, a trailing null row acts as the load-more
 * placeholder; the next page replaces it. Message 80 turns a list into the application-wide
 * playlist and broadcasts a jump to its first item. setPage must be called before the view is
 * created.
 */
package com.galmedex.child.childvoice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.adapter.ListAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.thread.ListThread;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;

import java.util.HashMap;
import java.util.List;

public class ListFragment extends Fragment implements Handler.Callback {
	private View view;
	private ListView listview;
	private Page page;
	private ListAdapter listAdapter;
	private Handler myHandler;
	private LinearLayout layout;
	private TextView title;
	private ImageLoader mImageLoader;
	private boolean isscroll = false;
	private RelativeLayout loadRl;
	private ProgressBar loadpb;
	private TextView loadtxt;
	private int start_index;
	private int end_index;
	private DbUtil dbutil;
	/**
	 * Paging data for the playlist built by message 80; it is handed to the application through
	 * setCvt.
	 */
	private HashMap voiceMap = new HashMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list, container, false);
		dbutil = new DbUtil(this.getActivity());
		title = (TextView) view.findViewById(R.id.title_text);
		// page is only assigned through setPage, so it must be set before the view is created or
		// this call fails.
		title.setText(page.getCategoryName());
		layout = (LinearLayout) view.findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getInstance().frameUtil.getL2()
						.setVisibility(View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}
		});
		myHandler = new Handler(this);
		loadRl = (RelativeLayout) view.findViewById(R.id.loadRl);
		loadpb = (ProgressBar) view.findViewById(R.id.loadpb);
		loadtxt = (TextView) view.findViewById(R.id.loadtxt);
		mImageLoader = ImageLoader.getInstance(3,
				ImageLoader.Type.LIFO);
		listAdapter = new ListAdapter(this.getActivity(),this,myHandler);
		listview = (ListView) view.findViewById(R.id.listview);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isscroll = true;
				if(scrollState == SCROLL_STATE_IDLE){
					// 停止滚动时载入当前可见条目的图片
					while(start_index<end_index){
						// Skips the null load-more placeholder at the end of the list, which has
						// no picture.
						if(listAdapter.getListItems().get(start_index)!=null){
							ImageView img = (ImageView) listview.findViewWithTag(WebTools.showEx(listAdapter.getListItems().get(start_index).get("picurl")));
							mImageLoader.loadImage(WebTools.showEx(listAdapter.getListItems().get(start_index).get("picurl")), img);
						}
						start_index ++;
					}
				}
			}			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				start_index = firstVisibleItem;
				end_index = firstVisibleItem + visibleItemCount;
			}
		});
		this.loadFragmentData();
		return view;
	}
	public void loadFragmentData() {
		// Requests whatever page number page currently holds; the reply arrives as message 0.
		new ListThread(myHandler, "voicetypelist", page).start();
	}
	/**
	 * Restores the title and the loading overlay, then requests the page page currently holds; it
	 * does not reset the page number itself.
	 */
	public void reload(){
		title.setText(page.getCategoryName());
		loadRl.setVisibility(View.VISIBLE);
		loadtxt.setText("");
		loadpb.setVisibility(View.VISIBLE);
		new ListThread(myHandler, "voicetypelist", page).start();
	}
	@Override
	public boolean handleMessage(Message msg) {
			if(msg.what == 0){
				String json = WebTools.show(msg.getData().getString(
						"json"));
				if (!json.equals("")) {
							List<HashMap> list = JsonUtil.getJsonListByKey(json, "voicelist");
							if (list != null && list.size() > 0) {
								// The page number is saved before the update, so one response can
								// be told apart as the first page or a later one.
								int cpage = page.getPageNum();
								page.setTotalpage(WebTools
										.paserInt(JsonUtil.getJsonValue(json,
												"totalpage")));
								// Example with totalpage 3: page 1 gets a null placeholder and
								// pageNum becomes 2; page 2 replaces the placeholder, adds a new
								// one, and pageNum becomes 3; page 3 adds none, turns load-more
								// off, and pageNum becomes 4.
								if (page.getPageNum() < page.getTotalpage()) {
									// 加载更多
									list.add(null);
									listAdapter.setIsmore(true);
								} else {
									// 无更多
									listAdapter.setIsmore(false);
								}
								if (cpage == 1) {
									listAdapter.setListItems(list);
									listview.setAdapter(listAdapter);
									loadRl.setVisibility(View.GONE);
								} else {
									// Drops the null placeholder the previous page appended before
									// adding the new rows; this relies on that earlier page having
									// had more pages after it.
									listAdapter.getListItems().remove(
											listAdapter.getListItems().size() - 1);
									listAdapter.addListItems(list);
									listAdapter.notifyDataSetChanged();
								}
								// Only a successful, non-empty page advances the page number and
								// clears the scroll flag, so a failed request repeats the same
								// page.
								page.setPageNum(page.getPageNum() + 1);
								isscroll = false;
							} else {
								// An empty or missing list shows the error in the overlay on the
								// first page; on later pages it shows a toast and leaves the rows
								// already loaded.
								if (page.getPageNum() == 1) {
									loadtxt.setText("\u83b7\u53d6\u670d\u52a1\u5668\u6570\u636e\u51fa\u73b0\u9519\u8bef\uff01");
									loadpb.setVisibility(View.GONE);
								} else {
									Toast.makeText(
											this.getActivity()
													.getApplicationContext(),
											"\u83b7\u53d6\u670d\u52a1\u5668\u6570\u636e\u51fa\u73b0\u9519\u8bef\uff01",
											Toast.LENGTH_LONG).show();
								}
							}
				} else {
					loadtxt.setText("\u83b7\u53d6\u670d\u52a1\u5668\u6570\u636e\u51fa\u73b0\u9519\u8bef\uff01");
					loadpb.setVisibility(View.GONE);
				}
			}
			if(msg.what == 80){
				String json = WebTools.show(msg.getData().getString("json"));
				List<HashMap> list = JsonUtil.getJsonListByKey(json, "voicelist");
				if(!json.equals("") && list != null){		
							for(int i=0;i<list.size();i++){
								//是否已经被下载
								list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
							}
							// Unlike the history screen, these paging values are fixed strings for
							// page 1 (previous 0, next 2), and "state" is set to "1".
							voiceMap.put("prepage", "0");
							voiceMap.put("nextpage", "2");
							voiceMap.put("pagenum", "1");
							voiceMap.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
							voiceMap.put("state", "1");
							MyApplication.getInstance().setCvt(voiceMap);
							MyApplication.getInstance().getCvlist().clear();
							for(int k=0;k<list.size();k++){
								MyApplication.getInstance().getCvlist().add(list.get(k));
							}
							Intent intentchange = new Intent(
									"com.childvoice.action.LISTCHANGED");
							intentchange.putExtra("change", 1);
							this.getActivity().sendBroadcast(intentchange);
							// JUMP with position 0 starts the new playlist at its first item; no
							// saved playback offset is sent.
							Intent intent1 = new Intent("com.childvoice.action.JUMP");
							intent1.putExtra("position", 0);
							this.getActivity().sendBroadcast(intent1);
				}
			}
		return false;
	}

	public Page getPage() {
		return page;
	}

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
