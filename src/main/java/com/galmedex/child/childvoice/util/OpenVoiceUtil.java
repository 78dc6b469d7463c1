/*
 * Shows one screen per call by putting a fragment into its container and making that container's
 * FrameLayout visible. Each method begins a transaction and looks up its fragment by a fixed tag.
 * It creates and commits a new fragment only when none exists; otherwise it may refresh the
 * existing one. Each method then records "l1" to "l6" through MyApplication.setCurrentLayout.
 * Every exception is caught and dropped, so a failure leaves the screen partly updated and gives
 * no sign.
 */
package com.galmedex.child.childvoice.util;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.fragment.ByListFragment;
import com.galmedex.child.childvoice.fragment.FavListFragment;
import com.galmedex.child.childvoice.fragment.HisListFragment;
import com.galmedex.child.childvoice.fragment.ListFragment;
import com.galmedex.child.childvoice.fragment.MainFragment;
import com.galmedex.child.childvoice.fragment.SearchListFragment;
import com.galmedex.child.childvoice.vo.Page;

/**
 * @ClassName: OpenVoiceUtil
 * @Description: 配置界面打开
 */
public class OpenVoiceUtil {
	
	//主页面
	public static void openMain(final FrameLayout l1,FragmentManager manager)
    {
        try {
        	// A transaction is opened on every call but committed only when a new fragment is
        	// created; otherwise it is dropped.
        	FragmentTransaction transation = manager.beginTransaction();
            // Looking up the fragment by tag keeps a single MainFragment, so repeated calls do not
            // rebuild it.
            MainFragment fragment=(MainFragment)manager.findFragmentByTag("mainfragment");
            if( fragment==null)
            {
            	fragment = new MainFragment();
				// replace clears whatever fragments are in container1 before adding this one under
				// the tag.
				transation.replace(R.id.container1, fragment,"mainfragment");
				transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transation.commit();
            }
        	// The layout is shown and the current layout recorded even when the fragment already
        	// existed.
        	l1.setVisibility(View.VISIBLE);
        	MyApplication.getInstance().setCurrentLayout("l1");
        } catch (Exception e) {
		}
    }
	
	

	//列表界面
    public static void openList(final FrameLayout l2,FragmentManager manager, final String typeid,final String typename)
    {
        try {
        	FragmentTransaction transation = manager.beginTransaction();
            // The tag lookup lets the same ListFragment be reused across categories.
            ListFragment fragment=(ListFragment)manager.findFragmentByTag("listfragment");
            if( fragment==null)
            {
            	// A new fragment gets its category through a Page set before the commit.
            	Page page=new Page();
                page.setCategoryId(typeid);
                page.setCategoryName(typename);
                
                fragment=new ListFragment();
                fragment.setPage(page);
                transation.replace(R.id.container2, fragment,"listfragment");
                transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transation.commit();
				
            }else{
            	// The fragment reloads only when the category id changes, starting again from page
            	// 1. Opening "3" twice keeps the current page and data, and then opening "5"
            	// resets to page 1 and reloads.
            	if(!fragment.getPage().getCategoryId().equals(typeid)){
            		fragment.getPage().setCategoryId(typeid);
                	fragment.getPage().setCategoryName(typename);
            		fragment.getPage().setPageNum(1);
            		fragment.reload();
            	}
            	
            }
            l2.setVisibility(View.VISIBLE);
        	MyApplication.getInstance().setCurrentLayout("l2");
        	
        } catch (Exception e) {
		}
    }
    //查询列表
    public static void openSearchList(final FrameLayout l3,FragmentManager manager)
    {
        try {
        	FragmentTransaction transation = manager.beginTransaction();
            SearchListFragment fragment=(SearchListFragment)manager.findFragmentByTag("searchlistfragment");
            if( fragment==null)
            {
            	fragment=new SearchListFragment();
            	transation.replace(R.id.container3, fragment,"searchlistfragment");
            	transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            	transation.commit();
            	
            }
        	l3.setVisibility(View.VISIBLE);
        	MyApplication.getInstance().setCurrentLayout("l3");
        } catch (Exception e) {
		}
    }
  //按主题列表
    public static void openByZtList(final FrameLayout l4,FragmentManager manager, final String categoryName,final String title)
    {
    	try {
    		FragmentTransaction transation = manager.beginTransaction();
    		ByListFragment fragment=(ByListFragment	)manager.findFragmentByTag("byztlistfragment");
    		
    		// Same create-or-reuse pattern as openList, using container4 and the tag
    		// "byztlistfragment".
    		if( fragment==null)
    		{
    			Page page=new Page();
    			page.setCategoryName(categoryName);
    			page.setTitle(title);
    			
    			fragment=new ByListFragment	();
    			fragment.setPage(page);
    			transation.replace(R.id.container4, fragment,"byztlistfragment");
    			transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    			transation.commit();
    			
    		}else{
    			// The reload is chosen by comparing the title, not the category name. A call with
    			// a new category name but the same title leaves the old category in place.
    			if(!fragment.getPage().getTitle().equals(title)){
    				fragment.getPage().setCategoryName(categoryName);
    				fragment.getPage().setTitle(title);
    				fragment.getPage().setPageNum(1);
    				fragment.reload();
    			}
    			
    		}
    		l4.setVisibility(View.VISIBLE);
    		MyApplication.getInstance().setCurrentLayout("l4");
    	} catch (Exception e) {
    	}
    	
    }
  //收藏列表
    public static void openFavList(final FrameLayout l5,FragmentManager manager)
    {
        try {
        	// Here the layout is shown before the fragment work, so it stays visible even if a
        	// later step throws.
        	l5.setVisibility(View.VISIBLE);
        	FragmentTransaction transation = manager.beginTransaction();
        	FavListFragment fragment= (FavListFragment) manager.findFragmentByTag("voicefavlistfragment");
            if( fragment==null)
            {
            	fragment=new FavListFragment();
            	transation.replace(R.id.container5, fragment,"voicefavlistfragment");
            	transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            	transation.commit();
            	
            }else{
            	// An existing favourites fragment reloads only when MyApplication.fav is true; the
            	// flag is not cleared here.
            	if(MyApplication.fav){  
            		fragment.reload();
            	}
            }
        	MyApplication.getInstance().setCurrentLayout("l5");
        } catch (Exception e) {
		}
    }
  //播放历史收藏
    public static void openHisList(final FrameLayout l6,FragmentManager manager)
    {
        try {
        	// As in openFavList, the layout is made visible before the fragment lookup.
        	l6.setVisibility(View.VISIBLE);
        	
        	FragmentTransaction transation = manager.beginTransaction();
        	HisListFragment fragment= (HisListFragment) manager.findFragmentByTag("voicehislistfragment");
            if( fragment==null)
            {
            	fragment=new HisListFragment();
            	transation.replace(R.id.container6, fragment,"voicehislistfragment");
            	transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            	transation.commit();
            	
            }else{
            	// MyApplication.his decides whether an existing history fragment reloads; it is
            	// not reset here.
            	if(MyApplication.his){  
            		fragment.reload();
            	}
            }
        	MyApplication.getInstance().setCurrentLayout("l6");
        } catch (Exception e) {
		}
    }
    
}
