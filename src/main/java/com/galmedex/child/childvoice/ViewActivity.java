/*
 * Shows the entry passed in as the HashMap extra "map": its name becomes the title, and a two-page
 * ViewPager holds a VoiceViewFragment and a VoiceListenFragment, both given that map. Two tab
 * labels switch pages, and the label of the selected page turns green. mTabLine is half the screen
 * wide and slides under the labels as the pager scrolls. A button opens TimeCloseActivity, and
 * MusicPlayerService is started. PlayerListReciver, bound to the listen fragment, gets UPDATE
 * broadcasts between onResume and onDestroy.
 */
package com.galmedex.child.childvoice;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmedex.child.childvoice.adapter.FragmentViewPagerAdapter;
import com.galmedex.child.childvoice.fragment.VoiceListenFragment;
import com.galmedex.child.childvoice.fragment.VoiceViewFragment;
import com.galmedex.child.childvoice.music.MusicPlayerService;
import com.galmedex.child.childvoice.music.PlayerListReciver;
import com.galmedex.child.childvoice.util.AppUtil;
import com.galmedex.child.childvoice.util.WebTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewActivity extends FragmentActivity {

	private TextView title_text;
	private LinearLayout layout;
	private TextView view_xq;
	private TextView view_ml;

	private FragmentViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();// tab数量
	/**
	 * Page last reported by onPageSelected; onPageScrolled places the indicator relative to it.
	 */
	private int currentIndex;// 当前页卡编号
	private int screenWidth;
	private ImageView mTabLine;// 游标
	private VoiceListenFragment tab02;

	private PlayerListReciver playerListReciver;
	private HashMap map = new HashMap();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_view);
        Intent intent = getIntent();
        map = (HashMap)intent.getExtras().get("map");
        title_text = (TextView)findViewById(R.id.title_text);
        title_text.setText(WebTools.show(map.get("name")));
        layout = (LinearLayout)findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button timeclosebtnll = (Button) findViewById(R.id.timeclosebtnll);
		timeclosebtnll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), TimeCloseActivity.class);
				ViewActivity.this.startActivity(intent);
			}
		});
		
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		
		view_xq = (TextView) findViewById(R.id.view_xq);
		view_ml = (TextView) findViewById(R.id.view_ml);
		view_xq.setOnClickListener(new txListener(0));
		view_ml.setOnClickListener(new txListener(1));
	
		VoiceViewFragment tab01 =new VoiceViewFragment();
		tab01.setVoiceMap(map);
		
		tab02 = new VoiceListenFragment();
		tab02.setVoiceMap(map);

		mFragments.add(tab01);
		mFragments.add(tab02);

		// Wraps the listen fragment so UPDATE broadcasts reach it; registered in onResume.
		playerListReciver = new PlayerListReciver(tab02);
		
		mTabLine = (ImageView) findViewById(R.id.id_tab_line);

		screenWidth = AppUtil.getWidth(this);
		
		// 初始化游标长度为屏宽的2分之一
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
		// There are two tabs, so the indicator spans half the width, e.g. 540 px on a 1080 px
		// screen.
		lp.width = screenWidth / 2;
		mTabLine.setLayoutParams(lp);

		mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mViewPager,
				mFragments);

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				resetTextView();
				switch (position) {
				case 0:
					view_xq.setTextColor(Color.parseColor("#25BFA0"));
					break;
				case 1:
					view_ml.setTextColor(Color.parseColor("#25BFA0"));
					break;
				default:
					break;
				}
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine
						.getLayoutParams();
				// If position equals the current page, the swipe is forward, so the offset is
				// added to the current left edge: width 1080, currentIndex 0, offset 0.5 gives
				// 270. Otherwise position is the previous page, and subtracting 1 moves back from
				// the current edge: currentIndex 1, position 0, offset 0.5 gives -0.5*540+540 =
				// 270.
				if(currentIndex == position){
					lp.leftMargin = (int) ((positionOffset) * (screenWidth * 1.0 / 2)+ currentIndex * (screenWidth / 2));
				}else{
					lp.leftMargin = (int) ((positionOffset - 1) * (screenWidth * 1.0 / 2)+ currentIndex * (screenWidth / 2));
				}
				mTabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Opens on the second page, the listen fragment.
		mViewPager.setCurrentItem(1);
		startService(new Intent(this,MusicPlayerService.class));
    };
    /**
     * Sets both labels black so that onPageSelected can then colour only the selected one.
     */
    protected void resetTextView() {
    	view_xq.setTextColor(Color.parseColor("#ff000000"));
    	view_ml.setTextColor(Color.parseColor("#ff000000"));
    }
	/**
	 * index is the page this label selects: 0 for view_xq, 1 for view_ml.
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
	};

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.childvoice.action.UPDATE");
        registerReceiver(playerListReciver, filter);
        
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(playerListReciver);
	}
	
}
