/*
 * Feeds the search results screen. The outer adapter turns each non-empty VideoSection of a
 * ThemeData into one row, and a holder renders each row as a heading with the result count above a
 * nested RecyclerView of results. Only rows built for videos show a sort spinner. Picking a mode
 * there writes the sort mode that every holder shares, sorts the bound row's game list in place
 * with the matching comparator and passes the list to the nested adapter. Each holder tracks its
 * horizontal scroll distance and saves it into the bound SectionData, so a recycled holder
 * restores each row's own position when it is rebound.
 */
package com.samsung.android.game.gamelive.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.collect.Ordering;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.constant.Constants.SortMode;
import com.samsung.android.game.gamelive.discovery.EdgeMarginDecoration;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

import unnamed.AnalyticsEvents;
import unnamed.AnalyticsTracker;
import unnamed.GameInfo;
import unnamed.SectionModels;
import unnamed.ThemeData;
import unnamed.VideoSection;

public class SearchResultSection extends SectionModels {

    /**
     * Inflates with attachToRoot false so the RecyclerView attaches the view itself, while the
     * parent still supplies the layout params.
     */
    private static View inflateView(ViewGroup parent, int layout) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layout, parent, false);
    }

    /**
     * count is baked into the heading text when the holder is created and is refreshed by the
     * adapter on later binds.
     */
    private static SearchResultHolder createResultHolder(ViewGroup parent, final int count, boolean hideSortingView, boolean isVideos) {
        // Live and video rows share the search_result_list layout; isVideos then chooses the
        // heading label, the list orientation and whether sort controls appear.
        final View view = inflateView(parent, R.layout.search_result_list);
        return new SortableSearchResultHolder(view, count, hideSortingView, isVideos);
    }

    /**
     * Keeps the live and video counts apart because a holder's heading shows the count for its own
     * view type, not for its position in the list.
     */
    public static class SearchResultAdapter extends RecyclerView.Adapter {
        /**
         * Both counts change only when setData meets a non-empty section of that kind. If several
         * sections qualify, the size of the last one wins.
         */
        private int liveCount = 0;
        private int videoCount = 0;
        private List<SectionInfo> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            bindHolder((SearchResultHolder) vh, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * View type 0 gets a live-style holder headed with liveCount, and type 2 gets a
         * video-style holder headed with videoCount. Any other type gets no holder. setData only
         * ever adds SectionData, so its entries always resolve to type 0 or 2.
         */
        public SearchResultHolder createHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return createResultHolder(parent, liveCount, false, false);
            } else if (viewType == 2) {
                return createResultHolder(parent, videoCount, false, true);
            } else {
                return null;
            }
        }

        /**
         * The count is applied again on every bind because a recycled holder was headed with
         * whatever count held when it was created. For example, a holder created with 4 videos is
         * rewritten to 9 once setData has brought 9.
         */
        public void bindHolder(SearchResultHolder holder, int position) {
            if (holder instanceof SortableSearchResultHolder) {
                ((SortableSearchResultHolder) holder).setCount(getItemViewType(position) == 2 ? videoCount : liveCount);
            }
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * An entry's type is decided here: SectionData whose isEnabled is true is 0, any other
         * SectionData is 2, and anything else is 1. createHolder and bindHolder depend on these
         * numbers, so all three must change together.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof SectionData) {
                if (items.get(position).isEnabled()) {
                    return 0;
                } else {
                    return 2;
                }
            } else {
                return 1;
            }
        }

        /**
         * Rebuilds the list from scratch, and null data leaves it empty. A section with no items
         * is skipped completely, so it neither gets a row nor changes a count. A full
         * notifyDataSetChanged follows because entries are not diffed.
         */
        public void setData(ThemeData vq) {
            items.clear();
            if (vq != null) {
                for (final VideoSection section : vq.getSections().getSections()) {
                    if (!section.getItems().isEmpty()) {
                        if (section.isLive()) {
                            liveCount = section.getItems().size();
                        } else {
                            videoCount = section.getItems().size();
                        }
                        items.add(new SectionData(section));
                    }
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Base row holder: bind receives an entry, and accepts decides whether the holder can show it.
     */
    private static abstract class SearchResultHolder extends RecyclerView.ViewHolder {

        SearchResultHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(SectionInfo info);

        abstract boolean accepts(SectionInfo info);
    }

    public static SearchResultAdapter newAdapter() {
        return new SearchResultAdapter();
    }

    /**
     * One holder class serves both kinds of row. Live rows get a horizontal list and no sort
     * controls; video rows get a vertical list and a sort spinner. The isVideos flag, fixed at
     * construction, chooses between the two.
     */
    private static class SortableSearchResultHolder extends SearchResultHolder {

        /**
         * Static, so a single mode is shared by every holder and by sortComparator and outlives
         * any one holder: a new video row's spinner starts on the mode picked last. It must be set
         * before sorting, because the comparator reads it on each compare.
         */
        private static SortMode sortMode = SortMode.RECENT;

        /**
         * Horizontal distance scrolled since the holder was created, summed from onScrolled dx.
         * scrollBy calls add to it as well, which is how resetScroll brings it back to zero.
         */
        private int scrollOffset;
        private Context context;
        private RecyclerView recyclerView;
        private TextView headingView;
        private SearchResults.VideoListAdapter resultAdapter;
        private RelativeLayout gameListView;
        private Spinner sortSpinner;
        private SortModeSpinnerAdapter sortAdapter = null;
        private boolean touched = false;
        private boolean isVideos;
        private View titleWrapper;
        private LinearLayout sortLayout;
        /**
         * The entry bound most recently; the sort and scroll listeners read it.
         */
        private SectionData currentItem;
        /**
         * The entry whose scroll offset this holder saves into. It is set only after that entry's
         * offset has been restored.
         */
        private SectionData scrollItem;

        /**
         * Compares according to the static sortMode at call time. With RECENT, items with an empty
         * published date come first, followed by dated items from newest to oldest.
         */
        public static final Comparator<GameInfo> sortComparator = new Comparator<GameInfo>() {

            @Override
            public int compare(GameInfo game1, GameInfo game2) {
                return compareGames(game1, game2);
            }

            public int compareGames(GameInfo game1, GameInfo game2) {
                int result = 0;
                switch (sortMode) {
                    case RECENT:
                        String offVod1 = game1.getPublishedDate();
                        String offVod2 = game2.getPublishedDate();
                        if (!offVod1.equals("") && !offVod2.equals("")) {
                            // Compares ages, meaning now minus the publish time, which Joda's
                            // DateTime.parse reads from ISO text on every comparison. A video one
                            // hour old (age 3,600,000 ms) therefore sorts before one two hours old
                            // (7,200,000 ms).
                            result = (Ordering.natural().compare((System.currentTimeMillis() -
                                            DateTime.parse(offVod1).getMillis()),
                                    (System.currentTimeMillis() - DateTime.parse(offVod2).getMillis())));
                        } else if (offVod1.equals("") && !offVod2.equals("")) {
                            result = -1;
                        } else if (!offVod1.equals("") && offVod2.equals("")) {
                            result = 1;
                        }
                        break;
                    case GAMES:
                        // Case-sensitive String order on game names, from A to Z.
                        result = game1.getGameName().compareTo(game2.getGameName());
                        break;
                    case CHANNEL:
                        // The difference is reversed so higher channel orders come first: orders 5
                        // and 2 give 2 - 5 = -3, so 5 sorts ahead.
                        result = game2.getChannelOrder()- game1.getChannelOrder();
                        break;
                    case LIKES:
                        BigInteger leftLikes = game1.getLikeCount();
                        BigInteger rightLikes = game2.getLikeCount();
                        // Most likes first, taken from intValue of each count, with a missing
                        // count acting as zero. For example, null against 30 gives 0 + 30, which
                        // places the null item after the other.
                        if (leftLikes != null && rightLikes != null) {
                            result = rightLikes.intValue() - leftLikes.intValue();
                        } else if (leftLikes != null && rightLikes == null) {
                            result = 0 - leftLikes.intValue();
                        } else if (leftLikes == null && rightLikes != null) {
                            result = 0 + rightLikes.intValue();
                        }
                        break;
                }
                return result;
            }
        };

        // Recycler view scroll listener
        private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

            // Whenever scrolling leaves the idle state, the running total is written into the
            // tracked entry. The entry therefore holds the offset reached so far even if the
            // holder is rebound in the middle of a scroll.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollItem != null) {
                        scrollItem.setScrollOffset(scrollOffset);
                    }

                    // Only a finger drag on a live-now row is logged; a settle after a fling is
                    // not. currentItem must already be bound by the time scrolling happens.
                    if (currentItem.getQueryType() == Constants.QUERY_TYPE.LIVE_NOW && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        AnalyticsEvents.logEventWithValue("101",
                                AnalyticsEvents.eventId1010);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only dx is summed, so scrolling a vertical video list leaves the offset
                // unchanged.
                scrollOffset += dx;
            }
        };

        /**
         * Marks the next selection as made by the user so that it is reported. Returning false
         * leaves the touch to the spinner, so it still opens.
         */
        private View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touched = true;
                return false;
            }
        };

        private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            // Runs for selections made in code as well as by the user, and touched tells the two
            // apart, so the selection set in code is not reported. sortMode is written first
            // because sortComparator reads it during the sort.
            @Override
            public synchronized void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sortMode = (SortMode) adapterView.getItemAtPosition(i);
                // Only SEARCH_VIDEOS entries are re-sorted. Collections.sort reorders the list
                // that getGameInfoList returns in place, and updateResults passes the entry back
                // to the nested adapter.
                if (currentItem.getQueryType() == Constants.QUERY_TYPE.SEARCH_VIDEOS) {
                    Collections.sort(currentItem.getGameInfoList(), sortComparator);
                    resultAdapter.updateResults(currentItem);
                }
                selectCurrentSort();
                if (touched) {
                    trackSortClick(sortMode);
                }
                // Cleared after every selection so that a later change made in code is not counted
                // as a click.
                touched = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };

        /**
         * The heading, nested list and sort controls are built once here; after that, only the
         * bound entry and the heading count change.
         */
        SortableSearchResultHolder(View itemView, final int count, boolean hideSortingView, boolean isVideos) {
            super(itemView);
            titleWrapper = itemView.findViewById(R.id.title_wrapper);
            headingView = (TextView) titleWrapper.findViewById(R.id.search_heading);
            gameListView = (RelativeLayout) itemView.findViewById(R.id.view_discovery_theme_game_list);
            context = itemView.getContext();
            this.isVideos = isVideos;

            if (isVideos) {
                // The heading is the localized label followed by the count in parentheses, for
                // example the label plus " (12) ".
                headingView.setText(context.getResources().getText(R.string.MIDS_GLS_SEARCH_RESULT_VIDEOS) + " (" + count + ") ");
            } else {
                headingView.setText(context.getResources().getText(R.string.DREAM_GLS_HEADER_LIVE_NOW) + " (" + count + ") ");
            }

            resultAdapter = SearchResults.createAdapter();

            // Recycler view
            recyclerView = (RecyclerView)itemView.findViewById(R.id.recycler_view);
            if (isVideos) {
                // Videos stack vertically while live results scroll sideways, so only live rows
                // move scrollOffset.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            }

            // With nested scrolling off, this inner list does not pass its scroll distance on to a
            // nested-scrolling parent.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(resultAdapter);
            recyclerView.addOnScrollListener(scrollListener);

            recyclerView.addItemDecoration(createPadding(context, isVideos));

            sortLayout = (LinearLayout) titleWrapper.findViewById(R.id.ll_sortby);
            sortSpinner = (Spinner) titleWrapper.findViewById(R.id.search_spinner);
            // Only video rows get sort controls and listeners. Live rows never get a spinner
            // adapter, so selectCurrentSort does nothing for them.
            if (isVideos) {
                sortLayout.setVisibility(View.VISIBLE);
                setupSortSpinner();
                bindListeners();
            } else {
                sortLayout.setVisibility(View.GONE);
            }
        }

        /**
         * An entry it does not accept only hides the row. Otherwise the previous entry's offset is
         * saved and undone before the new entry's list and saved offset are applied, and that
         * order keeps each entry's position separate.
         */
        @Override
        void bind(SectionInfo item) {
            if (!accepts(item)) {
                itemView.setVisibility(View.GONE);
            } else {
                resetScroll();
                currentItem = (SectionData) item;
                if (currentItem.getQueryType() == Constants.QUERY_TYPE.SEARCH_LIVE) {
                    // Live search rows get the second background shade; every other query type
                    // gets the default one.
                    gameListView.setBackgroundColor(context.getColor(R.color.dream_background_2));
                } else {
                    gameListView.setBackgroundColor(context.getColor(R.color.dream_background));
                }
                resultAdapter.updateResults(currentItem);
                scrollToItem((SectionData) item);
            }
        }

        @Override
        boolean accepts(SectionInfo vm) {
            return vm instanceof SectionData;
        }

        /**
         * Builds the same heading text as the constructor, using the count passed in on each bind.
         */
        private void setCount(int count) {
            if (isVideos) {
                headingView.setText(context.getResources().getText(R.string.MIDS_GLS_SEARCH_RESULT_VIDEOS) + " (" + count + ") ");
            } else {
                headingView.setText(context.getResources().getText(R.string.DREAM_GLS_HEADER_LIVE_NOW) + " (" + count + ") ");
            }
        }

        /**
         * Builds item margins from dimension resources, truncating each float from getDimension to
         * whole pixels. The first item always keeps startPadding, and live rows switch to their
         * own middle spacing.
         */
        private EdgeMarginDecoration createPadding(Context context, boolean isVideos) {
            Resources res = context.getResources();
            int startPadding = (int) res.getDimension(R.dimen.discovery_theme_game_list_padding_start);
            int middlePadding = (int) res.getDimension(R.dimen.discovery_theme_game_list_padding_middle);
            int endPadding = (int) res.getDimension(R.dimen.discovery_theme_game_list_padding_end);
            int bottomPadding = (int) res.getDimension(R.dimen.discovery_theme_game_list_padding_bottom);
            int topPadding = (int) res.getDimension(R.dimen.discovery_theme_game_list_padding_top);

            // Only the video list keeps the start padding on middle and last items
            int videoStartPadding;
            if (isVideos) {
                videoStartPadding = startPadding;
            } else {
                videoStartPadding = 0;
            }

            if (!isVideos) {
                middlePadding = (int) res.getDimension(R.dimen.discovery_theme_livenow_game_list_padding_middle);
            }

            final EdgeMarginDecoration deco = new EdgeMarginDecoration();
            deco.setFirstItemMargins(startPadding, middlePadding, topPadding, bottomPadding);
            deco.setMiddleItemMargins(videoStartPadding, middlePadding, topPadding, bottomPadding);
            // The last item differs from the middle items only in taking endPadding where they
            // take middlePadding.
            deco.setLastItemMargins(videoStartPadding, endPadding, topPadding, bottomPadding);
            return deco;
        }

        // Restore scroll position
        private void scrollToItem(SectionData item) {
            // Replays the saved offset from the zero position that resetScroll left, and a saved 0
            // needs no scroll. scrollItem is updated even in that case, so this entry receives the
            // next save.
            if (item.getScrollOffset() != 0) {
                recyclerView.scrollBy(item.getScrollOffset(), 0);
            }
            scrollItem = item;
        }

        // Reset scroll position
        private void resetScroll() {
            // On the first bind there is no tracked entry, so nothing is saved or undone.
            // Otherwise the fling is stopped so the total is final, then saved and scrolled back:
            // an offset of 300 is saved and scrollBy(-300) returns the list to its start.
            if (scrollItem != null) {
                recyclerView.stopScroll();
                scrollItem.setScrollOffset(scrollOffset);
                recyclerView.scrollBy(-scrollItem.getScrollOffset(), 0);
            }
        }

        /**
         * The touch listener is installed together with the selection listener because
         * onItemSelected relies on touched to tell clicks apart from selections made in code.
         */
        public void bindListeners() {
            sortSpinner.setOnTouchListener(touchListener);

            sortSpinner.setOnItemSelectedListener(itemSelectedListener);
        }

        /**
         * The spinner's order is fixed to these four modes. selectCurrentSort then shows the
         * shared mode, which matters for a row created after another row has already changed it.
         */
        private void setupSortSpinner() {
            SortMode[] sortTypes = {SortMode.RECENT, SortMode.GAMES, SortMode.CHANNEL, SortMode.LIKES};

            sortAdapter = new SortModeSpinnerAdapter(context, R.layout.sortspinner_dropdown_item, Arrays.asList(sortTypes));

            sortSpinner.setAdapter(sortAdapter);

            sortSpinner.setVerticalScrollBarEnabled(true);

            selectCurrentSort();
        }

        private void selectCurrentSort() {
            // Reselecting the shown item is no change (and no callback) on a device; skipping it
            // keeps hosts that report every setSelection from re-entering onItemSelected.
            if (sortSpinner != null && sortAdapter != null
                    && sortSpinner.getSelectedItemPosition() != sortAdapter.getPosition(sortMode)) {
                sortSpinner.setSelection(sortAdapter.getPosition(sortMode));
            }
        }

        /**
         * Labels come from each mode's getDisplayName rather than toString, so both the closed
         * spinner and its drop-down show localized names.
         */
        private class SortModeSpinnerAdapter extends ArrayAdapter<Constants.SortMode> {

            public SortModeSpinnerAdapter(Context context, int id, List<SortMode> items) {
                super(context, id, items);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused with only its text reset. The closed spinner uses
                // sortspinner_dropdown_item and looks up its spinner_text child.
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.sortspinner_dropdown_item, null);
                }
                TextView mTextView = (TextView) convertView.findViewById(R.id.spinner_text);
                mTextView.setText(super.getItem(position).getDisplayName(getContext()));
                return convertView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    // Drop-down rows use spinner_dropdown_item, and its root view is cast straight
                    // to CheckedTextView, so the root of that layout must be one.
                    view = View.inflate(getContext(), R.layout.spinner_dropdown_item, null);
                }
                CheckedTextView mTextView = ((CheckedTextView) view);
                mTextView.setText(super.getItem(position).getDisplayName(getContext()));
                return view;
            }
        }

        /**
         * The event name is search_sortby_click_ followed by the snake-cased mode name, and the
         * device orientation is sent as its enum ordinal.
         */
        private void trackSortClick(SortMode sortMode) {
            Bundle params = new Bundle();
            params.putInt("orientation", GameLiveUtil.getDeviceOrientation(context).ordinal());
            AnalyticsTracker.logEvent("search_sortby_click_" + CountFormat.toSnakeCase(sortMode.name()), params);
        }
    }
}
