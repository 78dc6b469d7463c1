/*
 * Shows ranking lists one category at a time. loadFragmentData asks a MainThread for the first
 * category, and later a scroll to the bottom or a tap on the "more" row asks for the next one
 * through loadmore. Each reply comes to handleMessage as message 0, where a worker thread runs
 * loadph to build the category panel and then posts message 11. Message 11 adds the panel,
 * advances categoryindex and starts image loading for the pictures gathered in allpiclist. A tap
 * on a row picture hands a Page and this handler to translateUtil, and message 80 turns a voice
 * list reply into the application's current play list and broadcasts the change.
 */
package com.galmedex.child.childvoice.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Implements Handler.Callback, so both handlers created below route their messages into
 * handleMessage.
 */
public class MainPhFragment extends Fragment implements Handler.Callback{
    private View view;

    private LinearLayout mainphll;
    private RelativeLayout loadRl;
    private ProgressBar loadpb;
    private TextView loadtxt;

    private BorderScrollView borderScrollView;
    private RelativeLayout rlmore;
    private TextView loadmoretxt;

    private ImageLoader mImageLoader;

    /**
     * Set when a page request starts and cleared when message 11 arrives or the page fails, so the
     * bottom-scroll and the "more" button cannot start a second request for the same category.
     */
    private boolean loaddata = false;//防止重复加载

    /**
     * 1-based index of the next category to request, advanced only by message 11; after categories
     * 1 to 7 have loaded it reads 8 and loadmore shows the end text instead of starting a request.
     */
    private int categoryindex = 1;//加载第几类
    private int categorysize = 7;//共几类

    private Handler myHandler;

    private LinearLayout mainphlayoutpanel;
    /**
     * Raw map that a tap on a row picture replaces with that row's own map; message 80 writes its
     * paging keys into whichever map it holds and hands it to the application.
     */
    private HashMap voiceMap = new HashMap();
    private TranslateUtil translateUtil;

    private int screenWidth;
    private int screenHeight;
    /**
     * Reset to false in each onCreateView, so loadFragmentData starts one first request per
     * created view.
     */
    private boolean isload ;

    /**
     * One entry per row built by loadph, holding the row's "picurl" and its "imgview"; loadph
     * clears it before building, and message 11 walks it to load the pictures.
     */
    private List<HashMap> allpiclist;

    private DbUtil dbutil;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化
        isload = false;
        dbutil = new DbUtil(getActivity());
        // Screen size is read once here; loadph uses the width to size row pictures, and the
        // height goes to translateUtil on a picture tap.
        screenWidth = AppUtil.getWidth(getActivity());
        screenHeight = AppUtil.getHeight(getActivity());
        view = inflater.inflate(R.layout.fragment_main_ph, container, false);

        LinearLayout searchll = (LinearLayout ) view.findViewById(R.id.searchll);
        searchll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                OpenVoiceUtil.openSearchList(MyApplication.getInstance().frameUtil.getL3(),MyApplication.getInstance().getFrameUtil().getManager());
            }
        });

        mainphll = (LinearLayout) view.findViewById(R.id.mainphll);

        loadRl = (RelativeLayout ) view.findViewById(R.id.loadRl);
        loadpb = (ProgressBar ) view.findViewById(R.id.loadpb);
        loadtxt = (TextView ) view.findViewById(R.id.loadtxt);

        borderScrollView = (BorderScrollView ) view.findViewById(R.id.scroll_view);
        // onBottom requests the next category only while no request is pending, so repeated border
        // events during a load start nothing.
        borderScrollView.setOnBorderListener( new BorderScrollView.OnBorderListener() {
            @Override
            public void onTop() {}

            @Override
            public void onBottom() {//滚动到底部
                if(!loaddata){
                    loadmore();
                }
            }
        });
        rlmore = (RelativeLayout ) view.findViewById(R.id.rlmore);
        rlmore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!loaddata){
                    loadmore();
                }
            }
        });

        loadmoretxt = (TextView ) view.findViewById(R.id.loadmoretxt);
        // Hidden until the first message 11 makes it visible, so the "more" row cannot be tapped
        // before the first category has arrived.
        rlmore.setVisibility(View.GONE);

        allpiclist = new ArrayList<HashMap>();

        //图片加载
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);

        // Built on the main thread, so messages that the worker thread in handleMessage posts to
        // it are handled on the main thread, where the panel can be added to mainphll.
        myHandler = new Handler(this);
        translateUtil = new TranslateUtil();
        return view;
    }
    private void loadmore(){
        // Set before the range check, so once categoryindex passes categorysize loaddata stays
        // true and later scrolls or taps call nothing more; only the end text is shown.
        loaddata = true;
        if(categoryindex <= categorysize){
            // The request carries the current categoryindex; its reply comes back to handleMessage
            // as message 0.
            new MainThread(myHandler,"mainph",categoryindex).start();
        }else {
            loadmoretxt.setText("已经到底了！");
        }
    }
    public void loadFragmentData(){
        if(!isload ) {
            isload = true;
            // Posts through a new Handler with this same callback rather than myHandler; the reply
            // is still handled by handleMessage.
            new MainThread(new Handler(this), "mainph", categoryindex).start();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // The reply text comes in the message's data bundle under "json".
        if(message.what == 0){//获取服务器数据

            Bundle bundle = message.getData();
            final String json = WebTools.show(bundle.getString("json"));
            // With an empty reply, the first page shows the error text; for later pages a toast
            // tells it and loaddata is cleared, so that category is requested again.
            if(!json.equals("")){
                // loadph runs on a separate thread and message 11 is posted only after it returns,
                // so the panel and allpiclist are complete when message 11 reads them.
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            loadph(json);
                            Message msg = new Message();
                            msg.what = 11;
                            myHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Handled on the main thread as an empty reply.
                            myHandler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }else {
                if(categoryindex == 1) {
                    loadtxt.setText("获取服务器数据出现错误！");
                    loadpb.setVisibility(View.GONE);
                }else {
                    loaddata = false;
                    Toast.makeText(view.getContext(), "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
                }
            }
        }

        if(message.what == 11){//加载完成
            // mainphlayoutpanel holds only the panel built by the last loop pass in loadph, so
            // only the last category in the reply is added; it is null when the reply had none.
            if(mainphlayoutpanel != null){
                mainphll.addView(mainphlayoutpanel);
            }
            // Only the first category replaces the loading panel; later categories keep the "more"
            // row as the loading point.
            if(categoryindex == 1){
                loadRl.setVisibility(View.GONE);
            }
            rlmore.setVisibility(View.VISIBLE);
            // The index moves on only after a successful build, so a failed category is asked for
            // again; e.g. after category 3 loads, the next loadmore requests 4.
            categoryindex++;
            loaddata = false;

            // Rows are handed to the image loader from last to first; each view's tag is set to
            // the same URL that is passed to loadImage.
            for(int i = allpiclist.size()-1;i >= 0;i--){
                HashMap map = allpiclist.get(i);
                ImageView iv = (ImageView)map.get("imgview");
                iv.setTag(WebTools.show(map.get("picurl")));
                mImageLoader.loadImage(WebTools.show(map.get("picurl")),iv);
            }
        }

        // Reads a voice list reply; the handler was given to translateUtil on a row picture tap.
        if(message.what == 80){//听评点击
            Bundle bundle = message.getData();
            final String json = WebTools.show(bundle.getString("json"));
            List<HashMap> list = JsonUtil.getJsonListByKey(json,"voicelist");
            // An empty reply and a reply without "voicelist" are both ignored, leaving the current
            // play list as it was.
            if(!json.equals("") && list != null){
                for(int i = 0;i < list.size();i++){
                    // Each voice gets an "isdown" flag from dbutil, looked up by its "id".
                    list.get(i).put("isdown",dbutil.isDown(WebTools.show(list.get(i).get("id"))));
                }
                // The paging keys describe page 1 (previous 0, next 2), with totalpage taken from
                // the reply and state set to "1".
                voiceMap.put("prepage","0");
                voiceMap.put("nextpage","2");
                voiceMap.put("pagenum","1");
                voiceMap.put("totalpage",JsonUtil.getJsonValue(json, "totalpage"));
                voiceMap.put("state","1");

                // The play list is cleared and refilled in reply order before either broadcast is
                // sent, so receivers read the new list.
                MyApplication.getInstance().setCvt(voiceMap);
                MyApplication.getInstance().getCvlist().clear();
                for(int k = 0 ;k < list.size() ;k++){
                    MyApplication.getInstance().getCvlist().add(list.get(k));
                }
                // LISTCHANGED with change 1 is sent first, then JUMP with position 0, which points
                // at the first voice of the new list.
                Intent intentchange = new Intent();
                intentchange.setAction("com.childvoice.action.LISTCHANGED");
                intentchange.putExtra("change",1);
                getActivity().sendBroadcast(intentchange);

                Intent intent2 = new Intent();
                intent2.setAction("com.childvoice.action.JUMP");
                intent2.putExtra("position", 0);
                getActivity().sendBroadcast(intent2);
            }
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a Handler built from a callback.
        return false;
    }

    /**
     * Builds one panel per category from "categoryphlist", each with a header row and one row per
     * entry in its "types" JSON. Any exception is passed on to the caller, so a bad reply shows no
     * half-built panel.
     */
    private void loadph(String json){
        try {
            // Each category entry supplies "categoryname", "categoryid" and "types", where "types"
            // is a JSON list string that is parsed again for the rows.
            final List<HashMap> tjcategory =  JsonUtil.getJsonListByKey(json,"categoryphlist");

            // The dp sizes are converted to pixels once per reply and reused by every row.
            int dip1 = DipPixUtil.dip2px(getActivity().getApplicationContext(),1);
            int dip3 = DipPixUtil.dip2px(getActivity().getApplicationContext(),3);
            int dip5 = DipPixUtil.dip2px(getActivity().getApplicationContext(),5);
            int dip15 = DipPixUtil.dip2px(getActivity().getApplicationContext(),15);
            int dip8 = DipPixUtil.dip2px(getActivity().getApplicationContext(),8);
            final int dip20 = DipPixUtil.dip2px(getActivity().getApplicationContext(),20);

            // Clearing both before the loop means message 11 sees only this reply's views, and a
            // reply with no categories leaves the panel null.
            allpiclist.clear();
            mainphlayoutpanel = null;
            for(int i = 0;i < tjcategory.size();i++){
                final List<HashMap> tjlist = JsonUtil.getJsonList(WebTools.show(tjcategory.get(i).get("types")));
                // A final copy of the loop index for the header click listener, which looks the
                // category up again when tapped.
                final int fi = i;

                final LinearLayout.LayoutParams layoutParams;
                mainphlayoutpanel = new LinearLayout(getActivity().getApplicationContext());
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mainphlayoutpanel.setGravity(Gravity.CENTER_VERTICAL);
                mainphlayoutpanel.setOrientation(LinearLayout.VERTICAL);
                mainphlayoutpanel.setBackgroundColor(Color.WHITE);
                layoutParams.setMargins(0, 0, 0, dip5);
                mainphlayoutpanel.setLayoutParams(layoutParams);

                final LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip1);
                ImageView line = new ImageView(getActivity().getApplicationContext());
                line.setBackgroundColor(Color.parseColor("#F7F7F7"));
                line.setLayoutParams(layoutParams1);
                mainphlayoutpanel.addView(line);

                //排行。。。
                RelativeLayout rlayout = new RelativeLayout(getActivity().getApplicationContext());
                // The header row is dip20 * 2 pixels tall, 40 dp, with the arrow icon and the
                // title centred vertically inside it.
                RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip20 * 2);
                rlayout.setLayoutParams(rlayoutParams);

                RelativeLayout.LayoutParams rclayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rclayoutParams.setMargins(dip8, dip5, 0, 0);
                rclayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView imageView = new ImageView(getActivity().getApplicationContext());
                imageView.setImageResource(R.drawable.tjarrow);
                imageView.setLayoutParams(rclayoutParams);
                rlayout.addView(imageView);

                RelativeLayout.LayoutParams rclayoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rclayoutParams1.setMargins(dip20 , 0, 0, 0);
                rclayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                TextView textView = new TextView(getActivity().getApplicationContext());
                textView.setText(tjcategory.get(i).get("categoryname") + "排行");
                textView.setTextColor(Color.parseColor("#ff000000"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                textView.setLayoutParams(rclayoutParams1);
                rlayout.addView(textView);

                RelativeLayout.LayoutParams rclayoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rclayoutParams2.setMargins(0 , 0, dip20, 0);
                rclayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                // The "more" text and the submenu arrow both align to the right edge; the text's
                // dip20 right margin keeps it to the left of the arrow, which has a dip5 margin.
                rclayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                TextView textViewMore = new TextView(getActivity().getApplicationContext());
                textViewMore.setText("更多");
                textViewMore.setTextColor(Color.parseColor("#ff000000"));
                textViewMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                textViewMore.setLayoutParams(rclayoutParams2);
                rlayout.addView(textViewMore);

                RelativeLayout.LayoutParams rclayoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rclayoutParams3.setMargins(0 ,0, dip5, 0);
                rclayoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
                rclayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ImageView imageViewArrow = new ImageView(getActivity().getApplicationContext());
                imageViewArrow.setImageResource(R.drawable.mm_submenu);
                imageViewArrow.setScaleType(ImageView.ScaleType.MATRIX);
                imageViewArrow.setLayoutParams(rclayoutParams3);
                rlayout.addView(imageViewArrow);
                rlayout.setBackgroundResource(R.drawable.listbg);
                // Tapping the header opens the category list, passing its "categoryid" and
                // "categoryname".
                rlayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        OpenVoiceUtil.openList(MyApplication.getInstance().frameUtil.getL2(),MyApplication.getInstance().frameUtil.getManager(),WebTools.show(tjcategory.get(fi).get("categoryid")),WebTools.show(tjcategory.get(fi).get("categoryname")));
                    }
                });

                mainphlayoutpanel.addView(rlayout);

                final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip5);
                ImageView line1 = new ImageView(getActivity().getApplicationContext());
                line1.setBackgroundColor(Color.parseColor("#F7F7F7"));
                line1.setLayoutParams(layoutParams2);
                mainphlayoutpanel.addView(line1);

                for(int j = 0 ;j < tjlist.size();j++){
                    // A final copy of the row index for both click listeners of this row.
                    final int k = j;
                    final LinearLayout.LayoutParams layoutParams3;
                    LinearLayout layoutpanel = new LinearLayout(getActivity().getApplicationContext());
                    layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutpanel.setGravity(Gravity.CENTER_VERTICAL);
                    layoutpanel.setOrientation(LinearLayout.HORIZONTAL);
                    layoutpanel.setLayoutParams(layoutParams3);
                    layoutpanel.setPadding(dip5, dip5, dip5, dip5);
                    layoutpanel.setBackgroundResource(R.drawable.border);

                    final RelativeLayout rlimagelayout = new RelativeLayout(getActivity().getApplicationContext());
                    // The picture box depends on screen width: on a 720-pixel-wide screen it is
                    // 120 px plus dip5 wide and 120 px plus dip15 tall.
                    RelativeLayout.LayoutParams rlimagelayoutParams = new RelativeLayout.LayoutParams(screenWidth/6 + dip5, screenWidth/6 + dip15);
                    rlimagelayout.setLayoutParams(rlimagelayoutParams);

                    final ImageView zxPic = new ImageView(getActivity().getApplicationContext());
                    // A placeholder image shows until message 11 starts loading the real picture
                    // into this view.
                    zxPic.setImageResource(R.drawable.friends_sends_pictures_no);
                    zxPic.setScaleType(ImageView.ScaleType.FIT_XY);
                    zxPic.setLayoutParams(rlimagelayoutParams);
                    rlimagelayout.addView(zxPic);

                    // Pairs the row's picture URL with its view, so message 11 can load pictures
                    // once the panel has been added.
                    HashMap picmap = new HashMap();
                    picmap.put("picurl",WebTools.show(tjlist.get(j).get("picurl")));
                    picmap.put("imgview",zxPic);
                    allpiclist.add(picmap);


                    // The play badge is a twelfth of the screen width square, 60 by 60 px on a
                    // 720-pixel-wide screen, pinned to the box's bottom-right corner.
                    RelativeLayout.LayoutParams rclayoutParams4 = new RelativeLayout.LayoutParams(screenWidth/12, screenWidth/12);
                    rclayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
                    rclayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    ImageView playPic = new ImageView(getActivity().getApplicationContext());
                    playPic.setImageResource(R.drawable.play2);
                    playPic.setLayoutParams(layoutParams3);
                    playPic.setLayoutParams(rclayoutParams4);
                    rlimagelayout.addView(playPic);

                    rlimagelayout.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            // The Page asks for the first page of the tapped row's type, looked up
                            // by the row's "id", with ordercolumn "80".
                            Page page = new Page();
                            page.setTypeId(WebTools.show(tjlist.get(k).get("id")));
                            page.setPageNum(1);
                            page.setOrdercolumn("80");
                            // voiceMap now refers to this row's map, so the paging keys written by
                            // message 80 go into this row's entry.
                            voiceMap = tjlist.get(k);

                            int x,y;
                            final int[] location = new int[2];
                            // The picture's position on screen is passed to translateUtil as x and
                            // y.
                            zxPic.getLocationOnScreen(location);
                            x = location[0];
                            y = location[1];

                            translateUtil.setGifpic(MyApplication.getInstance().frameUtil.getGifpic());
                            translateUtil.setContainerpic(MyApplication.getInstance().frameUtil.getContainerpic());
                            translateUtil.setX(x);
                            translateUtil.setY(y);
                            translateUtil.setHeight(screenHeight);
                            translateUtil.setPage(page);
                            translateUtil.setMyHandler(myHandler);
                            // playTranslate is called only after every setter above, so it runs
                            // with this row's position, page and handler.
                            translateUtil.playTranslate();

                        }
                    });
                    layoutpanel.addView(rlimagelayout);

                    // Weight 1 lets the detail column take the width left beside the picture box,
                    // at the same height as the box; the margin is set on the same params object
                    // after it is attached, which the view still holds.
                    final LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenWidth/6 + dip15,1);
                    LinearLayout layoutdetail = new LinearLayout(getActivity().getApplicationContext());
                    layoutdetail.setOrientation(LinearLayout.VERTICAL);
                    layoutdetail.setLayoutParams(layoutParams4);
                    layoutParams4.setMargins(dip5, 0, 0, 0);

                    // Each of the four text lines has weight 1 in the fixed-height column, so each
                    // gets a quarter of its height.
                    final LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
                    TextView zxTitle = new TextView(getActivity().getApplicationContext());
                    zxTitle.setText(WebTools.show(tjlist.get(j).get("name")));
                    zxTitle.setTextColor(Color.parseColor("#ff000000"));
                    zxTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    zxTitle.setSingleLine(true);
                    zxTitle.setLayoutParams(layoutParams5);
                    layoutdetail.addView(zxTitle);

                    final LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
                    TextView voiceinfo = new TextView(getActivity().getApplicationContext());
                    voiceinfo.setText("集数：" + WebTools.show(tjlist.get(j).get("js"))+"集");
                    voiceinfo.setTextColor(Color.parseColor("#ff000000"));
                    voiceinfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    voiceinfo.setSingleLine(true);
                    voiceinfo.setLayoutParams(layoutParams6);
                    layoutdetail.addView(voiceinfo);

                    final LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
                    TextView vtime = new TextView(getActivity().getApplicationContext());
                    vtime.setText("收听：" + WebTools.show(tjlist.get(j).get("viewtime"))+"次");
                    vtime.setTextColor(Color.parseColor("#ff000000"));
                    vtime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    vtime.setSingleLine(true);
                    vtime.setLayoutParams(layoutParams7);
                    layoutdetail.addView(vtime);

                    final LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
                    final TextView zxTime = new TextView(getActivity().getApplicationContext());
                    zxTime.setText("适合年龄：" +  WebTools.show(tjlist.get(j).get("content")));
                    zxTime.setTextColor(Color.parseColor("#ff000000"));
                    zxTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    zxTime.setSingleLine(true);
                    zxTime.setLayoutParams(layoutParams8);
                    layoutdetail.addView(zxTime);

                    layoutdetail.setBackgroundResource(R.drawable.listbg);
                    layoutdetail.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), ViewActivity.class);
                            // The whole row map goes to ViewActivity under "map"; HashMap is
                            // Serializable, so the cast holds.
                            intent.putExtra("map", (Serializable) tjlist.get(k));
                            startActivity(intent);
                        }
                    });

                    layoutpanel.addView(layoutdetail);
                    // Each row is followed by a dip5-tall grey separator, like the one under the
                    // header.
                    mainphlayoutpanel.addView(layoutpanel);

                    final LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip5);
                    ImageView line2 = new ImageView(getActivity().getApplicationContext());
                    line2.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    line2.setLayoutParams(layoutParams9);
                    mainphlayoutpanel.addView(line2);
                }
            }
        }catch (Exception e){
            // Rethrows to the worker thread in handleMessage, whose catch posts message 0.
            throw e;
        }
    }
}
