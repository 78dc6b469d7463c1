/*
 * Shows a grid of topics loaded once from the server. loadFragmentData starts a single MainThread
 * request for "mainzt", and its reply comes back to handleMessage as message 0 on the handler
 * built in onCreateView. A reply with a non-empty "ztlist" fills the grid adapter and hides the
 * loading panel; an empty reply or an empty list leaves the error text in that panel.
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
import com.galmedex.child.childvoice.adapter.ZtGridAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.thread.MainThread;
import com.galmedex.child.childvoice.util.AppUtil;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.OpenVoiceUtil;
import com.galmedex.child.childvoice.util.WebTools;

import java.util.HashMap;
import java.util.List;

public class MainZtFragment extends Fragment implements Handler.Callback{
    private View view;
    private LinearLayout searchll;

    private RelativeLayout loadRl;
    private ProgressBar loadpb;
    private TextView loadtxt;

    private GridView flgridview;
    private ZtGridAdapter flGridAdapter;

    private Handler myHandler;

    /**
     * Reset to false in each onCreateView, so loadFragmentData sends one request per created view.
     */
    private boolean isload;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化
        isload = false;
        view = inflater.inflate(R.layout.fragment_main_zt, container, false);

        searchll = (LinearLayout ) view.findViewById(R.id.searchll);
        searchll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                OpenVoiceUtil.openSearchList(MyApplication.getInstance().frameUtil.getL3(),MyApplication.getInstance().getFrameUtil().getManager());
            }
        });

        loadRl = (RelativeLayout ) view.findViewById(R.id.loadRl);
        loadpb = (ProgressBar ) view.findViewById(R.id.loadpb);
        loadtxt = (TextView ) view.findViewById(R.id.loadtxt);

        flgridview = (GridView ) view.findViewById(R.id.flgridview);
        // The adapter is built with the screen width but attached to the grid only when data
        // arrives, so the grid stays empty until then.
        flGridAdapter = new ZtGridAdapter(getActivity(),AppUtil.getWidth(getActivity()));

        myHandler = new Handler(this);
        return view;
    }
    public void loadFragmentData(){
        if(!isload ) {
            isload = true;
            new MainThread(myHandler,"mainzt").start();
        }
    }
    @Override
    public boolean handleMessage(Message message) {
        if(message.what == 0){//获取服务器数据
            Bundle bundle = message.getData();
            String json = WebTools.show(bundle.getString("json"));
            if(!json.equals("")){
                List<HashMap> list = JsonUtil.getJsonListByKey(json,"ztlist");
                // A reply that is present but has no "ztlist" entries shows the same error as an
                // empty reply.
                if(list != null && list.size() > 0){
                    flGridAdapter.setListItems(list);
                    flgridview.setAdapter(flGridAdapter);
                    loadRl.setVisibility(View.GONE);
                }else {
                    loadtxt.setText("获取服务器数据出现错误！");
                    loadpb.setVisibility(View.GONE);
                }
            }else {
                loadtxt.setText("获取服务器数据出现错误！");
                loadpb.setVisibility(View.GONE);
            }
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a Handler built from a callback.
        return false;
    }
}
