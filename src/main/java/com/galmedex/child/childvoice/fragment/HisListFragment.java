/*
 * Shows the user's listening history, read from the local database through DbUtil, and lets the
 * user delete one record or clear them all. Each database read or delete runs on a new background
 * thread and ends by posting a numbered message to myHandler. handleMessage runs on the thread
 * that built that handler and updates the adapter and the loading area. The same handler also
 * takes playlist messages (what 80 and 82, or a Voice list in msg.obj). For these it rebuilds the
 * application-wide playlist (getCvlist and setCvt) and broadcasts LISTCHANGED and JUMP_TIME so
 * playback resumes at selHistory's saved position. selHistory must be set before any delete or
 * playlist message is handled.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.ViewActivity;
import com.galmedex.child.childvoice.adapter.HisListAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;
import com.galmedex.child.childvoice.vo.UserHistory;
import com.galmedex.child.childvoice.vo.Voice;

import java.util.HashMap;
import java.util.List;

public class HisListFragment extends Fragment implements Handler.Callback {
	private View view;
	private Page page;
	private List<UserHistory> hislist;
	private Handler myHandler;
	private ListView hislistview;
	private HisListAdapter hisListAdapter;
	private LinearLayout layout;
	private ImageLoader mImageLoader;
	/**
	 * Set to true by any scroll-state change and reset only by reload(); other code reads it
	 * through isIsscroll().
	 */
	private boolean isscroll = false;
	private DbUtil dbutil;
	/**
	 * The history row currently being acted on. The delete dialog and every playlist branch of
	 * handleMessage dereference it.
	 */
	private UserHistory selHistory;
	private AlertDialog confirmDialog;
	private AlertDialog clearDialog;
	private RelativeLayout loadRl;
	private ProgressBar loadpb;
	private TextView loadtxt;
	/**
	 * Bounds of the visible rows from the last onScroll call, start inclusive and end exclusive;
	 * the idle handler consumes start_index as it loads.
	 */
	private int start_index;
	private int end_index;
	/**
	 * Paging data for the current playlist, handed to the application via setCvt and, for what 82,
	 * passed to ViewActivity.
	 */
	private HashMap voiceMap = new HashMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_his, container, false);
		loadRl = (RelativeLayout) view.findViewById(R.id.loadRl);
		loadpb = (ProgressBar) view.findViewById(R.id.loadpb);
		loadtxt = (TextView) view.findViewById(R.id.loadtxt);
		layout = (LinearLayout) view.findViewById(R.id.title_back);
		// The back button hides the L6 frame and marks "l1" as the current layout; it does not
		// touch this fragment's data.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getInstance().frameUtil.getL6()
						.setVisibility(View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");
			}
		});
		initConfirmDialog();
		initClearDialog();
		Button clearallbtnll = (Button) view.findViewById(R.id.clearallbtnll);
		clearallbtnll.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				clearDialog.show();
			}
		});
		hislistview = (ListView) view.findViewById(R.id.hislistview);
		hislistview.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isscroll = true;
				// Images are fetched only once scrolling stops, for
				// rows start_index up to but not including end_index.
				if(scrollState == SCROLL_STATE_IDLE){
					// 停止滚动时载入当前可见条目的图片
					while(start_index<end_index){
						if(hisListAdapter.getListItems().get(start_index)!=null){
							// The row image is found by a tag equal to the WebTools.showEx form of
							// its picture URL, so the adapter must tag its ImageViews with that
							// same string; findViewWithTag returns null for rows not currently
							// laid out.
							ImageView img = (ImageView) hislistview.findViewWithTag(WebTools.showEx(hisListAdapter.getListItems().get(start_index).getPicurl()));
							mImageLoader.loadImage(WebTools.showEx(hisListAdapter.getListItems().get(start_index).getPicurl()), img);
						}
						// Advancing start_index up to end_index means a second idle event without
						// any scroll in between loads nothing again.
						start_index ++;
					}
				}
			}			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 记录当前屏幕可见条目的范围
				start_index = firstVisibleItem;
				// For example, firstVisibleItem 2 and visibleItemCount 5 give end_index 7, so rows
				// 2 to 6 get images once scrolling stops.
				end_index = firstVisibleItem + visibleItemCount;
			}
		});
		mImageLoader = ImageLoader.getInstance(3,
				ImageLoader.Type.LIFO);
		dbutil = new DbUtil(this.getActivity());
		this.myHandler = new Handler(this);
		// The adapter gets this fragment, the handler and the database helper, so it can post
		// messages back to handleMessage.
		hisListAdapter = new HisListAdapter(this.getActivity(),this,myHandler,this.dbutil);
		page = new Page();
		page.setPageNum(1);
		this.loadFragmentData();	
		return view;
	}
	public void loadFragmentData(){
		// The database read runs off the calling thread; the result is kept in the hislist field,
		// and handleMessage reads it only after message 0 arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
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
	public void reload(){
		isscroll = false;
		// Unlike loadFragmentData, this also clears the scroll flag and the application's his flag
		// before re-reading the history.
		MyApplication.his = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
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
	@Override
	public boolean handleMessage(Message msg) {
		// Every result is given to the adapter, but the adapter is attached to the list and the
		// loading overlay hidden only when rows exist. On an empty result the overlay stays up
		// with its text changed and the spinner hidden.
		if(msg.what == 0){
			hisListAdapter.setListItems(hislist);
			if(hislist.size()>0){
				hislistview.setAdapter(hisListAdapter);
				loadRl.setVisibility(View.GONE);
			}else{
				loadtxt.setText("\u65e0\u6536\u542c\u8bb0\u5f55\uff01");
				loadpb.setVisibility(View.GONE);
			}
		}
		if(msg.what == 1){
			// Removes by object identity or equality from the adapter's list after the background
			// delete, so selHistory must still be the same row the dialog was opened for.
			hisListAdapter.getListItems().remove(selHistory);
			hisListAdapter.notifyDataSetChanged();
		}
		if(msg.what == 2){
			hisListAdapter.getListItems().clear();
			hisListAdapter.notifyDataSetChanged();
		}
		
		// Checked whatever msg.what is: any message that carries an object is treated as a List of
		// Voice and turned into the shared playlist of id, downurl and title maps.
		if(msg.obj != null){
			// 本地记录：TranslateUtil 读出的已下载节目，同 MainActivity 的 81
			List<Voice> vlist = (List<Voice>) msg.obj;
			MyApplication.getInstance().setCvt(voiceMap);
			MyApplication.getInstance().getCvlist().clear();
			int position = 0;
			for(int i=0;i<vlist.size();i++){
				HashMap maptt = new HashMap();
				maptt.put("id", vlist.get(i).getId());
				maptt.put("downurl", vlist.get(i).getDownurl());
				maptt.put("title", vlist.get(i).getTitle());
				MyApplication.getInstance().getCvlist().add(maptt);
				// The jump position is the index of the voice whose id matches the selected
				// history's title id; if several match, the last one wins, and if none match it
				// stays 0.
				if(selHistory.getTitleid().equals(vlist.get(i).getId())){
					position = i;
				}
			}
			// LISTCHANGED tells listeners the shared playlist was replaced; JUMP_TIME carries the
			// index and the saved playback offset from the history row.
			this.getActivity().sendBroadcast(new Intent("com.childvoice.action.LISTCHANGED").putExtra("change", 1));
			this.getActivity().sendBroadcast(new Intent("com.childvoice.action.JUMP_TIME").putExtra("position", position).putExtra("lastposition", selHistory.getLastposition()));
		}
		if(msg.what == 80){
			String json = WebTools.show(msg.getData().getString("json"));
			List<HashMap> list = JsonUtil.getJsonListByKey(json, "voicelist");
			if(!json.equals("") && list != null){
				for(int i=0;i<list.size();i++){
					//是否已经被下载
					list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}
				// Neighbouring pages come from the returned page number; for example pagenum 3
				// stores prepage 2 and nextpage 4, while totalpage and pagesize are kept as the
				// raw JSON values.
				int p = WebTools.paserInt(JsonUtil.getJsonValue(json, "pagenum"));
				int position = WebTools.paserInt(JsonUtil.getJsonValue(json, "position"));
				voiceMap.put("prepage", p-1);
				voiceMap.put("nextpage", p+1);	
				voiceMap.put("pagenum", p);
				voiceMap.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
				voiceMap.put("pagesize", JsonUtil.getJsonValue(json, "pageSize"));
				voiceMap.put("position", position);
				MyApplication.getInstance().setCvt(voiceMap);
				MyApplication.getInstance().getCvlist().clear();
				for(int k=0;k<list.size();k++){
					MyApplication.getInstance().getCvlist().add(list.get(k));
				}
				Intent intentchange = new Intent(
						"com.childvoice.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				this.getActivity().sendBroadcast(intentchange);
				Intent intent1 = new Intent("com.childvoice.action.JUMP_TIME");
				intent1.putExtra("position", position);
				intent1.putExtra("lastposition", selHistory.getLastposition());
				this.getActivity().sendBroadcast(intent1);
			}
		}
		// Same handling as what 80 (downloaded flags, paging map, shared playlist and both
		// broadcasts), and it then opens ViewActivity.
		if(msg.what == 82){
			String json = WebTools.show(msg.getData().getString("json"));
			List<HashMap> list = JsonUtil.getJsonListByKey(json, "voicelist");
			if(!json.equals("") && list != null){
				for(int i=0;i<list.size();i++){
					//是否已经被下载
					list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
				}
				int p = WebTools.paserInt(JsonUtil.getJsonValue(json, "pagenum"));
				int position = WebTools.paserInt(JsonUtil.getJsonValue(json, "position"));
				voiceMap.put("prepage", p-1);
				voiceMap.put("nextpage", p+1);	
				voiceMap.put("pagenum", p);
				voiceMap.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
				voiceMap.put("pagesize", JsonUtil.getJsonValue(json, "pageSize"));
				voiceMap.put("position", position);
				MyApplication.getInstance().setCvt(voiceMap);
				MyApplication.getInstance().getCvlist().clear();
				for(int k=0;k<list.size();k++){
					MyApplication.getInstance().getCvlist().add(list.get(k));
				}
				Intent intentchange = new Intent(
						"com.childvoice.action.LISTCHANGED");
				intentchange.putExtra("change", 1);
				this.getActivity().sendBroadcast(intentchange);
				Intent intent1 = new Intent("com.childvoice.action.JUMP_TIME");
				intent1.putExtra("position", position);
				intent1.putExtra("lastposition", selHistory.getLastposition());
				this.getActivity().sendBroadcast(intent1);
				// The paging map is passed as an extra, read back from the application after
				// setCvt.
				Intent vintent = new Intent(this.getActivity(),ViewActivity.class);
				vintent.putExtra("map", MyApplication.getInstance().getCvt());
				startActivity(vintent);
			}
		}
		// Returning false lets the Handler's own handleMessage run after this callback as well.
		return false;
	}
	private void initConfirmDialog() {
		View layout = this.getActivity().getLayoutInflater()
				.inflate(R.layout.dialog_confirmsmall, null);
		confirmDialog = new AlertDialog.Builder(this.getActivity()).create();
		confirmDialog.setView(layout, 0, 0, 0, 0);

		TextView text = (TextView) layout.findViewById(R.id.confirmtitle);
		text.setText("\u5220\u9664");
		TextView message = (TextView) layout
				.findViewById(R.id.confirmcontent);
		message.setText("\u5220\u9664\u672c\u6545\u4e8b\u6536\u542c\u8bb0\u5f55\u4fe1\u606f\uff1f");

		LinearLayout btnText = (LinearLayout) layout
				.findViewById(R.id.positive_btn_layout);
		btnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The selected record is deleted by its title id on a background
								// thread; message 1 then removes the row from the list on the
								// handler's thread.
								dbutil.delUserHistory(selHistory.getTitleid());
								Message msg = new Message();
								msg.what = 1;
								myHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();		
					// The dialog closes at once, without waiting for the delete thread to finish.
					confirmDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});

		LinearLayout negtive_btn = (LinearLayout) layout
				.findViewById(R.id.negtive_btn_layout);
		negtive_btn.setOnClickListener(new View.OnClickListener() {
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
		View layout = this.getActivity().getLayoutInflater()
				.inflate(R.layout.dialog_confirmsmall, null);
		clearDialog = new AlertDialog.Builder(this.getActivity()).create();
		clearDialog.setView(layout, 0, 0, 0, 0);

		TextView text = (TextView) layout.findViewById(R.id.confirmtitle);
		text.setText("\u6e05\u7a7a\u8bb0\u5f55");
		TextView message = (TextView) layout
				.findViewById(R.id.confirmcontent);
		message.setText("\u6e05\u7a7a\u6240\u6709\u6536\u542c\u8bb0\u5f55\uff1f");

		LinearLayout btnText = (LinearLayout) layout
				.findViewById(R.id.positive_btn_layout);
		btnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Deletes every history record in the database; message 2 then
								// empties the adapter's list.
								dbutil.delUserHistoryAll();
								Message msg = new Message();
								msg.what = 2;
								myHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();		
					clearDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});

		LinearLayout negtive_btn = (LinearLayout) layout
				.findViewById(R.id.negtive_btn_layout);
		negtive_btn.setOnClickListener(new View.OnClickListener() {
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
	 * Other code shows this dialog, normally after calling setSelHistory with the row to delete.
	 */
	public AlertDialog getConfirmDialog() {
		return confirmDialog;
	}
	public boolean isIsscroll() {
		return isscroll;
	}
	public HashMap getVoiceMap() {
		return voiceMap;
	}

	public void setVoiceMap(HashMap voiceMap) {
		this.voiceMap = voiceMap;
	}
	public UserHistory getSelHistory() {
		return selHistory;
	}
	/**
	 * Must be called before the confirm dialog's delete runs or any playlist message is handled,
	 * since both read this row.
	 */
	public void setSelHistory(UserHistory selHistory) {
		this.selHistory = selHistory;
	}
}
