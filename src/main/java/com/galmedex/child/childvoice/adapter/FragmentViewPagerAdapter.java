/*
 * Shows a fixed list of fragments as ViewPager pages. Each fragment is added to the
 * FragmentManager once, with no container and tagged by its class's simple name, and is never
 * removed. Paging only attaches its view to the pager or detaches it, so each fragment keeps its
 * state while it is off screen. Creating the adapter also installs it on the pager.
 */
package com.galmedex.child.childvoice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：Fragment 以无容器方式加入 FragmentManager，页面切换时只增删它的 View，Fragment 一直保留。
 */
public class FragmentViewPagerAdapter extends PagerAdapter {
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		viewPager.setAdapter(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// A page object is the fragment itself, so the pager matches a child view to a page
		// through the fragment's current view.
		return ((Fragment) o).getView() == view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			// Two fragments of the same class would get the same tag, so lookups by tag find only
			// one of them.
			fragmentManager.beginTransaction().add(fragment, fragment.getClass().getSimpleName()).commit();
			// Runs the add at once, so onCreateView has produced the fragment's view before
			// getView() is read below.
			fragmentManager.executePendingTransactions();
		}
		View view = fragment.getView();
		// A view that already has a parent is not added again, because addView would reject it.
		if (view != null && view.getParent() == null) {
			container.addView(view);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is detached; the fragment stays added, so the same instance and view come
		// back when the page is shown again.
		View view = ((Fragment) object).getView();
		if (view != null) {
			container.removeView(view);
		}
	}
}
