/*
 * Builds the discovery list for one theme. createAdapter returns a RecyclerView adapter whose
 * setData copies a theme's videos, and whose createHolder and bindHolder choose between a
 * description header holder and a video row holder. Rows for an enabled theme get a round
 * thumbnail and hide their counters, date, duration and icons; other rows show formatted counts.
 * The show-all flag decides how many videos setData keeps, and it also decides, through each
 * VideoHolder created afterwards, whether the expanded sizing is applied. Tapping a row opens the
 * player with the bound list and the tapped index, and the share button sends a text intent and
 * logs analytics.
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
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.ImageLoader;
import com.samsung.android.game.gamelive.utility.TimeUtil;
import com.samsung.android.game.gamelive.utility.UiUtil;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.SectionModels;
import unnamed.VideoListViewHolder;

final class DiscoveryAdapters {
    /**
     * Only way to get an adapter, since its constructor is private.
     */
    static DiscoveryAdapter createAdapter() {
        return new DiscoveryAdapter();
    }

    /**
     * Adapter with an optional header row at position 0 (view type 0, theme description) followed
     * by one row per video (view type 1, or 2 for an enabled theme). Call setShowAll and setHasHeader before setData, because
     * neither one notifies the view.
     */
    static final class DiscoveryAdapter extends RecyclerView.Adapter {
        /**
         * Last theme accepted by setData; while it is null every non-header row reports view type
         * 1.
         */
        private ThemeSelection.ThemeItem mTheme;
        /**
         * When true, position 0 is the description header and every video index is shifted down by
         * one.
         */
        private boolean mHasHeader;
        /**
         * Read by setData to cap the list and copied into each new VideoHolder; holders already
         * created keep the value they were built with.
         */
        private boolean mShowAll;
        /**
         * Cleared and refilled in place by setData; this same list object is handed to every row
         * and later serialized into the play intent.
         */
        private List<VideoInfo> mVideos = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder only returns VideoListViewHolder subclasses.
            bindHolder((VideoListViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        private DiscoveryAdapter() {
        }

        /**
         * Types 1 and 2 both inflate the video row layout; mShowAll is captured here, so
         * setShowAll only reaches holders created after it.
         */
        public VideoListViewHolder createHolder(ViewGroup parent, int viewType) {
            VideoListViewHolder holder;
            if (viewType == 0) {
                View themeView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_discovery_theme_description, parent, false);
                holder = new ThemeDescriptionHolder(themeView);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewer_youtube, parent, false);
                holder = new VideoHolder(view, mShowAll);
            }
            return holder;
        }

        /**
         * The instanceof checks turn a holder of the wrong kind for its position into a no-op
         * rather than a ClassCastException.
         */
        public void bindHolder(VideoListViewHolder holder, int position) {
            if (isHeaderPosition(position)) {
                if (holder instanceof ThemeDescriptionHolder) {
                    ((ThemeDescriptionHolder) holder).bindTheme(mTheme);
                }
            } else {
                // Video rows receive the whole list plus their data index so a click can pass both
                // to the player; with a header, adapter position 3 binds mVideos.get(2).
                if (holder instanceof VideoHolder) {
                    ((VideoHolder) holder).bind(mTheme, mVideos, dataPosition(position));
                }
            }
        }

        @Override
        public int getItemCount() {
            // Example: 10 videos with a header give 11 rows; no videos with a header give a list
            // holding only the header.
            int itemCount = mVideos.size();
            if (mHasHeader) {
                itemCount += 1;
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else {
                // Enabled-theme rows use their own type so their round layout is never reused for normal rows.
                return mTheme != null && mTheme.isEnabled() ? 2 : 1;
            }
        }

        public void setShowAll(boolean showAll) {
            this.mShowAll = showAll;
        }

        public void setHasHeader(boolean hasHeader) {
            mHasHeader = hasHeader;
        }

        /**
         * Without a header no position is a header, so position 0 is already the first video.
         */
        private boolean isHeaderPosition(int position) {
            return mHasHeader && position == 0;
        }

        // Maps an adapter position to an index in mVideos, skipping the header row.
        private int dataPosition(int position) {
            return mHasHeader ? position - 1 : position;
        }

        /**
         * A section that is not a ThemeItem is ignored: mTheme, the list and the view stay as they
         * were and nothing is notified.
         */
        public void setData(SectionModels.SectionInfo section) {
            if (section instanceof ThemeSelection.ThemeItem) {
                ThemeSelection.ThemeItem theme = (ThemeSelection.ThemeItem) section;
                mTheme = theme;
                mVideos.clear();
                // Example: a theme with 25 videos keeps all 25 under show-all and the first 10
                // otherwise; a theme with 4 keeps 4 either way.
                if (mShowAll) {
                    mVideos.addAll(theme.getGameInfoList());
                } else {
                    // Without show-all only the first 10 videos are listed.
                    int count = Math.min(theme.getGameInfoList().size(), 10);
                    mVideos.addAll(theme.getGameInfoList().subList(0, count));
                }
                // A full refresh is used because the item count and, through mTheme, every row's
                // view type may both have changed.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Header row that shows the theme's subtitle.
     */
    private static class ThemeDescriptionHolder extends VideoListViewHolder {
        private TextView descriptionView;

        ThemeDescriptionHolder(View themeDescription) {
            super(themeDescription);
            descriptionView = themeDescription.findViewById(R.id.view_discovery_theme_description);
        }

        void bindTheme(ThemeSelection.ThemeItem theme) {
            // A null subtitle leaves whatever text the view already had from the layout or an
            // earlier bind.
            if (theme.subTitle != null) {
                descriptionView.setText(theme.subTitle);
            }
        }
    }

    /**
     * Video row; its views are looked up once in the constructor, and bind rewrites their text,
     * visibility and some layout params each time.
     */
    private static class VideoHolder extends VideoListViewHolder {
        private Context context;
        private ImageView thumbnail;
        private TextView durationView;
        private TextView titleView;
        private TextView publishedAtView;
        private TextView viewCountView;
        private TextView likeCountView;
        private TextView commentCountView;
        private ImageView viewIcon;
        private ImageView likeIcon;
        private ImageView commentIcon;
        private ImageView timeIcon;
        private FrameLayout thumbnailWrapper;
        private RelativeLayout descWrapper;
        private LinearLayout descLayout;
        /**
         * Copied from the adapter's show-all flag at creation; turns on the extra sizing at the
         * end of bind.
         */
        private boolean expandedLayout;
        private ImageView shareButton;

        VideoHolder(View view, boolean showAllVideos) {
            super(view);
            context = view.getContext();
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            durationView = (TextView) view.findViewById(R.id.duration);
            titleView = (TextView) view.findViewById(R.id.title);
            publishedAtView = (TextView) view.findViewById(R.id.published_at);
            viewCountView = (TextView) view.findViewById(R.id.view_count);
            likeCountView = (TextView) view.findViewById(R.id.like_count);
            commentCountView = (TextView) view.findViewById(R.id.comment_count);
            viewIcon = view.findViewById(R.id.view_icon);
            likeIcon = view.findViewById(R.id.like_icon);
            commentIcon = view.findViewById(R.id.comment_icon);
            timeIcon = view.findViewById(R.id.time_icon);
            thumbnailWrapper = view.findViewById(R.id.thumbnail_wrapper);
            descWrapper = view.findViewById(R.id.desc_wrapper);
            descLayout = view.findViewById(R.id.ll_desc);
            shareButton = view.findViewById(R.id.share_discover);
            expandedLayout = showAllVideos;
        }

        void bind(final ThemeSelection.ThemeItem theme, final List<VideoInfo> videos, final int position) {
            // Only an index inside the list binds anything; a null list or an out-of-range index
            // calls hidePlaceholder and leaves the views as they were last bound.
            if (videos != null && position >= 0 && position < videos.size()) {
                showPlaceholder();
                final VideoInfo video = videos.get(position);
                // Enabled themes load a circular thumbnail with equal padding on every side over a
                // circle background and resize the wrapper; these changes stay on the recycled
                // view.
                if (theme.isEnabled()) {
                    FrameLayout thumbnailLayout = itemView.findViewById(R.id.thumbnail_wrapper);
                    int thumbnailWrapperBorder = UiUtil.dpToPx(context, 1.0);
                    int thumbnailWrapperWidth = ((int) context.getResources().getDimension(R.dimen.discovery_game_details_youtube_item_thumbnail_circular_diam)) + thumbnailWrapperBorder;
                    int thumbnailViewWidth = (int) context.getResources().getDimension(R.dimen.discovery_game_details_youtube_item_thumbnail_width);
                    RelativeLayout.LayoutParams thumbnailWrapperLp = new RelativeLayout.LayoutParams(thumbnailWrapperWidth, thumbnailWrapperWidth);
                    thumbnailLayout.setBackgroundResource(R.drawable.circle_bg);
                    thumbnailWrapperLp.leftMargin = (thumbnailViewWidth - thumbnailWrapperWidth) / 2;
                    thumbnail.setPadding(thumbnailWrapperBorder, thumbnailWrapperBorder, thumbnailWrapperBorder, thumbnailWrapperBorder);
                    ImageLoader.loadCircularImage(context, thumbnail, video.getThumbnailUrl(), true);

                    // Width and height come from the same dimension, so the wrapper ends up
                    // square. Each side is scaled by 0.88f widened to double, which is slightly
                    // below 0.88, so 100 px gives 87. The title is narrowed the same way, while
                    // the description wrapper keeps the full width.
                    int thumbnailWidth = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_live_width);
                    int thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_live_width);
                    thumbnailWrapper.getLayoutParams().width = (int) (thumbnailWidth * (double) 0.88f);
                    thumbnailWrapper.getLayoutParams().height = (int) (thumbnailHeight * (double) 0.88f);
                    RelativeLayout.LayoutParams thumbWrapperLPm = (RelativeLayout.LayoutParams) thumbnailWrapper.getLayoutParams();
                    thumbWrapperLPm.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_round_icon_margin);
                    thumbWrapperLPm.topMargin = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_round_icon_margin_top);

                    descWrapper.getLayoutParams().width = thumbnailWidth;
                    titleView.getLayoutParams().width = (int) (thumbnailWidth * (double) 0.88f);

                } else {
                    // Other themes use the cached loader and pass the live flag through.
                    ImageLoader.loadImageCached(thumbnail, video.getThumbnailUrl(), video.isLive());
                }

                // Duration, date, counts and icons show only for non-enabled themes; visibility is
                // set both ways on every bind so a recycled row never keeps the previous row's
                // state.
                durationView.setText(video.getDuration2());
                durationView.setVisibility(theme.isEnabled() ? View.GONE : View.VISIBLE);
                titleView.setText(video.getTitle());
                // The relative time is computed from the RFC 3339 string form of publishedAt.
                publishedAtView.setText(TimeUtil.formatRelativeTime(context, video.getPublishedAt().toString()));
                publishedAtView.setVisibility(theme.isEnabled() ? View.GONE : View.VISIBLE);

                // A missing count is formatted as zero, and each BigInteger is reduced to a long
                // before formatting.
                BigInteger viewCount = video.getViewCount() != null ? video.getViewCount() : BigInteger.ZERO;
                String formattedViewCount = CountFormat.formatWithSuffix(viewCount.longValue());
                viewCountView.setText(formattedViewCount);
                viewCountView.setVisibility(theme.isEnabled() ? View.GONE : View.VISIBLE);

                BigInteger likeCount = video.getLikeCount() != null ? video.getLikeCount() : BigInteger.ZERO;
                String formattedLikeCount = CountFormat.formatWithSuffix(likeCount.longValue());
                likeCountView.setText(formattedLikeCount);
                likeCountView.setVisibility(theme.isEnabled() ? View.GONE : View.VISIBLE);

                BigInteger commentCount = video.getCommentCount() != null ? video.getCommentCount() : BigInteger.ZERO;
                String formattedCommentCount = CountFormat.formatWithSuffix(commentCount.longValue());
                commentCountView.setText(formattedCommentCount);
                commentCountView.setVisibility(theme.isEnabled() ? View.GONE : View.VISIBLE);

                viewIcon.setVisibility(theme.isEnabled() ? View.GONE : View.VISIBLE);
                likeIcon.setVisibility(theme.isEnabled() ? View.GONE : View.VISIBLE);
                commentIcon.setVisibility(theme.isEnabled() ? View.GONE : View.VISIBLE);
                timeIcon.setVisibility(theme.isEnabled() ? View.GONE : View.VISIBLE);

                descLayout.setVisibility(theme.isEnabled() ? View.GONE : View.VISIBLE);
                // Both listeners are replaced on every bind and capture this bind's video, list
                // and position, so a recycled row acts on what it currently shows.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, video.getTitle());
                        // Subject is the title and text is the watch URL for the video id. The
                        // events are logged right after the chooser starts, whether or not
                        // anything is shared.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + video.getVideoId());
                        context.startActivity(Intent.createChooser(shareIntent, null));
                        logShareEvent(theme.gameId);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent videoPlayIntent = new Intent(context, VideoPlayActivity.class);
                        // The source travels as an enum ordinal, so the receiver has to decode it
                        // against the same enum order.
                        videoPlayIntent.putExtra("VidoeList_Source", Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                        Bundle discoveryVideoBundle = new Bundle();
                        videoPlayIntent.putExtra("VideoList_Current_Video_Position", position);
                        // The list is put into the bundle at click time, which works because the
                        // adapter's list is an ArrayList of Serializable VideoInfo objects.
                        discoveryVideoBundle.putSerializable("VideoList_Objects_List", (Serializable) videos);
                        videoPlayIntent.putExtra("VideoList_Object_Lists_Bundle", discoveryVideoBundle);
                        context.startActivity(videoPlayIntent);
                    }
                });
                // Show-all holders only: in landscape, non-enabled rows take the wider "more"
                // dimensions and spaced like and comment icons. Every show-all row gets the
                // description bottom margin. Orientation is read at bind time.
                if (expandedLayout) {
                    if (!theme.isEnabled() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        int thumbnailWrapperWidth = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_more_width);
                        int thumbnailWrapperheight = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_more_height);
                        thumbnailWrapper.getLayoutParams().width = thumbnailWrapperWidth;
                        thumbnailWrapper.getLayoutParams().height = thumbnailWrapperheight;
                        descWrapper.getLayoutParams().width = thumbnailWrapperWidth;
                        titleView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_title_width);
                        int descMargin = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_desc_margin);
                        ((LinearLayout.LayoutParams) likeIcon.getLayoutParams()).leftMargin = descMargin;
                        ((LinearLayout.LayoutParams) commentIcon.getLayoutParams()).leftMargin = descMargin;
                    }
                    RelativeLayout.LayoutParams descWrapperLPm = (RelativeLayout.LayoutParams) descWrapper.getLayoutParams();
                    descWrapperLPm.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_desc_margin_bottom);
                }
            } else {
                hidePlaceholder();
            }
        }

        /**
         * Logs two events with the same params: one named from the game id and one from the
         * YOUTUBE source name, each passed through CountFormat.toSnakeCase, with orientation
         * stored as its ordinal.
         */
        private void logShareEvent(String gameId) {
            Bundle params = new Bundle();
            Constants.DISCOVERY_SOURCE source = Constants.DISCOVERY_SOURCE.YOUTUBE;

            params.putInt("orientation", GameLiveUtil.getDeviceOrientation(context).ordinal());
            AnalyticsTracker.logEvent("disc_share_catwise_" + CountFormat.toSnakeCase(gameId), params);
            AnalyticsTracker.logEvent("disc_share_chanlwise_" + CountFormat.toSnakeCase(source.name()), params);
        }
    }
}
