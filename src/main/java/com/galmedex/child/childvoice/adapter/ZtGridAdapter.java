/*
 * Fills a home-page grid with topic cells, each showing a name and a picture loaded from
 * Constants.baseurlpic joined with the item's picurl. Tapping a cell passes the topic's name and
 * keyword, together with the L4 and manager of the app-wide FrameUtil, to
 * OpenVoiceUtil.openByZtList. setListItems must be called before the grid asks for getCount or
 * getView.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.base.Constants;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.OpenVoiceUtil;
import com.galmedex.child.childvoice.util.WebTools;

import java.util.HashMap;
import java.util.List;

/**  
 * 首页专题适配器
 */

public class ZtGridAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference; getListItems returns this same list.
	 */
	private List<HashMap> listItems;
	private  LayoutInflater listContainer; 
	private int screenWidth;
	private ImageLoader mImageLoader;
	
	public  ZtGridAdapter(Context context,int screenWidth) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.screenWidth=screenWidth;
		this.mImageLoader = ImageLoader.getInstance(3,ImageLoader.Type.LIFO);
	}
	
	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	/**
	 * Every cell reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap map=listItems.get(position);
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.fragment_main_zt_item, null);
			listItemView.flgridviewll = (LinearLayout) convertView.findViewById(R.id.flgridviewll);
			listItemView.flgridviewimage = (ImageView) convertView.findViewById(R.id.flgridviewimage);
			listItemView.flgridviewtext = (TextView) convertView.findViewById(R.id.flgridviewtext);
			
			// The holder is the view's only tag, so recycled cells skip the findViewById lookups.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}
		listItemView.flgridviewtext.setText(WebTools.showEx(map.get("name")));
		// The placeholder is shown first, then the full URL serves as both the view's tag and the
		// load request; a picurl of "/a.jpg" becomes baseurlpic followed by "/a.jpg". Unlike
		// SearchAdapter, the load runs whether or not the grid is scrolling.
		listItemView.flgridviewimage.setImageResource(R.drawable.friends_sends_pictures_no);
		listItemView.flgridviewimage.setTag(Constants.baseurlpic+WebTools.showEx(map.get("picurl")));
		mImageLoader.loadImage(Constants.baseurlpic+WebTools.showEx(map.get("picurl")), listItemView.flgridviewimage);
		
		// The listener captures this cell's map, so the name and keyword are read when the tap
		// happens.
		listItemView.flgridviewll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenVoiceUtil.openByZtList(MyApplication.getInstance().getFrameUtil().getL4(), MyApplication.getInstance().getFrameUtil().getManager(), WebTools.show(map.get("name")), WebTools.show(map.get("keyword")));
			}
		});
		return convertView;
	}

	static class ListItemView {
		LinearLayout flgridviewll;
		ImageView flgridviewimage;
		TextView flgridviewtext;
	}
	
	public List<HashMap> getListItems(){
		return listItems;
	}
	public void setListItems(List<HashMap> listItems){
		this.listItems=listItems;
	}
	
}
