/*
 * Builds a RecyclerView adapter that shows one discovery section as an optional description header
 * followed by its video entries. updateSection copies the section's TwitchStream list into the
 * adapter, capped at ten entries unless show-all is set, and refreshes the view. Position 0
 * becomes a ThemeHolder header when hasHeader is set, and all remaining positions map to
 * TwitchHolder rows. Each row lays out its thumbnail, text and counts, opens VideoPlayActivity
 * with the whole list on click, and shares a link and logs analytics from its share button.
 * setShowAll and setHasHeader should be called before updateSection and before holders are
 * created, since both read these flags.
 */
package com.samsung.android.game.gamelive.discovery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.VideoPlayActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.ImageLoader;
import com.samsung.android.game.gamelive.utility.TimeUtil;
import com.samsung.android.game.gamelive.utility.UiUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AnalyticsTracker;
import unnamed.SectionModels;
import unnamed.VideoListViewHolder;

public class DiscoveryView {

    /**
     * Adapter for a single section. View type 0 is the header and 1 a video row, and videos holds
     * the section's list after the show-all cap.
     */
    static class DiscoveryAdapter extends RecyclerView.Adapter<VideoListViewHolder> {
        private DiscoverySection.SectionItem section;
        private List<TwitchStream> videos = new ArrayList<>();
        private boolean showAll;
        /**
         * When true, adapter position 0 is the header and every video shifts down by one.
         */
        private boolean hasHeader;

        @Override public VideoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        @Override public void onBindViewHolder(VideoListViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        /**
         * Inflates the description layout for type 0 and the video row layout otherwise. The
         * current showAll value is fixed into each TwitchHolder when it is created, so later
         * changes to showAll do not reach existing holders.
         */
        public VideoListViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.view_discovery_theme_description, parent, false);
                return new ThemeHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.viewer_twitch, parent, false);
                return new TwitchHolder(view, showAll);
            }
        }

        /**
         * Binds by exact holder class, so a holder of any other class at a position is left
         * unbound. Video rows receive the data index, not the adapter position.
         */
        public void bindHolder(VideoListViewHolder holder, int position) {
            if (isHeaderPosition(position)) {
                if (holder.getClass() == ThemeHolder.class) {
                    ((ThemeHolder) holder).bind(section);
                }
            } else {
                if (holder.getClass() == TwitchHolder.class) {
                    ((TwitchHolder) holder).bind(section, videos, toDataPosition(position));
                }
            }
        }

        @Override
        public int getItemCount() {
            // With a header the count is one more than the video count, e.g. 10 videos and a
            // header give 11 rows.
            int itemCount = videos.size();
            if (hasHeader) {
                itemCount++;
            }

            return itemCount;
        }

        /**
         * Must agree with buildViewHolder: 0 selects the header layout and 1 a video row.
         */
        @Override public int getItemViewType(int position) {
            return isHeaderPosition(position) ? 0 : 1;
        }

        public void setShowAll(boolean showAll) {
            this.showAll = showAll;
        }

        public void setHasHeader(boolean hasHeader) {
            this.hasHeader = hasHeader;
        }

        private boolean isHeaderPosition(int position) {
            return hasHeader && position == 0;
        }

        /**
         * Converts an adapter position to an index in videos, e.g. with a header, position 3 maps
         * to videos index 2.
         */
        private int toDataPosition(int position) {
            return hasHeader ? position - 1 : position;
        }

        /**
         * Accepts only a DiscoverySection.SectionItem, whose game info list must be non-null. Any
         * other SectionInfo leaves the current section and videos unchanged but still triggers a
         * refresh.
         */
        public void updateSection(SectionModels.SectionInfo section) {
            if (section.getClass() == DiscoverySection.SectionItem.class) {
                DiscoverySection.SectionItem sectionItem = (DiscoverySection.SectionItem) section;
                this.section = sectionItem;

                // Clears first so entries from a previous section never remain.
                videos.clear();
                if (showAll) {
                    videos.addAll(sectionItem.getGameInfoList());
                } else {
                    // Without show-all, at most ten entries are kept: a list of 25 yields its
                    // first 10, and a list of 4 keeps all 4.
                    int size = Math.min(sectionItem.getGameInfoList().size(), 10);
                    videos.addAll(sectionItem.getGameInfoList().subList(0, size));
                }
            }

            // Full refresh, since both the item count and the contents may have changed.
            notifyDataSetChanged();
        }
    }

    /**
     * Row holder for one video entry. moreLayout carries the adapter's showAll flag and switches
     * in the larger landscape sizes.
     */
    private static class TwitchHolder extends VideoListViewHolder {
        private ImageView thumbnail;
        private TextView duration;
        private View liveWrapper;
        private TextView title;
        private TextView publishedAt;
        private TextView viewCount;
        private ImageView shareButton;

        private FrameLayout thumbnailWrapper;
        private RelativeLayout descWrapper;
        private LinearLayout descLayout;
        private Context context;
        private ImageView timeIcon;
        private boolean moreLayout;

        /**
         * Looks up each child view once, so every later bind on this recycled row reuses the same
         * references.
         */
        TwitchHolder(View itemView, boolean more) {
            super(itemView);

            context = itemView.getContext();
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            duration = (TextView) itemView.findViewById(R.id.duration);
            liveWrapper = itemView.findViewById(R.id.live_wrapper);
            title = (TextView) itemView.findViewById(R.id.title);
            publishedAt = (TextView) itemView.findViewById(R.id.published_at);
            viewCount = (TextView) itemView.findViewById(R.id.view_count);
            thumbnailWrapper = (FrameLayout) itemView.findViewById(R.id.thumbnail_wrapper);
            descWrapper = (RelativeLayout) itemView.findViewById(R.id.desc_wrapper);
            descLayout = (LinearLayout) itemView.findViewById(R.id.ll_desc);
            timeIcon = (ImageView) itemView.findViewById(R.id.time_icon);
            shareButton = (ImageView) itemView.findViewById(R.id.share_discover);

            moreLayout = more;

        }

        /**
         * Binds the entry at position in list. The click listener captures the same list and
         * position, so they must be the data index into the list being displayed.
         */
        void bind(final DiscoverySection.SectionItem section,
                final List<TwitchStream> list, final int position) {

            // A missing list or an out-of-range position hides the placeholder and binds nothing.
            if (list == null || position < 0 || position >= list.size()) {
                hidePlaceholder();
                return;
            }

            final TwitchStream video = list.get(position);
            // The placeholder is shown before the null check, so a null entry keeps it visible and
            // only logs an error.
            showPlaceholder();
            if (video == null) {
                AppLog.error("TwitchHolder",
                        "videoInfo is null in TwitchHolder.VideoViewHolder");
            } else {

                // For an enabled section the thumbnail is drawn inside a circle, image caching is
                // turned off, and the text block is hidden further down. Otherwise the thumbnail
                // loads with the daily cache policy.
                if (section.isEnabled()) {
                    FrameLayout mThumbnailWrapper =
                            (FrameLayout) itemView.findViewById(R.id.thumbnail_wrapper);
                    // One dp in pixels serves both as the circle's extra width and as the
                    // thumbnail padding, leaving a one-dp ring around the image.
                    int px = UiUtil.dpToPx(context, 1.0);
                    int widthOfCircle = (int) context.getResources().getDimension(
                            R.dimen.discovery_game_details_youtube_item_thumbnail_circular_diam)
                            + px;
                    int widthOfImage = (int) context.getResources().getDimension(
                            R.dimen.discovery_game_details_youtube_item_thumbnail_width);
                    RelativeLayout.LayoutParams thumbnailParams =
                            new RelativeLayout.LayoutParams(widthOfCircle, widthOfCircle);
                    // Centers the circle within the image width, e.g. an image 120 px wide and a
                    // circle 81 px wide give a left margin of 19 px after integer division.
                    thumbnailParams.leftMargin = (widthOfImage - widthOfCircle) / 2;
                    //set padding
                    thumbnail.setPadding(px, px, px, px);
                    mThumbnailWrapper.setBackgroundResource(R.drawable.circle_bg);
                    ImageLoader.loadImageWithPolicy(context, thumbnail, video.getThumbnailUrl(),
                            ImageLoader.CachePolicy.NONE, true);

                    // Width and height both read the same live-width dimension, so the wrapper
                    // becomes square.
                    int width = context.getResources().getDimensionPixelSize(
                            R.dimen.discovery_game_details_youtube_item_thumbnail_live_width);
                    int height = context.getResources().getDimensionPixelSize(
                            R.dimen.discovery_game_details_youtube_item_thumbnail_live_width);

                    // The wrapper and the title take 88 percent of that width, e.g. 200 px becomes
                    // 176 px after truncation to int.
                    thumbnailWrapper.getLayoutParams().width = (int) (width * 0.88f);
                    thumbnailWrapper.getLayoutParams().height = (int) (height * 0.88f);

                    // The wrapper's params are cast to RelativeLayout.LayoutParams, so its parent
                    // in the inflated layout must be a RelativeLayout or the cast fails.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            thumbnailWrapper.getLayoutParams();

                    layoutParams.leftMargin = context.getResources().getDimensionPixelSize(
                            R.dimen.discovery_game_details_youtube_item_thumbnail_round_icon_margin);
                    layoutParams.topMargin = context.getResources().getDimensionPixelSize(
                            R.dimen.discovery_game_details_youtube_item_thumbnail_round_icon_margin_top);

                    // The description wrapper keeps the full, unscaled width.
                    descWrapper.getLayoutParams().width = width;
                    title.getLayoutParams().width = (int) (width * 0.88f);

                } else {
                    ImageLoader.loadImageWithPolicy(context, thumbnail, video.getThumbnailUrl(),
                            ImageLoader.CachePolicy.EVERY_DAY, false);
                }

                duration.setText(formatDuration(video.getDuration()));
                // Duration, time icon and publish time appear only for entries with a non-empty
                // video id in a section that is not enabled. Entries whose id is empty hide all
                // three. The id must be non-null for this check.
                duration.setVisibility((!video.getVideoId().equals("") && !section.isEnabled())
                        ? (View.VISIBLE) : View.GONE);
                timeIcon.setVisibility((!video.getVideoId().equals("") && !section.isEnabled())
                        ? View.VISIBLE : View.GONE);

                publishedAt
                        .setText(TimeUtil.formatRelativeTime(context,

                                video.getPublishedAt()));
                publishedAt.setVisibility((!video.getVideoId().equals("") && !section.isEnabled())
                        ? (View.VISIBLE) : View.GONE);
                // The live badge is made invisible rather than gone, so it still takes its space
                // in the layout.
                liveWrapper.setVisibility(View.INVISIBLE);
                title.setText(video.getTitle());
                // The view count is stored as a string and parsed as a long before formatting with
                // a suffix, so a non-numeric count throws NumberFormatException.
                viewCount.setText(
                        CountFormat.formatWithSuffix(Long.parseLong(video.getViewCount())));

                // An enabled section hides the whole description block.
                descLayout.setVisibility(section.isEnabled() ? View.GONE : View.VISIBLE);
                // Share button shares the channel link for streams and the video link otherwise
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a plain-text send intent with the title as subject and the link
                        // as body. The intent is offered through a chooser with no title, and the
                        // share is then logged under this section's id.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, video.getTitle());
                        String videoId = "";
                        if ("".equals(video.getVideoId())) {
                            videoId = "https://player.twitch.tv/?channel=" + video.getChannelName();
                        } else {
                            videoId = "http://player.twitch.tv/?video=" + video.getVideoId();
                        }
                        sendIntent.putExtra(Intent.EXTRA_TEXT, videoId);
                        context.startActivity(Intent.createChooser(sendIntent, null));
                        logShare(section.getSectionId());
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {
                        // Opens the player with the source ordinal, the tapped index and the
                        // entire list in a nested bundle. The list is cast to Serializable, so the
                        // list passed to bind must be serializable.
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        intent.putExtra("VidoeList_Source",
                                Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
                        Bundle extrasBundle = new Bundle();
                        intent.putExtra("VideoList_Current_Video_Position", position);
                        extrasBundle.putSerializable("VideoList_Objects_List", (Serializable) list);

                        intent.putExtra("VideoList_Object_Lists_Bundle", extrasBundle);

                        context.startActivity(intent);
                    }
                });

                // Only rows built in show-all mode reach this block. In landscape, for a section
                // that is not enabled, they take the larger more-width and more-height sizes, and
                // each such row gets the extra bottom margin under its description.
                if (moreLayout) {

                    if (!section.isEnabled() && context.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {
                        int thumbWrapperWidth = context.getResources().getDimensionPixelSize(
                                R.dimen.discovery_game_details_youtube_item_thumbnail_more_width);
                        int thumbWrapperHeight = context.getResources().getDimensionPixelSize(
                                R.dimen.discovery_game_details_youtube_item_thumbnail_more_height);
                        thumbnailWrapper.getLayoutParams().width = thumbWrapperWidth;
                        thumbnailWrapper.getLayoutParams().height = thumbWrapperHeight;
                        descWrapper.getLayoutParams().width = thumbWrapperWidth;
                        int titleWidth = context.getResources().getDimensionPixelSize(
                                R.dimen
                                        .discovery_game_details_youtube_item_thumbnail_title_width);
                        title.getLayoutParams().width = titleWidth;
                    }

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            descWrapper.getLayoutParams();
                    layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(
                            R.dimen.discovery_game_details_youtube_item_desc_margin_bottom);
                }
            }

        }

        /**
         * Logs two events that share one orientation bundle: one named from the section id in
         * snake case and one from the TWITCH source name in snake case.
         */
        private void logShare(String id) {
            Bundle b = new Bundle();
            b.putInt("orientation", GameLiveUtil.getDeviceOrientation(context).ordinal());
            AnalyticsTracker.logEvent(
                    "disc_share_catwise_" + CountFormat.toSnakeCase(id), b);
            AnalyticsTracker.logEvent(
                    "disc_share_chanlwise_" + CountFormat
                            .toSnakeCase(Constants.DISCOVERY_SOURCE.TWITCH.name()), b);
        }
    }

    /**
     * Header holder that shows the section's subtitle as the description text.
     */
    private static class ThemeHolder extends VideoListViewHolder {

        private TextView description;

        ThemeHolder(View itemView) {
            super(itemView);

            description =
                    (TextView) itemView.findViewById(R.id.view_discovery_theme_description);
        }

        /**
         * A null subtitle leaves the text view as it was, which on a recycled view may be an
         * earlier section's subtitle.
         */
        void bind(DiscoverySection.SectionItem section) {
            if (section.getSubtitle() != null) {
                description.setText(section.getSubtitle());
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds with integer division. 3725 gives 1:01:05,
     * while 125 has no hours and gives 2:05. Minutes and seconds are zero-padded to two digits but
     * hours are not.
     */
    private static String formatDuration(int durationInSec) {
        int hours = durationInSec / 3600;
        int minutes = (durationInSec - (hours * 3600)) / 60;
        int seconds = durationInSec - (hours * 3600) - (minutes * 60);

        Locale locale = Locale.getDefault();
        String durationFormatted = (hours > 0)
                ? String.format(locale, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(locale, "%d:%02d", minutes, seconds);

        return durationFormatted;
    }

    /**
     * Factory for the adapter; its showAll and hasHeader flags stay false until set.
     */
    static DiscoveryAdapter createAdapter() {
        return new DiscoveryAdapter();
    }
}
