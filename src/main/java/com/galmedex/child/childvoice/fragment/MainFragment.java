/*
 * Builds a five-page swipeable screen. Five header text views each jump the ViewPager to one page,
 * and a bar one fifth of the screen wide slides under them as the pages scroll. Page selection
 * drives lazy loading: onPageSelected calls loadFragmentData on the pages at positions 2 to 4. It
 * also sets currentIndex, which tells onPageScrolled which way the user is moving. The pager opens
 * on position 1.
 */
package com.galmedex.child.childvoice.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.adapter.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {
	private View view;
	private TextView main_uc, main_tj, main_fl, main_ph, main_zt;
	private ViewPager mViewPager;
	private FragmentViewPagerAdapter mAdapter;
	private List<Fragment> mFragments = new ArrayList<>();
	private LinearLayout pointlayout;
	/**
	 * screenWidth is the display width in pixels; currentIndex is the last selected position and
	 * starts at 0.
	 */
	private int screenWidth, currentIndex;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main, container, false);
		mViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
		main_uc = (TextView) view.findViewById(R.id.main_uc);
		main_tj = (TextView) view.findViewById(R.id.main_tj);
		main_fl = (TextView) view.findViewById(R.id.main_fl);
		main_ph = (TextView) view.findViewById(R.id.main_ph);
		main_zt = (TextView) view.findViewById(R.id.main_zt);

		main_uc.setOnClickListener(new txListener(0));
		main_tj.setOnClickListener(new txListener(1));
		main_fl.setOnClickListener(new txListener(2));
		main_ph.setOnClickListener(new txListener(3));
		main_zt.setOnClickListener(new txListener(4));

		// 加载各个页面
		MainTjFragment tab01 = new MainTjFragment();
		MainFlFragment tab02 = new MainFlFragment();
		MainPhFragment tab03 = new MainPhFragment();
		MainZtFragment tab04 = new MainZtFragment();
		UcFragment tab00 = new UcFragment();
		// This order fixes the page positions: 0 is UcFragment, 2 is MainFlFragment, 3 is
		// MainPhFragment and 4 is MainZtFragment. onPageSelected casts by these positions.
		// The list outlives the view, so a recreated view starts it afresh.
		mFragments.clear();
		mFragments.add(tab00);
		mFragments.add(tab01);
		mFragments.add(tab02);
		mFragments.add(tab03);
		mFragments.add(tab04);

		pointlayout = (LinearLayout) view.findViewById(R.id.pointlayout);
		// 获取分辨率
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pointlayout
				.getLayoutParams();
		// Each tab slot is a fifth of the width. On a 1080-pixel screen the bar is 216 wide and
		// starts at 216, under the second slot, which matches the opening page 1.
		lp.width = screenWidth / 5;
		lp.leftMargin = screenWidth / 5;
		pointlayout.setLayoutParams(lp);

		mAdapter = new FragmentViewPagerAdapter(getFragmentManager(),
				mViewPager, mFragments);
		mViewPager.setAdapter(mAdapter);
		// Keeps one page on each side of the current one alive, so neighbouring fragments keep
		// their views.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions 0 and 1 load nothing here, and each cast relies on the list order set
				// above.
				switch (position) {
				case 2:
					MainFlFragment tffl = (MainFlFragment) mFragments.get(2);
					tffl.loadFragmentData();
					break;
				case 3:
					MainPhFragment tfph = (MainPhFragment) mFragments.get(3);
					tfph.loadFragmentData();
					break;
				case 4:
					MainZtFragment tfzt = (MainZtFragment) mFragments.get(4);
					tfzt.loadFragmentData();
					break;

				default:
					break;
				}
				// Stored after the load call, so the next scroll is compared against the newly
				// selected page.
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pointlayout
						.getLayoutParams();
				/**
				 * 利用currentIndex(当前所在页面)和position(下一个页面)以及offset来设置pointlayout的左边距
				 */

				if (currentIndex == position) {
					// Moving right from the current page, the bar starts at that slot and advances
					// by the fraction scrolled. With screenWidth 1080, currentIndex 1 and offset
					// 0.5, the margin is 0.5*216.0+1*216 = 324.
					lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));
				} else {
					// Otherwise the user is moving left, or a tapped tab is further away and
					// currentIndex is already that tab, so the margin is counted from position+1.
					// For example, with position 1 and offset 0.25, the margin is -0.75*216+432 =
					// 270.
					lp.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 5) + (position + 1)
							* (screenWidth / 5));
				}
				// Setting the changed params again requests a new layout, so the bar follows every
				// scroll callback.
				pointlayout.setLayoutParams(lp);
			}
		
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		mViewPager.setCurrentItem(1);
		return view;
	}

	/**
	 * Each header tab holds a fixed page index. A tap only changes the pager's item; the page
	 * listener then moves the bar and starts any load.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};
}
