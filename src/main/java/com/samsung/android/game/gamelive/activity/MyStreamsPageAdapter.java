package com.samsung.android.game.gamelive.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import com.samsung.android.game.gamelive.discovery.DiscoveryFragment;
import com.samsung.android.game.gamelive.utility.AppLog;

import unnamed.MyStreamsFragment;

public class MyStreamsPageAdapter extends android.support.v13.app.e {

  /**
   * One cached fragment per position, indexed like MyStreamsTab.values().
   */
  private Fragment[] fragments;

  public MyStreamsPageAdapter(FragmentManager fm) {
    super(fm);
    fragments = new Fragment[2];
    AppLog.debug("GameLive-MyStreamsPageAdapter",
        "getItem, new MyStreamsPageAdapter");
  }

  @Override
  public Fragment a(int position) {
    AppLog.debug("GameLive-MyStreamsPageAdapter",
        "getItem, position=" + position);
    MyStreamsActivity.MyStreamsTab tab = MyStreamsActivity.MyStreamsTab.values()[position];
    Fragment fragment = fragments[position];
    if (fragment == null) {
      // Only DISCOVER gets a DiscoveryFragment; every other tab gets a MyStreamsFragment.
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
  public int b() {
    return MyStreamsActivity.MyStreamsTab.values().length;
  }

  @Override
  public Object a(ViewGroup container, int position) {
    AppLog.debug("GameLive-MyStreamsPageAdapter",
        "instantiateItem position=" + position + ", "
            + "container=" + container);
    Object createdFragment = super.a(container, position);

    // The object super returns replaces the cached slot, so a later a(int) for this position
    // returns that same instance.
    fragments[position] = (Fragment) createdFragment;
    return createdFragment;
  }
}
