/*
 * Fills the episode-range selector on the playback screen. Each entry stands for a block of 20
 * episodes, and its label shows the block's first and last episode numbers. The block equal to the
 * fragment's current page is highlighted and ignores taps. Tapping another block loads that page
 * through the VoiceListenFragment and closes the selector.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.fragment.VoiceListenFragment;
import com.galmedex.child.childvoice.util.WebTools;

import java.util.HashMap;
import java.util.List;

/**
 * 播放界面，第几集选择器的适配器
 */
public class ListenViewJsListAdapter extends BaseAdapter {

	private List<HashMap> listItems;
	private LayoutInflater listContainer;
	private Context context;
	private VoiceListenFragment vf;

	public ListenViewJsListAdapter(Context context, VoiceListenFragment vf) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.vf = vf;

	}

	public int getCount() {

		return listItems.size();
	}

	public Object getItem(int position) {

		return listItems.get(position);
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		HashMap md = listItems.get(position);
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
					R.layout.fragment_listen_jsitem, null);
			listItemView.jslistviewll = (RelativeLayout) convertView
					.findViewById(R.id.jslistviewll);
			listItemView.jslistviewtext = (TextView) convertView
					.findViewById(R.id.jslistviewtext);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// k is the 1-based block number taken from the entry's js value.
		final int k = WebTools.paserInt(WebTools.showEx(md.get("js")));
		String txt;
		// The last block is the one whose k equals the item count, and it ends at the album's
		// total. With 45 episodes in 3 blocks, k=1 gives 1-20, k=2 gives 21-40 and k=3 gives
		// 41-45.
		if (k == listItems.size()) {
			txt = String.valueOf((k - 1) * 20 + 1) + "-"
					+ vf.getVoiceMap().get("js");
		} else {
			txt = String.valueOf((k - 1) * 20 + 1) + "-" + String.valueOf(k * 20);
		}

		listItemView.jslistviewtext.setText(txt);
		if (k == vf.getCpage()) {
			listItemView.jslistviewll
					.setBackgroundResource(R.drawable.listbgborder1);
			// Clearing the listener matters because the view may be recycled from a block that had
			// one.
			listItemView.jslistviewll.setOnClickListener(null);
		} else {
			listItemView.jslistviewll
					.setBackgroundResource(R.drawable.listbgborder);
			listItemView.jslistviewll
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Page number and order column are set before loadData so the request
							// uses them; setCpage then makes the next redraw highlight k.
							vf.getPage().setPageNum(k);
							vf.getPage().setOrdercolumn("3");
							vf.getLoadRl().setVisibility(View.VISIBLE);
							vf.loadData();
							vf.setCpage(k);
							vf.hidejs();
						}
					});

		}

		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public RelativeLayout jslistviewll;
		public TextView jslistviewtext;
	}

	public List<HashMap> getListItems() {
		return listItems;
	}

	public void setListItems(List<HashMap> listItems) {
		this.listItems = listItems;
	}

}
