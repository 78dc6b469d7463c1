/*
 * Shows a paged list of voice search results for the Page set through setPage, which must happen
 * before onCreateView because the title reads it. A ListThread started with "voicesearchlist" and
 * the Page replies with what 0; the first page fills the adapter and later pages are appended, and
 * a trailing null item marks that more pages exist. A scroll listener records the visible range
 * and loads the images of those rows when scrolling stops. A what 80 reply copies a list into the
 * application-wide play list and broadcasts LISTCHANGED and JUMP.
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
import com.galmedex.child.childvoice.adapter.ByZtListAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.thread.ListThread;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;

import java.util.HashMap;
import java.util.List;

public class ByListFragment extends Fragment implements Handler.Callback {
	
	
	private View view; //视图对象
	private TextView title; //标题框
	private LinearLayout layout;//返回按钮布局框
	private LinearLayout filterbtnll; //筛选按钮所在的线性布局框对象
	private RelativeLayout loadRl;   //正在加载列表时的布局框对象
	private TextView loadtxt;   //正在加载列表时的显示文字对象
	private ProgressBar loadpb;
	private DbUtil dbutil;	
	private Handler myHandler;  //子线程传递Handle对象
	private ByZtListAdapter listAdapter;
	private ImageLoader mImageLoader;
	/**
	 * start_index is inclusive and end_index exclusive, both set by onScroll.
	 */
	private int start_index,end_index;//监听listview第一个可见项，最后一个可见项的项索引值
	private ListView listview;
	
	/**
	 * Set true on any scroll-state change and reset to false after a page has been applied.
	 */
	private boolean isscroll = false;
	private Page page;
	/**
	 * One map reused for every what 80 reply; its keys are overwritten each time, and the same
	 * instance is stored in MyApplication.
	 */
	private HashMap voiceMap = new HashMap();
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_byztlist, container, false);
        dbutil=new DbUtil(getActivity());
		
        title=(TextView)view.findViewById(R.id.title_text);
        title.setText(page.getCategoryName());
        layout=(LinearLayout)view.findViewById(R.id.title_back);  
        layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				// Back hides the L4 frame and marks "l1" as the current layout.
				MyApplication.getInstance().frameUtil.getL4().setVisibility(View.GONE);
				MyApplication.getInstance().setCurrentLayout("l1");

			}
        	
        });
        													
		myHandler=new Handler(this); //创建handler对象
		loadRl=(RelativeLayout)view.findViewById(R.id.loadRl);  //获取加载正在布局框对象
		loadpb=(ProgressBar)view.findViewById(R.id.loadpb);
		loadtxt=(TextView)view.findViewById(R.id.loadtxt);  //获取加载正在显示文字对象
		mImageLoader= ImageLoader.getInstance(3, ImageLoader.Type.LIFO);

		listAdapter=new ByZtListAdapter(getActivity(),this,myHandler);  //创建列表适配器对象
		listview=(ListView)view.findViewById(R.id.listview);  //获取列表对象
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isscroll=true;
	            if (scrollState == SCROLL_STATE_IDLE) {
	            	
	            	//停止滚动后加载可见项的图片
	            	while(start_index<end_index)
					{
						if(listAdapter.getListItems().get(start_index) != null)
						{
							// The row image is found by a tag equal to its picture url;
							// findViewWithTag returns null when no attached view carries that tag.
							ImageView img=(ImageView)listview.findViewWithTag(WebTools.showEx(listAdapter.getListItems().get(start_index).get("picurl")));
							mImageLoader.loadImage(WebTools.showEx(listAdapter.getListItems().get(start_index).get("picurl")),img);
					 
						}
						start_index++;
					}

	            }
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
		               int visibleItemCount, int totalItemCount) {
				start_index=firstVisibleItem;
			    end_index=firstVisibleItem+visibleItemCount;			 

			}
			
		});
		loadFragmentData();  //调用加载列表数据方法

		return view;
	}
	
	/**
	 * Requests whatever page number the Page currently holds; it is called once from onCreateView.
	 */
	public void loadFragmentData() {  //加载列表数据方法
		new ListThread(myHandler,"voicesearchlist",page).start(); //开启列表数据子线程
	}
	
	/**
	 * Shows the loading panel again but keeps the page number, so the list is replaced only if
	 * pageNum is already 1; otherwise the reply is appended.
	 */
	public void reload() {  //重新加载列表数据的方法
		title.setText(page.getCategoryName());
		loadRl.setVisibility(View.VISIBLE);
		loadtxt.setText("");
		loadpb.setVisibility(View.VISIBLE);
		new ListThread(myHandler,"voicesearchlist",page).start(); //开启列表数据子线程

	}

	@Override
	public boolean handleMessage(Message msg) {
				if(msg.what==0)
				{						
					String json=WebTools.show(msg.getData().getString("json"));
					if(!json.equals(""))
					{						
						List<HashMap> list=JsonUtil.getJsonListByKey(json, "voicelist");
			             
						if(list!=null && list.size()>0)
						{
							// Captured before pageNum is advanced below, so it decides between
							// replacing and appending.
							int cpage=page.getPageNum();
							page.setTotalpage(WebTools.paserInt(JsonUtil.getJsonValue(json, "totalpage")));
							// With pageNum 1 and totalpage 3 a null is appended and the footer
							// enabled; on page 3 of 3 no null is added.
							if(page.getPageNum()<page.getTotalpage())
							{
								list.add(null);
								listAdapter.setIsmore(true);
							}else
							{
								listAdapter.setIsmore(false);
							}							
							if(cpage==1)
							{
								listAdapter.setListItems(list);
								listview.setAdapter(listAdapter);
								loadRl.setVisibility(View.GONE);
							}else
							{
								// Drops the null placeholder left by the previous page before
								// appending, so at most one placeholder is kept at the end.
								listAdapter.getListItems().remove(listAdapter.getListItems().size()-1);
								listAdapter.addListItems(list);
								listAdapter.notifyDataSetChanged();  //告知改变数据
							}						
							// The page advances only after a non-empty result, so a failed request
							// can be retried for the same page.
							page.setPageNum(page.getPageNum()+1);
							
							isscroll=false;
						}else
						{
							// An empty result on the first page shows its error in the loading
							// panel; on later pages it is a toast, and the list stays as it was.
							if(page.getPageNum()==1)
							{
								loadtxt.setText("获取服务器数据出现错误！");
						    	loadpb.setVisibility(View.GONE);
							}else
							{
								Toast.makeText(getActivity().getApplicationContext(),"获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
							}					
						}		
					}else
					{
						loadtxt.setText("获取服务器数据出现错误！");
				    	loadpb.setVisibility(View.GONE);
					}	
				}	
				
				if(msg.what==80)
				{
					String json=WebTools.show(msg.getData().getString("json"));
					List<HashMap> list=JsonUtil.getJsonListByKey(json, "voicelist");
					// The json is parsed before the empty check, and a null list skips the whole
					// branch without any message.
					if(!json.equals("")&&list!=null)
					{	
						for(int i=0;i<list.size();i++)
						{
							// Each entry is tagged with its local download status, looked up in
							// DbUtil by the entry's id.
							list.get(i).put("isdown",dbutil.isDown(WebTools.show(list.get(i).get("id"))));
						}
						
					
			            // The paging markers are fixed at page 1 with previous 0 and next 2,
			            // whatever page this fragment is on; state "1" marks a search-list click.
			            voiceMap.put("prepage", "0");	
						voiceMap.put("nextpage", "2");	
						voiceMap.put("pagenum", "1");	
			            voiceMap.put("totalpage",JsonUtil.getJsonValue(json, "totalpage"));					
			            voiceMap.put("state","1");//0列表点击；1搜索点击
			            MyApplication.getInstance().setCvt(voiceMap);
			            // The shared list is cleared and refilled with the same map objects, not
			            // copies.
			            MyApplication.getInstance().getCvlist().clear();
			            for(int k=0;k<list.size();k++)
				        {
				        	MyApplication.getInstance().getCvlist().add(list.get(k));
				        }
			            Intent intentchange= new Intent("com.childvoice.action.LISTCHANGED");
			 			intentchange.putExtra("change", 1);//0为详情列表点击  ，1搜索列表点击
			 			getActivity().sendBroadcast(intentchange);	
			 			
			     		Intent intent1=new Intent("com.childvoice.action.JUMP");
			    	    // The JUMP broadcast asks for position 0, the first entry of the new list.
			    	    intent1.putExtra("position", 0);
			    	    getActivity().sendBroadcast(intent1);		    		
			    	    								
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
