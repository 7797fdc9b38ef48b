/*
 * Supplies a three-page ViewPager. Page 0 shows favorites, page 1 shows Germany and page 2 shows
 * all sites, each as a SitesPagerFragment created for that SitesType. Titles come from string
 * resources: page 0 gets the favorites title and both later pages share the sites title.
 * getFragment finds a page fragment that is already attached by rebuilding the tag that the
 * support FragmentPagerAdapter gives the fragments it adds.
 */
package com.brilavik.client.service.sites;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brilavik.client.R;

public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
    private CompanySitesList parent;
    private Context cxt;

    public AppSectionsPagerAdapter(FragmentManager fm, Context cxt, CompanySitesList parent) {
    	super(fm);
        this.cxt = cxt;
        this.parent = parent;
    }
    
    @Override
    public Fragment getItem(int i) {
    	SitesType type = null;
    	
    	// Any index of 2 or more maps to ALL; since getCount is 3, only 0 to 2 are requested, and
    	// type stays null only for a negative index.
    	if (i == 0) {
    		type = SitesType.FAVORITES;
    	}
    	else if (i == 1) {
    		type = SitesType.GERMANY;
    	}
    	else if (i >= 2) {
    		type = SitesType.ALL;
    	}
  
    	SitesPagerFragment fragment = SitesPagerFragment.createFragment(type);
		return fragment;
    }

    @Override
    public int getCount() {
        // Must agree with the index branches in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	String favoritesTitle = cxt.getString(R.string.favorites);
    	String sitesTitle = cxt.getString(R.string.sites);
    	String result = null;
    	
    	// Positions 1 and 2 both get the sites title.
    	if (position == 0) {
    		result = favoritesTitle;
    	}
    	else {
    		result = sitesTitle;
    	}
    	
        return (result);
    }
    
    public Fragment getFragment(ViewPager container, int position, FragmentManager fragmentManager) {
    	String name = makeFragmentName(container.getId(), position);
    	return fragmentManager.findFragmentByTag(name);
    }
    
    /**
     * Matches the FragmentPagerAdapter tag format: container id 42 and index 1 give
     * "android:switcher:42:1". findFragmentByTag returns null until that page has been
     * instantiated.
     */
    private String makeFragmentName(int viewId, int index) {
    	return ("android:switcher:" + viewId + ":" + index);
    }
}
