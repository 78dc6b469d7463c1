/*
 * Backs the favourites list, where each entry is a HashMap read by key (name, js, viewtime,
 * content, picurl, id). When ismore is set, the last entry is drawn as a load-more footer, and
 * showing it makes FavListFragment load the next batch. The two row kinds use separate view types
 * and holder classes, kept apart by tag keys. Rows open ViewActivity from the text area, start a
 * TranslateUtil transition from the picture area, and route deletion through the fragment's
 * confirm dialog. The fragment's scroll flag decides whether pictures load while binding.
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
import com.galmedex.child.childvoice.fragment.FavListFragment;
import com.galmedex.child.childvoice.util.AppUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.TranslateUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;

import java.util.HashMap;
import java.util.List;

/*
 *收藏界面的adapter
 */
public class FavListAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 显示数据源地址
	 */
	private List<HashMap> listItems;
	/**
	 * 输入填充的容器
	 */
	private LayoutInflater listContainer;
	/**
	 * 收藏列表界面
	 */
	private FavListFragment favFragment;
	/**
	 * 加载图片
	 */
	private ImageLoader mImageLoader;
	/**
	 * 主页面和界面切换的界面线程handler
	 */
	private Handler myHandler;
	/**
	 * 界面切换响应函数
	 */
	private TranslateUtil translateUtil;
	/**
	* 是否显示更多记录提示按钮
	*/
	private boolean ismore;

	/**
	 * When true, the last item of listItems is drawn as the load-more footer instead of a
	 * favourite row.
	 */
	public boolean isIsmore() {
		return ismore;
	}

	public void setIsmore(boolean ismore) {
		this.ismore = ismore;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public FavListAdapter(Context context, FavListFragment favf, Handler h) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.favFragment = favf;
		this.mImageLoader = ImageLoader
				.getInstance(3, ImageLoader.Type.LIFO);
		this.myHandler = h;
		// One TranslateUtil serves every row; each click overwrites its settings before starting
		// the transition.
		this.translateUtil = new TranslateUtil();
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
	@Override
	public int getItemViewType(int position) {
		// While ismore is set, the last position is type 1 and every other position is type 0. For
		// 10 items, position 9 is the footer.
		if (ismore && position == getCount() - 1) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types match the 0 and 1 that getItemViewType returns, so the list view recycles
		// footer views and favourite rows separately.
		return 2;
	}

	/**
	 * @param position
	 *            index编码
	 * @param convertView
	 *            单独一个Item视图
	 * @param parent
	 *            总视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		/*
		 * convertView 如果缓存convertView不为空，则直接重用convertView， 省去XML解析过程及new项的过程，提升了效率
		 * listItemView
		 * 用于缓存item项View中的组件，省去每次getView方法调用时进行查找，也提升了效率
		 */
		ListItemView listItemView = null;
		ListBottomView listBottomView = null;
		final HashMap map = listItems.get(position);
		final ImageView zxpic;
		// type stays 0 while ismore is off, so every position, the last one included, is drawn as
		// a favourite row.
		int type = 0;
		if (ismore){
			type = getItemViewType(position);
		}
		if (convertView == null) {
			switch (type) {
			case 0:
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.fragment_fav_item,
						null);
				// 获取控件
				listItemView.listviewrl = (RelativeLayout) convertView
						.findViewById(R.id.listviewrl);
				listItemView.listviewpic = (ImageView) convertView
						.findViewById(R.id.listviewpic);
				listItemView.listviewplaypic = (ImageView) convertView
						.findViewById(R.id.listviewplaypic);
				listItemView.listviewll = (LinearLayout) convertView
						.findViewById(R.id.listviewll);
				listItemView.listviewbttxt = (TextView) convertView
						.findViewById(R.id.listviewbttxt);
				listItemView.listviewzztxt = (TextView) convertView
						.findViewById(R.id.listviewzztxt);
				listItemView.listviewsttxt = (TextView) convertView
						.findViewById(R.id.listviewsttxt);
				listItemView.listviewzxtxt = (TextView) convertView
						.findViewById(R.id.listviewzxtxt);
				listItemView.favlistviewdelll = (LinearLayout) convertView
						.findViewById(R.id.favlistviewdelll);
				// 设置空间属性
				convertView.setTag(R.id.tag_first, listItemView);
				break;
			case 1:
				if (ismore) {
					listBottomView = new ListBottomView();
					convertView = listContainer.inflate(
							R.layout.fragment_list_bottom, null);
					listBottomView.loadmoretv = (TextView) convertView
							.findViewById(R.id.loadmoretv);
					listBottomView.loadmorepb = (ProgressBar) convertView
							.findViewById(R.id.loadmorepb);
					convertView.setTag(R.id.tag_second, listBottomView);
				}
				break;
			}
		} else {
			switch (type) {
			case 0:
				// A recycled view with no row holder was a footer, so a fresh row layout is
				// inflated instead of reusing it.
				if (convertView.getTag(R.id.tag_first) == null) {
					listItemView = new ListItemView();
					// 获取list_item布局文件的视图
					convertView = listContainer.inflate(
							R.layout.fragment_fav_item, null);
					// 获取控件
					listItemView.listviewrl = (RelativeLayout) convertView
							.findViewById(R.id.listviewrl);
					listItemView.listviewpic = (ImageView) convertView
							.findViewById(R.id.listviewpic);
					listItemView.listviewplaypic = (ImageView) convertView
							.findViewById(R.id.listviewplaypic);
					listItemView.listviewll = (LinearLayout) convertView
							.findViewById(R.id.listviewll);
					listItemView.listviewbttxt = (TextView) convertView
							.findViewById(R.id.listviewbttxt);
					listItemView.listviewzztxt = (TextView) convertView
							.findViewById(R.id.listviewzztxt);
					listItemView.listviewsttxt = (TextView) convertView
							.findViewById(R.id.listviewsttxt);
					listItemView.listviewzxtxt = (TextView) convertView
							.findViewById(R.id.listviewzxtxt);
					listItemView.favlistviewdelll = (LinearLayout) convertView
							.findViewById(R.id.favlistviewdelll);
					// 设置控件
					convertView.setTag(R.id.tag_first, listItemView);
				} else {
					// 获取listItemView
					listItemView = (ListItemView) convertView
							.getTag(R.id.tag_first);
				}
				break;
			case 1:
				if (ismore) {
					listBottomView = (ListBottomView) convertView
							.getTag(R.id.tag_second);
				}
				break;
			}
		}

		switch (type) {
		case 0:
			
		listItemView.listviewbttxt.setText(WebTools.show(map.get("name")));
		listItemView.listviewzztxt.setText("集数：" + WebTools.show(map.get("js"))
				+ "集");
		listItemView.listviewsttxt.setText("收听：" + WebTools.show(map.get("viewtime"))
				+ "次");
		listItemView.listviewzxtxt.setText("适合年龄："
				+ WebTools.show(map.get("content")));
		// The placeholder is set first so a recycled view does not keep the previous row's picture
		// while the new one loads.
		listItemView.listviewpic
				.setImageResource(R.drawable.friends_sends_pictures_no);
		listItemView.listviewpic.setTag(WebTools.showEx(map.get("picurl")));
		// Pictures load only while the fragment reports it is not scrolling; during a scroll the
		// row keeps the placeholder with the address in its tag.
		if (!favFragment.isIsscroll()) {
			mImageLoader.loadImage(WebTools.showEx(map.get("picurl")),
					listItemView.listviewpic);
		}
		listItemView.listviewll
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the text area opens ViewActivity with the whole favourite map as
						// the "map" extra.
						Intent intent = new Intent(v.getContext(),
								ViewActivity.class);
						intent.putExtra("map", map);
						favFragment.getActivity().startActivity(intent);
					}
				});
		zxpic = listItemView.listviewpic;
		listItemView.listviewrl
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The page targets this favourite's id, starting at page 1 with order
						// column "80".
						Page page = new Page();
						page.setTypeId(WebTools.show(map.get("id")));
						page.setPageNum(1);
						page.setOrdercolumn("80");
						favFragment.setVoiceMap(map);
						int[] xy=new int[2];
						// The thumbnail's screen position, read at click time, gives the start
						// point of the transition. All setters must run before playTranslate
						// because the TranslateUtil is shared.
						zxpic.getLocationOnScreen(xy);
						int x=xy[0];
						int y=xy[1];
						translateUtil.setGifpic(MyApplication.getInstance().frameUtil.getGifpic());
						translateUtil.setContainerpic(MyApplication.getInstance().frameUtil.getContainerpic());
						translateUtil.setX(x);
						translateUtil.setY(y);
						translateUtil.setHeight(AppUtil.getHeight(favFragment.getActivity()));
						translateUtil.setPage(page);
						translateUtil.setMyHandler(myHandler);
						translateUtil.playTranslate();
					}
				});
		listItemView.favlistviewdelll
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The map is handed to the fragment before the dialog opens, so the
						// confirm dialog acts on this row.
						favFragment.setDelMap(map);
						favFragment.getConfirmDialog().show();
					}
				});
			break;
		case 1:
			// Drawing the footer calls loadFragmentData, so the next batch is requested as soon as
			// the footer is bound for display.
			if (ismore) {
				favFragment.loadFragmentData();
			}
			break;
		}
		return convertView;
	}

	public List<HashMap> getListItems() {
		return listItems;
	}

	public void setListItems(List<HashMap> listItems) {
		this.listItems = listItems;
	}

	public void addListItems(List<HashMap> listItems) {
		// Appends to the current list, so setListItems must first have supplied a list that
		// accepts addAll.
		this.listItems.addAll(listItems);
	}

	/**
	 * ListItemView类
	 */
	static class ListItemView {
		RelativeLayout listviewrl;
		ImageView listviewpic;
		ImageView listviewplaypic;
		LinearLayout listviewll;
		TextView listviewbttxt;
		TextView listviewzztxt;
		TextView listviewsttxt;
		TextView listviewzxtxt;
		LinearLayout favlistviewdelll;

	}
	static class ListBottomView {
		TextView loadmoretv;
		ProgressBar loadmorepb;
	}

}
