/*
 * Lists downloaded albums (Voicetype) with their name and downloaded count, using a view holder
 * stored in the row tag. Tapping a row opens LocalActivity with a map built from the album's
 * fields. Tapping its delete area records the album on the fragment and shows the fragment's
 * confirm dialog.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.LocalActivity;
import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.fragment.DownLoadfFragment;
import com.galmedex.child.childvoice.vo.Voicetype;

import java.util.HashMap;
import java.util.List;

public class DownLoadfAdapter extends BaseAdapter{
	private Context context;                        //运行上下文
	private List<Voicetype> listItems;		//音频列表信息集合
	private LayoutInflater listContainer;           //视图容器
	private DownLoadfFragment dfFragment;
	
	public DownLoadfAdapter(Context context,DownLoadfFragment df) {	
		this.context = context;			
		listContainer = LayoutInflater.from(context);
		this.dfFragment = df;
	}
	
	public int getCount() {
		// setListItems must run before the list asks for its count; a null list throws here.
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so there are no stable ids.
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final Voicetype voiceType = listItems.get(position);
		ListItemView listItemView = null;
		// New rows are inflated once and their holder stored as the tag; recycled rows reuse it.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.fragment_downloadf_item, null);
			listItemView.dflistviewll = (LinearLayout)convertView.findViewById(R.id.dflistviewll);
			listItemView.dflistviewtextname = (TextView)convertView.findViewById(R.id.dflistviewtextname);
			listItemView.dflistviewtextgx = (TextView)convertView.findViewById(R.id.dflistviewtextgx);
			listItemView.dflistviewdelll = (LinearLayout)convertView.findViewById(R.id.dflistviewdelll);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		listItemView.dflistviewtextname.setText(voiceType.getName());
	    // getMnum supplies the number shown after the "downloaded" label.
	    listItemView.dflistviewtextgx.setText("已下载：" + voiceType.getMnum());

		listItemView.dflistviewll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),LocalActivity.class); 
                // LocalActivity receives the album as a HashMap under the "map" extra, with keys
                // id, name, picurl, zz and by. HashMap is Serializable, which putExtra accepts.
                HashMap map = new HashMap();
                map.put("id", voiceType.getId());
                map.put("name", voiceType.getName());
                map.put("picurl", voiceType.getPicurl());
                map.put("zz",voiceType.getZz());
                map.put("by",voiceType.getBy());
                intent.putExtra("map", map);
                dfFragment.getActivity().startActivity(intent); 
			}
		});
		
		listItemView.dflistviewdelll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The album is stored on the fragment before the dialog opens, so the fragment
				// knows which row the dialog is about.
				dfFragment.setDelMap(voiceType);
			    dfFragment.getConfirmDialog().show();
			}
		});
		
		return convertView;
	}
	
	static class ListItemView{
		TextView dflistviewtextname;
		TextView dflistviewtextgx;
		LinearLayout dflistviewll;
		LinearLayout dflistviewdelll;
	}

    public List<Voicetype> getListItems() {
        return listItems;
    }

    public void setListItems(List<Voicetype> listItems) {
        // Keeps the caller's list itself rather than a copy.
        this.listItems = listItems;
    }
}
