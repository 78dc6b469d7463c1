/*
 * Backs the download-queue list, where each Voice in the list given to setListItems becomes a row
 * with its name and title and a progress bar filled to its progress. The owning DownLoadiFragment
 * supplies the activity and the confirm dialog. Tapping a row's delete area either warns while
 * MyApplication.isdown is set or hands that voice to the fragment before opening the dialog.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.fragment.DownLoadiFragment;
import com.galmedex.child.childvoice.vo.Voice;

import java.util.List;

/*
 *下载排队侧窗口的adapter
 */
public class DownLoadiAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 显示数据源地址
	 */
	private List<Voice> listItems;
	/**
	 * 输入填充的容器
	 */
	private LayoutInflater listContainer;
	/**
	 * 下载排队界面
	 */
	private DownLoadiFragment diFragment;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public DownLoadiAdapter(Context context, DownLoadiFragment di) {
		// The fragment is kept so row click handlers can reach its activity, its selected-voice
		// setter and its confirm dialog.
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.diFragment = di;
	}

	public int getCount() {
		// listItems stays null until setListItems is called, so the list must be set before the
		// adapter is attached to a list view.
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
		ListItemView listItemView = null;
		final Voice voice = listItems.get(position);

		if (convertView == null) {
			// 实例化listItemView
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(
					R.layout.fragment_downloadi_item, null);
			// 获取控件
			listItemView.downloadill = (LinearLayout) convertView
					.findViewById(R.id.downloadill);
			listItemView.dilistviewdelll = (LinearLayout) convertView
					.findViewById(R.id.dilistviewdelll);
			listItemView.downloadtitle = (TextView) convertView
					.findViewById(R.id.downloadtitle);
			listItemView.downloadpb = (ProgressBar) convertView
					.findViewById(R.id.downloadpb);
			// 设置空间属性
			convertView.setTag(listItemView);
		} else {
			// 获取listItemView
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// The progress bar carries the voice id as its tag, so a recycled row holds the id of the
		// voice it currently shows.
		listItemView.downloadpb.setTag(voice.getId());
		listItemView.downloadpb.setProgress(voice.getProgress());
		// Name and title are joined by an underscore, e.g. name "A" and title "B" give "A_B".
		listItemView.downloadtitle.setText(voice
				.getName()+"_"+voice.getTitle());

		// A new listener is set on every call so a recycled row acts on the voice it now shows,
		// not the one it showed before.
		listItemView.dilistviewdelll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the global download flag is set, deletion is refused with a toast asking
				// to pause the download first. Otherwise the voice is handed to the fragment
				// before its dialog opens, so the dialog acts on this row.
				if(MyApplication.isdown){
					Toast.makeText(diFragment.getActivity()
							.getApplicationContext(), "请先暂停下载任务！",
							Toast.LENGTH_LONG).show();
				}else{
				diFragment.setDelMh(voice);
				diFragment.getConfirmDialog().show();
				}
			}
		});

		return convertView;
	}

	public List<Voice> getListItems() {
		return listItems;
	}

	public void setListItems(List<Voice> listItems) {
		this.listItems = listItems;
	}

	/**
	 * ListItemView类
	 */
	static class ListItemView {
		LinearLayout downloadill;
		LinearLayout dilistviewdelll;
		TextView downloadtitle;
		ProgressBar downloadpb;

	}

}
