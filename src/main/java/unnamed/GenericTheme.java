/*
 * Static helpers and view holders that render rows of the discovery theme list.
 * GenericThemeAdapter calls createBannerViewHolder, createLayoutManager and getItemDecoration
 * while it creates and binds rows. A banner row pairs BannerViewHolder with a BannerAdapter pager
 * and an indicator. Tapping a page opens the banner's own link, and tapping its partner link opens
 * a fixed store page. Layout managers are built fresh on each call. Item decorations are kept in a
 * static map keyed by card type and layout, so every RecyclerView with that pairing shares one
 * decoration object and can later remove it by reference.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.VideoListPlayerActivity;
import com.samsung.android.game.gamelive.discovery.EdgeMarginDecoration;
import com.samsung.android.game.gamelive.discovery.GridSpacingDecoration;
import com.samsung.android.game.gamelive.gamelistactivityUI.BasePagerAdapter;
import com.samsung.android.game.gamelive.gamelistactivityUI.CircleIndicator;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GenericTheme extends SectionModels {

    private static final String TAG = "GameLive-GenericTheme";

    //Cache for storing theme item decorators
    private static HashMap<String, RecyclerView.ItemDecoration> decorationCache = new HashMap<>();

    /**
     * Row-level events raised by content rows: themePosition and itemPosition locate the clicked
     * card, and gameInfo is the item at itemPosition in the bound section.
     */
    interface ThemeEventCallbacks {
        void onItemClick(int themePosition, int itemPosition, GameInfo gameInfo, SectionData theme);

        void onItemAction(DiscoveryCards.CardMenu.MenuAction action, GameInfo gameInfo, String screenId);
    }

    /**
     * Passing false for attachToRoot still resolves layout params against parent. RecyclerView and
     * ViewPager add item views themselves, so attaching here would conflict with that later add.
     */
    static View inflateLayout(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
    }

    /**
     * Used by GenericThemeAdapter for view type 1; the holder it returns binds only
     * BannerThemeInfo.
     */
    static ThemeViewHolder createBannerViewHolder(ViewGroup parent) {
        View view = inflateLayout(parent, R.layout.viewer_banner_list);
        return new BannerViewHolder(view);
    }

    public static GenericThemeAdapter createAdapter(GenericThemeAdapter.ThemeAdapterCallbacks themeAdapterCallbacks) {
        return new GenericThemeAdapter(themeAdapterCallbacks);
    }

    public static SortThemeAdapter createSortAdapter(SortThemeAdapter.SortListener themeEventSortCallbacks) {
        AppLog.debug(TAG, "createSortAdapter themeEventSortCallbacks=" + themeEventSortCallbacks);
        return new SortThemeAdapter(themeEventSortCallbacks);
    }

    /**
     * Launch intent for a content row clicked with no callbacks set. themeInfo is cast to
     * SectionData, so passing a BannerThemeInfo throws ClassCastException. The player is asked to
     * start paused, and triggerSource carries the caller's name, such as DiscoveryFragment's
     * simple name.
     */
    public static Intent createVideoListIntent(Context context, SectionInfo themeInfo, String triggerSource) {
        Intent intent = new Intent(context, VideoListPlayerActivity.class);
        intent.putExtra("INTENT_EXTRA_VIDEO_THEME_INFO", (SectionData) themeInfo);
        intent.putExtra("INTENT_EXTRA_VIDEO_PAUSE_STATE", true);
        intent.putExtra("INTENT_EXTRA_VIDEO_TRIGGER_SOURCE", triggerSource);
        return intent;
    }

    /**
     * Base for both row holders. bind must cope with any SectionInfo: each subclass checks accepts
     * first and hides itemView instead of casting when the type does not match.
     */
    public abstract static class ThemeViewHolder extends RecyclerView.ViewHolder {
        ThemeViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(SectionInfo info);

        abstract boolean accepts(SectionInfo info);
    }

    private static class BannerViewHolder extends ThemeViewHolder {

        private BannerAdapter adapter;
        private ViewPager pager;
        private CircleIndicator indicator;
        /**
         * Last page reported by the pager listener. It starts at 0, which bind treats as no saved
         * page.
         */
        private int currentPage;

        BannerViewHolder(View view) {
            super(view);

            pager = (ViewPager) view.findViewById(R.id.view_pager);
            adapter = new BannerAdapter();
            pager.setAdapter(adapter);
            // Keeps up to five pages on each side of the current one built, so short swipes reuse
            // banner views instead of inflating them again.
            pager.setOffscreenPageLimit(5);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Recorded so that a later bind of this holder can return to the same page.
                    currentPage = position;
                    AppLog.debug(TAG, "Selected position: " + currentPage);
                }
            });

            indicator = (CircleIndicator) view.findViewById(R.id.indicator);
            indicator.setViewPager(pager);
        }

        @Override
        boolean accepts(SectionInfo info) {
            return info instanceof BannerThemeInfo;
        }

        @Override
        void bind(SectionInfo info) {
            if (!accepts(info)) {
                AppLog.error(TAG, "Invalid ThemeInfo detected from " + getClass().getSimpleName() + ": " + info);
                itemView.setVisibility(View.GONE);
                return;
            }

            BannerThemeInfo bannerTheme = (BannerThemeInfo) info;
            List<VideoListItem> banners = new ArrayList<>(bannerTheme.banners);

            adapter.setBanners(banners);
            // Attached again after setBanners, once the adapter holds the new list, so the
            // indicator is set up against the current pager content.
            indicator.setViewPager(pager);

            // A nonzero page means the user swiped earlier, so that page is restored. Page 0
            // doubles as no saved page, so the last banner is chosen instead and mapped through
            // toPagerPosition; with 3 banners the real index passed is 2. A user who swipes back
            // to page 0 is therefore moved to the last banner on the next bind.
            if (currentPage != 0) {
                pager.setCurrentItem(currentPage);
            } else {
                int topSelectedIndex = banners.size() - 1;
                int adapterSelectedPosition = adapter.toPagerPosition(topSelectedIndex);
                pager.setCurrentItem(adapterSelectedPosition);
            }
        }
    }

    /**
     * Pager adapter over its own copy of the banner list. BasePagerAdapter asks it for the real
     * item count and for the page at a real index.
     */
    private static class BannerAdapter extends BasePagerAdapter {

        /**
         * Store page opened by the partner link of every banner, whichever banner it sits on.
         */
        private static final Uri partnerUri = Uri.parse("market://details?id=com.scglab.gattch");
        private List<VideoListItem> banners = new ArrayList<>();

        @Override
        public int getRealCount() {
            return banners.size();
        }

        @Override
        protected Object instantiateRealItem(ViewGroup container, int position) {
            VideoListItem info = banners.get(position);
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.viewer_theme_banner, container, false);

            bindBannerView(view, info);
            container.addView(view);
            return view;
        }

        private void bindBannerView(View view, final VideoListItem banner) {
            ImageView image = (ImageView) view.findViewById(com.sec.lvb.R.id.image);
            ImageLoader.loadImage(image, banner.getImageUrl());

            TextView title = (TextView) view.findViewById(com.sec.lvb.R.id.title);
            title.setText(banner.getTitle());

            TextView subTitle = (TextView) view.findViewById(R.id.sub_title);
            subTitle.setText(banner.getSubTitle());

            View partnerLink = view.findViewById(R.id.partner_link);
            // INVISIBLE rather than GONE keeps the link's space in the layout, so partner and
            // non-partner banners line up alike. The listener is set either way, but a view that
            // is not visible receives no taps.
            partnerLink.setVisibility(banner.isPartner() ? View.VISIBLE : View.INVISIBLE);
            partnerLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, partnerUri);
                    view.getContext().startActivity(intent);
                }
            });

            // Taps on the page outside the partner link land here; the partner link takes its own
            // taps because it has its own click listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    openBanner(context, banner);
                }
            });
        }

        public void setBanners(List<VideoListItem> banners) {
            // Replaces the contents of the existing list, not the reference, then notifies the
            // pager so that the page count and the views refresh.
            this.banners.clear();
            this.banners.addAll(banners);
            notifyDataSetChanged();
        }

        private void openBanner(Context context, VideoListItem banner) {
            // A banner whose link is disabled ignores the tap.
            if (banner.isLinkEnabled()) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(banner.getLinkUrl()));
                // setFlags must come first because it overwrites every earlier flag. CLEAR_TASK
                // only takes effect together with NEW_TASK, and NEW_TASK also lets a non-Activity
                // context start the activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Banner row model. The list is copied on construction and read directly by
     * BannerViewHolder.bind.
     */
    static class BannerThemeInfo extends SectionInfo {
        private List<VideoListItem> banners;

        BannerThemeInfo(List<VideoListItem> banners) {
            this.banners = new ArrayList<>(banners);
        }
    }

    /**
     * Returns a new manager on each call because a LayoutManager can serve only one RecyclerView.
     * Both grid forms use two spans, matching the span count given to GridSpacingDecoration. Each
     * of the four shown values has its own case, and default falls back to a vertical two-span
     * grid. layoutType must be non-null, because switching on null throws.
     */
    static RecyclerView.LayoutManager createLayoutManager(Context context, VideoSection.LayoutType layoutType) {
        RecyclerView.LayoutManager layout_man;
        AppLog.debug(TAG, "VideoSortThemeViewHolder getLayoutManager creating layoutMan");
            switch (layoutType) {
                case LIST_VERTICAL: {
                    layout_man = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    break;
                }
                case LIST_HORIZONTAL:
                    layout_man = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    break;

                case GRID_VERTICAL: {
                    layout_man = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
                    break;
                }
                case GRID_HORIZONTAL:
                    layout_man = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
                    break;
                default:
                    layout_man = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
            }
        return layout_man;
    }

    /**
     * Looks up or builds the decoration for a key such as "VIDEO_CARD:LIST_HORIZONTAL". The first
     * call for a key reads dimensions from that call's context and stores the result, and later
     * calls return the same instance, which lets callers remove it by reference. Branch order
     * matters: grid layouts match before any card check, and LIST_HORIZONTAL with LIVE_CARD is
     * tested before the general LIST_HORIZONTAL branch. With the enum values shown, every pairing
     * reaches exactly one branch. Both arguments must be non-null because name() is called on
     * them.
     */
    static RecyclerView.ItemDecoration getItemDecoration(Context context, VideoSection.CardType cardType, VideoSection.LayoutType layout_man) {
        AppLog.debug(TAG, "getItemDecoration cardType=" + cardType.name() + ", layout_man = " + layout_man.name());
        if (decorationCache.get(cardType.name() + ":" + layout_man.name()) == null) {
            RecyclerView.ItemDecoration decoration;

            if ((layout_man == VideoSection.LayoutType.LIST_VERTICAL) && (cardType == VideoSection.CardType.VIDEO_CARD)) {
                Resources resources = context.getResources();
                // getDimension returns a float that the int cast truncates, so 10.7px becomes 10,
                // whereas getDimensionPixelSize in the VIDEO_CARD_VERT_LIST branch rounds.
                int paddingStart = (int) resources.getDimension(R.dimen.discovery_theme_game_list_padding_start);
                int paddingMiddle = (int) resources.getDimension(R.dimen.discovery_theme_game_list_padding_middle);
                int paddingEnd = (int) resources.getDimension(R.dimen.discovery_theme_game_list_padding_end);
                int paddingBottom = (int) resources.getDimension(R.dimen.discovery_theme_game_list_padding_bottom);
                int paddingTop = (int) resources.getDimension(R.dimen.discovery_theme_game_list_padding_top);
                EdgeMarginDecoration edgeMarginDecoration = new EdgeMarginDecoration();
                // The first argument is paddingStart only for the first item and 0 for the rest.
                // The second is paddingMiddle except on the last item, which gets paddingEnd. Top
                // and bottom padding are the same for every item.
                edgeMarginDecoration.setFirstItemMargins(paddingStart, paddingMiddle, paddingTop, paddingBottom);
                edgeMarginDecoration.setMiddleItemMargins(0, paddingMiddle, paddingTop, paddingBottom);
                edgeMarginDecoration.setLastItemMargins(0, paddingEnd, paddingTop, paddingBottom);
                decorationCache.put(cardType.name() + ":" + layout_man.name(), edgeMarginDecoration);
            }

            else if ((layout_man == VideoSection.LayoutType.LIST_VERTICAL) && (cardType == VideoSection.CardType.LIVE_CARD)) {
                //EdgeMarginDecoration
                Resources resources = context.getResources();
                // Same arrangement of margins as the video-card list above, taken from the
                // live-card dimension set.
                int paddingStart = (int) resources.getDimension(R.dimen.discovery_theme_livenow_game_list_padding_start);
                int paddingMiddle = (int) resources.getDimension(R.dimen.discovery_theme_livenow_game_list_padding_middle);
                int paddingEnd = (int) resources.getDimension(R.dimen.discovery_theme_livenow_game_list_padding_end);
                int paddingBottom = (int) resources.getDimension(R.dimen.discovery_theme_livenow_game_list_padding_bottom);
                int paddingTop = (int) resources.getDimension(R.dimen.discovery_theme_livenow_game_list_padding_top);
                EdgeMarginDecoration edgeMarginDecoration = new EdgeMarginDecoration();
                edgeMarginDecoration.setFirstItemMargins(paddingStart, paddingMiddle, paddingTop, paddingBottom);
                edgeMarginDecoration.setMiddleItemMargins(0, paddingMiddle, paddingTop, paddingBottom);
                edgeMarginDecoration.setLastItemMargins(0, paddingEnd, paddingTop, paddingBottom);
                decorationCache.put(cardType.name() + ":" + layout_man.name(), edgeMarginDecoration);
            }

            else if ((layout_man == VideoSection.LayoutType.LIST_VERTICAL) && (cardType == VideoSection.CardType.VIDEO_CARD_VERT_LIST)) {
                    Resources resources = context.getResources();
                    final int marginStart = resources.getDimensionPixelSize(R.dimen.discovery_theme_videocard_fullwidth_game_list_padding_start);
                    final int marginMiddle = resources.getDimensionPixelSize(R.dimen.discovery_theme_videocard_fullwidth_game_list_padding_middle);
                    final int marginEnd = resources.getDimensionPixelSize(R.dimen.discovery_theme_videocard_fullwidth_game_list_padding_end);
                    final int marginBottom = resources.getDimensionPixelSize(R.dimen.discovery_theme_videocard_fullwidth_game_list_padding_bottom);
                    final int marginTop = resources.getDimensionPixelSize(R.dimen.discovery_theme_videocard_fullwidth_game_list_padding_top);

                    // Full-width vertical cards: every item gets marginStart and marginEnd at its
                    // sides. Above and below, each item gets marginMiddle unless it is first (top
                    // becomes marginTop) or last (bottom becomes marginBottom), so neighbours sit
                    // 2 × marginMiddle apart. With three items, item 0 gets marginTop and
                    // marginMiddle, item 1 gets marginMiddle twice, and item 2 gets marginMiddle
                    // and marginBottom; a single item gets marginTop and marginBottom.
                    decorationCache.put(cardType.name() + ":" + layout_man.name(), new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            int itemPos = parent.getChildAdapterPosition(view);
                            if (itemPos == 0) {
                                outRect.top = marginTop;
                            } else {
                                outRect.top = marginMiddle;
                            }

                            if (itemPos == parent.getAdapter().getItemCount() - 1) {
                                outRect.bottom = marginBottom;
                            } else {
                                outRect.bottom = marginMiddle;
                            }

                            outRect.left = marginStart;
                            outRect.right = marginEnd;

                            AppLog.debug(TAG, "getItemOffsets current=" + itemPos + ", outRect=" + outRect);
                        }
                    });
            }

            else if ((layout_man == VideoSection.LayoutType.GRID_VERTICAL) || (layout_man == VideoSection.LayoutType.GRID_HORIZONTAL)) {
                Resources resources = context.getResources();
                final int livenow_grid_space = resources.getDimensionPixelSize(R.dimen.discovery_videoplay_livenow_card_gridSpacing);
                final int livenow_horiz_margin = resources.getDimensionPixelSize(R.dimen.discovery_action_bar_title_margin_start);
                // Two columns, matching the span count from createLayoutManager. Each card type in
                // GRID_VERTICAL or GRID_HORIZONTAL gets its own cached instance of this
                // decoration.
                decoration = new GridSpacingDecoration(2, livenow_grid_space, livenow_horiz_margin);
                decorationCache.put(cardType.name() + ":" + layout_man.name(), decoration);
            }

            else if ((layout_man == VideoSection.LayoutType.LIST_HORIZONTAL) && (cardType == VideoSection.CardType.LIVE_CARD)) {
                //EdgeMarginDecoration
                Resources resources = context.getResources();
                // Must stay ahead of the general LIST_HORIZONTAL branch below, which would
                // otherwise also take LIVE_CARD.
                int paddingStart = (int) resources.getDimension(R.dimen.discovery_theme_livenow_game_list_padding_start);
                int paddingMiddle = (int) resources.getDimension(R.dimen.discovery_theme_livenow_game_list_padding_middle);
                int paddingEnd = (int) resources.getDimension(R.dimen.discovery_theme_livenow_game_list_padding_end);
                int paddingBottom = (int) resources.getDimension(R.dimen.discovery_theme_livenow_game_list_padding_bottom);
                int paddingTop = (int) resources.getDimension(R.dimen.discovery_theme_livenow_game_list_padding_top);
                EdgeMarginDecoration edgeMarginDecoration = new EdgeMarginDecoration();
                edgeMarginDecoration.setFirstItemMargins(paddingStart, paddingMiddle, paddingTop, paddingBottom);
                edgeMarginDecoration.setMiddleItemMargins(0, paddingMiddle, paddingTop, paddingBottom);
                edgeMarginDecoration.setLastItemMargins(0, paddingEnd, paddingTop, paddingBottom);
                decorationCache.put(cardType.name() + ":" + layout_man.name(), edgeMarginDecoration);
            }

            else if (layout_man == VideoSection.LayoutType.LIST_HORIZONTAL) {
                //EdgeMarginDecoration
                Resources resources = context.getResources();
                // Reached by LIST_HORIZONTAL with VIDEO_CARD or VIDEO_CARD_VERT_LIST, using the
                // plain game-list dimensions.
                int paddingStart = (int) resources.getDimension(R.dimen.discovery_theme_game_list_padding_start);
                int paddingMiddle = (int) resources.getDimension(R.dimen.discovery_theme_game_list_padding_middle);
                int paddingEnd = (int) resources.getDimension(R.dimen.discovery_theme_game_list_padding_end);
                int paddingBottom = (int) resources.getDimension(R.dimen.discovery_theme_game_list_padding_bottom);
                int paddingTop = (int) resources.getDimension(R.dimen.discovery_theme_game_list_padding_top);
                EdgeMarginDecoration edgeMarginDecoration = new EdgeMarginDecoration();
                edgeMarginDecoration.setFirstItemMargins(paddingStart, paddingMiddle, paddingTop, paddingBottom);
                edgeMarginDecoration.setMiddleItemMargins(0, paddingMiddle, paddingTop, paddingBottom);
                edgeMarginDecoration.setLastItemMargins(0, paddingEnd, paddingTop, paddingBottom);
                decorationCache.put(cardType.name() + ":" + layout_man.name(), edgeMarginDecoration);
            }
        }
        // Reads the map again, so a decoration built just now and one cached earlier are returned
        // the same way.
        return decorationCache.get(cardType.name() + ":" + layout_man.name());
    }

}
