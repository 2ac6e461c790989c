/*
 * Supplies the bookmarks pager with one fragment per BookmarksActivity.Tab. getItem creates each
 * fragment lazily and caches it in a fixed array indexed by position. instantiateItem then
 * overwrites that slot with whatever instance the base FragmentPagerAdapter returns, which may be
 * a fragment the FragmentManager already held rather than the one getItem built. As a result,
 * getFragment hands back the instance actually attached to the pager.
 */
package com.samsung.android.game.gamelive.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.samsung.android.game.gamelive.utility.AppLog;

import unnamed.BookmarksMarkedFragment;
import unnamed.BookmarksRecentFragment;

public class BookmarksPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed by page position in getItem, instantiateItem and getFragment, so its length must be
     * at least Tab.values().length.
     */
    private Fragment[] fragments = new Fragment[2];

    public BookmarksPagerAdapter(FragmentManager fm) {
        super(fm);
        AppLog.debug("GameLive-BookmarksPageAdapter", "getItem, new MyStreamsPageAdapter");
    }

    @Override
    public Fragment getItem(int position) {
        AppLog.debug("GameLive-BookmarksPageAdapter", "getItem, position=" + position);

        // Position maps to a tab by enum ordinal, so the declaration order of Tab fixes page
        // order. MARKED gets the marked fragment and every other tab falls through to the recent
        // fragment.
        BookmarksActivity.Tab tab = BookmarksActivity.Tab.values()[position];
        Fragment fragment = fragments[position];
        if (fragment == null) {
            switch (tab) {
            case MARKED:
                fragment = new BookmarksMarkedFragment();
                break;
            default:
                fragment = new BookmarksRecentFragment();
                break;
            }

            fragments[position] = fragment;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return BookmarksActivity.Tab.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AppLog.debug("GameLive-BookmarksPageAdapter", "instantiateItem position=" + position + ", container=" +
                container);

        // Stores the instance that super.instantiateItem returns, so later lookups by position give back that
        // same fragment.
        Object object = super.instantiateItem(container, position);
        fragments[position] = (Fragment) object;
        return object;
    }

    /**
     * The fragment that pager shows (or keeps) at position, or null before the page was made.
     */
    public Fragment getFragment(ViewPager pager, int position) {
        // The pager argument is not read; the lookup is by position alone.
        return fragments[position];
    }
}
