/*
 * Turns ThemeData into the rows of a discovery list: one content row per non-empty VideoSection,
 * wrapped as SectionData, and at most one banner row. getItemViewType gives 0 for SectionData and
 * 1 for anything else, and createThemeViewHolder builds a VideoListViewHolder or the banner holder
 * from GenericTheme to match. Each content row hosts a nested RecyclerView of cards from
 * DiscoveryCards, and on every bind it takes its layout manager and cached decoration from
 * GenericTheme. Card and row clicks go to ThemeAdapterCallbacks, and a row click with no callbacks
 * set opens the video list player instead.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.discovery.DiscoveryFragment;
import com.samsung.android.game.gamelive.utility.AppLog;

import unnamed.SectionModels.SectionData;
import unnamed.SectionModels.SectionInfo;

import java.util.ArrayList;
import java.util.List;

public class GenericThemeAdapter extends RecyclerView.Adapter {

    /**
     * Adds a whole-row click to the card-level events; themePosition here is the ordinal of the
     * section's query type, not the row index.
     */
    public interface ThemeAdapterCallbacks extends GenericTheme.ThemeEventCallbacks {
        void onThemeClick(int themePosition, SectionData theme);
    }

    private List<SectionInfo> items = new ArrayList<>();
    private ThemeAdapterCallbacks callbacks;
    /**
     * Read only when a content holder is created, so setCompact must be called before rows are
     * built for it to reach them.
     */
    private boolean compact;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ThemeViewHolder subclasses.
        bindViewHolder((GenericTheme.ThemeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeViewHolder(parent, viewType);
    }

    public GenericThemeAdapter(ThemeAdapterCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public GenericTheme.ThemeViewHolder createThemeViewHolder(ViewGroup group, int viewType) {
        GenericTheme.ThemeViewHolder viewHolder;

        // singleCard is fixed from the row count at creation time, so a holder keeps its value
        // even if setData later changes the count.
        if (viewType == 0) {
            boolean punchHole = false;
            viewHolder = createVideoViewHolder(group, punchHole, compact, callbacks, items.size() == 1);
        } else {
            viewHolder = GenericTheme.createBannerViewHolder(group);
        }
        return viewHolder;
    }

    public void bindViewHolder(GenericTheme.ThemeViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0: content section, 1: banner
        return (items.get(position) instanceof SectionData ? 0
                : 1);
    }

    /**
     * Rebuilds the rows from scratch; sections with no items are skipped, and a null themeData
     * leaves the list empty. A banner group with items goes in at index 2 when there are more than
     * three content rows, otherwise at the end. For example, five sections give S0, S1, banner,
     * S2, S3, S4, while three give S0, S1, S2, banner.
     */
    public void setData(ThemeData themeData) {
        items.clear();

        if (themeData != null) {
            for (VideoSection videoGroup : themeData.getSections().getSections()) {
                if (!videoGroup.getItems().isEmpty()) {
                    items.add(new SectionData(videoGroup));
                }
            }
        }

        VideoItemGroup banners = themeData != null ? themeData.getBanner() : null;
        if (banners != null && banners.hasItems()) {
            GenericTheme.BannerThemeInfo bannerThemeInfo = new GenericTheme.BannerThemeInfo(banners.getItems());
            if (items.size() > 3) {
                items.add(2, bannerThemeInfo);
            } else {
                items.add(bannerThemeInfo);
            }
        }

        notifyDataSetChanged();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @SuppressWarnings("SameParameterValue")
    private static GenericTheme.ThemeViewHolder createVideoViewHolder(ViewGroup group, boolean prevStyle, boolean enableNestedScroll, ThemeAdapterCallbacks callbacks, boolean singleCard) {
        View view = GenericTheme.inflateLayout(group, R.layout.viewer_video_list);
        VideoListViewHolder viewHolder = new VideoListViewHolder(view, prevStyle, callbacks, singleCard);
        viewHolder.setNestedScroll(enableNestedScroll);
        return viewHolder;
    }

    /**
     * Content row: a titled container around a nested RecyclerView of cards. It keeps the bound
     * section in theme and sums horizontal scroll in scrollOffset, so each section's offset can be
     * saved on that section and restored when the section is bound again.
     */
    private static class VideoListViewHolder extends GenericTheme.ThemeViewHolder
            implements DiscoveryCards.ItemActionListener {

        private DiscoveryCards.GenericAdapter cardAdapter;
        private RelativeLayout container;
        private Context context;
        private RecyclerView recyclerView;
        private TextView titleView;
        private TextView subTitleView;
        private View titleWrapper;
        private SectionData theme;
        private boolean nestedScroll;
        /**
         * Running sum of dx from onScrolled. It is not reset on bind; restoreScroll scrolls back
         * by the saved amount instead.
         */
        private int scrollOffset;
        /**
         * Section that receives the scroll offset when a scroll starts or when the holder is
         * rebound.
         */
        private SectionData pendingTheme;
        private ThemeAdapterCallbacks callbacks;

        VideoListViewHolder(View v, boolean showPunchHole,
                            ThemeAdapterCallbacks callbacks,
                            boolean singleCard) {
            super(v);
            this.callbacks = callbacks;

            titleWrapper = v.findViewById(R.id.title_wrapper);
            titleView = (TextView) titleWrapper.findViewById(com.sec.lvb.R.id.title);
            container = (RelativeLayout) v.findViewById(R.id.view_discovery_theme_game_list);

            context = v.getContext();

            Resources res = context.getResources();
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    showPunchHole
                            ? res.getDimension(R.dimen.discovery_theme_title_text_size_previous)
                            : res.getDimension(R.dimen.discovery_theme_title_text_size));

            subTitleView = (TextView) titleWrapper.findViewById(R.id.sub_title);
            subTitleView.setVisibility(View.GONE);

            recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
            // scrollListener is set by a field initializer, which runs right after super(v), so it
            // is already non-null here.
            recyclerView.addOnScrollListener(scrollListener);
            // Nested scrolling is on only when the adapter held exactly one row when this holder
            // was created.
            recyclerView.setNestedScrollingEnabled(singleCard);
        }

        @Override
        boolean accepts(SectionInfo info) {
            return info instanceof SectionData;
        }

        @Override
        void bind(final SectionInfo info) {
            if (!accepts(info)) {
                AppLog.error("GenericThemeAdapter", "Invalid ThemeInfo detected from " + getClass().getSimpleName() + ": " + info);
                itemView.setVisibility(View.GONE);
                return;
            }

            // Must run before theme changes, because it writes the offset onto the previous
            // section and scrolls the list back by it. After 300px of scrolling in section A, A's
            // count becomes 300 and scrollBy(-300, 0) brings scrollOffset back toward 0 through
            // onScrolled; binding A again later scrolls forward 300 in rememberScroll.
            restoreScroll();
            final SectionData bindingVideoTheme = (SectionData) info;
            // The decoration is the shared cached instance, so asking GenericTheme for the old
            // section's key yields the exact object that was added.
            if (theme != null) {
                recyclerView.removeItemDecoration(GenericTheme.getItemDecoration(context, theme.getCardType(), theme.getLayout()));
            }
            theme = bindingVideoTheme;

            // A new manager and card adapter are made on each bind, since a LayoutManager serves
            // only one RecyclerView and the new section's layout may differ.
            recyclerView.setLayoutManager(GenericTheme.createLayoutManager(context, theme.getLayout()));

            cardAdapter = DiscoveryCards.createAdapter(this);
            recyclerView.setAdapter(cardAdapter);
            cardAdapter.setShowAllItems(nestedScroll);

            titleView.setText(bindingVideoTheme.getTitle());
            if (bindingVideoTheme.getSubTitle() != null) {
                subTitleView.setText(bindingVideoTheme.getSubTitle());
            }

            // Non-live sections in horizontal layouts use dream_background; live sections and
            // vertical layouts use dream_background_2.
            if (bindingVideoTheme.getQueryType() != Constants.QUERY_TYPE.LIVE_NOW &&
                    (bindingVideoTheme.getLayout() == VideoSection.LayoutType.LIST_HORIZONTAL ||
                            bindingVideoTheme.getLayout() == VideoSection.LayoutType.GRID_HORIZONTAL)) {
                container.setBackgroundColor(context.getColor(R.color.dream_background));
            } else {
                container.setBackgroundColor(context.getColor(R.color.dream_background_2));
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks != null) {
                        // The query type's ordinal is passed as themePosition.
                        callbacks.onThemeClick(theme.getQueryType().ordinal(), bindingVideoTheme);
                    } else {
                        Context context = v.getContext();
                        context.startActivity(GenericTheme.createVideoListIntent(context, bindingVideoTheme, DiscoveryFragment.class.getSimpleName()));
                    }
                }
            });

            // Cards are loaded before rememberScroll so that scrollBy has items to move across.
            cardAdapter.setData(bindingVideoTheme);

            rememberScroll(bindingVideoTheme);


            // Removing before adding keeps the shared instance from being attached twice, which
            // would apply its offsets twice.
            recyclerView.removeItemDecoration(GenericTheme.getItemDecoration(context, theme.getCardType(), theme.getLayout()));
            recyclerView.addItemDecoration(GenericTheme.getItemDecoration(context, theme.getCardType(), theme.getLayout()));
        }

        private void rememberScroll(SectionData theme) {
            // A saved offset of 0 needs no scroll; otherwise the list moves right by the saved
            // amount, back to where the user left this section.
            if (theme.getCount() != 0) {
                recyclerView.scrollBy(theme.getCount(), 0);
            }
            pendingTheme = theme;
        }

        private void restoreScroll() {
            if (pendingTheme != null) {
                recyclerView.stopScroll();
                pendingTheme.setCount(scrollOffset);
                recyclerView.scrollBy(-pendingTheme.getCount(), 0);
            }
        }

        @Override
        public void onCardClick(int position, SectionData theme, int itemPosition) {
            // The item is looked up by itemPosition in the section bound to this holder, and the
            // theme argument is not used. The card adapter is refreshed whether or not callbacks
            // are set.
            if (callbacks != null) {
                callbacks.onItemClick(position, itemPosition,
                        this.theme.getGameInfoList().get(itemPosition),
                        this.theme
                );
            }
            cardAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemAction(DiscoveryCards.CardMenu.MenuAction action, GameInfo video, String screenId) {
            if (callbacks != null) {
                callbacks.onItemAction(action, video, screenId);
            }
        }

        public void setNestedScroll(boolean nestedScroll) {
            this.nestedScroll = nestedScroll;
        }

        private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any non-idle state, dragging or settling, copies the offset onto the section, so
                // a rebind during a fling still finds a recent value. Only a drag on a LIVE_NOW
                // section logs the scroll event.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    if (pendingTheme != null) {
                        pendingTheme.setCount(scrollOffset);
                    }


                    if (theme.getQueryType() == Constants.QUERY_TYPE.LIVE_NOW &&
                            newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.LIVE_NOW_SCROLL);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only horizontal movement is summed, since offsets are restored with scrollBy(x,
                // 0).
                scrollOffset += dx;
            }
        };
    }

}
