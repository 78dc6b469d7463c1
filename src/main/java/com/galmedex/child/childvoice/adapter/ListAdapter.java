/*
 * Feeds a list of album entries, each a HashMap, into a list view, drawing each entry as a row
 * with title, episode count, listen count, age range and picture, and optionally the last position
 * as a load-more footer. The owner sets the data with setListItems, appends with addListItems and
 * toggles the footer with setIsmore. getView binds rows through two holder classes, which are
 * cached on the views under separate tags. Tapping a row's text area opens ViewActivity with the
 * entry's map. Tapping the row area hands the map to the owning ListFragment and plays an
 * animation that starts from the picture's screen position, using one shared TranslateUtil.
 * Binding the footer asks the fragment to load more data.
 */
package com.galmedex.child.childvoice.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.galmedex.child.childvoice.fragment.ListFragment;
import com.galmedex.child.childvoice.util.AppUtil;
import com.galmedex.child.childvoice.util.ImageLoader;
import com.galmedex.child.childvoice.util.TranslateUtil;
import com.galmedex.child.childvoice.util.WebTools;
import com.galmedex.child.childvoice.vo.Page;

import java.util.HashMap;
import java.util.List;

/**
 * 列表主适配器
 */
public class ListAdapter extends BaseAdapter {

    /**
     * Backing entries, read directly by getCount, getItem and getView, so they must be set through
     * setListItems before the adapter is attached; addListItems appends into this same list
     * object, not a copy.
     */
    private List<HashMap> list;
    private LayoutInflater mInflater;
    private Context context;
    private ListFragment listFragment;
    private ImageLoader mImageLoader;
    /**
     * Handler passed on to the animation that each row-area click starts.
     */
    private Handler myHandler;
    /**
     * One instance shared by all rows; each click overwrites all of its settings before playing
     * it.
     */
    private TranslateUtil translateUtil;
    /**
     * When true, the last list entry is drawn as the footer instead of an item, so that entry's
     * own data is never shown.
     */
    private boolean ismore;

    public ListAdapter(Context context, ListFragment lf, Handler h) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        this.listFragment = lf;
        this.myHandler = h;
        translateUtil = new TranslateUtil();
    }

    /**
     * Includes the footer entry when ismore is set, since the footer occupies a real list
     * position.
     */
    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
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

    /**
     * Only the last position is type 1, and only while ismore is set, as getView draws it. For
     * example, with 10 entries position 9 is the footer and 0 to 8 are items.
     */
    public int getItemViewType(int position) {
        return ismore && position == getCount() - 1 ? 1 : 0;
    }

    public int getViewTypeCount() {
        // Two types, item and footer, let the list view hand back recycled views only of the type
        // the position needs.
        return 2;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = 0;
        ListItemView listItemView = null;
        ListBottomView listBottomView = null;
        // Without ismore every position stays type 0, the last one included.
        if (ismore)
            type = getItemViewType(position);
        // Read before the type is used, so the footer position also needs a real entry in the
        // list.
        final HashMap map = list.get(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    // Fresh item row: inflate the layout and cache its child views in a holder
                    // under tag_first so later binds skip the lookups.
                    listItemView = new ListItemView();
                    convertView = mInflater.inflate(R.layout.fragment_list_item,
                            null);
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
                    convertView.setTag(R.id.tag_first, listItemView);
                    break;
                case 1:
                    if (ismore) {
                        // The footer holder goes under tag_second, a key separate from the item
                        // holder's.
                        listBottomView = new ListBottomView();
                        convertView = mInflater.inflate(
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
                    // A recycled view without an item holder is not reused; a new row is inflated
                    // and its holder cached.
                    if (convertView.getTag(R.id.tag_first) == null) {
                        listItemView = new ListItemView();
                        convertView = mInflater.inflate(
                                R.layout.fragment_list_item, null);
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
                        convertView.setTag(R.id.tag_first, listItemView);
                    } else {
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
                // Each value is passed through WebTools.show before display, and the episode
                // count, listen count and age range are wrapped in fixed Chinese labels.
                listItemView.listviewbttxt.setText(WebTools.show(map
                        .get("name")));
                listItemView.listviewzztxt.setText("集数："
                        + WebTools.show(map.get("js")) + "集");
                listItemView.listviewsttxt.setText("收听："
                        + WebTools.show(map.get("viewtime")) + "次");
                listItemView.listviewzxtxt.setText("适合年龄："
                        + WebTools.show(map.get("content")));
                // Reset to the placeholder first, so a recycled row does not keep showing the
                // previous entry's picture while the new one is requested.
                listItemView.listviewpic
                        .setImageResource(R.drawable.friends_sends_pictures_no);
                // The picture view carries the URL of the entry it now shows.
                listItemView.listviewpic.setTag(WebTools.showEx(map
                        .get("picurl")));
                    // While the fragment reports scrolling, no picture is requested and the
                    // placeholder stays.
                    if (!listFragment.isIsscroll()) {
                        mImageLoader.loadImage(WebTools.showEx(map.get("picurl")),
                                listItemView.listviewpic);
                    }
                // Listeners are replaced on every bind, so each one captures the map of the row
                // currently shown, not the view's earlier row.
                listItemView.listviewll
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The whole entry map travels to ViewActivity as the extra named
                                // map.
                                Intent i = new Intent(v.getContext(),
                                        ViewActivity.class);
                                i.putExtra("map", map);
                                listFragment.getActivity().startActivity(i);
                            }
                        });
                // Final copy so the click handler reads the picture's position at tap time, after
                // any scrolling, not at bind time.
                final ImageView zxpic = listItemView.listviewpic;
                listItemView.listviewrl
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Request page for this album's first page, keyed by the entry's
                                // id; the animation carries it through setPage.
                                Page page = new Page();
                                page.setTypeId(WebTools.show(map.get("id")));
                                page.setPageNum(1);
                                page.setOrdercolumn("80");
                                listFragment.setVoiceMap(map);

                                // Screen coordinates of the picture give the animation's start
                                // point; a picture drawn 40 px from the left and 300 px from the
                                // top yields x 40 and y 300.
                                int[] location = new int[2];
                                zxpic.getLocationOnScreen(location);
                                int x = location[0];
                                int y = location[1];
                                // The gif and container images come from the application's shared
                                // frameUtil, so every row uses the same pair.
                                translateUtil.setGifpic(MyApplication.getInstance().frameUtil.getGifpic());
                                translateUtil.setContainerpic(MyApplication.getInstance().frameUtil.getContainerpic());
                                translateUtil.setX(x);
                                translateUtil.setY(y);
                                translateUtil.setHeight(AppUtil.getHeight(listFragment.getActivity()));
                                translateUtil.setPage(page);
                                translateUtil.setMyHandler(myHandler);
                                // Played only after every setter above has run, since the shared
                                // instance otherwise holds whatever the previous click left.
                                translateUtil.playTranslate();
                            }
                        });
                break;
            case 1:
                // Binding the footer asks the fragment for more data, so scrolling to the end
                // starts a load; this runs again each time the footer is bound.
                if (ismore)
                    listFragment.loadFragmentData();
                break;
        }

        return convertView;
    }

    /**
     * Cached child views of an item row; listviewrl and listviewll are the two separate click
     * areas.
     */
    static class ListItemView { // 自定义控件集合
        public RelativeLayout listviewrl;
        public ImageView listviewpic;
        public ImageView listviewplaypic;
        public LinearLayout listviewll;
        public TextView listviewbttxt;
        public TextView listviewzztxt;
        public TextView listviewsttxt;
        public TextView listviewzxtxt;
    }

    /**
     * Cached footer views; getView only fetches them and never changes them.
     */
    static class ListBottomView { // 自定义控件集合
        public TextView loadmoretv;
        public ProgressBar loadmorepb;
    }

    public boolean isIsmore() {
        return ismore;
    }

    /**
     * Takes effect on the next getCount, getItemViewType and getView calls, because each reads the
     * flag directly.
     */
    public void setIsmore(boolean ismore) {
        this.ismore = ismore;
    }

}
