/*
 * Shows a subclass's real items in a longer pager. With more than one real item the count is
 * tripled, each pager position maps back to a real index by remainder, and toPagerPosition puts a
 * real index in the middle copy.
 */
package com.samsung.android.game.gamelive.gamelistactivityUI;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePagerAdapter extends PagerAdapter {

    private static final int DATA_SCALE_SIZE = 3;

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int count = getRealCount();
        if(count > 1){
            count *= DATA_SCALE_SIZE;
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateRealItem(container, getViewPagerPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public final int getBasePosition(){
        return getRealCount();
    }

    public final int getViewPagerPosition(int position){
        int viewPagerPosition = position;
        if(getRealCount() != 0){
            // For example, 4 real items give 12 pages and page 9 shows item 1; with no items the
            // position is returned unchanged, which avoids dividing by zero.
            viewPagerPosition = position % getRealCount();
        }
        return viewPagerPosition;
    }

    public final int toPagerPosition(int position){
        // With 4 items, index 2 becomes page 6, leaving a full copy on each side.
        return getBasePosition() + getViewPagerPosition(position);
    }

    protected abstract Object instantiateRealItem(ViewGroup container, int position);
}
