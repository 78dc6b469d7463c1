/*
 * Shows one story's details, lets the user like, favourite and comment on it, and loads its
 * comments page by page as the user scrolls. The caller supplies the story through setVoiceMap
 * before the view is built. onCreateView fills the fixed fields from that map and hands myHandler
 * to background ViewThread requests; messages on that handler reach handleMessage, which tells
 * them apart by msg.what. One Page object is shared by the paging requests and the comment-post
 * request, carrying both the next page number and the comment text. Comment rows are built in code
 * and added to commentll instead of going through a list adapter.
 */
package com.galmedex.child.childvoice.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.view.BorderScrollView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.thread.ViewThread;
import com.galmedex.child.childvoice.util.BitmapUtils;
import com.galmedex.child.childvoice.util.DipPixUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;

import java.util.HashMap;
import java.util.List;

public class VoiceViewFragment extends Fragment implements Handler.Callback {
	
	/**
	 * Story fields read by key (id, name, js, viewtime, content, picurl); it must be set before
	 * onCreateView, because the first requests read its id outside any try block.
	 */
	private HashMap voiceMap;
	private View view;
	private ImageView voiceviewpic;
	private ImageLoader mImageLoader;	
	private RelativeLayout zanrl;
	private RelativeLayout favrl;
	private BorderScrollView borderScrollView;
	private Handler myHandler;
	private TextView voiceviewname;
	private TextView voiceviewjs;
	private TextView voiceviewgxrq;
	private TextView voiceviewviewtime;
	private TextView zannum; 
	private LinearLayout plll;
	private LinearLayout commentll;
	/**
	 * pageNum is the next comment page to request and totalpage is taken from each reply; the same
	 * object also carries a posted comment's text in its title.
	 */
	private Page page;
	/**
	 * 是否正在加载评论
	 */
	private boolean loaddata=false;
	/**
	 * 更多按钮
	 */
	private RelativeLayout rlmore;
	private TextView loadmoretxt;
	private AlertDialog commentDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_view, container, false);
		// initview must run before initdata, which writes into the views that initview looks up.
		initview();
		initdata();
		plll=(LinearLayout)view.findViewById(R.id.plll);
		commentll=(LinearLayout)view.findViewById(R.id.commentll);
		page=new Page();
		page.setPageNum(1);
		rlmore=(RelativeLayout)view.findViewById(R.id.rlmore);
		rlmore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!loaddata) {
					loadmore();
				}
			}
		});
		loadmoretxt=(TextView)view.findViewById(R.id.loadmoretxt);
		// The more button stays hidden until a comment page arrives with at least one entry.
		rlmore.setVisibility(View.GONE);
		borderScrollView=(BorderScrollView) view.findViewById(R.id.scroll_view);
		borderScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {

			@Override
			public void onTop() {

			}

			@Override
			public void onBottom() {
				// Reaching the bottom works like tapping more; the loaddata check stops a second
				// request from starting while one is pending.
				if (!loaddata) {
					loadmore();
		        }
			}
		});
		initCommentDialog();
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO); 
		// Created after the click listeners are set, which is fine because they read myHandler
		// only when clicked.
		myHandler=new Handler(this);
		new ViewThread(myHandler, "getvoiceview", WebTools.show(voiceMap.get("id"))).start();
		// Asks for comment page 1; the reply handling moves pageNum on to 2.
		new ViewThread(myHandler, "getvoicecomment", WebTools.show(voiceMap.get("id")),page).start();	
		return view;
	}


	private void initCommentDialog() {
		// Builds the dialog once; its send button copies the typed text into page's title and
		// starts a comment request, then closes the dialog whether or not anything was sent. Empty
		// text sends nothing, and exceptions from the click are dropped.
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_comment, null);
		commentDialog = new AlertDialog.Builder(getActivity()).create();
		commentDialog.setView(layout, 0, 0, 0, 0);
		final EditText comment_input = (EditText) layout.findViewById(R.id.comment_input);
		Button btn_push_comment = (Button) layout.findViewById(R.id.btn_push_comment);
		btn_push_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String commenttext = comment_input.getText().toString();
					if (!commenttext.equals("")) {
						page.setTitle(commenttext);
						new ViewThread(myHandler, "comment", WebTools.show(voiceMap.get("id")),
								page).start();
					}
					commentDialog.dismiss();
				} catch (Exception e) {
				}
			}

		});
	}


	/**
	 * Called from both the more button and the scroll bottom; the loaddata flag set here is
	 * cleared when the comment page reply arrives, also an empty or failed one, so the next
	 * scroll or tap asks again.
	 */
	private void loadmore() {
		// Paging runs only while plll is visible; nothing in this class changes that visibility.
		if (plll.getVisibility()==View.VISIBLE) {
			loaddata = true;
			// With totalpage 3, replies move pageNum from 1 to 2, 3 and then 4, so pages 1 to 3
			// are requested; at 4 no request starts and the end-of-list text is shown instead.
			if (page.getPageNum() <= page.getTotalpage()) {
				new ViewThread(myHandler, "getvoicecomment", WebTools.show(voiceMap.get("id")),page).start();			
			}else {
				loadmoretxt.setText("已经到底了！");
			}
		}
	}


	private void initview() {
		// The like and favourite taps each start a request carrying the story id; the comment
		// button only opens the dialog made in initCommentDialog.
		voiceviewpic=(ImageView)view.findViewById(R.id.voiceviewpic);
		zanrl=(RelativeLayout)view.findViewById(R.id.zanrl);
		zanrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				
				new ViewThread(myHandler, "zan", WebTools.show(voiceMap.get("id"))).start();	
			}
		});
		favrl=(RelativeLayout)view.findViewById(R.id.favrl);
		favrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new ViewThread(myHandler, "fav", WebTools.show(voiceMap.get("id"))).start();
			}
		});

		Button commentsub = (Button) view.findViewById(R.id.commentsub);
		commentsub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentDialog.show();
			}
		});
		
		voiceviewname= (TextView) view.findViewById(R.id.voiceviewname);
		voiceviewjs= (TextView) view.findViewById(R.id.voiceviewjs);
		voiceviewgxrq=(TextView) view.findViewById(R.id.voiceviewgxrq);
		voiceviewviewtime=(TextView) view.findViewById(R.id.voiceviewviewtime);
		zannum=(TextView) view.findViewById(R.id.zannum);
	}


	private void initdata() {
		// Fills the fixed fields from voiceMap, with Chinese labels around the values. Any
		// exception is dropped, leaving the remaining fields unset.
		try {
			voiceviewname.setText(WebTools.showEx(voiceMap.get("name")));
			voiceviewjs.setText("集数:"+WebTools.showEx(voiceMap.get("js"))+"集");
			voiceviewviewtime.setText("收听:"+WebTools.showEx(voiceMap.get("viewtime"))+"次");
			voiceviewgxrq.setText("年龄:"+WebTools.showEx(voiceMap.get("content")) );
			
			BitmapUtils.loadImageHttpUrl(voiceviewpic, WebTools.showEx(voiceMap.get("picurl")));		
		} catch (Exception e) {
		}
		
	}


	public void reload() {
		// Refreshes the screen for the current voiceMap: it fills the fields again, asks for the
		// details through a new Handler with the same callback, and restarts comments at page 1.
		// The old rows are cleared first so that new pages don't pile onto them.
		initdata();
		new ViewThread(new Handler(this), "getvoiceview", WebTools.show(voiceMap.get("id"))).start();
		page.setPageNum(1);
		commentll.removeAllViews();
		new ViewThread(myHandler, "getvoicecomment", WebTools.show(voiceMap.get("id")),page).start();
	}


	@Override
	public boolean handleMessage(Message msg) {
		// Story details: status 0 shows an error toast, and status 200 updates the like count only
		// when the reply contains one.
		if (msg.what == 0) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				String status = WebTools.show(JsonUtil.getJsonValue(json,
						"status"));
				if (status.equals("0")) {
					Toast.makeText(MyApplication.context, "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
				}
				if (status.equals("200")) {
					if (!WebTools.show(JsonUtil.getJsonValue(json,"zannum")).equals("")) {
						zannum.setText(WebTools.show(JsonUtil.getJsonValue(json, "zannum")));
					}						
				}
			}
		}
		if (msg.what == 1) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				String status = WebTools.show(JsonUtil.getJsonValue(json,
						"status"));
				if (status.equals("200")) {
					// Adds one to the shown count instead of asking again, so "12" becomes "13";
					// status 300 means the story was already liked.
					zannum.setText(String.valueOf(WebTools.paserInt(zannum.getText().toString())+1));//更新赞的数量
				}
				if (status.equals("300")) {
					Toast.makeText(MyApplication.context, "您已经赞过了！", Toast.LENGTH_LONG).show();
				}
			}
		}
		if (msg.what == 3) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				String status = WebTools.show(JsonUtil.getJsonValue(json,
						"status"));
				if (status.equals("200")) {
					// On success, sets the app-wide MyApplication.fav flag.
					MyApplication.fav=true;
					Toast.makeText(MyApplication.context, "收藏故事成功！", Toast.LENGTH_LONG).show();
				}
				if (status.equals("300")) {
					Toast.makeText(MyApplication.context, "您已经收藏了该故事！", Toast.LENGTH_LONG).show();
				}
			}
		}
		// 读取评论列表
		if (msg.what == 10) {
			loaddata = false;
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				// totalpage is refreshed from every non-empty reply, and pageNum advances only
				// then; an empty reply leaves pageNum unchanged, so the next request asks for the
				// same page again.
				page.setTotalpage(WebTools.paserInt(JsonUtil.getJsonValue(json,"totalpage")));
				page.setPageNum(page.getPageNum() + 1);
				loadcommentlist(json);
			}
		}
		// 发布评论
		if (msg.what == 11) {
			String json = WebTools.show(msg.getData().getString("json"));
			if (!json.equals("")) {
				String status = WebTools.show(JsonUtil.getJsonValue(json,"status"));
				if (status.equals("200")) {
					// A successful post returns a comment list in the same shape, so it goes
					// through the same row builder.
					loadcommentlist(json);
				}
			}
		}

		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	/**
	 * 动态加载评论列表，不用listview
	 * @param json
	 */
	private void loadcommentlist(String json) {
		// Builds one row per commentlist entry: the user id, the comment text below it, the date
		// below the text, and a divider. dp sizes are converted once per call. Any exception ends
		// the build quietly; rows already added stay, and rlmore is left as it was.
		try {
			List<HashMap> lst = JsonUtil.getJsonListByKey(json, "commentlist");
			String actionreturn = WebTools.show(JsonUtil.getJsonValue(json,"actionreturn"));
			int borderwd = DipPixUtil.dip2px(getActivity().getApplicationContext(), 1);
			int mrg3 = DipPixUtil.dip2px(getActivity().getApplicationContext(), 3);
			int mrg4 = DipPixUtil.dip2px(getActivity().getApplicationContext(), 4);
			int mrg8 = DipPixUtil.dip2px(getActivity().getApplicationContext(), 8);
			int mrg10 = DipPixUtil.dip2px(getActivity().getApplicationContext(), 10);		
			int mrg39 = DipPixUtil.dip2px(getActivity().getApplicationContext(), 39);
			if (lst == null || lst.size() <= 0) {

			} else {
				for (int i = 0; i < lst.size(); i++) {						
					RelativeLayout rlayout = new RelativeLayout(getActivity().getApplicationContext());
					RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rlayout.setPadding(0, 0, mrg10, mrg10);
					rlayout.setBackgroundColor(Color.WHITE);
					rlayout.setLayoutParams(rlayoutParams);
					/** 设置用户名 **/
					RelativeLayout.LayoutParams rlayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rlayoutParams1.setMargins(mrg8, mrg10, 0, 0);
					TextView textUser = new TextView(getActivity().getApplicationContext());
					// Every row reuses the same ids, which is fine because BELOW and ALIGN_LEFT
					// rules resolve only among the children of one RelativeLayout.
					textUser.setId(R.id.mhtuserid);
					textUser.setText(WebTools.show(lst.get(i).get("userid")));
					textUser.setSingleLine(true);
					textUser.setTextColor(Color.parseColor("#ff666666"));
					textUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					textUser.setLayoutParams(rlayoutParams1);
					rlayout.addView(textUser);
					/** 设置内容 **/
					RelativeLayout.LayoutParams rlayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rlayoutParams2.setMargins(mrg8, mrg3, 0, 0);
					rlayoutParams2.addRule(RelativeLayout.BELOW,textUser.getId());
					TextView textConent = new TextView(getActivity().getApplicationContext());
					textConent.setId(R.id.mhtcomment);
					textConent.setText(WebTools.show(lst.get(i).get("title")));
					textConent.setTextColor(Color.parseColor("#ff888888"));
					textConent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					textConent.setLayoutParams(rlayoutParams2);
					rlayout.addView(textConent);
					
					RelativeLayout.LayoutParams rlayoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rlayoutParams3.setMargins(0, mrg4, 0, 0);
					rlayoutParams3.addRule(RelativeLayout.BELOW,textConent.getId());
					rlayoutParams3.addRule(RelativeLayout.ALIGN_LEFT,textConent.getId());
					TextView textDate = new TextView(getActivity().getApplicationContext());
					textDate.setText(WebTools.show(lst.get(i).get("postdate")));
					textDate.setSingleLine(true);
					textDate.setTextColor(Color.parseColor("#ffb9b9b9"));
					textDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					textDate.setLayoutParams(rlayoutParams3);
					rlayout.addView(textDate);
					// With actionreturn 1, each row is inserted at index 0, so a list [a, b] shows
					// b above a; otherwise rows are appended after the existing ones.
					if (actionreturn.equals("1")) {
						commentll.addView(rlayout, 0);
					} else {
					commentll.addView(rlayout);
					}
					
					RelativeLayout.LayoutParams rlayoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, borderwd);					
					ImageView line = new ImageView(getActivity().getApplicationContext());
					line.setBackgroundColor(Color.parseColor("#F7F7F7"));
					line.setLayoutParams(rlayoutParams4);  
					// The line has no placement rule, so it sits at the row's top edge and
					// separates the row from the one above it.
					rlayout.addView(line);
				}

				// Reached only when the list had entries; an empty page keeps rlmore hidden.
				loaddata = false;
				rlmore.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}
	
	public HashMap getVoiceMap() {
		return voiceMap;
	}

	/**
	 * Call this before the view is created, and before reload when switching to another story.
	 */
	public void setVoiceMap(HashMap voiceMap) {
		this.voiceMap = voiceMap;
	}


}
