/*
 * Shows a two-page download screen: a ViewPager with a DownLoadfFragment at page 0 and a
 * DownLoadiFragment at page 1, a tappable title for each page, and an underline that slides
 * beneath the titles. The starting page comes from the "current" extra. Swipes and title taps both
 * go through one page-change listener, which recolors the titles, records the page in currentIndex
 * and moves the underline as the pages scroll. On destroy it unregisters a receiver obtained from
 * the page-1 fragment.
 */
package com.galmedex.child.childvoice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.adapter.FragmentViewPagerAdapter;
import com.galmedex.child.childvoice.fragment.DownLoadfFragment;
import com.galmedex.child.childvoice.fragment.DownLoadiFragment;
import com.galmedex.child.childvoice.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载Activity
 */
public class DownLoadActivity extends FragmentActivity {

	private TextView title_text;
	private LinearLayout layout;

	/**
	 * Page the pager last settled on; onPageScrolled compares it with the reported position to
	 * tell which way a drag is going.
	 */
	private int currentIndex;// 当前页卡编号
	private ImageView mTabLine;// 动画图片
	private ViewPager mViewPager;// 页卡内容
	private FragmentViewPagerAdapter mAdapter;
	private DownLoadfFragment df;
	private DownLoadiFragment di;
	private List<Fragment> mFragments = new ArrayList<Fragment>();// Tab页面列表
	private TextView yxztxt, xzztxt;// 页标题
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		Intent intent = getIntent();
		// Starting page index, 0 when the extras lack the "current" key.
		currentIndex = intent.getExtras().getInt("current", 0);
		// 设置标题
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("我的下载");
		// 返回
		layout = (LinearLayout) findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);

		yxztxt = (TextView) findViewById(R.id.yxztxt);
		xzztxt = (TextView) findViewById(R.id.xzztxt);

		yxztxt.setOnClickListener(new txListener(0));
		xzztxt.setOnClickListener(new txListener(1));

		df = new DownLoadfFragment();
		di = new DownLoadiFragment();
		di.setDf(df);
		// Insertion order fixes the page positions, and these must match the indices 0 and 1 given
		// to the title listeners above.
		mFragments.add(df);
		mFragments.add(di);

		mTabLine = (ImageView) findViewById(R.id.id_tab_line);

		// The underline is half the screen wide, one slot per page, so a 1080-pixel screen gives
		// 540.
		screenWidth = AppUtil.getWidth(this);
		// 设置游标的显示宽度
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
		// 游标宽度为屏宽的1/2
		lp.width = screenWidth / 2;
		mTabLine.setLayoutParams(lp);
		mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mViewPager, mFragments);
		mViewPager.setAdapter(mAdapter);
		// With a limit of one page on each side, both pages of this two-page pager stay created
		// while the other one is shown.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				resetTextView();
				switch (position) {
				case 0:
					yxztxt.setTextColor(Color.parseColor("#25BFA0"));
					break;

				case 1:
					xzztxt.setTextColor(Color.parseColor("#25BFA0"));
					break;
				default:
					break;
				}
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
				if (currentIndex == position) {
					// Dragging forward from the current page, ViewPager reports position equal to
					// currentIndex and the offset grows from 0 to 1; from page 0 on a 1080-pixel
					// screen, offset 0.5 gives 0.5 × 540 + 0 = 270.
					lp.leftMargin = (int) ((positionOffset * (screenWidth * 1.0 / 2)) + currentIndex * (screenWidth / 2));
				} else {
					// Dragging back, ViewPager reports the page to the left, so the line starts at
					// the current slot and moves left by the remaining share; from page 1 with
					// offset 0.75 on a 1080-pixel screen, −0.25 × 540 + 540 = 405.
					lp.leftMargin = (int) ((-(1 - positionOffset) * (screenWidth * 1.0 / 2)) + currentIndex * (screenWidth / 2));
				}
				mTabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Applies the same highlight as onPageSelected for the starting page, then moves the pager
		// there.
		resetTextView();
		switch (currentIndex) {
		case 0:
			yxztxt.setTextColor(Color.parseColor("#25BFA0"));
			break;

		case 1:
			xzztxt.setTextColor(Color.parseColor("#25BFA0"));
			break;
		default:
			break;
		}
		mViewPager.setCurrentItem(currentIndex);

	}

	/**
	 * Puts both titles back to the plain color so that only the one highlighted afterwards stands
	 * out.
	 */
	protected void resetTextView() {
		yxztxt.setTextColor(Color.parseColor("#ff000000"));
		xzztxt.setTextColor(Color.parseColor("#ff000000"));
	}

	/**
	 * Tapping a title only changes the pager's page, and the page-change listener then does the
	 * recoloring and the underline move.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the receiver exposed by the page-1 fragment; unregisterReceiver throws if that
		// receiver was never registered with this activity.
		unregisterReceiver(di.getDownLoadListChangeReciever());
	}

}
