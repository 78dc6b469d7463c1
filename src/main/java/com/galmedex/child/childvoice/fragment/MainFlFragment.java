/*
 * Shows a grid of album categories that is filled only on demand. loadFragmentData starts a
 * MainThread with this fragment's handler and the tag "mainfl". handleMessage then takes a message
 * whose what is 0, reads its "json" string, pulls the "categorylist" array and hands it to the
 * grid adapter. onCreateView must run first, since it creates the handler, adapter and views that
 * both methods use.
 */
package com.galmedex.child.childvoice.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.adapter.FlGridAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.thread.MainThread;
import com.galmedex.child.childvoice.util.AppUtil;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.OpenVoiceUtil;
import com.galmedex.child.childvoice.util.WebTools;

import java.util.HashMap;
import java.util.List;

//专辑分类
public class MainFlFragment extends Fragment implements Handler.Callback {
	private View view;
	private LinearLayout searchll;
	private RelativeLayout loadRl;
	private ProgressBar loadpb;
	private TextView loadtxt;
	private GridView flgridview;
	private FlGridAdapter flGridAdapter;
	private Handler myHandler;
	/**
	 * Set once a load has started, so repeated page selections start only one MainThread per view;
	 * onCreateView sets it back to false, so a recreated view loads again.
	 */
	private boolean isload;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isload = false;
		view = inflater.inflate(R.layout.fragment_main_fl, container, false);
		searchll = (LinearLayout) view.findViewById(R.id.searchll);
		searchll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenVoiceUtil.openSearchList(MyApplication.getInstance().frameUtil.getL3(),
						MyApplication.getInstance()
								.getFrameUtil().getManager());
			}
		});
		loadRl = (RelativeLayout) view.findViewById(R.id.loadRl);
		loadpb = (ProgressBar) view.findViewById(R.id.loadpb);
		loadtxt = (TextView) view.findViewById(R.id.loadtxt);
		flgridview = (GridView) view.findViewById(R.id.flgridview);
		flGridAdapter = new FlGridAdapter(getActivity(), AppUtil.getWidth(getActivity()));
		// The callback is this fragment, so messages sent to myHandler reach handleMessage on the
		// looper of the thread that ran onCreateView.
		myHandler = new Handler(this);

		return view;
	}

	public void loadFragmentData() {
		if(!isload){
			isload = true;
			MainThread mainThread = new MainThread(myHandler, "mainfl");
			mainThread.start();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			Bundle data = msg.getData();
			String json = WebTools.show(data.getString("json"));
			// An empty result and an empty or null list both end the same way: the error text is
			// shown and the spinner is hidden.
			if (!json.equals("")) {
				List<HashMap> list = JsonUtil.getJsonListByKey(json,"categorylist");
				if(list!=null&&list.size()>0){
					flGridAdapter.setListItems(list);
					// The adapter is attached to the grid only once there is data, and only a
					// successful load hides the loading layout.
					flgridview.setAdapter(flGridAdapter);
					loadRl.setVisibility(View.GONE);
				}else{
					loadtxt.setText("获取服务器数据出现错误！");
					// Hides the spinner while the error text stays visible.
					loadpb.setVisibility(View.GONE);
				}
			} else {
				loadtxt.setText("获取服务器数据出现错误！");
				loadpb.setVisibility(View.GONE);
			}
		}
		// Returning false lets the Handler go on to its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
}
