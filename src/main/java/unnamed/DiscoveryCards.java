/*
 * Builds the RecyclerView adapter and view holders that show one discovery section of game videos
 * or live streams. GenericAdapter receives a SectionData through setData, copies up to ten of its
 * GameInfo entries (or all of them when showAllItems is set), can put a header row first, and
 * picks a holder layout from the section's card type. Each holder fills its views from one
 * GameInfo and tags its root view with the item's position. A tap goes to the ItemActionListener
 * when one was given, otherwise to startVideoList. Video cards also open a popup menu that shares
 * an item or toggles its bookmark in BookmarkRepository. setShowAllItems should be called before
 * setData and before holders are created, because both read the flag at that moment.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.discovery.GridSpacingDecoration;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.DiscoveryUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.ImageLoader;
import com.samsung.android.game.gamelive.utility.SvgImageViewWrapper;
import com.samsung.android.game.gamelive.utility.TimeUtil;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.SectionModels.SectionData;
import unnamed.SectionModels.SectionInfo;
import unnamed.DiscoveryCards.CardMenu.MenuAction;

/**
 * Container for static factories and nested types only. Its one field, TAG, is static, so the
 * Serializable marker carries no instance state.
 */
public class DiscoveryCards implements Serializable {
    /**
     * Tag for every debug log line written by the nested classes below.
     */
    private static final String TAG = "GameLive-GenericHolder";

    /**
     * Holders built by this adapter send card taps and menu actions to the given listener.
     */
    public static GenericAdapter createAdapter(ItemActionListener callbacks) {
        return new GenericAdapter(callbacks);
    }

    /**
     * With no listener, a card tap makes the holder call startVideoList itself, and menu actions
     * only touch the bookmark repository.
     */
    public static GenericAdapter createAdapter() {
        AppLog.debug(TAG, "createAdapter");
        return new GenericAdapter(null);
    }

    /**
     * onCardClick receives the query type ordinal of the section as tabPosition, along with the
     * position in the bound item list.
     */
    public interface ItemActionListener {
        void onCardClick(int tabPosition, SectionData section, int position);
        /**
         * Called after a popup menu action has been applied. discoverySection is the query type
         * name that bind stored on the more-option view.
         */
        void onItemAction(MenuAction action, GameInfo videoInfo, String discoverySection);
    }

    /**
     * Rows are an optional header followed by the entries copied into items. The view type of
     * every non-header row comes from the card type of the one bound section.
     */
    public static class GenericAdapter extends RecyclerView.Adapter<VideoListViewHolder> {
        /**
         * Trimmed copy of the section's game list that setData clears and refills. Holders receive
         * this list, so their positions index into it.
         */
        private List<GameInfo> items = new ArrayList<>();
        private boolean showAllItems;
        private boolean hasHeader;
        private ItemActionListener callbacks;
        /**
         * Stays null until setData receives a SectionData. getItemViewType and every holder bind
         * read it for non-header rows.
         */
        private SectionData data;

        GenericAdapter(ItemActionListener callbacks) {
            this.callbacks = callbacks;
            AppLog.debug(TAG, "GenericAdapter this=" + this);
        }

        @Override
        public void onBindViewHolder(VideoListViewHolder holder, int position) {
            AppLog.debug(TAG, "onBindViewHolder pos=" + position);
            // The header row only needs the section for its subtitle. Every other row shifts its
            // adapter position back by one slot for the header before indexing items.
            if (isHeaderPosition(position)) {
                if (holder instanceof ThemeDescriptionHolder) {
                    ((ThemeDescriptionHolder) holder).bind(data);
                }
            } else {
                // A full-width holder is also a VideoCardHolder. It is matched by class here, and
                // its overriding bind runs in either branch.
                if (holder instanceof VideoCardFullWidthHolder) {
                    ((VideoCardFullWidthHolder) holder).bind(data, items, toDataPosition(position));
                } else if (holder instanceof VideoCardHolder) {
                    ((VideoCardHolder) holder).bind(data, items, toDataPosition(position));
                } else if (holder instanceof LiveCardHolder) {
                    ((LiveCardHolder) holder).bind(data, items, toDataPosition(position));
                }
            }
        }

        @Override
        public VideoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AppLog.debug(TAG, "GenericAdapter onCreateViewHolder, viewType=" + viewType);
            VideoListViewHolder holder;
            // View type 0 is the header produced by getItemViewType for position 0 when hasHeader
            // is set.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_discovery_theme_description,
                                parent, false);
                holder = new ThemeDescriptionHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.viewer_generic_videocard,
                                parent, false);
                // Only grid-style video and live cards get a computed width. The full-width layout
                // keeps its inflated width.
                adjustItemWidth(parent, view, showAllItems);
                holder =  new VideoCardHolder(view, showAllItems, callbacks);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.viewer_generic_livecard,
                                parent, false);
                adjustItemWidth(parent, view, showAllItems);
                holder =  new LiveCardHolder(view, showAllItems, callbacks);
            } else {
                // Reached for view type 2 (vertical list cards) and for any other type value.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.viewer_generic_videocard_fullwidth,
                                parent, false);
                holder =  new VideoCardFullWidthHolder(view, showAllItems, callbacks);
            }
            return holder;
        }

        /**
         * Fits a card into a grid column when the adapter shows all items. It takes the screen
         * width, the configured column count, the horizontal margin and the grid spacing, and
         * passes them to GridSpacingDecoration.computeColumnWidth. When showAllItems is false or
         * the view is null, the card keeps its inflated width.
         */
        private void adjustItemWidth(final ViewGroup parent, final View view, boolean showAllItems) {
            AppLog.debug(TAG, "adjustItemWidth showAllItems=" + showAllItems);
            if (showAllItems && view != null) {
                // Posted to the parent's message queue, so the work runs after onCreateViewHolder
                // has returned and the view holds the layout params from inflate(parent, false).
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = parent.getContext().getApplicationContext();
                        int horizontalSpacing = context.getResources().getDimensionPixelSize(
                                com.ixdeno.gamecastlib.gamecastlib3.R.dimen.activity_horizontal_margin);
                        int verticalSpacing = context.getResources().getDimensionPixelSize(
                                R.dimen.discovery_videoplay_livenow_card_gridSpacing);
                        int numberOfColumn = context.getResources().getInteger(
                                R.integer.discovery_videoplay_livenow_grid_columns_count);
                        int itemWidth = GridSpacingDecoration.computeColumnWidth(
                                GameLiveUtil.getScreenSize(parent.getContext()).x, numberOfColumn, horizontalSpacing, verticalSpacing);
                        // A width of zero or less leaves the inflated layout width in place.
                        if (itemWidth > 0) {
                            ViewGroup.LayoutParams lp = view.getLayoutParams();
                            lp.width = itemWidth;
                            view.setLayoutParams(lp);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Example: ten copied items plus a header give eleven rows. With no header, the count
            // equals items.size(), and an empty section gives zero rows.
            int count = items.size();
            if (hasHeader) {
                count++;
            }
            return count;
        }

        // View types: 0 header, 1 video card, 2 vertical list card, 3 live card
        @Override
        public int getItemViewType(int position) {
            AppLog.debug(TAG, "getItemViewType pos=" + position);
            // The header only exists at position 0 and only while hasHeader is true.
            if (isHeaderPosition(position)) {
                return 0;
            } else {
                // The card type belongs to the whole section, so every non-header row in the
                // adapter gets the same view type.
                if (data.getCardType() == VideoSection.CardType.LIVE_CARD) {
                    return 3;
                } else if (data.getCardType() == VideoSection.CardType.VIDEO_CARD_VERT_LIST) {
                    return 2;
                }
                return 1;
            }
        }

        /**
         * Read by setData when trimming and by onCreateViewHolder when sizing. Holders that
         * already exist keep the flag they were created with.
         */
        public void setShowAllItems(boolean showAllItems) {
            this.showAllItems = showAllItems;
        }

        /**
         * Sends no notification. The change shows up the next time RecyclerView asks for the count
         * or the view types.
         */
        public void setHasHeader(boolean hasHeader) {
            this.hasHeader = hasHeader;
        }

        private boolean isHeaderPosition(int position) {
            return hasHeader && position == 0;
        }

        /**
         * Example: with a header, adapter position 3 maps to items index 2. Without a header,
         * positions pass through unchanged.
         */
        private int toDataPosition(int position) {
            return hasHeader ? position - 1 : position;
        }

        /**
         * Any SectionInfo that is not a SectionData is ignored, and the previous section and items
         * stay bound.
         */
        public void setData(SectionInfo data) {
            AppLog.debug(TAG, " GenericAdapter setData");
            if (data instanceof SectionData) {
                this.data = (SectionData)data;
                items.clear();
                if (showAllItems) {
                    items.addAll(this.data.getGameInfoList());
                } else {
                    // Example: a section of 25 games shows 10, a section of 4 shows 4, and an
                    // empty section shows no cards.
                    final int maxSize = Math.min(
                            this.data.getGameInfoList().size(), 10);
                    // addAll copies the element references out of the subList view, so items does
                    // not stay backed by the section's list.
                    items.addAll(this.data.getGameInfoList().subList(0, maxSize));
                }
                AppLog.debug(TAG, " GenericAdapter setData2");
                // Rebinds every row, because both the header state and every card may have
                // changed.
                notifyDataSetChanged();
                AppLog.debug(TAG, " GenericAdapter setData3 " + this.data.getGameInfoList().size());
            }
        }
    }

    /**
     * Full-width card variant, also used for vertical list sections. The whole row is the click
     * target, and its popup menu is anchored to a dedicated anchor view.
     */
    private static class VideoCardFullWidthHolder extends VideoCardHolder {
        /**
         * Assigned inside initViews, which runs during the superclass constructor. Giving this
         * field an initializer would reset it to that value after the assignment.
         */
        private View rootView;

        VideoCardFullWidthHolder(View itemView, boolean showAllItems, ItemActionListener callbacks) {
            super(itemView, showAllItems, callbacks);
        }

        @Override
        void initViews(boolean showAllItems, ItemActionListener callbacks) {
            // The superclass sets up every shared view first, so only the extra root reference is
            // looked up here.
            super.initViews(showAllItems, callbacks);
            rootView = itemView.findViewById(R.id.itemRootView);
        }

        @Override
        void bind(SectionData data, List<GameInfo> items, int position) {
            super.bind(data, items, position);
            rootView.setOnClickListener(this);
            // Only the position tag is read back by onClick in this file. The list and section
            // tags are stored for other readers of the view.
            rootView.setTag(R.id.TAG_DISC_THUMBNAIL_VIDEO_POS, Integer.valueOf(position));
            rootView.setTag(R.id.TAG_DISC_VIDEO_LIST, items);
            rootView.setTag(R.id.TAG_DISC_VIDEO_ITEM_SECTION, data.getQueryType());
        }

        @Override
        public void onClick(View v) {
            AppLog.debug(TAG, "VideoCardFullWidthHolder v=" + v);
            switch (v.getId()) {
                case R.id.more_option:
                    // Unlike VideoCardHolder, the menu is positioned against the layout's anchor
                    // view rather than the thumbnail.
                    View anchor = itemView.findViewById(R.id.more_option_anchor);
                    showPopupMenu(v, anchor);
                    break;
                case R.id.thumbnail:
                    // A thumbnail click is routed through the root view's click, so both end in
                    // the same itemRootView branch.
                    View rootView = itemView.findViewById(R.id.itemRootView);
                    rootView.performClick();
                    break;
                case R.id.itemRootView:
                    // The tag was stored by bind as a boxed Integer holding the data position, and
                    // it is unboxed here.
                    int position = (int) v.getTag(R.id.TAG_DISC_THUMBNAIL_VIDEO_POS);
                    if (callbacks != null) {
                        callbacks.onCardClick(data.getQueryType().ordinal(), data, position);
                    } else {
                        startVideoList(v.getContext(), data, position);
                    }
                    break;
                default:
                    // Any other id falls through to VideoCardHolder's handling.
                    super.onClick(v);
            }
        }
    }

    /**
     * Live-stream card showing a title, a view count, the source icon, a thumbnail and the
     * streamer's profile icon. It has no popup menu, and a tap on the root opens or reports the
     * stream.
     */
    private static class LiveCardHolder extends VideoListViewHolder implements View.OnClickListener {
        private View rootView;
        private ImageView thumbnail;
        private TextView title;
        private ImageView profileIcon;
        private SectionData data;
        private TextView viewCount;
        private ItemActionListener callbacks;
        private SvgImageViewWrapper sourceIcon;

        LiveCardHolder(View itemView, boolean showAllItems, ItemActionListener callbacks) {
            super(itemView);
            bindViews(callbacks);
        }

        void bindViews(ItemActionListener callbacks) {
            rootView = itemView.findViewById(R.id.itemRootView);
            title = (TextView)itemView.findViewById(com.sec.lvb.R.id.title);
            thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
            profileIcon = (ImageView)itemView.findViewById(R.id.profile_icon);
            viewCount = itemView.findViewById(R.id.view_count);
            sourceIcon = itemView.findViewById(R.id.source_icon);
            this.callbacks = callbacks;
        }

        void bind(SectionData data, List<GameInfo> items, int position) {
            // A null list or an out-of-range position hides the card and leaves earlier content
            // untouched.
            if (items == null || position < 0 || position >= items.size()) {
                hidePlaceholder();
                return;
            }
            this.data = data;
            showPlaceholder();
            GameInfo item = items.get(position);
            title.setText(item.getTitle());

            // A missing view count is shown as zero before CountFormat adds its suffix.
            BigInteger viewCountBi = item.getViewCount() != null ? item.getViewCount() : BigInteger.ZERO;
            String viewCountPresentation = CountFormat.formatWithSuffix(viewCountBi.longValue());
            viewCount.setText(viewCountPresentation);
            // The stored source index is turned back into its enum constant by ordinal. YOUTUBE
            // and any constant not listed both get the YouTube icon, because default shares that
            // case.
            switch (Constants.DISCOVERY_SOURCE.values()[item.getSourceIndex()]) {
                case YOUTUBE:
                default:
                    sourceIcon.setResourceId(R.raw.gaming_channel_youtube);
                    break;
                case TWITCH:
                    sourceIcon.setResourceId(R.raw.gaming_channel_twitch);
                    break;
                case FACEBOOK:
                    sourceIcon.setResourceId(R.raw.gaming_channel_facebook);
                    break;
                case IQIYI:
                    sourceIcon.setResourceId(R.raw.gaming_channel_iqiy);
                    break;
            }

            // The position tag is what onClick reads to report which card was tapped.
            rootView.setTag(R.id.TAG_DISC_THUMBNAIL_VIDEO_POS, Integer.valueOf(position));
            rootView.setTag(R.id.TAG_DISC_VIDEO_LIST, items);
            rootView.setTag(R.id.TAG_DISC_VIDEO_ITEM_SECTION, data.getQueryType());
            rootView.setOnClickListener(this);
            ImageLoader.loadImage(thumbnail, item.getThumbnailUrl());
            // The profile icon is loaded with CachePolicy.NONE, unlike the thumbnail, which uses
            // the loader's default call.
            ImageLoader.loadImageWithPolicy(profileIcon.getContext(),
                    profileIcon, item.getProfileIconUrl(), ImageLoader.CachePolicy.NONE, true);
        }

        @Override
        public void onClick(View v) {
            AppLog.debug(TAG, "LiveCardHolder v=" + v);
            // Only the root view registers this holder as its listener, so clicks with any other
            // id do nothing.
            switch (v.getId()) {
                case R.id.itemRootView:
                    int position = (int) v.getTag(R.id.TAG_DISC_THUMBNAIL_VIDEO_POS);
                    if (callbacks != null) {
                        callbacks.onCardClick(data.getQueryType().ordinal(), data, position);
                    } else {
                        startVideoList(v.getContext(), data, position);
                    }
                    break;
            }
        }
    }

    /**
     * Standard video card. It shows duration, published time and per-source counts, opens the list
     * or reports a tap on the root view, and shows a share/bookmark popup from the more-option
     * button.
     */
    private static class VideoCardHolder extends VideoListViewHolder implements View.OnClickListener {
        protected ImageView thumbnail;
        private ImageView timeIcon;
        private TextView durationView;
        private View moreOption;
        private View itemRootView;
        private ImageView viewIcon;
        private TextView title;
        private TextView viewCountView;
        private TextView likeCountView;
        private ImageView likeIcon;
        private TextView commentCountView;
        private ImageView commentIcon;
        protected SectionData data;
        private SvgImageViewWrapper sourceIcon;
        private boolean moreGridEnabled;
        protected ItemActionListener callbacks;
        private Context context;
        /**
         * Most recently shown popup for this holder. The scroll listener and the menu click
         * handler dismiss whichever popup this field holds.
         */
        private android.support.v7.widget.ListPopupWindow popupMenu;
        private TextView publishedAt;
        private LinearLayout likeLayout;

        VideoCardHolder(View itemView, boolean moreGridEnabled, ItemActionListener callbacks) {
            super(itemView);
            initViews(moreGridEnabled, callbacks);
            AppLog.debug(TAG, "VideoCardHolder " + this);
        }

        /**
         * Called from the constructor, so a subclass override runs before the subclass's own
         * constructor body and field initializers.
         */
        void initViews(boolean moreGridEnabled, ItemActionListener callbacks) {
            AppLog.debug(TAG, "VideoCardHolder moreGridEnabled=" + moreGridEnabled +
                    ", callbacks=" + callbacks);
            this.callbacks = callbacks;
            context = itemView.getContext();
            itemRootView = itemView.findViewById(R.id.itemRootView);
            thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
            timeIcon = (ImageView)itemView.findViewById(R.id.time_icon);
            moreOption = itemView.findViewById(R.id.more_option);
            sourceIcon = itemView.findViewById(R.id.source_icon);
            viewIcon = itemView.findViewById(R.id.view_icon);
            likeIcon = itemView.findViewById(R.id.like_icon);
            commentIcon = itemView.findViewById(R.id.comment_icon);
            title = itemView.findViewById(com.sec.lvb.R.id.title);
            publishedAt = itemView.findViewById(R.id.published_at);
            durationView = itemView.findViewById(R.id.duration);
            viewCountView = itemView.findViewById(R.id.view_count);
            likeCountView = itemView.findViewById(R.id.like_count);
            commentCountView = itemView.findViewById(R.id.comment_count);
            likeLayout = itemView.findViewById(R.id.ll_like);
            this.moreGridEnabled = moreGridEnabled;
        }

        void bind(SectionData data, List<GameInfo> items, int position) {
            // Invalid input hides the card instead of throwing. The listeners and tags from a
            // previous bind stay on the views.
            if (items == null || position < 0 || position >= items.size()) {
                hidePlaceholder();
                /* hide card exception case */
                AppLog.debug(TAG, "VideoCardHolder bind invalid video, return");
                return;
            }
            this.data = data;
            GameInfo item = items.get(position);
            int sourceIndex = item.getSourceIndex();
            showPlaceholder();
            ImageLoader.loadImage(thumbnail, item.getThumbnailUrl());

            // An empty duration label hides the duration, the clock icon and the published time
            // together. A null label counts as present, because "".equals(null) is false.
            boolean shouldShowDuration = !"".equals(item.getDurationLabel());
            durationView.setVisibility(shouldShowDuration ? View.VISIBLE : View.GONE);
            timeIcon.setVisibility(shouldShowDuration ? View.VISIBLE : View.GONE);
            publishedAt.setVisibility(shouldShowDuration ? View.VISIBLE : View.GONE);
            // The published time is rendered relative to now, in this holder's context.
            String publishedAtPresentation = TimeUtil.formatRelativeTime(this.context, item.getPublishedAt());
            publishedAt.setText(publishedAtPresentation);
            title.setText(item.getTitle());

            // A null view count is shown as zero, and the same rule applies to the like and
            // comment counts below.
            BigInteger viewCountBi = item.getViewCount() != null ? item.getViewCount() : BigInteger.ZERO;
            String viewCountPresentation = CountFormat.formatWithSuffix(viewCountBi.longValue());
            viewCountView.setText(viewCountPresentation);

            // Each source shows a different set of counters: the YOUTUBE source shows views, likes
            // and comments, TWITCH shows views only, and FACEBOOK shows likes and comments.
            if (sourceIndex == Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal()) {
                durationView.setText(item.getDuration());
                sourceIcon.setResourceId(R.raw.gaming_channel_youtube);

                BigInteger likeCountBi = item.getLikeCount() != null ? item.getLikeCount() : BigInteger.ZERO;
                String likeCountPresentation = CountFormat.formatWithSuffix(likeCountBi.longValue());
                likeCountView.setText(likeCountPresentation);

                BigInteger commentCountBi = item.getCommentCount() != null ? item.getCommentCount() : BigInteger.ZERO;
                String commentCountPresentation = CountFormat.formatWithSuffix(commentCountBi.longValue());
                commentCountView.setText(commentCountPresentation);

                viewCountView.setVisibility(View.VISIBLE);
                viewIcon.setVisibility(View.VISIBLE);
                likeCountView.setVisibility(View.VISIBLE);
                likeIcon.setVisibility(View.VISIBLE);
                commentCountView.setVisibility(View.VISIBLE);
                commentIcon.setVisibility(View.VISIBLE);
            } else if (sourceIndex == Constants.DISCOVERY_SOURCE.TWITCH.ordinal()) {
                // The duration arrives here as whole seconds in a string and is formatted by
                // formatDuration; for example "3725" becomes "1:02:05". The other sources display
                // their duration string as given.
                String durationString = formatDuration(Integer.parseInt(item.getDuration()));
                durationView.setText(durationString);
                sourceIcon.setResourceId(R.raw.gaming_channel_twitch);

                viewCountView.setVisibility(View.VISIBLE);
                viewIcon.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the space of the like and comment counters, so the view count
                // stays where it is in the row.
                likeCountView.setVisibility(View.INVISIBLE);
                likeIcon.setVisibility(View.INVISIBLE);
                commentCountView.setVisibility(View.INVISIBLE);
                commentIcon.setVisibility(View.INVISIBLE);
            } else if (sourceIndex == Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal()) {
                durationView.setText(item.getDuration());
                sourceIcon.setResourceId(R.raw.gaming_channel_facebook);

                BigInteger likeCountBi = item.getLikeCount() != null ? item.getLikeCount() : BigInteger.ZERO;
                String likeCountPresentation = CountFormat.formatWithSuffix(likeCountBi.longValue());
                likeCountView.setText(likeCountPresentation);

                BigInteger commentCountBi = item.getCommentCount() != null ? item.getCommentCount() : BigInteger.ZERO;
                String commentCountPresentation = CountFormat.formatWithSuffix(commentCountBi.longValue());
                commentCountView.setText(commentCountPresentation);

                // GONE removes the view-count space entirely, and the like block's start margin is
                // then set to zero so it sits at the start of the row.
                viewCountView.setVisibility(View.GONE);
                viewIcon.setVisibility(View.GONE);
                likeCountView.setVisibility(View.VISIBLE);
                likeIcon.setVisibility(View.VISIBLE);
                commentCountView.setVisibility(View.VISIBLE);
                commentIcon.setVisibility(View.VISIBLE);

                ((LinearLayout.LayoutParams) likeLayout.getLayoutParams()).setMarginStart(0);
            }

            moreOption.setOnClickListener(this);
            // The section is stored as the enum's name String, because showPopupMenu casts this
            // tag to String and passes it on to onItemAction.
            moreOption.setTag(R.id.TAG_DISC_VIDEO_ITEM_SECTION, data.getQueryType().name());
            moreOption.setTag(R.id.TAG_DISC_VIDEO_INFO_GENERIC, item);
            moreOption.setTag(R.id.TAG_DISC_VIDEO_POS, Integer.valueOf(position));

            // This is the data position. Since items is a prefix of the section's list, it is also
            // the index into the full list that onCardClick receives.
            itemRootView.setTag(R.id.TAG_DISC_THUMBNAIL_VIDEO_POS, Integer.valueOf(position));
            itemRootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            AppLog.debug(TAG, "VideoCardHolder onClick v=" + v);
            switch (v.getId()) {
                case R.id.more_option:
                    // For this card the menu appears against the thumbnail.
                    showPopupMenu(v, thumbnail);
                    break;
                case R.id.itemRootView:
                    int position = (int) v.getTag(R.id.TAG_DISC_THUMBNAIL_VIDEO_POS);
                    if (callbacks != null) {
                        callbacks.onCardClick(data.getQueryType().ordinal(), data, position);
                    } else {
                        startVideoList(context, data, position);
                    }
                    break;
            }
        }

        /**
         * Reads the game, section name and position from tags that bind set on the more-option
         * view, so v must be that view. The menu always lists Share first and then either Bookmark
         * or Remove, depending on whether the repository already has the game marked.
         */
        protected void showPopupMenu(final View v, final View anchor) {
            AppLog.debug(TAG, "showPopupListWindow");
            BookmarkRepository repository = BookmarkRepository.getInstance(v.getContext().getApplicationContext());
            GameInfo videoInfo = (GameInfo) v.getTag(R.id.TAG_DISC_VIDEO_INFO_GENERIC);
            String discoverySection = (String) v.getTag(R.id.TAG_DISC_VIDEO_ITEM_SECTION);
            int position = (int) v.getTag(R.id.TAG_DISC_VIDEO_POS);
            final GameInfo video = videoInfo;
            final String section = discoverySection;

            // This list backs the popup's adapter, and the click handler below edits it in place
            // to flip the bookmark entry.
            final List<CardMenu> menuItems = new ArrayList<>();
            menuItems.add(new CardMenu(MenuAction.SHARE, context.getString(R.string.DREAM_GLS_HEADER_SHARE), R.raw.home_share_icon));
            if (!repository.isBookmarkMarked(video)) {
                menuItems.add(new CardMenu(MenuAction.BOOKMARK, context.getString(R.string.DREAM_GLS_BOOKMARK), R.raw.home_game_live_bookmark_icon));
            } else {
                menuItems.add(new CardMenu(MenuAction.REMOVE, context.getString(R.string.DREAM_GLS_BOOKMARK_REMOVE), R.raw.home_game_live_bookmark_icon));
            }
            final ArrayAdapter<CardMenu> adapter = new MenuItemAdapter(context, menuItems);
            // A new popup is created on every press, and popupMenu is replaced with it after show.
            android.support.v7.widget.ListPopupWindow popupWindow = new android.support.v7.widget.ListPopupWindow(context);
            popupWindow.setBackgroundDrawable(v.getContext().getDrawable(R.drawable.menu_background_rounded));
            popupWindow.setAnchorView(anchor);
            // Any scroll of the anchor's view tree dismisses the current popup. The listener then
            // unregisters itself, so each popup adds at most one lasting listener.
            anchor.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (popupMenu != null) {
                        popupMenu.dismiss();
                    }
                    ViewTreeObserver vto = anchor.getViewTreeObserver();
                    // A ViewTreeObserver that is no longer alive throws if it is used, so removal
                    // only happens on a live one.
                    if(vto != null && vto.isAlive()) {
                        vto.removeOnScrollChangedListener(this);
                    }
                }
            });
            popupWindow.setAdapter(adapter);
            // The popup's ListView only exists after show, which is why the item click listener is
            // attached afterwards.
            popupWindow.show();
            popupMenu = popupWindow;

            AppLog.debug(TAG, "popupWindow.getListView()=" + popupWindow.getListView());
            ListView lw = popupWindow.getListView();
            if (lw != null) {
                lw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked entry is read from the adapter, so the action follows the
                        // menu's current contents.
                        CardMenu item = (CardMenu) parent.getAdapter().getItem(position);
                        BookmarkRepository repository = BookmarkRepository.getInstance(view.getContext().getApplicationContext());
                        AppLog.debug(TAG, "popupWindow getListView onItemClick " + position + ", " + item.action.name());
                        switch (item.action) {
                            case REMOVE:
                                repository.removeBookmarkMarked(video);
                                // The bookmark entry is always the last of the two, so it is
                                // swapped in place. Example: [Share, Remove] becomes [Share,
                                // Bookmark] after removing.
                                menuItems.remove(menuItems.size() - 1);
                                menuItems.add(new CardMenu(MenuAction.BOOKMARK, context.getString(R.string.DREAM_GLS_BOOKMARK), R.raw.home_game_live_bookmark_icon));
                                if (callbacks != null) {
                                    callbacks.onItemAction(item.action, video, section);
                                }
                                // Refreshes the rows so the list matches the flipped entry, even
                                // though the popup is dismissed right after.
                                adapter.notifyDataSetChanged();
                                break;
                            case BOOKMARK:
                                repository.addBookmarkMarked(video);
                                menuItems.remove(menuItems.size() - 1);
                                menuItems.add(new CardMenu(MenuAction.REMOVE, context.getString(R.string.DREAM_GLS_BOOKMARK_REMOVE), R.raw.home_game_live_bookmark_icon));
                                if (callbacks != null) {
                                    callbacks.onItemAction(item.action, video, section);
                                }
                                adapter.notifyDataSetChanged();
                                break;
                            case SHARE:
                                // Records a share event in analytics before handing the title and
                                // the video URL to the system share flow.
                                AnalyticsEvents.logEventWithValue(
                                        "101", AnalyticsEvents.SHARE_EVENT);
                                GameLiveUtil.shareStream(parent.getContext(),
                                        video.getTitle(),
                                        DiscoveryUtil.getVideoUrl(video));
                                if (callbacks != null) {
                                    callbacks.onItemAction(item.action, video, section);
                                }
                                break;
                            default:
                                break;
                        }
                        // Every selection closes the popup, including the bookmark toggles.
                        if (popupMenu != null && popupMenu.isShowing()) {
                            popupMenu.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Header row holding the section's subtitle.
     */
    private static class ThemeDescriptionHolder extends VideoListViewHolder {
        private TextView descriptionView;

        ThemeDescriptionHolder(View itemView) {
            super(itemView);
            descriptionView = (TextView)itemView.findViewById(R.id.view_discovery_theme_description);
        }

        void bind(SectionData data) {
            // A null subtitle leaves whatever text the view already had.
            if (data.getSubTitle() != null) {
                descriptionView.setText(data.getSubTitle());
            }
        }
    }

    /**
     * One popup entry: the action it triggers, its label and its raw icon resource. The private
     * fields are read directly by MenuItemAdapter and the click handler in the enclosing class.
     */
    public static class CardMenu {
        public enum MenuAction {
            SHARE,
            BOOKMARK,
            REMOVE
        }
        private String title;
        private int iconResId;
        private MenuAction action;
        public CardMenu(MenuAction action, String title, int iconResId) {
            this.title = title;
            this.iconResId = iconResId;
            this.action = action;
        }
    }

    private static class MenuItemAdapter extends ArrayAdapter<CardMenu> {
        private Context context;

        MenuItemAdapter(Context context, List<CardMenu> menuItems) {
            // The resource id -1 is never used by ArrayAdapter here, because getView inflates its
            // own row layout.
            super(context, -1, menuItems);
            this.context = context;
        }

        /**
         * Rows are identified by position only, which fits a list that is edited in place.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused, and its icon and text are overwritten below.
            if (convertView == null) {
                // Inflated without a parent, so the row's minimum height is set directly below
                // rather than coming from layout params.
                view = android.view.View.inflate(context, R.layout.viewer_generic_videocard_poupwindow_item, null);
            } else {
                view = convertView;
            }

            view.setMinimumHeight(
                    view.getContext().getResources().getDimensionPixelOffset(R.dimen.discovery_cardmenu_item_height));
            final SvgImageViewWrapper icon = view.findViewById(R.id.popupwindow_icon);
            final TextView title = view.findViewById(R.id.popupwindow_textview);
            CardMenu item = getItem(position);
            // getItem returns null only outside the list's range. In that case the row keeps its
            // previous icon and text.
            if (item != null) {
                icon.setResourceId(item.iconResId);
                title.setText(item.title);
            }
            return view;
        }
    }

    /**
     * Turns a count of seconds into a clock-style string: H:MM:SS when there is at least one hour,
     * otherwise M:SS.
     */
    private static String formatDuration(int seconds) {
        String durationString;

        // Example: 3725 seconds gives 1 hour, then (3725 - 3600) / 60 = 2 minutes, then 3725 -
        // 3600 - 120 = 5 seconds.
        int       displayHr       = seconds / (60 * 60);
        int       displayMin      = (seconds - (displayHr * 60 * 60)) / 60;
        int       displaySec      = seconds - (displayHr * 60 * 60) - (displayMin * 60);
        Locale locale = Locale.getDefault();

        // The hour field is left out under one hour, so 125 seconds formats as "2:05" and 3725
        // formats as "1:02:05".
        if (displayHr > 0) {
            durationString = String.format(locale,"%d:%02d:%02d", displayHr, displayMin, displaySec);
        } else {
            durationString = String.format(locale, "%d:%02d", displayMin, displaySec);
        }
        return durationString;
    }
}
