/*
 * Shows a list of Voice entries as buttons labelled with each entry's title, reusing inflated
 * views through a holder stored as the view's tag. The items must be set with setListItems before
 * the list asks for its count.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.vo.Voice;

import java.util.List;

/**
 * 本地声音列表适配器
 */
public class LocalViewAdapter extends BaseAdapter {

	private List<Voice> listItems;
	private LayoutInflater listContainer;
	private Context context;

	public LocalViewAdapter(Context context) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
	}

	@Override
	public int getCount() {

		return listItems.size();
	}

	@Override
	public Object getItem(int position) {

		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Voice md = listItems.get(position);
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
					R.layout.fragment_downloadf_dialog_item, null);
			// The button is the only child looked up, so the holder keeps just that reference.
			listItemView.jsbtn = (Button) convertView.findViewById(R.id.jsbtn);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.jsbtn.setText(md.getTitle());
		// A new listener is set on every bind, replacing the one the recycled view carried.
		listItemView.jsbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}

	static class ListItemView { // 自定义控件集合

		public Button jsbtn;
	}

	public List<Voice> getListItems() {
		return listItems;
	}

	public void setListItems(List<Voice> listItems) {
		this.listItems = listItems;
	}

}
