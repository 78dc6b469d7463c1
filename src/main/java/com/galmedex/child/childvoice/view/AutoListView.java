/*
 * A ListView with a pull-down header that asks its listener to refresh (load the previous page)
 * and a footer that asks its listener to load the next page when it is scrolled into view and the
 * list comes to rest. Touch handling drives the header through NONE, PULL, RELEASE and REFRESHING,
 * showing it by changing its top padding; the scroll callbacks supply the first visible row and
 * start loads. The owner must call onRefreshComplete and onLoadComplete when its work ends, and
 * setIsRecord and setResultSize to say whether pulling and loading are allowed.
 */
package com.galmedex.child.childvoice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmedex.child.childvoice.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带下拉刷新（加载上一页）和滚动到底自动加载（下一页）的 ListView，一个头部和一个尾部。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header states: NONE hides the header, PULL and RELEASE follow the finger, and REFRESHING
	 * holds the header fully open until onRefreshComplete.
	 */
	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private View header, footer;
	private ImageView arrow;
	private ProgressBar refreshing, loading;
	private TextView tip, lastUpdate, loadFull, noData, more;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	/**
	 * Natural height of the header, measured once in init; a top padding of minus this height
	 * hides the header completely.
	 */
	private int headerHeight;
	private int firstVisibleItem;
	/**
	 * recording means the current gesture started, or reached, the top of the list while pulling
	 * was allowed; isLoading stops a second load until onLoadComplete.
	 */
	private boolean canRefresh, recording, isLoading, isLoadFull;
	private float startY;
	private int state = NONE;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public AutoListView(Context context) {
		super(context);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		footer = inflater.inflate(R.layout.listview_footer, this, false);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		loadFull.setText("已全部加载");
		noData.setText("暂无数据");
		more.setText("加载更多");
		loadFull.setVisibility(GONE);
		noData.setVisibility(GONE);
		loading.setVisibility(GONE);
		// UNSPECIFIED lets the header take its natural height before it has been laid out.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// Hides the header before it is added, so the list starts with the first data row at the
		// top.
		setTopPadding(-headerHeight);
		refreshHeader();
		// Header and footer are added here in the constructor, before any adapter is set.
		addHeaderView(header);
		addFooterView(footer);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 最上面已加载的页大于 1 时才允许下拉刷新 */
	public void setIsRecord(int page) {
		// For example page 1 gives false, so pulling on the first page never starts a refresh.
		canRefresh = page > 1;
	}

	/** 当前页已是最后一页时显示“已全部加载”，不再自动加载 */
	public void setResultSize(int currentPage, int totalPages) {
		// totalPages 0 sets isLoadFull as well, so an empty result shows "暂无数据" and never triggers
		// loading; for page 3 of 3, loadFull shows and more is hidden.
		isLoadFull = currentPage >= totalPages;
		noData.setVisibility(totalPages <= 0 ? VISIBLE : GONE);
		loadFull.setVisibility(isLoadFull && totalPages > 0 ? VISIBLE : GONE);
		more.setVisibility(isLoadFull ? GONE : VISIBLE);
		loading.setVisibility(GONE);
	}

	/**
	 * The "more" text stays hidden here; the next setResultSize shows it again.
	 */
	public void onLoadComplete() {
		isLoading = false;
		loading.setVisibility(GONE);
	}

	/**
	 * Needed to leave REFRESHING, which closes the header; until then pull gestures are ignored.
	 */
	public void onRefreshComplete() {
		state = NONE;
		lastUpdate.setText("更新于：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		refreshHeader();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when the list comes to rest with the footer as the last visible row, so a
		// fling past the footer does not load until it stops.
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLoadFull && onLoadListener != null
				&& getLastVisiblePosition() == getPositionForView(footer)) {
			isLoading = true;
			more.setVisibility(GONE);
			loading.setVisibility(VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Position 0 is the header row, so a pull can begin only when the list is scrolled to
			// its very top.
			recording = firstVisibleItem == 0 && canRefresh;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began lower in the list starts recording once the list reaches the
			// top, taking that point as the start.
			if (!recording && firstVisibleItem == 0 && canRefresh) {
				recording = true;
				startY = ev.getY();
			}
			if (recording && state != REFRESHING) {
				// The finger distance is halved so the header moves at half speed; with a 60 px
				// header a 100 px drag gives space 50 (PULL, padding -10) and 140 px gives 70
				// (RELEASE, padding 10).
				int space = (int) (ev.getY() - startY) / 2;
				state = space <= 0 ? NONE : (space > headerHeight ? RELEASE : PULL);
				refreshHeader();
				if (space > 0) {
					setTopPadding(space - headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a release past the full header height starts a refresh; the header then stays
			// open at padding 0 until onRefreshComplete.
			if (recording && state == RELEASE) {
				state = REFRESHING;
				refreshHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state != REFRESHING) {
				state = NONE;
				refreshHeader();
			}
			recording = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void refreshHeader() {
		arrow.setVisibility(state == PULL || state == RELEASE ? VISIBLE : GONE);
		arrow.setRotation(state == RELEASE ? 180 : 0);
		refreshing.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		tip.setText(state == REFRESHING ? "正在刷新..." : (state == RELEASE ? "松开刷新" : "下拉刷新"));
		// For PULL and RELEASE the padding is left to onTouchEvent, which sets it from the drag
		// distance.
		if (state == NONE) {
			setTopPadding(-headerHeight);
		} else if (state == REFRESHING) {
			setTopPadding(0);
		}
	}

	private void setTopPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}
}
