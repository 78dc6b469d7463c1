/*
 * Fills the category grid, where each map in the list given to setListItems becomes a cell with
 * its name and a picture. The picture address is a fixed host prefix followed by the map's picurl.
 * Tapping a cell passes its id and name, together with two values from MyApplication's frameUtil,
 * to OpenVoiceUtil.openList.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.OpenVoiceUtil;
import com.galmedex.child.childvoice.util.WebTools;

import java.util.HashMap;
import java.util.List;

/*
 *分类电台（滚动界面下面部分）的适配器
 */
public class FlGridAdapter extends BaseAdapter {

	private Context flcontext;
	// 显示数据源地址
	private List<HashMap> listItems;
	// 输入填充的容器
	private LayoutInflater listContainer;
	// 屏幕宽度
	private int screenWidth;

	private ImageLoader mImageLoader;

	// 构造函数
	public FlGridAdapter(Context context, int sWidth) {
		this.flcontext = context;
		this.listContainer = LayoutInflater.from(context);
		this.screenWidth = sWidth;
		this.mImageLoader = ImageLoader.getInstance(3,
				ImageLoader.Type.LIFO);
	}

	public int getCount() {
		// listItems stays null until setListItems is called, so the list must be set before the
		// grid asks for cells.
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * @param position
	 *            index编码
	 * @param convertView
	 *            单独一个Item视图
	 * @param parent
	 *            总视图
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		/*
		 * convertView 如果缓存convertView不为空，则直接重用convertView， 省去XML解析过程及new项的过程，提升了效率
		 * listItemView
		 * 用于缓存item项View中的组件，省去每次getView方法调用时进行查找，也提升了效率
		 */
		final ListItemView listItemView;
		final HashMap map = listItems.get(position);

		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.fragment_main_fl_item,
					null);
			// 获取控件
			listItemView.flgridviewll = (RelativeLayout) convertView
					.findViewById(R.id.flgridviewll);
			listItemView.flgridviewimage = (ImageView) convertView
					.findViewById(R.id.flgridviewimage);
			listItemView.flgridviewtext = (TextView) convertView
					.findViewById(R.id.flgridviewtext);
			// 设置空间属性
			convertView.setTag(listItemView);
		} else {
			// 获取listItemView
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.flgridviewtext.setText(WebTools.showEx(map.get("name")));
		// The placeholder is set first so a recycled cell does not show the previous category's
		// picture while the new one loads.
		listItemView.flgridviewimage
				.setImageResource(R.drawable.friends_sends_pictures_no);
		// The same prefixed address is stored as the tag and passed to loadImage. Unlike the list
		// adapters, the grid loads pictures without checking a scroll state.
		listItemView.flgridviewimage.setTag("http://media-host.example"
				+ WebTools.showEx(map.get("picurl")));
		mImageLoader.loadImage("http://media-host.example"
				+ WebTools.showEx(map.get("picurl")), listItemView.flgridviewimage);
		// The listener is reset on every call so a recycled cell opens the category it now shows.
		listItemView.flgridviewll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OpenVoiceUtil.openList(MyApplication.getInstance().frameUtil.getL2(), MyApplication.getInstance().frameUtil.getManager(), WebTools.show(map.get("id")), WebTools.show(map.get("name")));
			}
		});

		return convertView;

	}

	public List<HashMap> getListItems() {
		return listItems;
	}

	public void setListItems(List<HashMap> listItems) {
		this.listItems = listItems;
	}

	/**
	 * ListItemView类
	 */
	static class ListItemView {
		RelativeLayout flgridviewll;
		ImageView flgridviewimage;
		TextView flgridviewtext;

	}

}
