/*
 * Stand-in for a ScrollView from an outside view library that no package registry serves. Written
 * only from this app's callers (MainTjFragment, MainPhFragment, VoiceViewFragment): it reports
 * reaching the top and the bottom of its child to an OnBorderListener.
 */
package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onTop();

		void onBottom();
	}

	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBorderListener == null) return;
		View child = getChildAt(0);
		// 滚动到底部
		if (child != null && child.getMeasuredHeight() <= getScrollY() + getHeight()) {
			onBorderListener.onBottom();
		}
		// 滚动到顶部
		if (getScrollY() == 0) {
			onBorderListener.onTop();
		}
	}
}
