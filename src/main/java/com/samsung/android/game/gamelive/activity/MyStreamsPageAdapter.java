/*
 * Supplies one fragment per MyStreamsActivity.MyStreamsTab value to a FragmentPagerAdapter: a
 * DiscoveryFragment for DISCOVER and a MyStreamsFragment for every other tab. Each fragment is
 * cached by position so getFragment can return the page the pager is using. instantiateItem
 * overwrites the cache with whatever the base class returns, which may be a fragment the
 * FragmentManager already held instead of one from getItem.
 */
package com.samsung.android.game.gamelive.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.samsung.android.game.gamelive.discovery.DiscoveryFragment;
import com.samsung.android.game.gamelive.utility.AppLog;

import unnamed.MyStreamsFragment;

public class MyStreamsPageAdapter extends FragmentPagerAdapter {

  private Fragment[] fragments;

  public MyStreamsPageAdapter(FragmentManager fm) {
    super(fm);
    // One slot per position, indexed directly by getItem, instantiateItem and getFragment.
    fragments = new Fragment[2];
    AppLog.debug("GameLive-MyStreamsPageAdapter",
        "getItem, new MyStreamsPageAdapter");
  }

  @Override
  public Fragment getItem(int position) {
    AppLog.debug("GameLive-MyStreamsPageAdapter",
        "getItem, position=" + position);
    // Position is used as the tab's enum ordinal; for example, position 0 is the first declared
    // tab.
    MyStreamsActivity.MyStreamsTab tab = MyStreamsActivity.MyStreamsTab.values()[position];
    Fragment fragment = fragments[position];
    if (fragment == null) {
      switch (tab) {
        case DISCOVER:
          fragment = new DiscoveryFragment();
          break;
        default:
          fragment = new MyStreamsFragment();
          break;
      }
      fragments[position] = fragment;
    }
    return fragment;
  }

  @Override
  public int getCount() {
    return MyStreamsActivity.MyStreamsTab.values().length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    AppLog.debug("GameLive-MyStreamsPageAdapter",
        "instantiateItem position=" + position + ", "
            + "container=" + container);
    Object createdFragment = super.instantiateItem(container, position);

    // The object super returns replaces the cached slot, so a later getItem(int) for this position
    // returns that same instance.
    fragments[position] = (Fragment) createdFragment;
    return createdFragment;
  }

  /**
   * The fragment that pager shows (or keeps) at position, or null before the page was made.
   */
  public Fragment getFragment(ViewPager pager, int position) {
    return fragments[position];
  }
}
