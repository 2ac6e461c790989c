/*
 * Runs the search screen: a SearchView with a list of recent queries, plus toggle buttons choosing
 * which content sources a search covers. The source choices live in a static int array read
 * through isSourceSelected, so each fragment instance shares them and rebuilt views redraw from
 * them. setupViews finds views, paints each toggle from the flags, wires listeners, builds the
 * SearchView and recent list, then restores the typed query. onConfigurationChanged inflates a
 * fresh layout into the old view group and runs setupViews again, so every view field is replaced
 * after a rotation. Keyboard visibility is tracked through searchFocused and estimated from the
 * window's visible frame.
 */
package com.samsung.android.game.gamelive.search;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.SearchActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.ObjectCache;
import com.samsung.android.game.gamelive.utility.SvgImageViewWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener {
    private LinearLayout searchLayout = null;

    private SearchView searchView;
    private RecyclerView recentSearchView;

    private List<String> recentSearches;
    private SearchAdapter recentAdapter;

    private LinearLayout sourceView = null;

    private LinearLayout allLayout = null;
    private LinearLayout youtubeLayout = null;
    private LinearLayout twitchLayout = null;
    private LinearLayout facebookLayout = null;

    private Button allButton = null;
    private SvgImageViewWrapper youtubeButton = null;
    private SvgImageViewWrapper twitchButton = null;
    private SvgImageViewWrapper facebookButton = null;

    private ImageView navigateArrow;

    private View rootView;

    private InputMethodManager inputMethodManager;

    /**
     * One flag per SEARCH_SOURCE ordinal, 1 meaning selected and 0 not; being static, the choices
     * outlive the views and are shared by every instance of this fragment.
     */
    private static int[] sourceSelected = new int[4];

    /**
     * Last text seen by onQueryTextChange; setupViews writes it back into a newly built SearchView
     * so a rebuild keeps the typed text.
     */
    private String query;

    private SearchActivity searchActivity;

    /**
     * Set when the query field first gains focus or showKeyboard runs, cleared by hideKeyboard;
     * setupViews hides the keyboard when this is false.
     */
    private boolean searchFocused = false;

    /**
     * A LinkedHashSet keeps the order queries are added in and drops repeats, so a query listed
     * twice keeps only its first position.
     */
    private HashSet<String> recentQueries = new LinkedHashSet<>();

    /**
     * Height in dp above which the hidden part of the window is treated as the keyboard; see
     * isKeyboardVisible.
     */
    private final int keyboardHeightThreshold;

    public SearchFragment(){
        // 48 dp is added on Lollipop and later, giving a threshold of 148 dp there and 100 dp on
        // older releases.
        int topActionBarSizeDp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0;
        keyboardHeightThreshold = topActionBarSizeDp + 100;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // onCreateView is also called by onConfigurationChanged, so rootView and every field set
        // in setupViews is reassigned to the new layout each time.
        rootView = inflater.inflate(R.layout.layout_search, container, false);

        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(recentAdapter != null) {
            // The cached list is reversed in place before it is copied into recentQueries, and the
            // adapter is handed the set again and told to redraw.
            List<String> recentSearchList = ((List<String>) ObjectCache.getObject("recent_search_list"));
            if(recentSearchList != null) {
                Collections.reverse(recentSearchList);
                recentQueries.clear();
                recentQueries.addAll(recentSearchList);
                recentAdapter.replaceHistory(recentQueries);
                recentAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setupViews(){
        searchLayout = (LinearLayout)rootView.findViewById(R.id.search_layout);

        allLayout = (LinearLayout)rootView.findViewById(R.id.ll_all);
        youtubeLayout = (LinearLayout)rootView.findViewById(R.id.ll_youtube);
        twitchLayout = (LinearLayout)rootView.findViewById(R.id.ll_twitch);
        facebookLayout = (LinearLayout)rootView.findViewById(R.id.ll_facebook);

        sourceView = (LinearLayout)rootView.findViewById(R.id.source_view);

        allButton = (Button)rootView.findViewById(R.id.button_all);
        youtubeButton = (SvgImageViewWrapper)rootView.findViewById(R.id.button_youtube);
        twitchButton = (SvgImageViewWrapper)rootView.findViewById(R.id.button_twitch);
        facebookButton = (SvgImageViewWrapper)rootView.findViewById(R.id.button_facebook);

        navigateArrow = (ImageView)rootView.findViewById(R.id.navigate_arrow);

        // Each source button starts from the static flags: an active icon on a white background
        // when selected, a dim icon on a black border when not.
        if(!isSourceSelected(Constants.SEARCH_SOURCE.YOUTUBE)) {
            youtubeButton.setImageResource(R.raw.channel_icon_youtube_dim);
            youtubeLayout.setBackgroundResource(R.drawable.button_background_black_border);
        }else{
            youtubeButton.setImageResource(R.raw.channel_icon_youtube_active);
            youtubeLayout.setBackgroundResource(R.drawable.button_background_white);
        }

        if(!isSourceSelected(Constants.SEARCH_SOURCE.FACEBOOK)){
            facebookButton.setImageResource(R.raw.channel_icon_facebook_dim);
            facebookLayout.setBackgroundResource(R.drawable.button_background_black_border);
        }else{
            facebookButton.setImageResource(R.raw.channel_icon_facebook_active);
            facebookLayout.setBackgroundResource(R.drawable.button_background_white);
        }

        if(!isSourceSelected(Constants.SEARCH_SOURCE.TWITCH)){
            twitchButton.setImageResource(R.raw.channel_icon_twitch_dim);
            twitchLayout.setBackgroundResource(R.drawable.button_background_black_border);
        }else{
            twitchButton.setImageResource(R.raw.channel_icon_twitch_active);
            twitchLayout.setBackgroundResource(R.drawable.button_background_white);
        }

        // The ALL button shows white only when all three single sources are selected; one
        // unselected source gives it the border.
        if(!isSourceSelected(Constants.SEARCH_SOURCE.YOUTUBE)
                ||!isSourceSelected(Constants.SEARCH_SOURCE.TWITCH)
                ||!isSourceSelected(Constants.SEARCH_SOURCE.FACEBOOK)){
            allLayout.setBackgroundResource(R.drawable.button_background_black_border);
        }else{
            allLayout.setBackgroundResource(R.drawable.button_background_white);
        }

        youtubeLayout.setOnClickListener(this);
        twitchLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        navigateArrow.setOnClickListener(this);

        updateMargins();

        // toggleSource(ALL) flips only ALL's flag, then setSourceSelected writes that same value
        // to all four slots, so afterwards ALL and every single source agree.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean selected = toggleSource(Constants.SEARCH_SOURCE.ALL);
                if(selected){
                    facebookButton.setImageResource(R.raw.channel_icon_facebook_active);
                    youtubeButton.setImageResource(R.raw.channel_icon_youtube_active);
                    twitchButton.setImageResource(R.raw.channel_icon_twitch_active);
                    youtubeLayout.setBackgroundResource(R.drawable.button_background_white);
                    facebookLayout.setBackgroundResource(R.drawable.button_background_white);
                    twitchLayout.setBackgroundResource(R.drawable.button_background_white);
                    facebookButton.invalidate();
                    twitchButton.invalidate();
                    youtubeButton.invalidate();
                    setSourceSelected(Constants.SEARCH_SOURCE.ALL, 1);
                    allLayout.setBackgroundResource(R.drawable.button_background_white);
                }else{
                    youtubeButton.setImageResource(R.raw.channel_icon_youtube_dim);
                    twitchButton.setImageResource(R.raw.channel_icon_twitch_dim);
                    facebookButton.setImageResource(R.raw.channel_icon_facebook_dim);
                    youtubeLayout.setBackgroundResource(R.drawable.button_background_black_border);
                    facebookLayout.setBackgroundResource(R.drawable.button_background_black_border);
                    twitchLayout.setBackgroundResource(R.drawable.button_background_black_border);
                    facebookButton.invalidate();
                    twitchButton.invalidate();
                    youtubeButton.invalidate();
                    setSourceSelected(Constants.SEARCH_SOURCE.ALL, 0);
                    allLayout.setBackgroundResource(R.drawable.button_background_black_border);
                }
            }
        });


        setupSearchView();
        setupTouchListeners();

        searchActivity = ((SearchActivity)getActivity());

        // Restores the text captured in query; on the first build it is still null.
        setQuery(query, false);

        // During the first onCreateView getView() is still null, so hideKeyboard does nothing; on
        // a rebuild it hides the keyboard unless the field had focus.
        if(!searchFocused){
            hideKeyboard();
        }
    }

    private void setupSearchView() {
        searchView = (SearchView)rootView.findViewById(R.id.searchview);

        applyCursorDrawable();


        // getSearchableInfo for this activity's component lets the SearchView launch the
        // activity's searchable setup on submit.
        SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity()
                .getComponentName()));
        searchView.setQueryHint(getString(R.string.MIDS_GLS_SEARCH_HINT));
        // Expanding and then clearing focus leaves the field open without taking focus, so the
        // keyboard is not raised on entry.
        searchView.onActionViewExpanded();
        searchView.clearFocus();

        recentSearchView = (RecyclerView)rootView.findViewById(R.id.recent_searchview);
        recentSearchView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // When nothing is cached under this key, a new empty list is stored there, so later reads
        // of the key in onResume find a list.
        recentSearches = (List<String>)ObjectCache.getObject("recent_search_list");
        if(recentSearches == null) {
            recentSearches = new ArrayList<>();
            ObjectCache.putObject("recent_search_list", recentSearches);
        }

        Collections.reverse(recentSearches);
        recentQueries.clear();
        recentQueries.addAll(recentSearches);
        // The adapter gets this fragment and uses it as its item click listener, so item clicks
        // reach onClick; since that switch only matches the four button ids, other views do
        // nothing there.
        recentAdapter = new SearchAdapter(recentQueries, recentSearchView, this);
        recentAdapter.setItemClickListener(this);

        recentSearchView.setAdapter(recentAdapter);

        setupQueryListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the first onCreateView, so hideKeyboard must not use inputMethodManager
        // before then; its getView() check ensures that.
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private  void applyCursorDrawable() {
        // Looks up the framework id of the SearchView's inner text field by name, since that id is
        // not exposed as a public constant.
        int searchText = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(searchText);
        // Any failure, such as the private field being absent on this platform release, is
        // swallowed and leaves the default cursor.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.search_cursor); // swaps in the custom cursor drawable via reflection
        } catch (Exception e) {
        }
    }

    public String getQuery(){
        return searchView.getQuery().toString();
    }

    public void setQuery(String query, boolean submit){
        // With submit true the SearchView also submits the query; requestFocus then moves focus
        // into the field.
        searchView.setQuery(query, submit);
        searchView.requestFocus();
    }

    @Override
    public void onClick(View view) {
        // Per-source clicks toggle that source, repaint its button and keep ALL's flag consistent
        // with the other three.
        switch (view.getId()){
            case R.id.ll_youtube:
                boolean isSelected = toggleSource(Constants.SEARCH_SOURCE.YOUTUBE);
                if(isSelected) {
                    youtubeButton.setImageResource(R.raw.channel_icon_youtube_active);
                    youtubeLayout.setBackgroundResource(R.drawable.button_background_white);
                    youtubeButton.invalidate();
                    // When this selection makes all three sources on and ALL is still off, ALL is
                    // turned on too; the guard stops toggleSource from flipping an ALL that is
                    // already on.
                    if(isSourceSelected(Constants.SEARCH_SOURCE.YOUTUBE)
                            && isSourceSelected(Constants.SEARCH_SOURCE.TWITCH)
                            && isSourceSelected(Constants.SEARCH_SOURCE.FACEBOOK)
                            && !isSourceSelected(Constants.SEARCH_SOURCE.ALL)){
                        toggleSource(Constants.SEARCH_SOURCE.ALL);
                        allLayout.setBackgroundResource(R.drawable.button_background_white);
                    }
                }else{
                    youtubeButton.setImageResource(R.raw.channel_icon_youtube_dim);
                    youtubeLayout.setBackgroundResource(R.drawable.button_background_black_border);
                    youtubeButton.invalidate();
                    // Turning a source off always clears ALL, since ALL can only be on while every
                    // source is.
                    if(isSourceSelected(Constants.SEARCH_SOURCE.ALL)) toggleSource(Constants.SEARCH_SOURCE.ALL);
                    allLayout.setBackgroundResource(R.drawable.button_background_black_border);
                }

                break;

            case R.id.ll_twitch:
                boolean isTwitchSelected = toggleSource(Constants.SEARCH_SOURCE.TWITCH);
                if(isTwitchSelected) {
                    twitchButton.setImageResource(R.raw.channel_icon_twitch_active);
                    twitchLayout.setBackgroundResource(R.drawable.button_background_white);
                    twitchButton.invalidate();
                    if(isSourceSelected(Constants.SEARCH_SOURCE.YOUTUBE)
                            && isSourceSelected(Constants.SEARCH_SOURCE.TWITCH)
                            && isSourceSelected(Constants.SEARCH_SOURCE.FACEBOOK)
                            && !isSourceSelected(Constants.SEARCH_SOURCE.ALL)){
                        toggleSource(Constants.SEARCH_SOURCE.ALL);
                        allLayout.setBackgroundResource(R.drawable.button_background_white);
                    }
                }else{
                    twitchButton.setImageResource(R.raw.channel_icon_twitch_dim);
                    twitchLayout.setBackgroundResource(R.drawable.button_background_black_border);
                    twitchButton.invalidate();
                    if(isSourceSelected(Constants.SEARCH_SOURCE.ALL)) toggleSource(Constants.SEARCH_SOURCE.ALL);
                    allLayout.setBackgroundResource(R.drawable.button_background_black_border);
                }

                break;

            case R.id.ll_facebook:
                boolean isFacebookSelected = toggleSource(Constants.SEARCH_SOURCE.FACEBOOK);
                if(isFacebookSelected) {
                    facebookButton.setImageResource(R.raw.channel_icon_facebook_active);
                    facebookLayout.setBackgroundResource(R.drawable.button_background_white);
                    facebookButton.invalidate();
                    if(isSourceSelected(Constants.SEARCH_SOURCE.YOUTUBE)
                            && isSourceSelected(Constants.SEARCH_SOURCE.TWITCH)
                            && isSourceSelected(Constants.SEARCH_SOURCE.FACEBOOK)
                            && !isSourceSelected(Constants.SEARCH_SOURCE.ALL)){
                        toggleSource(Constants.SEARCH_SOURCE.ALL);
                        allLayout.setBackgroundResource(R.drawable.button_background_white);
                    }
                }else{
                    facebookButton.setImageResource(R.raw.channel_icon_facebook_dim);
                    facebookLayout.setBackgroundResource(R.drawable.button_background_black_border);
                    facebookButton.invalidate();
                    if(isSourceSelected(Constants.SEARCH_SOURCE.ALL)) toggleSource(Constants.SEARCH_SOURCE.ALL);
                    allLayout.setBackgroundResource(R.drawable.button_background_black_border);
                }
                break;

            case R.id.navigate_arrow:
                hideKeyboard();
                // The keyboard is hidden first, while the view still has a window token, and then
                // the activity finishes and its task is removed.
                getActivity().finishAndRemoveTask();
                break;
        }
    }

    public static boolean isSourceSelected(Constants.SEARCH_SOURCE src){
        // Returns true only for an exact 1; any other value counts as unselected.
        return sourceSelected[src.ordinal()] == 1;
    }

    private static void setSourceSelected(Constants.SEARCH_SOURCE src, int val){
        if(src == Constants.SEARCH_SOURCE.ALL){
            // ALL writes the same value to all four slots, including its own, so callers need not
            // set ALL separately.
            sourceSelected[0] = sourceSelected[1]
                    = sourceSelected[2]
                    = sourceSelected[3] = val;
        }else {
            sourceSelected[src.ordinal()] = val;
        }
    }

    // Flips only the flag of the given source, ALL included
    private static boolean toggleSource(Constants.SEARCH_SOURCE src){
        // Returns the new state: true when the flag went from unset to 1, false when it went from
        // 1 to 0.
        boolean ret = true;
        if(isSourceSelected(src)){
            sourceSelected[src.ordinal()] = 0;
            ret = false;
        }else{
            sourceSelected[src.ordinal()] = 1;
        }

        return ret;
    }

    private void setupQueryListeners() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true marks the change as handled; the only effect here is keeping
                // query current.
                query = s;
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On the first focus gain the listener removes itself, so searchFocused is set
                // once per listener; later focus is tracked only through hideKeyboard and
                // showKeyboard.
                if(hasFocus) {
                    searchView.setOnQueryTextFocusChangeListener(null);
                    searchFocused = true;
                }
            }
        });
    }

    private void setupTouchListeners() {
        // Each touch listener hides the keyboard and returns false, so the touch is not consumed
        // and the click listeners still fire.
        allLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });

        youtubeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });

        twitchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });

        facebookLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });

    }

    public void hideKeyboard() {
        // getView() is null before the first onCreateView returns and after the view is destroyed,
        // so the call is skipped then.
        if(getView() != null) {
            searchFocused = false;
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    public void showKeyboard(){
        if(getView() != null) {
            searchFocused = true;
            // The keyboard is requested through the window's soft input mode rather than by
            // showing it directly.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public boolean isKeyboardVisible() {
        // Converts the dp threshold to pixels: at density 3 on Lollipop or later, 148 dp becomes
        // 444 px.
        int heightThreshold = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, keyboardHeightThreshold, rootView.getResources().getDisplayMetrics());
        return computeKeyboardHeight() >= heightThreshold;
    }

    /**
     * Hidden height is the root view's height minus the visible frame's height: a root of 2000 px
     * with a visible frame from 0 to 1400 gives 600, which is at least 444, so the keyboard counts
     * as visible.
     */
    private int computeKeyboardHeight() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        return rootView.getRootView().getHeight() - (frame.bottom - frame.top);
    }

    /**
     * Only left is applied, as the start margin; top, right and bottom are ignored. Views whose
     * layout params have no margins are left unchanged.
     */
    private void setViewMarginStart(View view, int left, int top, int right, int bottom){
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMarginStart(left);
            view.requestLayout();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // updateMargins here acts on the old views; onCreateView inflates a new layout, and its
        // setupViews runs updateMargins again on the new buttons.
        LayoutInflater mInflater = LayoutInflater.from(this.getActivity());
        ViewGroup viewGroup = (ViewGroup)this.getView();
        updateMargins();
        // The new layout is added inside the fragment's existing root view, so getView() keeps
        // returning the first view while rootView points to the nested one.
        viewGroup.removeAllViewsInLayout();
        viewGroup.addView(onCreateView(mInflater,viewGroup,null));
    }

    private void updateMargins(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Start margin in pixels is (width in dp minus 290) times density over 3: a 1080 px screen
        // at density 3 is 360 dp, giving (360 − 290) × 1 = 70 px. Widths under 290 dp give a
        // negative margin, and the int cast truncates toward zero.
        double widthDp = (double)metrics.widthPixels/metrics.density;
        double margin = ((widthDp - 290)*(metrics.density/3));
        setViewMarginStart(youtubeLayout, (int)margin, 0, 0, 0);
        setViewMarginStart(twitchLayout, (int)margin, 0, 0, 0);
        setViewMarginStart(facebookLayout, (int)margin, 0, 0, 0);
    }
}
