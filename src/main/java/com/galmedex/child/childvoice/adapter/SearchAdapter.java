/*
 * Feeds a list view with search results held as maps, and turns each map into a row showing the
 * name, episode count, listen count and suitable age, plus a placeholder picture that is replaced
 * once the cover loads. When ismore is set, the last entry of the list is drawn as a footer
 * instead, and drawing it calls the fragment's loadFragmentData so more rows can be appended
 * through addListItems. Rows ask the owning SearchListFragment for its scroll state and activity.
 * Tapping a row's picture area passes a Page and screen position to one shared TranslateUtil
 * together with the handler given to the constructor. setListItems must run before the list asks
 * for getCount.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galmedex.child.childvoice.fragment.SearchListFragment;
import com.galmedex.child.childvoice.util.AppUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.TranslateUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;

import java.util.HashMap;
import java.util.List;

public class SearchAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Held by reference, so changes made through getListItems or addListItems show at the next
	 * redraw.
	 */
	private List<HashMap> list;
	private  LayoutInflater mInflater;
	private ImageLoader mImageLoader; // 图片加载类
	/**
	 * When true, the final position is the footer rather than an item.
	 */
	private boolean ismore;
	private SearchListFragment listFragment;
	private Handler myHandler;
	/**
	 * One instance serves every row; each picture tap resets its position, page, height and
	 * handler before calling playTranslate.
	 */
	private TranslateUtil translateUtil;
	
	public  SearchAdapter(Context context,SearchListFragment fm,Handler myHandler) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mImageLoader = ImageLoader.getInstance(3,ImageLoader.Type.LIFO);
		this.listFragment=fm;
		this.myHandler=myHandler;
		this.translateUtil=new TranslateUtil();
	}
	

	@SuppressWarnings("rawtypes")
	public List<HashMap> getListItems(){
		return list;
	}

	@SuppressWarnings("rawtypes")
	public void setListItems(List<HashMap> listItems){
		this.list=listItems;
	}
	
	/**
	 * Appends to the current list, so setListItems must first have been given a list that accepts
	 * addAll; notifyDataSetChanged is still needed for the new rows to be drawn.
	 */
	public void addListItems(List<HashMap> listItems){
		list.addAll(listItems);
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * While ismore is set, the last position is type 1, the footer, and every other position is
	 * type 0. With 10 items, position 9 is the footer.
	 */
	public int getItemViewType(int position) {
		if(ismore&&position==getCount()-1){
			return 1;
		}else{
			return 0;
		}
	}
	
	public int getViewTypeCount() {
		return 2;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without ismore, every position, the last one included, is an item row.
		int type=0;
		if(ismore){
			type=getItemViewType(position);
		}
		// Fetched even for the footer position, where nothing reads it.
		final HashMap map=list.get(position);
		ListItemView listItemView = null;
		ListBottomView bottomView=null;
		if (convertView == null) {
			switch (type) {
			case 0:
				listItemView = new ListItemView();
				convertView = mInflater.inflate(R.layout.fragment_list_item, null);
				listItemView.listviewrl=(RelativeLayout) convertView.findViewById(R.id.listviewrl);
				listItemView.listviewpic=(ImageView) convertView.findViewById(R.id.listviewpic);
				listItemView.listviewplaypic=(ImageView) convertView.findViewById(R.id.listviewplaypic);
				listItemView.listviewll = (LinearLayout) convertView.findViewById(R.id.listviewll);
				listItemView.listviewbttxt = (TextView) convertView.findViewById(R.id.listviewbttxt);
				listItemView.listviewzztxt = (TextView) convertView.findViewById(R.id.listviewzztxt);
				listItemView.listviewsttxt = (TextView) convertView.findViewById(R.id.listviewsttxt);
				listItemView.listviewzxtxt = (TextView) convertView.findViewById(R.id.listviewzxtxt);
				// Item and footer holders are stored under different tag keys, so a recycled view
				// shows which layout it was inflated from.
				convertView.setTag(R.id.tag_first, listItemView);
				break;
			case 1:
				if(ismore){
					bottomView=new ListBottomView();
					convertView=mInflater.inflate(R.layout.fragment_list_bottom, null);
					bottomView.loadmoretv=(TextView) convertView.findViewById(R.id.loadmoretv);
					bottomView.loadmorepb=(ProgressBar) convertView.findViewById(R.id.loadmorepb);
					convertView.setTag(R.id.tag_second, bottomView);
				}
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case 0:
				// A recycled view without an item holder was inflated as the footer, so a fresh
				// item layout is inflated in its place.
				if(convertView.getTag(R.id.tag_first)==null){
					listItemView = new ListItemView();
					convertView = mInflater.inflate(R.layout.fragment_list_item, null);
					listItemView.listviewrl=(RelativeLayout) convertView.findViewById(R.id.listviewrl);
					listItemView.listviewpic=(ImageView) convertView.findViewById(R.id.listviewpic);
					listItemView.listviewplaypic=(ImageView) convertView.findViewById(R.id.listviewplaypic);
					listItemView.listviewll = (LinearLayout) convertView.findViewById(R.id.listviewll);
					listItemView.listviewbttxt = (TextView) convertView.findViewById(R.id.listviewbttxt);
					listItemView.listviewzztxt = (TextView) convertView.findViewById(R.id.listviewzztxt);
					listItemView.listviewsttxt = (TextView) convertView.findViewById(R.id.listviewsttxt);
					listItemView.listviewzxtxt = (TextView) convertView.findViewById(R.id.listviewzxtxt);
					convertView.setTag(R.id.tag_first, listItemView);
				}else{
					listItemView=(ListItemView) convertView.getTag(R.id.tag_first);
				}
				break;
			case 1:
				if(ismore){
					// The footer holder is only looked up again; none of its views are changed
					// below.
					bottomView=(ListBottomView) convertView.getTag(R.id.tag_second);
				}
				break;
			default:
				break;
			}
		}
		
		switch (type) {
		case 0:
			listItemView.listviewbttxt.setText(WebTools.show(map.get("name")));
			listItemView.listviewzztxt.setText("集数："+WebTools.show(map.get("js"))+"集");
			listItemView.listviewsttxt.setText("收听："+WebTools.show(map.get("viewtime"))+"次");
			listItemView.listviewzxtxt.setText("适合年龄："+WebTools.show(map.get("content")));
			// The placeholder is set and the view is tagged with this row's picture URL, so a
			// recycled view stops showing the previous row's picture at once.
			listItemView.listviewpic.setImageResource(R.drawable.friends_sends_pictures_no);
			listItemView.listviewpic.setTag(WebTools.showEx(map.get("picurl")));
			// While the fragment reports scrolling, only the placeholder is set and no picture is
			// requested for this row.
			if(!listFragment.isIsscroll()){
				mImageLoader.loadImage(WebTools.showEx(map.get("picurl")), listItemView.listviewpic);
			}
			// Tapping the text area opens ViewActivity with the whole row map as the "map" extra.
			listItemView.listviewll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(v.getContext(),ViewActivity.class);
					intent.putExtra("map", map);
					listFragment.getActivity().startActivity(intent);
				}
			});
			final ImageView zxpic=listItemView.listviewpic;
			// Tapping the picture area builds a Page for this item's id at page 1, stores the map
			// on the fragment, and starts translateUtil from the picture's position on screen.
			listItemView.listviewrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Page page=new Page();
					page.setTypeId(WebTools.show(map.get("id")));
					page.setPageNum(1);
					page.setOrdercolumn("80");
					listFragment.setVoiceMap(map);
					int[] location = new int[2];
					// Fills location with the picture's left and top edges in screen pixels, e.g.
					// {40, 600} for a picture 40 px from the left and 600 px down.
					zxpic.getLocationOnScreen(location);
					int x=location[0];
					int y=location[1];
					translateUtil.setGifpic(MyApplication.getInstance().getFrameUtil().getGifpic());
					translateUtil.setContainerpic(MyApplication.getInstance().getFrameUtil().getContainerpic());
					translateUtil.setX(x);
					translateUtil.setY(y);
					// Screen height from AppUtil is passed along with the start point, for the
					// movement that playTranslate runs.
					translateUtil.setHeight(AppUtil.getHeight(listFragment.getActivity()));
					translateUtil.setPage(page);
					translateUtil.setMyHandler(myHandler);
					translateUtil.playTranslate();
				}
			});
			break;
		case 1:
			if(ismore){
				// Drawing the footer is what triggers loading the next page of results.
				listFragment.loadFragmentData();
			}
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	static class ListItemView {
		RelativeLayout listviewrl;
		ImageView listviewpic;
		ImageView listviewplaypic;
		LinearLayout listviewll;
		TextView listviewbttxt;
		TextView listviewzztxt;
		TextView listviewsttxt;
		TextView listviewzxtxt;
	}
	
	static class ListBottomView{
		TextView loadmoretv;
		ProgressBar loadmorepb;
	}

	public boolean isIsmore() {
		return ismore;
	}

	public void setIsmore(boolean ismore) {
		this.ismore = ismore;
	}
	
}
