package com.samsung.android.game.gamelive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import unnamed.ConsentFragment;

/**
 * The home screen: a toolbar with search, bookmarks and settings, and a pager with the Discover
 * feed and the user's own streams. The tab last shown is kept in SettingsManager, so the screen
 * opens on it again.
 */
public class MyStreamsActivity extends AppCompatActivity implements ConsentFragment.ConsentListener {

    /**
     * The order is the page order of MyStreamsPageAdapter and the value SettingsManager keeps.
     */
    public enum MyStreamsTab {
        DISCOVER,
        MY_STREAMS,
    }

    private static final String TAG = "GameLive-MyStreamsActivity";

    private MyStreamsTab currentTab;
    private MyStreamsPageAdapter pagerAdapter;
    private ViewPager viewPager;
    private SettingsManager settingsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystreams);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        settingsManager = SettingsManager.getInstance(getApplicationContext());
        currentTab = MyStreamsTab.values()[settingsManager.getMystreamsActiveTabs()];
        AppLog.info(TAG, "onCreate, currentTab=" + currentTab);

        initViewPager();
    }

    private void initViewPager() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.home_tab_discover));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.home_tab_my_streams));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new MyStreamsPageAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab.ordinal());
        tabLayout.getTabAt(currentTab.ordinal()).select();

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            /**
             * The page left is told first (onViewReady), then the page shown (onViewClosed), as
             * in BookmarksActivity; the new tab is saved.
             */
            @Override
            public void onPageSelected(int position) {
                AppLog.info(TAG, "onPageSelected, position=" + position + ", old_pos=" + currentTab.ordinal());
                ConsentFragment fragment = (ConsentFragment) pagerAdapter.getFragment(viewPager, currentTab.ordinal());
                if (fragment != null) {
                    fragment.onViewReady();
                }
                currentTab = MyStreamsTab.values()[position];
                settingsManager.setMystreamsActiveTabs(position);
                fragment = (ConsentFragment) pagerAdapter.getFragment(viewPager, position);
                if (fragment != null) {
                    fragment.onViewClosed();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mystreams, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.menu_bookmarks:
                startActivity(new Intent(this, BookmarksActivity.class));
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, GameLiveSettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The page shown gets the back press first (My Streams leaves its selection mode); the screen
     * closes only when the page does not use it.
     */
    @Override
    public void onBackPressed() {
        ConsentFragment fragment = null;
        if (pagerAdapter != null && viewPager != null) {
            fragment = (ConsentFragment) pagerAdapter.getFragment(viewPager, viewPager.getCurrentItem());
        }
        if (fragment == null || !fragment.canProceed()) {
            super.onBackPressed();
        }
    }

    /** Lets the toolbar scroll away with the list (scroll | enterAlways | snap) or pins it. */
    @Override
    public void onAgreeChanged(boolean agreed) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(agreed ? 21 : 0);
    }

    @Override
    public void onShortcutChanged(boolean expanded) {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(expanded);
    }

    /** Only the bookmark pages cancel (a player they close); these pages have nothing to undo. */
    @Override
    public void onCancel() {
    }

    /** A page that shows its no-network view brings the toolbar back, so its menu stays at hand. */
    @Override
    public void showNetworkError(boolean show) {
        if (show) {
            onShortcutChanged(true);
        }
    }
}
