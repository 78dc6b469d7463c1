/*
 * Lists the locally stored episodes of one album. Each row shows the Voice's title joined to the
 * album name passed in; the row at the selected position is drawn in a highlight color and all
 * others in black. The caller sets the items with setListItems before attaching the adapter and
 * moves the highlight with setSelectedPosition.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.LocalActivity;
import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.vo.Voice;

import java.util.List;

/**
 * 本地专辑列表适配器
 */
public class LocalListAdapter extends BaseAdapter {

	private List<Voice> listItems;
	private LayoutInflater listContainer;
	private Context context;
	private String name;
	private LocalActivity la;
	/**
	 * -1 matches no row, so nothing is highlighted at first; a new value shows only once the list
	 * redraws.
	 */
	private int selectedPosition = -1;

	public LocalListAdapter(Context context, LocalActivity la, String name) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.la = la;
		this.name = name;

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

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		Voice md = listItems.get(position);
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
					R.layout.activity_locallisten_item, null);
			listItemView.listenlistll = (LinearLayout) convertView
					.findViewById(R.id.listenlistll);
			listItemView.listenlisttitle = (TextView) convertView
					.findViewById(R.id.listenlisttitle);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// A Voice titled Episode 3 in an album named Stories is shown as Episode 3_Stories.
		listItemView.listenlisttitle.setText(md.getTitle() + "_" + name);
		if (selectedPosition == position) {
			listItemView.listenlisttitle
					.setTextColor(Color.parseColor("#25BFA0"));
		} else {
			// The reset to black is needed because a recycled view may carry the highlight from
			// another row.
			listItemView.listenlisttitle.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	static class ListItemView { // 自定义控件集合

		public LinearLayout listenlistll;
		public TextView listenlisttitle;
	}

	public List<Voice> getListItems() {
		return listItems;
	}

	public void setListItems(List<Voice> listItems) {
		this.listItems = listItems;
	}

}
