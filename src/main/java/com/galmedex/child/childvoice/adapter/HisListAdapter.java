/*
 * Backs the listening-history list, where each UserHistory becomes a row with its name, the last
 * title heard and when, and whether it was played locally or online. Tapping the text or picture
 * area copies the record into a HashMap, gives the map and the record to HisListFragment, and
 * drives one shared TranslateUtil from the thumbnail's screen position, marking local records with
 * a different flag. The fragment also supplies the scroll flag that gates image loading and the
 * confirm dialog used for deletion.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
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
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.fragment.HisListFragment;
import com.galmedex.child.childvoice.util.AppUtil;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.TranslateUtil;
import com.galmedex.child.childvoice.vo.Page;
import com.galmedex.child.childvoice.vo.UserHistory;

import java.util.HashMap;
import java.util.List;

/*
 *所有收听记录adapter
 */
public class HisListAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 显示数据源地址
	 */
	private List<UserHistory> listItems;
	/**
	 * 输入填充的容器
	 */
	private LayoutInflater listContainer;
	/**
	 * 收听记录界面
	 */
	private HisListFragment hisFragment;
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
	 * 操作表处理函数
	 */
	private DbUtil dbutil;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public HisListAdapter(Context context, HisListFragment hisf, Handler h,
			DbUtil dbu) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.hisFragment = hisf;
		this.mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		this.myHandler = h;
		this.translateUtil = new TranslateUtil();
		this.dbutil = dbu;
		// The DbUtil is also given to the shared TranslateUtil, so transitions started from this
		// list can use it.
		this.translateUtil.setDbutil(dbu);
	}

	public int getCount() {
		// listItems stays null until setListItems is called, so the list must be set first.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		/*
		 * convertView 如果缓存convertView不为空，则直接重用convertView， 省去XML解析过程及new项的过程，提升了效率
		 * listItemView
		 * 用于缓存item项View中的组件，省去每次getView方法调用时进行查找，也提升了效率
		 */
		final ListItemView listItemView;
		final UserHistory uh = listItems.get(position);
		final ImageView zxpic;
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.fragment_his_item,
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
			// 设置控件
			convertView.setTag(listItemView);
		} else {
			// 获取listItemView
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.listviewbttxt.setText(uh.getName());
		// Shows the last title heard and its time, separated by three spaces.
		listItemView.listviewsttxt.setText("上次听到：" + uh.getTitle() + "   "
				+ uh.getLasttime());
		// State "0" is labelled local; every other value is labelled online. getState must not
		// return null, since equals is called on it.
		String state = "在线";
		if(uh.getState().equals("0")){
			state = "本地";
		}
		listItemView.listviewzxtxt.setText("收听方式：" + state);
		// The placeholder and tag are set on every bind. The picture loads only while the fragment
		// is not scrolling, so a recycled row never shows the previous record's picture.
		listItemView.listviewpic
				.setImageResource(R.drawable.friends_sends_pictures_no);
		listItemView.listviewpic.setTag(uh.getPicurl());
		if (!hisFragment.isIsscroll()) {
			mImageLoader.loadImage(uh.getPicurl(), listItemView.listviewpic);
		}
		// Kept in a final local so the click handlers can read the thumbnail's position when they
		// run.
		zxpic = listItemView.listviewpic;
		listItemView.listviewll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both tap areas rebuild a map from the history record, store it and the record in
				// the fragment, then start the transition. The text area uses order column "82"
				// and the picture area uses "80".
				Page page = new Page();
				page.setTypeId(uh.getTypeid());
				page.setTitle(uh.getTitleid());
				page.setOrdercolumn("82");
				HashMap map = new HashMap();
				map.put("id", uh.getTypeid());
				map.put("name", uh.getName());
				map.put("zz", uh.getZz());
				map.put("by", uh.getBy());
				map.put("js", uh.getJs());
				map.put("upadtetime", uh.getUpadtetime());
				map.put("viewtime", uh.getViewtime());
				map.put("zt", uh.getZt());
				map.put("picurl", uh.getPicurl());
				map.put("state", uh.getState());
				hisFragment.setVoiceMap(map);
				hisFragment.setSelHistory(uh);

				int[] xy = new int[2];
				// The location is read at click time, not at bind time, so the start point matches
				// where the row sits when tapped.
				zxpic.getLocationOnScreen(xy);
				int x = xy[0];
				int y = xy[1];
				translateUtil.setGifpic(MyApplication.getInstance().frameUtil
						.getGifpic());
				translateUtil
						.setContainerpic(MyApplication.getInstance().frameUtil
								.getContainerpic());
				translateUtil.setX(x);
				translateUtil.setY(y);
				translateUtil.setHeight(AppUtil.getHeight(hisFragment
						.getActivity()));
				translateUtil.setPage(page);
				translateUtil.setMyHandler(myHandler);
				// Ishis is "2" for state "0" and "1" for any other state, and localtypeid carries
				// the series id. Both must be set before playTranslate.
				translateUtil.setIshis(uh.getState().equals("0") ? "2" : "1");// 本地记录从已下载的节目播放
				translateUtil.setLocaltypeid(uh.getTypeid());
				translateUtil.playTranslate();

			}
		});

		listItemView.listviewrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Page page = new Page();
				page.setTypeId(uh.getTypeid());
				page.setTitle(uh.getTitleid());
				// Same steps as the text-area handler apart from the order column.
				page.setOrdercolumn("80");
				HashMap map = new HashMap();
				map.put("id", uh.getTypeid());
				map.put("name", uh.getName());
				map.put("zz", uh.getZz());
				map.put("by", uh.getBy());
				map.put("js", uh.getJs());
				map.put("upadtetime", uh.getUpadtetime());
				map.put("viewtime", uh.getViewtime());
				map.put("zt", uh.getZt());
				map.put("picurl", uh.getPicurl());
				map.put("state", uh.getState());
				hisFragment.setVoiceMap(map);
				hisFragment.setSelHistory(uh);

				int[] xy = new int[2];
				zxpic.getLocationOnScreen(xy);
				int x = xy[0];
				int y = xy[1];
				translateUtil.setGifpic(MyApplication.getInstance().frameUtil
						.getGifpic());
				translateUtil
						.setContainerpic(MyApplication.getInstance().frameUtil
								.getContainerpic());
				translateUtil.setX(x);
				translateUtil.setY(y);
				translateUtil.setHeight(AppUtil.getHeight(hisFragment
						.getActivity()));
				translateUtil.setPage(page);
				translateUtil.setMyHandler(myHandler);
				translateUtil.setIshis(uh.getState().equals("0") ? "2" : "1");
				translateUtil.setLocaltypeid(uh.getTypeid());
				translateUtil.playTranslate();
			}
		});
		listItemView.favlistviewdelll
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the selected record is stored in the fragment and its dialog
						// opened; no row is removed here.
						hisFragment.setSelHistory(uh);
						hisFragment.getConfirmDialog().show();
					}
				});

		return convertView;
	}

	public List<UserHistory> getListItems() {
		return listItems;
	}

	public void setListItems(List<UserHistory> listItems) {
		this.listItems = listItems;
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
