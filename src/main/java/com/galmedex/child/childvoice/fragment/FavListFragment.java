/*
 * Shows the user's favourite stories as a paged list and lets them delete one entry or clear all
 * of them. ListThread and ViewThread requests report back through a Handler built on this
 * fragment, so all their replies reach handleMessage, which picks the branch by msg.what. The
 * shared Page object decides whether a reply replaces the list (page 1) or is appended to it, and
 * is then advanced. The what 80 reply instead fills the application-wide voice list and broadcasts
 * that it changed.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.adapter.FavListAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.thread.ListThread;
import com.galmedex.child.childvoice.thread.ViewThread;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;

import java.util.HashMap;
import java.util.List;

/**
 * @Description:收藏
 */
public class FavListFragment extends Fragment implements Handler.Callback {

	private View view;
	private RelativeLayout loadRl;
	private LinearLayout layout;// 返回
	private ProgressBar loadpb;
	private TextView loadtxt;
	private ImageLoader mImageLoader;
	private ListView favlistview;
	private FavListAdapter favListAdapter;
	private Handler myHandler;
	private AlertDialog confirmDialog;
	/**
	 * Entry chosen for deletion; the confirm dialog reads it when its positive button is pressed.
	 */
	private HashMap delMap = null;
	private Page page;
	private DbUtil dbutil;
	/**
	 * Set true whenever the scroll state changes and reset to false after a page is applied or on
	 * reload; isIsscroll exposes it.
	 */
	private boolean isscroll = false;
	/**
	 * start_index and end_index hold the visible row range recorded by onScroll; the idle handler
	 * consumes it by advancing start_index.
	 */
	private int start_index;
	private int end_index;
	private AlertDialog clearDialog;
	/**
	 * Paging fields handed to the application when a what 80 reply arrives.
	 */
	private HashMap voiceMap=new HashMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_fav, container, false);
		dbutil = new DbUtil(getActivity());
		loadRl = (RelativeLayout) view.findViewById(R.id.loadRl);
		loadpb = (ProgressBar) view.findViewById(R.id.loadpb);
		loadtxt = (TextView) view.findViewById(R.id.loadtxt);
		layout = (LinearLayout) view.findViewById(R.id.title_back);
		// Hides the frame layout returned by getL5 and records "l1" as the current layout.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getInstance().frameUtil.getL5()
				.setVisibility(View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}
		});
		// The dialogs are built once here, before any button that shows them can be pressed.
		initConfirmDialog();
		initClearDialog();
		//清空收藏
		Button clearallbtnll = (Button) view.findViewById(R.id.clearallbtnll);
		clearallbtnll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearDialog.show();
			}
		});
		favlistview = (ListView) view.findViewById(R.id.favlistview);
		favlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isscroll = true;
				// 停止滚动后加载可见项的图片
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads images only for rows visible when scrolling stops. start_index is
					// advanced to end_index, so a second idle event with no scroll in between
					// loads nothing.
					while (start_index < end_index) {
						// Skips the null "load more" entry, which has no picture.
						if (favListAdapter.getListItems().get(start_index) != null) {
							// The same showEx value is used as the ImageView tag and as the loader
							// key, so the lookup finds the row bound to that URL.
							ImageView img = (ImageView) favlistview
									.findViewWithTag(WebTools.showEx(((HashMap) favListAdapter
											.getListItems().get(start_index))
											.get("picurl")));
							mImageLoader.loadImage(
									WebTools.showEx(((HashMap) favListAdapter
											.getListItems().get(start_index))
											.get("picurl")), img);
						}
						start_index++;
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
		// Created after the scroll listener is set, which only uses it once a scroll happens.
		mImageLoader = ImageLoader.getInstance(3,
				ImageLoader.Type.LIFO);
		// Built on the UI thread in onCreateView, so worker-thread replies are handled on that
		// thread, where views may be changed.
		myHandler = new Handler(this);
		favListAdapter = new FavListAdapter(getActivity(), this, myHandler);
		page = new Page();
		// Page 1 makes the first reply replace the list instead of appending to it.
		page.setPageNum(1);
		loadFragmentData();
		return view;
	}

	/**
	 * 导航子层请求数据
	 */
	public void loadFragmentData() {
		new ListThread(myHandler, "favlist", page).start();
	}
	
	/**
	 * 数据刷新
	 */
	public void reload() {
		// Resetting to page 1 makes the next favlist reply replace the whole list, and the loading
		// panel is shown again until that reply arrives.
		isscroll = false;
		MyApplication.fav = false;
		page.setPageNum(1);
		loadRl.setVisibility(View.VISIBLE);
		loadtxt.setText("");
		loadpb.setVisibility(View.VISIBLE);
		new ListThread(myHandler, "favlist", page).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 0 is a favlist page reply.
		if (msg.what == 0) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				List<HashMap> list = JsonUtil.getJsonListByKey(json,
						"favlist");
				if (null != list && list.size() > 0) {
					// cpage keeps the page number this reply answers, since the branch below needs
					// it after totalpage is updated.
					int cpage = page.getPageNum();
					page.setTotalpage(WebTools.paserInt(JsonUtil
							.getJsonValue(json, "totalpage")));
					// 还有下一页时追加一个空项作为“加载更多”
					if (page.getPageNum() < page.getTotalpage()) {
						// Example: pageNum 1 and totalpage 3 give 1 < 3, so a null row is added
						// and ismore is true; on the page 3 reply, 3 < 3 is false and no null is
						// added.
						list.add(null);
						favListAdapter.setIsmore(true);
					} else {
						favListAdapter.setIsmore(false);
					}
					// Page 1 binds the adapter and hides the loading panel; any later page first
					// drops the trailing null row from the previous page, then appends.
					if (cpage == 1) {
						favListAdapter.setListItems(list);
						favlistview.setAdapter(favListAdapter);
						loadRl.setVisibility(View.GONE);
					} else {
						// listitem更新
						favListAdapter.getListItems().remove(
								favListAdapter.getListItems().size() - 1);
						favListAdapter.addListItems(list);
						favListAdapter.notifyDataSetChanged();
					}
					// Advanced only on a non-empty reply, so a failed request leaves the same page
					// to be asked for again.
					page.setPageNum(page.getPageNum() + 1);
					isscroll = false;
				} else {
					// An empty first page means there are no favourites; an empty later page is
					// reported as a server error.
					if(page.getPageNum()==1){
						loadtxt.setText("您还没有收藏故事！");
						loadpb.setVisibility(View.GONE);
					}else{
						Toast.makeText(getActivity().getApplicationContext(),
								"获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// An empty reply shows the error in the loading panel, whatever the current page.
				loadtxt.setText("获取服务器数据出现错误！");
				loadpb.setVisibility(View.GONE);
			}
		}
		// what 4 is the single-delete reply, delivered through the wrapper handler in
		// initConfirmDialog.
		if (msg.what == 4) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				String status = WebTools.show(JsonUtil.getJsonValue(json,
						"status"));
				if (status.equals("200")) {
					// Removes the entry whose delete was confirmed, which the request's handler put
					// in obj; the list changes only when the server answers status 200.
					favListAdapter.getListItems().remove(msg.obj);
					favListAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						"获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}

		}
		// what 5 is treated as the clear-all reply; the list is emptied only on status 200.
		if (msg.what == 5) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				String status = WebTools.show(JsonUtil.getJsonValue(json,
						"status"));
				if (status.equals("200")) {
					favListAdapter.getListItems().clear();
					favListAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						"获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
			}

		}
		// Marks each voice entry with isdown from the local database before it is published.
		if (msg.what == 80) {
			String json = WebTools.show(msg.getData().getString("json"));
			List<HashMap> list = JsonUtil.getJsonListByKey(json, "voicelist");
			if (!json.equals("") && list != null) {
				for(int i=0;i<list.size();i++){
					list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}
				// Describes the new list as page 1, with previous 0 and next 2.
				voiceMap.put("prepage", "0");
				voiceMap.put("nextpage", "2");
				voiceMap.put("pagenum", "1");
				voiceMap.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
				voiceMap.put("state", "1");
				MyApplication.getInstance().setCvt(voiceMap);
				// The shared list is cleared and refilled before either broadcast is sent, so
				// receivers find the new content.
				MyApplication.getInstance().getCvlist().clear();
				for(int k=0;k<list.size();k++){
					MyApplication.getInstance().getCvlist().add(list.get(k));
				}
				Intent intentchange = new Intent("com.childvoice.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				getActivity().sendBroadcast(intentchange);
				Intent intent1 = new Intent("com.childvoice.action.JUMP");
				intent1.putExtra("position", 0);
				getActivity().sendBroadcast(intent1);
			} 
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}

	
	private void initConfirmDialog() {
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirmsmall, null);
		confirmDialog = new AlertDialog.Builder(getActivity()).create();
		confirmDialog.setView(layout, 0, 0, 0, 0);
		TextView content = (TextView) layout.findViewById(R.id.confirmtitle);
		content.setText("删除");
		content = (TextView) layout.findViewById(R.id.confirmcontent);
		content.setText("删除本故事收藏信息？");
		LinearLayout btnText = (LinearLayout)layout.findViewById(R.id.positive_btn_layout);
		btnText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// delMap must be set through setDelMap before this dialog is shown; the
					// request is keyed by its decoded id, and its reply carries the map as obj.
					final HashMap m = delMap;
					// The wrapper attaches the entry to the reply as obj, so the what 4 branch can
					// remove that exact entry with remove(Object).
					new ViewThread(new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							msg.obj = m;
							return FavListFragment.this.handleMessage(msg);
						}
					}), "favdel", WebTools.show(delMap
							.get("id"))).start();
					// If anything above throws, the exception is ignored and the dialog stays
					// open.
					confirmDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		LinearLayout negtive_btn = (LinearLayout)layout.findViewById(R.id.negtive_btn_layout);
		negtive_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					confirmDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
	}
	private void initClearDialog() {
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirmsmall, null);
		clearDialog = new AlertDialog.Builder(getActivity()).create();
		clearDialog.setView(layout, 0, 0, 0, 0);
		TextView content = (TextView) layout.findViewById(R.id.confirmtitle);
		content.setText("清空收藏");
		content = (TextView) layout.findViewById(R.id.confirmcontent);
		content.setText("清空所有收藏信息？");
		LinearLayout btnText = (LinearLayout)layout.findViewById(R.id.positive_btn_layout);
		btnText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Clear-all sends an empty id; its reply goes straight to myHandler.
					new ViewThread(myHandler, "favdelall", "").start();
					clearDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		LinearLayout negtive_btn = (LinearLayout)layout.findViewById(R.id.negtive_btn_layout);
		negtive_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					clearDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Lets code outside this fragment show the delete confirmation after calling setDelMap.
	 */
	public AlertDialog getConfirmDialog() {
		return confirmDialog;
	}

	public void setDelMap(HashMap delMap) {
		this.delMap = delMap;
	}

	public boolean isIsscroll() {
		return isscroll;
	}


	public HashMap getVoiceMap() {
		return voiceMap;
	}


	/**
	 * Replaces the map whose fields the next what 80 reply fills and hands to the application.
	 */
	public void setVoiceMap(HashMap voiceMap) {
		this.voiceMap = voiceMap;
	}
    


}
