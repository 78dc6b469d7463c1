/*
 * Adapts a list of album maps to list rows, with an optional footer row that loads the next page.
 * When ismore is true, the last list entry is rendered as the footer rather than as an item.
 * getView reaching it calls the fragment's loadFragmentData. Item rows show the name, episode
 * count ("js"), listen count and age text, and load the cover picture only while the fragment is
 * not scrolling. Tapping the text area opens ViewActivity with the row's map. Tapping the picture
 * area fills the shared TranslateUtil with a Page for the album and the picture's screen position,
 * then plays its animation.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.ViewActivity;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.fragment.ByListFragment;
import com.galmedex.child.childvoice.util.AppUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.TranslateUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;

import java.util.HashMap;
import java.util.List;

public class ByZtListAdapter extends BaseAdapter {
	
	private Context context;						//运行上下文
	private List<HashMap> list;		//列表信息集合
	private LayoutInflater mInflater;				//视图容器
	private ImageLoader mImageLoader;
	
	private ByListFragment listFragment;
	private Handler myHandler;
	
	/**
	 * When true, the last position is drawn as the "load more" footer.
	 */
	private boolean ismore;
	
	/**
	 * One TranslateUtil is shared by every row; each picture click overwrites all of its settings
	 * before playTranslate.
	 */
	private TranslateUtil translateUtil;
	
	public ByZtListAdapter(Context context,ByListFragment mFragment,Handler mHandler) {	
		this.context = context;			
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		this.listFragment = mFragment;
		this.myHandler = mHandler;
		
		translateUtil = new TranslateUtil();
	}
	
	/**
	 * setListItems must be called first; with a null list this throws NullPointerException. When
	 * ismore is true, the count includes the footer entry.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no stable ids.
		return 0;
	}

    public List<HashMap> getListItems() {
        return list;
    }

    public void setListItems(List<HashMap> list) {
        // Keeps the caller's list itself. addListItems therefore appends into that same list, and
        // needs setListItems to have run first.
        this.list = list;
    }
	
	public void addListItems(List<HashMap> list) {
		this.list.addAll(list);
	}
	
	/**
	 * Example: with ismore true and 11 entries, position 10 returns 1 (footer) and positions 0 to
	 * 9 return 0.
	 */
	@Override
	public int getItemViewType(int position) {
		//有更多页且position为项底 返回 1 
		return ismore && position == getCount() - 1 ? 1 : 0; 
	}
	@Override
	public int getViewTypeCount() {
		// ListView requires this count to cover every value getItemViewType can return, here 0 and
		// 1.
		return 2; //2个Item View Type，展示item、展示底部
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemView listItemView = null;
		ListBottomView listBottomView = null;
		
		int itemViewType = 0;
		// With ismore false, every row is type 0 and getItemViewType is not consulted.
		if(ismore)
		 itemViewType = getItemViewType(position);
		
		final HashMap map = list.get(position);
		
		if (convertView == null) {
			switch (itemViewType) { 
			case 0:
				listItemView = new ListItemView();
				convertView = mInflater.inflate(R.layout.fragment_list_item, null);
				listItemView.listviewrl = (RelativeLayout)convertView.findViewById(R.id.listviewrl);
				listItemView.listviewpic = (ImageView)convertView.findViewById(R.id.listviewpic);
				listItemView.listviewplaypic = (ImageView)convertView.findViewById(R.id.listviewplaypic);
				listItemView.listviewll = (LinearLayout)convertView.findViewById(R.id.listviewll);
				listItemView.listviewbttxt = (TextView)convertView.findViewById(R.id.listviewbttxt);
				listItemView.listviewzztxt = (TextView)convertView.findViewById(R.id.listviewzztxt);
				listItemView.listviewsttxt = (TextView)convertView.findViewById(R.id.listviewsttxt);
				listItemView.listviewzxtxt = (TextView)convertView.findViewById(R.id.listviewzxtxt);
				// Item and footer holders are stored under different tag keys, so a recycled view
				// can show which kind it was.
				convertView.setTag(R.id.tag_first, listItemView);	
				break;
			case 1:
				if(ismore){
					listBottomView = new ListBottomView();
			    	convertView = mInflater.inflate(R.layout.fragment_list_bottom, null);
			    	listBottomView.loadmoretv = (TextView)convertView.findViewById(R.id.loadmoretv);
			    	listBottomView.loadmorepb = (ProgressBar)convertView.findViewById(R.id.loadmorepb);
			    	convertView.setTag(R.id.tag_second, listBottomView);
				}
			   break;
			}
		}else {
			switch (itemViewType) { 
			case 0:
				// If the recycled view carries no item holder, a fresh item view is inflated
				// instead of reusing it.
				if(convertView.getTag(R.id.tag_first)==null){
					listItemView = new ListItemView();
					convertView = mInflater.inflate(R.layout.fragment_list_item, null);
					listItemView.listviewrl = (RelativeLayout)convertView.findViewById(R.id.listviewrl);
					listItemView.listviewpic = (ImageView)convertView.findViewById(R.id.listviewpic);
					listItemView.listviewplaypic = (ImageView)convertView.findViewById(R.id.listviewplaypic);
					listItemView.listviewll = (LinearLayout)convertView.findViewById(R.id.listviewll);
					listItemView.listviewbttxt = (TextView)convertView.findViewById(R.id.listviewbttxt);
					listItemView.listviewzztxt = (TextView)convertView.findViewById(R.id.listviewzztxt);
					listItemView.listviewsttxt = (TextView)convertView.findViewById(R.id.listviewsttxt);
					listItemView.listviewzxtxt = (TextView)convertView.findViewById(R.id.listviewzxtxt);
					convertView.setTag(R.id.tag_first, listItemView);	
				}else{
					listItemView = (ListItemView)convertView.getTag(R.id.tag_first);
				}
				break;
			case 1:
				if(ismore){
					// The footer holder is only read back; nothing below changes its text or
					// progress bar.
					listBottomView = (ListBottomView)convertView.getTag(R.id.tag_second);
				}
				break;
			}
			
		}
		
		switch (itemViewType) {
		case 0:
			
		    listItemView.listviewbttxt.setText(WebTools.show(map.get("name")));
		    listItemView.listviewzztxt.setText("集数：" + WebTools.show(map.get("js")) + "集");
		    listItemView.listviewsttxt.setText("收听：" + WebTools.show(map.get("viewtime")) + "次");
		    listItemView.listviewzxtxt.setText("适合年龄：" + WebTools.show(map.get("content")));
			
			// The placeholder is set first so a recycled row does not keep showing the previous
			// album's picture.
			listItemView.listviewpic.setImageResource(R.drawable.friends_sends_pictures_no);
			// The url tag is set in both branches. The picture is only requested from ImageLoader
			// while the fragment reports no scrolling.
			if(!listFragment.isIsscroll()){
				listItemView.listviewpic.setTag(WebTools.showEx(map.get("picurl")));
				mImageLoader.loadImage(WebTools.showEx(map.get("picurl")),listItemView.listviewpic);		
			}else{
				listItemView.listviewpic.setTag(WebTools.showEx(map.get("picurl")));
			}
			
			
			listItemView.listviewll.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent(v.getContext(),ViewActivity.class);
					// The whole row map is passed as the "map" extra.
					intent.putExtra("map", map);
					listFragment.getActivity().startActivity(intent);
				}
			});
			
			final ImageView zxpic = listItemView.listviewpic;
			listItemView.listviewrl.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					// The Page asks for the first page of this album's id, with ordercolumn "80".
					Page page = new Page();
					page.setTypeId(WebTools.show(map.get("id")));
					page.setPageNum(1);
					page.setOrdercolumn("80");
					
					listFragment.setVoiceMap(map);
					// getLocationOnScreen fills p with the picture's x and y in screen pixels;
					// they become the animation's start point.
					int[] p = new int[2];
				    zxpic.getLocationOnScreen(p);
				    int fromX = p[0];
				    int fromY = p[1];
					
					translateUtil.setGifpic(MyApplication.getInstance().frameUtil.getGifpic());
					translateUtil.setContainerpic(MyApplication.getInstance().frameUtil.getContainerpic());
					translateUtil.setX(fromX);
					translateUtil.setY(fromY);
					// The screen height from AppUtil is handed over along with the start point.
					translateUtil.setHeight(AppUtil.getHeight(listFragment.getActivity()));
					translateUtil.setPage(page);
					translateUtil.setMyHandler(myHandler);
					
					translateUtil.playTranslate();
				}
			});
			
			break;
		case 1:
			if(ismore)
			listFragment.loadFragmentData();
			break;
		}

		return convertView;
	}
	
	
	/**
	 * Caches the child views of an item row so rebinding skips findViewById.
	 */
	static class ListItemView{
		RelativeLayout listviewrl;					
		ImageView listviewpic;					
		ImageView listviewplaypic;
		LinearLayout listviewll;
		TextView  listviewbttxt;	
		TextView  listviewzztxt;	
		TextView  listviewsttxt;	
		TextView  listviewzxtxt;	
	}
	
	static class ListBottomView{
		TextView        loadmoretv;			//加载更多
		ProgressBar     loadmorepb;			//加载进度
	}

	public boolean isIsmore() {
		return ismore;
	}

	public void setIsmore(boolean ismore) {
		this.ismore = ismore;
	}

}
