/*
 * Shows two pages, marked and recent, in a ViewPager under a row of two clickable tab headers, and
 * keeps the headers' styling in step with the selected page. The ordinal of currentTab links saved
 * state, pager position, header styling and analytics: it is restored from the Bundle before the
 * pager is built, updated when a page is selected, and written back on save. Tab clicks only move
 * the pager, and the page-change listener then updates currentTab and restyles the headers.
 * Callbacks from the page fragments change the toolbar's scroll flags, collapse or expand the app
 * bar, and can hide the tab row in landscape.
 */
package com.samsung.android.game.gamelive.activity;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;

import unnamed.BaseFragment;
import unnamed.ConsentFragment;
import unnamed.AnalyticsTracker;
import unnamed.SamsungDevice;

/**
 * 즐겨찾기 목록과 최근 본 목록을 탭과 뷰 페이저로 보여주는 액티비티.
 * 현재 탭은 저장된 인스턴스 상태에서 복원한다.
 */
public class BookmarksActivity extends AppCompatActivity implements
        View.OnClickListener, ConsentFragment.ConsentListener {

    /**
     * Ordinals double as pager page positions and as the int kept in the Bundle, so MARKED is page
     * 0 and RECENT page 1; reordering the constants moves pages and changes what a saved value
     * maps to.
     */
    public enum Tab {
        MARKED,
        RECENT,
    }

    /**
     * Starts at MARKED so a fresh launch opens page 0; it is only reassigned from Tab.values(), so
     * it never becomes null.
     */
    private BookmarksActivity.Tab currentTab = BookmarksActivity.Tab.MARKED;
    /**
     * Set in initViewPager; page fragments are looked up through it, keyed by the pager and a tab
     * ordinal.
     */
    private BookmarksPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private static final String TAG = "GameLive-BookmarksActivity";

    /**
     * Bundle key for currentTab's ordinal, written in onSaveInstanceState and read in
     * restoreTabState.
     */
    private static final String SAVED_STATE_ACTIVE_TAB = "SAVED_STATE_ACTIVE_TAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmarks);

        setupToolbar();                     //툴바 설정
        initPlaceholder();                  //기능없음

        // Must run before initViewPager, because setCurrentItem and logTabView there read
        // currentTab; swapping the two would always open page 0.
        restoreTabState(savedInstanceState);//마지막 탭 복원
        initViewPager();                    //뷰 페이저 설정
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 툴바를 액션바로 설정하고 뒤로가기 아이콘을 지정한다.
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (SamsungDevice.isSamsungDevice()) {
            toolbar.setNavigationIcon(R.drawable.auto_mirrored_gamehome_launcher_btn_back);//back button icon.
        } else {
            toolbar.setNavigationIcon(R.drawable.auto_mirrored_gamelive_btn_back);//back button icon.
        }

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);//ActionBar 설정 함수
        }
    }

    /**
     * 기능없음
     */
    private void initPlaceholder() {
    }

    /**
     * 저장된 현재 탭을 복원하고 탭 클릭 리스너를 설정한다.
     *
     * @param savedInstanceState 저장된 인스턴스 상태
     */
    private void restoreTabState(Bundle savedInstanceState) {

        // A null Bundle or a missing key keeps MARKED.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_STATE_ACTIVE_TAB)) {
                int activeTab = savedInstanceState.getInt(SAVED_STATE_ACTIVE_TAB);
                // The stored int must be 0 or 1; any other value makes Tab.values() throw
                // ArrayIndexOutOfBoundsException.
                currentTab = Tab.values()[activeTab];
            }
        }

        AppLog.info(TAG, "initTabs, mCurrentTab=" + currentTab);

        //탭 선택 상태 표시
        refreshTabSelection();

        // Both headers share this activity as their click listener, and onClick tells them apart
        // by view id.
        View tabMarked = findViewById(R.id.tab_marked);
        View tabRecent = findViewById(R.id.tab_recent);

        //리스너 설정
        tabMarked.setOnClickListener(this);
        tabRecent.setOnClickListener(this);
    }

    /**
     * 현재 탭 기준으로 탭 제목의 글꼴, 색상과 밑줄 색상을 갱신한다.
     */
    private void refreshTabSelection() {

        AppLog.info(TAG, "reloadTabSelection, mCurrentTab=" + currentTab);

        TextView tabTextMarked = (TextView) findViewById(R.id.tab_text_marked);
        View tabUnderlineMarked = findViewById(R.id.tab_underline_marked);
        TextView tabTextRecent = (TextView) findViewById(R.id.tab_text_recent);
        View tabUnderlineRecent = findViewById(R.id.tab_underline_recent);

        // Every call repaints both headers: the selected one gets bold text plus the selected
        // colour on text and underline, and the other gets a NORMAL typeface and the dim colour,
        // so repeated calls give the same result.
        if (currentTab == BookmarksActivity.Tab.MARKED) {

            //즐겨찾기 탭 강조
            tabTextMarked.setTypeface(tabTextMarked.getTypeface(), Typeface.BOLD);
            tabTextMarked.setTextColor(getColor(R.color.mystreams_title_text_selected));
            tabTextRecent.setTypeface(Typeface.create(tabTextMarked.getTypeface(), Typeface.NORMAL));
            tabTextRecent.setTextColor(getColor(R.color.mystreams_title_text_dim));

            tabUnderlineMarked.setBackgroundColor(getColor(R.color.mystreams_title_text_selected));
            tabUnderlineRecent.setBackgroundColor(getColor(R.color.mystreams_title_text_dim));

        } else {
            //최근 본 목록 탭 강조
            tabTextRecent.setTypeface(tabTextMarked.getTypeface(), Typeface.BOLD);
            tabTextRecent.setTextColor(getColor(R.color.mystreams_title_text_selected));
            tabTextMarked.setTypeface(Typeface.create(tabTextMarked.getTypeface(), Typeface.NORMAL));
            tabTextMarked.setTextColor(getColor(R.color.mystreams_title_text_dim));

            tabUnderlineRecent.setBackgroundColor(getColor(R.color.mystreams_title_text_selected));
            tabUnderlineMarked.setBackgroundColor(getColor(R.color.mystreams_title_text_dim));

        }
    }

    /**
     * 뷰 페이저와 어댑터를 설정하고 페이지 전환 리스너를 등록한다.
     */
    private void initViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.removeAllViews();

        pagerAdapter = new BookmarksPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        AppLog.debug(TAG, "initViewPager, setCurrentItem =" + currentTab.name());
        // This runs before the listener below is added, so the initial selection never reaches
        // onPageSelected; restoreTabState has already styled the headers.
        viewPager.setCurrentItem(currentTab.ordinal());

        // Only the initial tab is logged; onPageSelected does not call logTabView, so swipes and
        // header clicks record no view event.
        logTabView(currentTab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            /**
             * 이전 탭의 프래그먼트에 선택 해제를, 새 탭의 프래그먼트에 선택을 알리고 현재 탭을 갱신한다.
             *
             * @param position 선택된 페이지 위치
             */
            @Override
            public void onPageSelected(int position) {
                AppLog.info(TAG, "onPageSelected, position=" + position + ", old_pos=" + currentTab.ordinal());
                // getFragment may return null, and each call below is skipped in that case.
                ConsentFragment currentFragment = null;
                if (pagerAdapter != null && viewPager != null) {
                    // currentTab has not been reassigned yet, so this lookup fetches the fragment
                    // of the page being left, which receives onViewReady.
                    currentFragment = (ConsentFragment) pagerAdapter.getFragment(viewPager, currentTab.ordinal());
                }
                if (currentFragment != null) {
                    currentFragment.onViewReady();
                }
                //전환된 탭 설정
                currentTab = Tab.values()[position];

                if (pagerAdapter != null && viewPager != null) {
                    currentFragment = (ConsentFragment) pagerAdapter.getFragment(viewPager, currentTab.ordinal());
                }
                if (currentFragment != null) {
                    currentFragment.onViewClosed();
                }
                // Header clicks reach this point too, through setCurrentItem in onClick.
                refreshTabSelection();//Tab 리프레시
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 탭 화면 조회 이벤트를 화면 방향과 함께 기록한다.
     *
     * @param currentTab 조회된 탭
     */
    private void logTabView(BookmarksActivity.Tab currentTab) {
        Bundle bundle = new Bundle();
        // The value sent is the ordinal of the orientation GameLiveUtil returns, not
        // Configuration's orientation constant.
        bundle.putInt("orientation", GameLiveUtil.getDeviceOrientation(getApplicationContext()).ordinal());

        // Both Tab constants have a case, so each call logs exactly one event.
        switch (currentTab) {
            case MARKED: {
                AnalyticsTracker.logEvent("view_tab_bkmk_marked", bundle);
                break;
            }
            case RECENT: {
                AnalyticsTracker.logEvent("view_tab_bkmk_recent", bundle);
                break;
            }
        }
    }

    /**
     * 현재 탭을 저장한다.
     *
     * @param savedInstanceState 저장할 Bundle
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved as an ordinal, which restoreTabState maps back through Tab.values().
        savedInstanceState.putInt(SAVED_STATE_ACTIVE_TAB, currentTab.ordinal());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Goes straight to the superclass back handling, so the up arrow bypasses the
                // canProceed check in this class's onBackPressed, even in portrait.
                super.onBackPressed();
                retVal = true;
                break;
            }
            default: {
                retVal = super.onOptionsItemSelected(item);
                break;
            }
        }
        return retVal;
    }

    /**
     * 탭 클릭 시 해당 페이지로 전환한다.
     */
    @Override
    public void onClick(View clickTarget) {
        // The click only moves the pager; currentTab and header styling change afterwards in
        // onPageSelected.
        switch (clickTarget.getId()) {
            case R.id.tab_marked: {
                if (viewPager != null) {
                    viewPager.setCurrentItem(Tab.MARKED.ordinal());
                }
                break;
            }
            case R.id.tab_recent: {
                if (viewPager != null) {
                    viewPager.setCurrentItem(Tab.RECENT.ordinal());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 화면 방향 변경 시 뷰 페이저 스레드 큐를 통해 방향 처리를 실행한다.
     *
     * @param newConfig 새 구성
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        AppLog.debug(TAG, "onConfigurationChanged new=" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        if (viewPager != null) {
            // handleOrientation is posted to the pager's message queue instead of running at once,
            // with newConfig captured as a final parameter.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    handleOrientation(newConfig);
                }
            });
        }

    }

    /**
     * 동영상 플레이어 프래그먼트가 있을 때만 탭 영역을 방향에 맞게 숨기거나 보인다.
     */
    private void handleOrientation(Configuration newconfig) {
        AppLog.debug(TAG, "handleOrientation newconfig=" + newconfig.orientation);
        // When the adapter exists and the pager is visible, the tab row changes only if a page
        // holds the tagged child fragment, and otherwise the method returns untouched; with no
        // adapter or a hidden pager the check is skipped and the row follows orientation directly.
        if (pagerAdapter != null && viewPager.getVisibility() == View.VISIBLE) {

            BaseFragment fragment1 = (BaseFragment) pagerAdapter.getFragment(viewPager, Tab.MARKED.ordinal());
            BaseFragment fragment2 = (BaseFragment) pagerAdapter.getFragment(viewPager, Tab.RECENT.ordinal());

            // A page not created yet has no fragment, and so no player either.
            FragmentManager fragon1 = fragment1 != null ? fragment1.getChildFragmentManager() : null;
            FragmentManager fragon2 = fragment2 != null ? fragment2.getChildFragmentManager() : null;

            // Each page is checked under its own tag, and a match on either page is enough to go
            // on.
            if (((fragon1 != null) && (fragon1.findFragmentByTag("BookmarksMarkedFragment-VP") != null))
                    || ((fragon2 != null) && (fragon2.findFragmentByTag("BookmarksRecentFragment-VP") != null))) { //videoplayerfragment present

                AppLog.debug(TAG, "onConfigurationChanged findFragmentByTag VIDEO_PLAYER_TAG found");
            } else { //videoplayerfragment not present
                AppLog.debug(TAG, "onConfigurationChanged findFragmentByTag VIDEO_PLAYER_TAG not found");
                return;
            }
        }

        View tab_ll = findViewById(R.id.tab_ll);
        // Landscape hides the row and collapses the app bar, while portrait only shows the row
        // again and leaves the app bar as it is.
        if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {   //hide tab if landscape
            tab_ll.setVisibility(View.GONE);
            onShortcutChanged(false);
        } else {
            tab_ll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAgreeChanged(boolean agreed) {

        AppLog.debug(TAG, "enableToolbarScrolling " + agreed);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        if (agreed) {
            // 21 is SCROLL_FLAG_SCROLL (1) + ENTER_ALWAYS (4) + SNAP (16); the 0 in the other
            // branch clears all flags so the toolbar stays fixed.
            params.setScrollFlags(21); // scroll | enterAlways | snap
        } else {
            params.setScrollFlags(0);
        }
    }

    @Override
    public void onShortcutChanged(boolean expanded) {

        AppLog.debug(TAG, "setToolbarExpanded " + expanded);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // Shared by handleOrientation, which collapses the app bar, and showNetworkError, which
        // expands it.
        appBarLayout.setExpanded(expanded);
    }

    /** The bookmark pages never report one; the toolbar is brought back all the same. */
    @Override
    public void showNetworkError(boolean show) {
        // Only true has an effect; false leaves the app bar in its current state.
        if (show) {
            onShortcutChanged(true);
        }
    }

    @Override
    public void onCancel() {
        // Unlike onConfigurationChanged, this runs handleOrientation at once, with the
        // configuration currently in effect, instead of posting it.
        Configuration newconfig = getResources().getConfiguration();
        handleOrientation(newconfig);
    }

    /**
     * Handle back button.
     * In portrait the current fragment gets the back press first; the activity finishes only if the fragment does not handle it.
     */
    @Override
    public void onBackPressed() {
        AppLog.info(TAG, "onBackPressed");
        if (currentTab != null) {
            Configuration configuration = getResources().getConfiguration();
            int orientation = configuration.orientation;
            // In portrait the activity finishes only when a current page fragment exists and its
            // canProceed returns false; if the fragment is null or returns true, nothing happens
            // here and the press is consumed.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) { // list
                ConsentFragment currentFragment = null;
                if (pagerAdapter != null && viewPager != null) {
                    currentFragment = (ConsentFragment) pagerAdapter.getFragment(viewPager, viewPager.getCurrentItem());
                }
                if (currentFragment != null && !currentFragment.canProceed()) {
                    AppLog.debug(TAG, "onBackPressed fragment cannot handle back, finishing");
                    super.onBackPressed();
                }
            } else { // player
                // Any orientation other than portrait finishes at once without asking the
                // fragment.
                AppLog.debug(TAG, "onBackPressed finishing");
                super.onBackPressed();
            }
        } else {
            AppLog.debug(TAG, "onBackPressed finishing");
            super.onBackPressed();
        }
    }
}
