/*
 * Builds the RecyclerView adapter that lists the videos of one search-result section, along with
 * the row holders that draw them. updateResults loads a section's videos, capped at 30 unless
 * showAll is set. The adapter picks a row type from the section: type 0 is a theme description row
 * in a live-now section, type 1 is a video row of a live-now section, and type 2 is any row of
 * another section. VideoViewHolder fills in the thumbnail, title, counts and source-specific
 * fields for YouTube, Twitch and Facebook entries. It also tags its views so that a click can open
 * the section's video list at that index, or share a link built for the entry's source.
 */
package com.samsung.android.game.gamelive.search;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.SearchActivity;
import com.samsung.android.game.gamelive.constant.Constants.DISCOVERY_SOURCE;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.ImageLoader;
import com.samsung.android.game.gamelive.utility.ImageLoader.CachePolicy;
import com.samsung.android.game.gamelive.utility.SvgImageViewWrapper;
import com.samsung.android.game.gamelive.utility.TimeUtil;
import com.samsung.android.game.gamelive.utility.UiUtil;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AnalyticsEvents;
import unnamed.AnalyticsTracker;
import unnamed.GameInfo;
import unnamed.SectionModels.SectionData;
import unnamed.SectionModels.SectionInfo;
import unnamed.VideoListViewHolder;

public class SearchResults implements Serializable {

    /**
     * The returned adapter shows no rows until updateResults is given a section.
     */
    static VideoListAdapter createAdapter() {
        return new VideoListAdapter();
    }

    /**
     * Keeps its own copy of the section's videos, so later changes to the section's list don't
     * alter the rows until updateResults runs again.
     */
    static class VideoListAdapter extends RecyclerView.Adapter {
        /**
         * When false, updateResults keeps only the first 30 videos and holders skip the larger
         * more-details layout.
         */
        private boolean showAll;
        /**
         * When true, position 0 is a theme description row and every video position shifts down by
         * one.
         */
        private boolean hasTheme;
        private List<GameInfo> videos = new ArrayList<>();
        /**
         * The section last passed to updateResults. getItemViewType and every holder read its
         * live-now flag, so it must be set before rows are laid out.
         */
        private SectionData theme;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoListViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Type 2 rows come from sections that are not live; they get the result layout with time,
         * like, comment and share views. The other video rows use the list layout with a profile
         * thumbnail. The third constructor argument tells VideoViewHolder which of those two view
         * sets to look up.
         */
        public VideoListViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
            VideoListViewHolder viewHolder;

            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_discovery_theme_description, parent, false);
                viewHolder = new ThemeViewHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_result_element, parent, false);
                viewHolder = new VideoViewHolder(view, showAll, true);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_element, parent, false);
                viewHolder = new VideoViewHolder(view, showAll, false);
            }
            return viewHolder;
        }

        /**
         * If a holder's class doesn't fit its position, bindItem leaves it unbound. An example is
         * a VideoViewHolder at the theme position of a non-live section.
         */
        public void bindItem(VideoListViewHolder holder, int position) {
            if (this.isThemeItem(position)) {
                if (holder instanceof ThemeViewHolder) {
                    ((ThemeViewHolder) holder).bindTheme(this.theme);
                }
            } else {
                if (holder instanceof VideoViewHolder) {
                    ((VideoViewHolder) holder).bindVideo(this.theme, this.videos, this.videoIndex(position));
                }
            }

        }

        @Override
        public int getItemCount() {
            // Example: 30 videos with a theme give 31 rows.
            int count = videos.size();
            if (hasTheme) {
                count += 1;
            }

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int type = isThemeItem(position) ? 0 : 1;
            // A non-live section forces type 2 at every position, the theme position included, so
            // type 0 only appears for live-now sections.
            if (!theme.isLiveNow()) {
                type = 2;
            }
            return type;
        }

        private boolean isThemeItem(int position) {
            return hasTheme && position == 0;
        }

        private int videoIndex(int position) {
            // Example: with a theme, position 3 maps to videos.get(2).
            return hasTheme ? position - 1 : position;
        }

        public void updateResults(SectionInfo sectionInfo) {
            // Any other kind of SectionInfo is ignored, and the current rows stay as they are.
            if (sectionInfo instanceof SectionData) {
                SectionData theme = (SectionData) sectionInfo;
                this.theme = theme;
                videos.clear();

                if (showAll) {
                    videos.addAll(theme.getGameInfoList());
                } else {
                    // Example: a section of 45 videos shows its first 30, while a section of 12
                    // shows all 12.
                    int limit = Math.min(theme.getGameInfoList().size(), 30);
                    videos.addAll(theme.getGameInfoList().subList(0, limit));
                }
                // The whole list is redrawn because the old and new contents are not compared.
                notifyDataSetChanged();

            }
        }

    }

    private static class ThemeViewHolder extends VideoListViewHolder {
        private TextView descriptionText;

        ThemeViewHolder(View view) {
            super(view);
            descriptionText = (TextView) view.findViewById(R.id.view_discovery_theme_description);
        }

        /**
         * A null subtitle leaves whatever text the recycled view already showed.
         */
        void bindTheme(SectionData theme) {
            if (theme.getSubTitle() != null) {
                descriptionText.setText(theme.getSubTitle());
            }
        }
    }

    /**
     * The layout flag given to the constructor decides which view fields are looked up. bindVideo
     * uses the live-only fields for live-now sections and the non-live-only fields for other
     * sections, and it checks shareIcon for null before use.
     */
    private static class VideoViewHolder extends VideoListViewHolder implements OnClickListener {
        private ImageView thumbnail;
        private View liveWrapper;
        private TextView likeCount;
        private ImageView likeIcon;
        private TextView commentCount;
        private ImageView commentIcon;
        private TextView title;
        private TextView viewCount;
        private ImageView viewIcon;
        private TextView duration;
        private TextView publishedAt;
        private SvgImageViewWrapper sourceIcon;
        private Context context;
        private SectionData currentSection;
        private ImageView thumbProfile;
        /**
         * Copied from the adapter's showAll when the holder is created.
         */
        private boolean showMoreDetails;

        private RelativeLayout descWrapper;
        private RelativeLayout timeLayout;
        private ImageView timeIcon;
        private ImageView shareIcon;
        private LinearLayout likeLayout;
        private LinearLayout commentLayout;
        private LinearLayout descLayout;
        private FrameLayout thumbnailWrapper;

        VideoViewHolder(View view, boolean showAll, boolean isLiveResults) {
            super(view);
            context = view.getContext();

            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

            // These views exist only in the result layout, which is used for sections that are not
            // live.
            if (isLiveResults) {
                timeIcon = (ImageView) view.findViewById(R.id.time_icon);
                shareIcon = (ImageView) view.findViewById(R.id.share_discover);
                likeIcon = (ImageView) view.findViewById(R.id.like_icon);
                commentIcon = (ImageView) view.findViewById(R.id.comment_icon);

                likeCount = (TextView) view.findViewById(R.id.like_count);
                commentCount = (TextView) view.findViewById(R.id.comment_count);

                descWrapper = (RelativeLayout) view.findViewById(R.id.desc_wrapper);
                likeLayout = (LinearLayout) view.findViewById(R.id.ll_like);
                commentLayout = (LinearLayout) view.findViewById(R.id.ll_comment);
                descLayout = (LinearLayout) view.findViewById(R.id.ll_desc);
                timeLayout = (RelativeLayout) view.findViewById(R.id.discovery_time_rl);

                publishedAt = (TextView) view.findViewById(R.id.published_at);
                duration = (TextView) view.findViewById(R.id.duration);

                liveWrapper = view.findViewById(R.id.live_wrapper);
            }
            sourceIcon = (SvgImageViewWrapper) view.findViewById(R.id.source_icon);
            viewIcon = (ImageView) view.findViewById(R.id.view_icon);

            title = (TextView) view.findViewById(R.id.title);

            viewCount = (TextView) view.findViewById(R.id.view_count);
            thumbnailWrapper = (FrameLayout) view.findViewById(R.id.thumbnail_wrapper);

            // The profile thumbnail is looked up only for the list layout, which live-now rows
            // use.
            if (!isLiveResults) {
                thumbProfile = (ImageView) view.findViewById(R.id.thumb_profile);
            }
            showMoreDetails = showAll;
        }

        void bindVideo(SectionData currentSection, List<GameInfo> videos, int index) {
            // An index outside the list calls hidePlaceholder and binds nothing else.
            if (videos == null || index < 0 || index >= videos.size()) {
                hidePlaceholder();
                return;
            }

            GameInfo video = videos.get(index);
            int channelId = video.getSourceId();
            // Kept so that onClick can open this section's list and the share tags can carry its
            // query type.
            this.currentSection = currentSection;

            showPlaceholder();
            // Live-now rows get a rounded thumbnail and the channel profile image inside a white
            // circle frame. Other rows get a fixed-size thumbnail with the source icon in its
            // bottom start corner.
            if (currentSection.isLiveNow()) {
                FrameLayout wrapper = (FrameLayout) itemView.findViewById(R.id.thumbnail_wrapper);
                final int PADDING = UiUtil.dpToPx(context, 1.0);

                thumbProfile.setPadding(PADDING, PADDING, PADDING, PADDING);
                wrapper.setBackgroundResource(R.drawable.circle_white);
                int _thumb_cornerRadius = context.getResources()
                        .getDimensionPixelSize(R.dimen.discovery_livenowcard_thumbnail_corner_radius);
                // Live thumbnails use the live-card corner radius, while other rows use the
                // video-card radius.
                ImageLoader.loadRoundedImage(context, thumbnail, video.getThumbnailUrl(), CachePolicy.EVERY_DAY, _thumb_cornerRadius);
                ImageLoader.loadImageWithPolicy(context, thumbProfile, video.getProfileImageUrl(),
                        CachePolicy.EVERY_DAY, true);
            } else {
                // Padding, sizes and margins are written on every bind, because a recycled holder
                // keeps whatever its last binding set.
                thumbnail.setPadding(0, 0, 0, 0);
                int width = context.getResources()
                        .getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_width);
                int height = context.getResources()
                        .getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_height);
                thumbnailWrapper.getLayoutParams().width = width;
                thumbnailWrapper.getLayoutParams().height = height;

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sourceIcon.getLayoutParams();
                // START follows the layout direction, so in right-to-left layouts the icon sits at
                // the right edge. Both side margins use the same dimension.
                layoutParams.gravity = (Gravity.START | Gravity.BOTTOM);
                layoutParams.rightMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_normal_icon_source_right_margin);
                layoutParams.leftMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_normal_icon_source_right_margin);
                sourceIcon.setLayoutParams(layoutParams);

                int _thumb_cornerRadius = context.getResources()
                        .getDimensionPixelSize(R.dimen.discovery_videocard_thumbnail_corner_radius);
                ImageLoader.loadRoundedImage(context, thumbnail, video.getThumbnailUrl(), CachePolicy.EVERY_DAY, _thumb_cornerRadius);
            }

            // Inside this block isLiveNow is false. That means timeLayout, the like layout and the
            // comment layout are shown, and the live badge is hidden but keeps its space. The
            // duration, time icon and publish date depend only on the video id not being empty.
            if (!currentSection.isLiveNow()) {
                timeLayout.setVisibility(currentSection.isLiveNow() ? View.GONE : View.VISIBLE);
                duration.setVisibility(!("".equals(video.getVideoId())) && !currentSection.isLiveNow() ? View.VISIBLE : View.GONE);
                timeIcon.setVisibility(!("".equals(video.getVideoId())) && !currentSection.isLiveNow() ? View.VISIBLE : View.GONE);
                publishedAt.setVisibility(!("".equals(video.getVideoId())) && !currentSection.isLiveNow() ? View.VISIBLE : View.GONE);
                likeLayout.setVisibility(!currentSection.isLiveNow() ? View.VISIBLE : View.GONE);
                commentLayout.setVisibility(!currentSection.isLiveNow() ? View.VISIBLE : View.GONE);
                liveWrapper.setVisibility(View.INVISIBLE);
            }

            title.setText(video.getTitle());

            // A missing count is treated as zero. longValue keeps only the low 64 bits of a larger
            // BigInteger.
            final BigInteger DEFAULT_COUNT = BigInteger.ZERO;

            String formattedViewCount = CountFormat.formatWithSuffix(
                    (video.getViewCount() != null ? video.getViewCount() : DEFAULT_COUNT).longValue());
            viewCount.setText(formattedViewCount);

            // The source id is compared with DISCOVERY_SOURCE ordinals, so the result depends on
            // the enum's declaration order. An id that matches none of the three branches leaves
            // the count visibility and the source icon as a previous binding set them.
            if (channelId == DISCOVERY_SOURCE.YOUTUBE.ordinal()) {
                if (!currentSection.isLiveNow()) {
                    // The YouTube duration text is shown as given, whereas the Twitch branch
                    // converts seconds.
                    duration.setText(video.getDuration());

                    publishedAt.setText(TimeUtil.formatRelativeTime(context, video.getPublishedAt()));

                    likeCount.setText(CountFormat.formatWithSuffix(
                            (video.getLikeCount() != null ? video.getLikeCount() : DEFAULT_COUNT).longValue()
                    ));
                    commentCount.setText(CountFormat.formatWithSuffix(
                            (video.getCommentCount() != null ? video.getCommentCount() : DEFAULT_COUNT).longValue()
                    ));
                    likeCount.setVisibility(View.VISIBLE);
                    likeIcon.setVisibility(View.VISIBLE);

                    commentCount.setVisibility(View.VISIBLE);
                    commentIcon.setVisibility(View.VISIBLE);

                }

                viewCount.setVisibility(View.VISIBLE);
                viewIcon.setVisibility(View.VISIBLE);

                sourceIcon.setResourceId(R.raw.gaming_channel_youtube);
            } else if (channelId == DISCOVERY_SOURCE.TWITCH.ordinal()) {
                if (!currentSection.isLiveNow()) {
                    publishedAt.setText(TimeUtil.formatRelativeTime(context, video.getPublishedAt()));
                    // The Twitch duration must be a whole number of seconds written as text. For
                    // example, "3725" becomes 1:02:05, and a non-numeric value throws
                    // NumberFormatException.
                    duration.setText(formatDuration(Integer.parseInt(video.getDuration())));

                    // Unlike GONE, INVISIBLE keeps the space of the like and comment views, so the
                    // row's layout doesn't shift.
                    likeCount.setVisibility(View.INVISIBLE);
                    likeIcon.setVisibility(View.INVISIBLE);
                    commentCount.setVisibility(View.INVISIBLE);
                    commentIcon.setVisibility(View.INVISIBLE);
                }

                viewCount.setVisibility(View.VISIBLE);
                viewIcon.setVisibility(View.VISIBLE);

                sourceIcon.setResourceId(R.raw.gaming_channel_twitch);
            } else if (channelId == DISCOVERY_SOURCE.FACEBOOK.ordinal()) {

                // Facebook entries take their published time from a separate field. They also set
                // the like layout's start margin to zero.
                if (!currentSection.isLiveNow()) {
                    duration.setText(video.getDuration());
                    publishedAt.setText(TimeUtil.formatRelativeTime(context, video.getFacebookPublishedAt()));
                    likeCount.setText(CountFormat.formatWithSuffix(
                            (video.getLikeCount() != null ? video.getLikeCount() : DEFAULT_COUNT).longValue()
                    ));
                    commentCount.setText(CountFormat.formatWithSuffix(
                            (video.getCommentCount() != null ? video.getCommentCount() : DEFAULT_COUNT).longValue()
                    ));
                    likeCount.setVisibility(View.VISIBLE);
                    likeIcon.setVisibility(View.VISIBLE);
                    commentCount.setVisibility(View.VISIBLE);
                    commentIcon.setVisibility(View.VISIBLE);

                    ((LinearLayout.LayoutParams) likeLayout.getLayoutParams()).setMarginStart(0);
                }

                // Facebook rows show no view count, and GONE removes the space that count would
                // take.
                viewCount.setVisibility(View.GONE);
                viewIcon.setVisibility(View.GONE);
                sourceIcon.setResourceId(R.raw.gaming_channel_facebook);
            }

            // The larger layout applies only with showAll on non-live rows. The thumbnail,
            // description and title widths grow only in landscape, while the bottom margin is set
            // in both orientations.
            if (showMoreDetails && !currentSection.isLiveNow()) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int thumbnail_w = context.getResources()
                            .getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_more_width);
                    int thumbnail_h = context.getResources()
                            .getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_more_height);
                    thumbnailWrapper.getLayoutParams().width = thumbnail_w;
                    thumbnailWrapper.getLayoutParams().height = thumbnail_h;
                    descWrapper.getLayoutParams().width = thumbnail_w;

                    int title_w = context.getResources()
                            .getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_title_width);
                    title.getLayoutParams().width = title_w;
                }
                ((RelativeLayout.LayoutParams) descWrapper.getLayoutParams()).bottomMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_desc_margin_bottom);
            }

            // The index is stored on the view, so onClick can tell which video was tapped without
            // a position field.
            thumbnail.setTag(R.id.TAG_DISC_THUMBNAIL_VIDEO_POS, index);
            thumbnail.setOnClickListener(this);
            // Only result-layout rows have a share icon. Its tags carry everything that onClick
            // and trackShare read back.
            if (shareIcon != null) {
                shareIcon.setTag(R.id.TAG_DISC_VIDEO_ITEM_TITLE, video.getTitle());
                shareIcon.setTag(R.id.TAG_DISC_VIDEO_ITEM_URL, buildVideoUrl(video));
                shareIcon.setTag(R.id.TAG_DISC_VIDEO_ITEM_CHANNELID, channelId);
                // The enum name of the section's query type, which trackShare later snake-cases
                // into an event name.
                shareIcon.setTag(R.id.TAG_DISC_VIDEO_ITEM_SECTION, (currentSection.getQueryType()).name());
                shareIcon.setOnClickListener(this);
            }

        }

        /**
         * Returns an empty string when the source matches none of the three cases. A Twitch entry
         * with an empty video id is linked by its channel name; otherwise the recorded video is
         * linked.
         */
        private String buildVideoUrl(GameInfo video) {
            String videoUrl = "";
            int channelId = video.getSourceId();

            if (channelId == DISCOVERY_SOURCE.YOUTUBE.ordinal()) {
                videoUrl = "https://www.youtube.com/watch?v=" + video.getVideoId();
            } else if (channelId == DISCOVERY_SOURCE.TWITCH.ordinal()) {
                videoUrl = video.getVideoId().isEmpty() ? "https://player.twitch.tv/?channel=" + video.getChannelName()
                        : "http://player.twitch.tv/?video=" + video.getVideoId();
            } else if (channelId == DISCOVERY_SOURCE.FACEBOOK.ordinal()) {
                videoUrl = "https://www.facebook.com/video/embed?video_id=" + video.getVideoId();
            }

            return videoUrl;
        }

        @Override
        public void onClick(View v) {
            // The thumbnail and the share icon both use this holder as their listener, and the
            // view id selects which action runs.
            switch (v.getId()) {
                case R.id.thumbnail:
                    int videoIndex = (int) v.getTag(R.id.TAG_DISC_THUMBNAIL_VIDEO_POS);
                    // Opens the current section's video list at the tapped index and passes
                    // SearchActivity's simple name as the source.
                    startVideoListWithSource(this.context, currentSection, videoIndex, SearchActivity.class.getSimpleName());
                    break;
                case R.id.share_discover:
                    if (shareIcon != null) {
                        String title = (String) v.getTag(R.id.TAG_DISC_VIDEO_ITEM_TITLE);
                        String url = (String) v.getTag(R.id.TAG_DISC_VIDEO_ITEM_URL);
                        // Analytics are logged before shareStream is called with the tagged title
                        // and URL.
                        trackShare((int) v.getTag(R.id.TAG_DISC_VIDEO_ITEM_CHANNELID),
                                (String) v.getTag(R.id.TAG_DISC_VIDEO_ITEM_SECTION));
                                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.SHARE);
                        GameLiveUtil.shareStream(context, title, url);
                    }
            }
        }

        /**
         * Event names join a fixed prefix with the snake-cased query type or source name.
         * channelId must be a valid DISCOVERY_SOURCE ordinal, or values()[channelId] throws.
         */
        private void trackShare(int channelId, String queryType) {
            Bundle params = new Bundle();
            params.putInt("orientation", GameLiveUtil.getDeviceOrientation(context).ordinal());
            AnalyticsTracker.logEvent("search_share_catwise_" + CountFormat.toSnakeCase(queryType), params);
            AnalyticsTracker.logEvent("search_share_chanlwise_"
                    + CountFormat.toSnakeCase(DISCOVERY_SOURCE.values()[channelId].name()), params);
        }

        private static String formatDuration(int seconds) {
            // Example: 3725 seconds gives hour 1, min (3725 - 3600) / 60 = 2 and sec 5, so
            // "1:02:05". 125 seconds gives "2:05" with no hour field.
            final int hour = seconds / 3600;
            final int min = (seconds - hour * 3600) / 60;
            final int sec = seconds - hour * 3600 - min * 60;
            // Formatting uses the default locale, so digits follow the device's locale settings.
            final Locale locale = Locale.getDefault();
            return hour > 0 ? String.format(locale, "%d:%02d:%02d", hour, min, sec)
                    : String.format(locale, "%d:%02d", min, sec);
        }
    }
}
