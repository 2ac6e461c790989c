/*
 * Feeds a RecyclerView with a mixed list of video sections and at most one banner row. setData
 * builds that list from a ThemeData into the items field, which every adapter callback reads. Each
 * section row gets a VideoSortViewHolder with a nested RecyclerView of cards and a spinner of four
 * sort modes. Binding sorts the section's game list with a reusable comparator before handing it
 * to a card adapter, and a touch-driven spinner choice re-sorts that list in place, stores the
 * mode on the section and reports it through SortListener. modifyVideoList merges a fresh game
 * list into the section with a matching query type, then refreshes or drops that row.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants.QUERY_TYPE;
import com.samsung.android.game.gamelive.constant.Constants.SortMode;
import com.samsung.android.game.gamelive.utility.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Row view type 0 is a section and 1 is the banner. The same items list decides both the type and
 * the data bound, and setData and modifyVideoList each follow their changes to it with a notify
 * call.
 */
public class SortThemeAdapter extends RecyclerView.Adapter<GenericTheme.ThemeViewHolder> {

    /**
     * Adds a sort notice to the card callbacks. The holder calls onSortChanged only after a
     * touch-driven selection, passing the section kept in the spinner tag and the newly chosen
     * mode.
     */
    public interface SortListener extends GenericTheme.ThemeEventCallbacks {
        void onSortChanged(SectionModels.SectionData themeInfo, SortMode sortMode);
    }

    /**
     * Read only when a section holder is created. At each bind the holder passes it to the card
     * adapter as its show-all-items flag.
     */
    private boolean sortEnabled;

    private List<SectionModels.SectionInfo> items = new ArrayList<>();
    /**
     * Shared by every section holder. onCardClick and onItemAction call it without a null check,
     * while the sort path checks it for null.
     */
    private SortListener listener;

    SortThemeAdapter(SortListener itemEventCallback) {

        AppLog.debug("GenericSortThemeAdapter", "createSortAdapter this" + this);
        this.listener = itemEventCallback;
    }

    @Override
    public GenericTheme.ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLog.debug("GenericSortThemeAdapter", "GenericSortThemeAdapter onCreateViewHolder viewType=" + viewType);
        // single is true only when the list holds exactly one row, which keeps nested scrolling on
        // for that sole section's inner list. With more rows, nested scrolling is turned off for
        // the inner lists.
        return viewType == 0 ? createVideoSortListViewHolder(this.listener, this.sortEnabled, parent, this.items.size() == 1)
                : GenericTheme.createBannerViewHolder(parent);
    }
    @Override
    public void onBindViewHolder(GenericTheme.ThemeViewHolder holder, int position) {
        holder.bind(this.items.get(position));
    }
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        AppLog.debug("GenericSortThemeAdapter", "GenericSortThemeAdapter getItemViewType pos=" + position);
        // Anything that is not a SectionData gets type 1 and a banner holder; here that means the
        // BannerThemeInfo added by setData.
        return this.items.get(position) instanceof SectionModels.SectionData ? 0 : 1;
    }
    public void setData(ThemeData themeData) {
        AppLog.debug("GenericSortThemeAdapter", "GenericSortThemeAdapter setData");
        // The list is rebuilt from scratch on each call. A null themeData leaves it empty and
        // still notifies, which clears every row.
        this.items.clear();
        VideoItemGroup banner;
        GenericTheme.BannerThemeInfo bannerInfo;
        if (themeData != null) {
            for (VideoSection sectionData : themeData.getSections().getSections()) {
                // Sections with no items are skipped, so no empty row is shown.
                if (!sectionData.getItems().isEmpty()) {
                    this.items.add(new SectionModels.SectionData(sectionData));
                }
            }
        }
		
		if (themeData != null) {
			banner = themeData.getBanner();
		} else {
			banner = null;
		}
		
		// show banner slightly further down the list
        if ((banner != null) && banner.hasItems()) {
            bannerInfo = new GenericTheme.BannerThemeInfo(banner.getItems());
            // Example: with five sections the banner goes to index 2 and becomes the third row.
            // With three or fewer sections it is appended, so with two sections it also lands at
            // index 2, but as the last row.
            if (this.items.size() > 3) {
                this.items.add(2, bannerInfo);
            } else {
                this.items.add(bannerInfo);
            }
        }

        AppLog.debug("GenericSortThemeAdapter", "setData themeinfolist=" + this.items.size());
        notifyDataSetChanged();
    }
    public void modifyVideoList(QUERY_TYPE queryType, List<GameInfo> gameInfoList) {
        AppLog.debug("GenericSortThemeAdapter", "modifyVideoList");
        int index = -1;
        int matchedIndex = -1;
        // Every matching section is updated, but matchedIndex ends on the last match, so only that
        // row is notified or removed.
        for (SectionModels.SectionInfo sectionInfo : this.items) {
            index++;

            // found the matching querytype
            if ((sectionInfo instanceof SectionModels.SectionData) && (((SectionModels.SectionData) sectionInfo).getQueryType() == queryType)) {
                SectionModels.SectionData themeInfo = (SectionModels.SectionData) sectionInfo;
                updateVideoList(themeInfo, gameInfoList);
                matchedIndex = index;
            }
        }
        if (matchedIndex < 0) {
            return;
        }
        index = matchedIndex;
        // A non-null empty list means the section has no games left, so its row is dropped. A null
        // list changes no data but still triggers a rebind of the row.
        if (gameInfoList != null && gameInfoList.size() < 1) {
            AppLog.debug("GenericSortThemeAdapter", "modifyVideoList removing item " + index);
            this.items.remove(index);
            notifyItemRemoved(index);
        } else {
            AppLog.debug("GenericSortThemeAdapter", "modifyVideoList item changed " + index);
            notifyItemChanged(index);
        }
    }
    /**
     * Merges in place rather than replacing the section's list. Membership is decided by
     * GameInfo.equals through contains and remove.
     */
    private void updateVideoList(SectionModels.SectionData themeInfo, List<GameInfo> newGameInfoList) {
        if (themeInfo != null && newGameInfoList != null) {
            List<GameInfo> mGameInfoList = themeInfo.getGameInfoList();
            // Iterating over a copy lets games be removed from the live list without a
            // ConcurrentModificationException.
            ArrayList<GameInfo> duplicate = new ArrayList<>(themeInfo.getGameInfoList());
            for (GameInfo gameInfo : duplicate) {
                if (!newGameInfoList.contains(gameInfo)) {
                    mGameInfoList.remove(gameInfo);
                }
            }
            for (GameInfo gameInfo : newGameInfoList) {
                if (!mGameInfoList.contains(gameInfo)) {
                    // New games are prepended one at a time, so their relative order is reversed:
                    // merging [A, B, C] into [C] gives [B, A, C]. Order is not restored here; the
                    // next bind sorts the list with the comparator.
                    mGameInfoList.add(0, gameInfo);
                }
            }
        }
    }
    /**
     * Affects only holders created after this call, because the value is copied into each holder
     * when it is created.
     */
    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    /**
     * Inflates the section layout and builds the holder. The sortEnabled value copied into the
     * holder here is what each later bind passes to the card adapter.
     */
    public static GenericTheme.ThemeViewHolder createVideoSortListViewHolder(final SortListener listener, boolean sortEnabled,
                                                                ViewGroup parent, boolean single) {
        AppLog.debug("GenericSortThemeAdapter", "createVideoSortListViewHolder ");

        View sortRecyclerLayout = GenericTheme.inflateLayout(parent, R.layout.viewer_videosort_list);
        VideoSortViewHolder viewHolder = new VideoSortViewHolder(listener, sortRecyclerLayout, single);
        viewHolder.setSortEnabled(sortEnabled);
        return viewHolder;
    }
    public static class VideoSortViewHolder extends GenericTheme.ThemeViewHolder implements DiscoveryCards.ItemActionListener {
        /**
         * Static, so one mode is shared by every section holder. Each bind and each touch-driven
         * selection overwrites it, and the selection path reads it right after writing it.
         */
        private static SortMode sortMode = SortMode.RECENT;
        private Context context;
        private View titleWrapper;
        private View sortByView;
        private TextView titleView;
        private SectionModels.SectionData themeInfo;
        /**
         * Set by any touch on the spinner and cleared before programmatic setSelection calls. As a
         * result, only a selection that follows a user touch re-sorts the list and notifies the
         * listener.
         */
        private boolean sortTouched = false;
        private DiscoveryCards.GenericAdapter videoAdapter;
        /**
         * Created at the first bind and reused afterwards. The selection listener uses it without
         * a null check, so a selection has to come after a bind.
         */
        private VideoSortComparator comparator;
        private boolean sortEnabled;
        private RecyclerView recyclerView;
        private Spinner spinner;
        private SortSpinnerAdapter sortAdapter;
        private SortListener listener;
        VideoSortViewHolder(final SortListener listener, View sortRecyclerLayout, boolean single) {
            super(sortRecyclerLayout);
            AppLog.debug("GenericSortThemeAdapter", "VideoSortThemeViewHolder this=" + this);

            this.listener = listener;
            context = sortRecyclerLayout.getContext();
            titleWrapper = sortRecyclerLayout.findViewById(R.id.title_wrapper);
            sortByView = sortRecyclerLayout.findViewById(R.id.sortBy);
            titleView = sortRecyclerLayout.findViewById(com.sec.lvb.R.id.title);
            spinner = sortRecyclerLayout.findViewById(R.id.spinner);
            recyclerView = sortRecyclerLayout.findViewById(R.id.recycler_view);
            recyclerView.setNestedScrollingEnabled(single);
            // Runs last because it needs spinner and context already set. The touch and selection
            // listeners it installs are field initializers, which Java runs before this
            // constructor body, so they are already non-null here.
            populateSortSpinner();
        }

        @Override
        void bind(SectionModels.SectionInfo sectionInfo) {
            if (themeInfo != null) {
                // Removes the decoration tied to the previously bound section. RecyclerView
                // removes decorations by identity, so this takes effect only when
                // getItemDecoration returns the instance added earlier.
                recyclerView.removeItemDecoration(GenericTheme.getItemDecoration(context, themeInfo.getCardType(), themeInfo.getLayout()));
            }
            themeInfo= (SectionModels.SectionData) sectionInfo;

            AppLog.debug("GenericSortThemeAdapter", "VideoSortThemeViewHolder bind mGameListThemeInfo=" + this.themeInfo);
            // The comparator is built once per holder and takes the bound section's mode at each
            // bind.
            sortMode = this.themeInfo.getSortMode();

            if (comparator==null) {
                comparator = new VideoSortComparator(sortMode);
            } else {
                comparator.setSortMode(sortMode);
            }

            // Sorts the section's own list in place, so modifyVideoList and onCardClick later work
            // on the sorted order.
            this.themeInfo.getGameInfoList().sort(comparator);
            this.recyclerView.setLayoutManager(GenericTheme.createLayoutManager(this.context, this.themeInfo.getLayout()));
            // Creates a fresh card adapter on every bind, with this holder as its click and action
            // callback.
            this.videoAdapter = DiscoveryCards.createAdapter(this);
            this.videoAdapter.setShowAllItems(this.sortEnabled);
            this.videoAdapter.setData(this.themeInfo);
            this.recyclerView.setAdapter(this.videoAdapter);
            this.spinner.setTag(R.id.TAG_DISC_VIDEO_THEME_INFO_GENERIC, this.themeInfo);
            // Cleared before setSelection so that the selection this bind triggers is not treated
            // as a user choice.
            this.sortTouched = false;
            // Assumes each mode's ordinal equals its position in the four-mode spinner array built
            // in populateSortSpinner.
            this.spinner.setSelection(this.themeInfo.getSortMode().ordinal());
            // Removing before adding keeps a repeated bind of the same section from stacking the
            // same decoration twice.
            this.recyclerView.removeItemDecoration(GenericTheme.getItemDecoration(this.context, this.themeInfo.getCardType(),
                    this.themeInfo.getLayout()));
            this.recyclerView.addItemDecoration(GenericTheme.getItemDecoration(this.context, this.themeInfo.getCardType(),
                    this.themeInfo.getLayout()));

            // A null or empty title shows the sort label in place of the title wrapper; a real
            // title hides the label.
            if ((this.themeInfo.getTitle() == null) || this.themeInfo.getTitle().isEmpty()) {
                this.sortByView.setVisibility(View.VISIBLE);
                this.titleWrapper.setVisibility(View.GONE);
            } else {
                this.titleWrapper.setVisibility(View.VISIBLE);
                this.sortByView.setVisibility(View.GONE);
                this.titleView.setText(themeInfo.getTitle());
            }

        }
        @Override
        boolean accepts(SectionModels.SectionInfo sectionInfo) {
            // Refuses banners, so only section rows fit this holder.
            return sectionInfo instanceof SectionModels.SectionData;
        }

        private void populateSortSpinner() {
            AppLog.debug("GenericSortThemeAdapter", " populateSortSpinner");
            // Order matters here: bind and refreshSortLayout compare these positions against
            // SortMode ordinals.
            final SortMode[] myArray = {SortMode.RECENT, SortMode.GAMES, SortMode.CHANNEL,SortMode.LIKES};
            TextView sortTextView = itemView.findViewById(R.id.sortBy);
            sortTextView.setText(R.string.DREAM_GLS_BODY_SORT_BY);

            this.sortAdapter = new SortSpinnerAdapter(this.context, R.layout.sortspinner_dropdown_item, Arrays.asList(myArray));
            this.spinner.setAdapter(this.sortAdapter);

            spinner.setVerticalScrollBarEnabled(true);
            spinner.setOnTouchListener(this.mOnItemTouch);
            spinner.setOnItemSelectedListener(this.mOnItemSelect);
        }
        private View.OnTouchListener mOnItemTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                                AppLog.debug("GenericSortThemeAdapter", " mOnItemTouch");
                    sortTouched = true;
                // Returning false leaves the event to the spinner, so it still opens its dropdown;
                // the listener only records that a touch happened.
                return false;
            }
        };

        private AdapterView.OnItemSelectedListener mOnItemSelect = new AdapterView.OnItemSelectedListener() {

            @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        AppLog.debug("GenericSortThemeAdapter", " onItemSelected");
                            if (sortTouched) { //make sure call touched the spinner
                                AppLog.debug("GenericSortThemeAdapter", " mIsSpinnerSortTouched " + sortTouched);
                                sortMode = (SortMode) parent.getItemAtPosition(position);
                                // refreshSortLayout stores the mode on the bound section before
                                // the re-sort below, so a later bind of that section restores the
                                // same mode.
                                refreshSortLayout();
                                sortTouched = false; //sort done resetting flag

                                comparator.setSortMode(sortMode);
                                themeInfo.getGameInfoList().sort(comparator);
                                videoAdapter.setData(themeInfo);
                                videoAdapter.notifyDataSetChanged();
                                // The tag was set at bind to the bound section, so the listener
                                // receives the same object as themeInfo.
                                SectionModels.SectionData themeInfoTag = (SectionModels.SectionData) spinner.getTag(R.id.TAG_DISC_VIDEO_THEME_INFO_GENERIC);
                                if (listener != null) {
                                    listener.onSortChanged(themeInfoTag, sortMode);
                                }
                            }
                    }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };

        private void refreshSortLayout() {
            AppLog.debug("GenericSortThemeAdapter", " refreshSortLayout");
            // Does nothing unless both the spinner and the sort adapter from populateSortSpinner
            // are present.
            if (this.spinner != null && this.sortAdapter != null) {
                AppLog.info("GenericSortThemeAdapter", " Sort Mode : " + sortMode);
                this.themeInfo.setSortMode(sortMode);
                // Reselecting the shown item is no change (and no callback) on a device; skipping
                // it keeps hosts that report every setSelection from re-entering the listener.
                if (this.spinner.getSelectedItemPosition() != this.themeInfo.getSortMode().ordinal()) {
                    this.spinner.setSelection(this.themeInfo.getSortMode().ordinal());
                }
            }
        }

        @Override
        public void onCardClick(int sectionIndex, SectionModels.SectionData sectionData, int itemIndex) {
            AppLog.debug("GenericSortThemeAdapter", " onItemClick pos=" + itemIndex);
            // itemIndex indexes this holder's sorted list and must fall within it. The listener
            // receives the game found there along with the caller's sectionData.
            this.listener.onItemClick(sectionIndex, itemIndex, this.themeInfo.getGameInfoList().get(itemIndex),
                    sectionData);
        }

        @Override
        public void onItemAction(DiscoveryCards.CardMenu.MenuAction mAction, GameInfo mSelectedGameInfo, String mChannelId) {
            // Forwarded unchanged to the shared listener.
            this.listener.onItemAction(mAction, mSelectedGameInfo, mChannelId);
        }
        public void setSortEnabled(boolean enabled) {
            this.sortEnabled = enabled;
        }

        /**
         * Shows each mode by its display name. The resource passed to the constructor goes to
         * ArrayAdapter, while getView and getDropDownView inflate layouts of their own.
         */
        private class SortSpinnerAdapter extends ArrayAdapter<SortMode> {

            /**
             * Constructor.
             *
             * @param context       Object of type Context
             * @param textViewResId Integer value
             * @param objects       List object of type SortMode
             */
            public SortSpinnerAdapter(Context context, int textViewResId, List<SortMode> objects) {
                super(context, textViewResId, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A recycled view is reused as is, with only its text replaced.
                if (convertView == null) {
                    // Inflate custom layout
                    convertView = View.inflate(getContext(), R.layout.sortspinner_dropdown_item, null);
                }
                TextView sorted = (TextView) convertView.findViewById(R.id.spinner_text);
                final SortMode sort = super.getItem(position);
                sorted.setText(sort.getDisplayName(getContext()));
                return convertView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    // Inflate standard layout for regular items in dropdown
                    convertView = View.inflate(getContext(), R.layout.spinner_dropdown_item, null);
                }
                // The root of the dropdown layout must be a CheckedTextView, because the view is
                // cast directly.
                final SortMode sort = super.getItem(position);
                ((CheckedTextView) convertView).setText(sort.getDisplayName(getContext()));
                return convertView;
            }

        }
    }
}
