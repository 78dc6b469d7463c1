/*
 * Draws the episodes of one album on the playback screen. Each row shows the episode title joined
 * to the album name, a VIP mark and a download button whose look and action follow the entry's
 * isdown value. The owning VoiceListenFragment receives download requests and supplies the ishy
 * check and the confirm dialog. The selected position, set from outside, decides which title is
 * highlighted. Tapping the button of an entry that is downloading opens DownLoadActivity with
 * current set to 1, and a downloaded one opens it with current set to 0.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.DownLoadActivity;
import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.fragment.VoiceListenFragment;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.WebTools;

import java.util.HashMap;
import java.util.List;

/**
 * 播放界面的专辑内的声音列表
 */
public class ListenViewAdapter extends BaseAdapter {

	private List<HashMap> list;
	private LayoutInflater mInflater;
	private Context context;
	private VoiceListenFragment vf;
	/**
	 * Album entry whose name is appended to every episode title.
	 */
	private HashMap voicetype;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	private DbUtil dbutil;

	public ListenViewAdapter(Context context, HashMap voicetype,
			VoiceListenFragment vf, DbUtil dbutil) {
		this.context = context;
		this.voicetype = voicetype;
		this.vf = vf;
		this.dbutil = dbutil;

		mInflater = LayoutInflater.from(context);

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int id) {
		return 0;
	}

	public List<HashMap> getListItems() {
		return list;
	}

	public void setListItems(List<HashMap> listItems) {
		this.list = listItems;
	}

	public void addListItems(List<HashMap> listItems) {
		this.list.addAll(listItems);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Entries must be set through setListItems before binding; each is a HashMap read by key.
		final HashMap map = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_listen_item, null);
			holder = new ViewHolder();
			holder.voicelisttitle = (TextView) convertView
					.findViewById(R.id.listenlisttitle);
			holder.listendowntxt = (TextView) convertView
					.findViewById(R.id.listendowntxt);
			holder.listenlistll = (RelativeLayout) convertView
					.findViewById(R.id.listenlistll);
			holder.listendownll = (LinearLayout) convertView
					.findViewById(R.id.listendownll);
			holder.listenvipimg = (ImageView) convertView
					.findViewById(R.id.listenvipimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is printed and the view is still returned, possibly only
		// partly bound.
		try {
			holder.voicelisttitle.setText(WebTools.show(map.get("title"))
					+ "_" + WebTools.show(voicetype.get("name")));
			// The else branch matters: a recycled view may still carry the highlight color from
			// another row.
			if (selectedPosition == position) {
				holder.voicelisttitle
						.setTextColor(Color.parseColor("#25BFA0"));
			} else {
				holder.voicelisttitle.setTextColor(Color.BLACK);
			}
			// A vid of "0" hides the mark; any other value shows it and makes a download depend on
			// the ishy check below.
			if (WebTools.show(map.get("vid")).equals("0"))
				holder.listenvipimg.setVisibility(View.GONE);
			else
				holder.listenvipimg.setVisibility(View.VISIBLE);
			// isdown "0" shows the download button; "1" and "2" below redraw it as in progress and
			// done, each replacing the click listener.
			if (WebTools.show(map.get("isdown")).equals("0")) {
				holder.listendownll
						.setBackgroundResource(R.drawable.corners_downbg);
				holder.listendowntxt.setText("  下载  ");
				holder.listendowntxt.setTextColor(Color.parseColor("#68D3D7"));
				// Final holder so the listener can restyle this same row after the click.
				final ViewHolder h = holder;
				holder.listendownll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
							// Entries with vid "0" download at once; others download only when
							// vf.ishy() returns "1", and otherwise the fragment's confirm dialog
							// is shown.
							if (WebTools.show(map.get("vid")).equals("0")) {
								// Setting isdown to "1" on the shared map makes later redraws take
								// the in-progress branch; the map is handed over before downvoice
								// so the download uses this entry.
								map.put("isdown", "1");
								vf.setVoicedetailMap(map);
								vf.downvoice();
								// Restyles the row in place without a list refresh and swaps the
								// listener so further taps open the download screen instead of
								// starting again.
								h.listendownll
										.setBackgroundResource(R.drawable.corners_delbg);
								h.listendowntxt.setTextColor(Color
										.parseColor("#EC7352"));
								h.listendowntxt.setText("下载中");
								h.listendownll
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent i = new Intent(v
														.getContext(),
														DownLoadActivity.class);
												i.putExtra("current", 1);
												vf.getActivity().startActivity(i);
											}
										});
							} else {
								if (vf.ishy().equals("1")) {
									map.put("isdown", "1");
									vf.setVoicedetailMap(map);
									vf.downvoice();
									h.listendownll
											.setBackgroundResource(R.drawable.corners_delbg);
									h.listendowntxt.setTextColor(Color
											.parseColor("#EC7352"));
									h.listendowntxt.setText("下载中");
									h.listendownll
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent i = new Intent(v
															.getContext(),
															DownLoadActivity.class);
													i.putExtra("current", 1);
													vf.getActivity()
															.startActivity(i);
												}
											});
								} else {
									vf.getConfirmDialog().show();
								}
							}
					}
				});
			}
			// Already downloading: taps open DownLoadActivity with current 1.
			if (WebTools.show(map.get("isdown")).equals("1")) {
				holder.listendownll
						.setBackgroundResource(R.drawable.corners_delbg);
				holder.listendowntxt.setTextColor(Color.parseColor("#EC7352"));
				holder.listendowntxt.setText("下载中");
				holder.listendownll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(v.getContext(),
								DownLoadActivity.class);
						i.putExtra("current", 1);
						vf.getActivity().startActivity(i);
					}
				});
			}
			// Finished: taps open DownLoadActivity with current 0.
			if (WebTools.show(map.get("isdown")).equals("2")) {
				holder.listendownll
						.setBackgroundResource(R.drawable.corners_delbg);
				holder.listendowntxt.setTextColor(Color.parseColor("#EC7352"));
				holder.listendowntxt.setText("已下载");
				holder.listendownll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(v.getContext(),
								DownLoadActivity.class);
						i.putExtra("current", 0);
						vf.getActivity().startActivity(i);
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder { // 自定义控件集合
		public TextView voicelisttitle;
		public TextView listendowntxt;
		public RelativeLayout listenlistll;
		public LinearLayout listendownll;
		public ImageView listenvipimg;
	}

}
