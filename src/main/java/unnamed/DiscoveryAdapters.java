/*
 * Feeds a RecyclerView with one game section's video entries, optionally preceded by a header row
 * that shows the section subtitle. DiscoveryAdapter copies the section's list in setData, capped
 * at ten unless showAllItems is set, and maps adapter positions to list indices around the
 * optional header. Binding goes to one of two holders chosen by view type. VideoViewHolder fills a
 * video row, switches to a circular thumbnail layout for live sections, and on click starts
 * VideoPlayActivity with the whole list and the tapped index. Both setters should run before
 * setData, since neither refreshes the list by itself.
 */
package unnamed;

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
import com.samsung.android.game.gamelive.utility.ImageLoader;
import com.samsung.android.game.gamelive.utility.TimeUtil;
import com.samsung.android.game.gamelive.utility.UiUtil;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryAdapters {

    /**
     * Returns a fresh adapter with both flags false and an empty list; setData must run before any
     * row can bind, because binding reads the section it stores.
     */
    public static DiscoveryAdapter newAdapter() {
        return new DiscoveryAdapter();
    }

    /**
     * Rows are a header at position 0 when showThemeHeader is on, followed by the entries in
     * videos, each bound through the holder that matches its view type.
     */
    public static class DiscoveryAdapter extends RecyclerView.Adapter {

        /**
         * When true, adapter position 0 is the subtitle header and every video row shifts down by
         * one.
         */
        private boolean showThemeHeader;

        /**
         * Lifts the ten-item cap in setData and is also passed to each new VideoViewHolder as its
         * circularThumbnail flag, so holders created before a change keep the old value.
         */
        private boolean showAllItems;

        /**
         * Section last passed to setData; it is null until then, and both row types read it while
         * binding.
         */
        private GameSection.Entry sourceData;

        /**
         * List copy owned by the adapter. The same list object is handed to holders and serialized
         * into the play intent, so the clear-and-refill in setData is also seen by click listeners
         * already attached.
         */
        private List<LiveStreamInfo> videos = new ArrayList<>();

        @Override
        public int getItemCount() {
            // Example: 5 videos with the header on gives 6 rows, and with it off gives 5.
            int count = videos.size();
            if (showThemeHeader) {
                ++count;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header and 1 is a video row; onCreateViewHolder and bindViewHolder
            // cast holders based on this pairing.
            return isThemeHeaderPosition(position) ? 0 : 1;
        }

        @Override
        public VideoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            VideoListViewHolder holder;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_discovery_theme_description,
                        parent,
                        false
                );
                holder = new ThemeDescriptionViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.viewer_facebook,
                        parent,
                        false
                );
                // The showAllItems flag is captured here as the circular-thumbnail setting for the
                // lifetime of this holder.
                holder = new VideoViewHolder(view, showAllItems);
            }



            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((VideoListViewHolder) holder, position);
        }

        /**
         * Public so callers can bind a VideoListViewHolder without the RecyclerView.ViewHolder
         * cast that onBindViewHolder does.
         */
        public void bindViewHolder(VideoListViewHolder holder, int position) {
            if (isThemeHeaderPosition(position)) {
                ((ThemeDescriptionViewHolder) holder).bindTheme(sourceData);
            } else {
                // toVideoPosition removes the header offset: with the header on, row 3 binds video
                // index 2, and with it off, row 3 binds index 3.
                LiveStreamInfo video = videos.get(toVideoPosition(position));
                ((VideoViewHolder) holder).bindVideo(sourceData,videos, toVideoPosition(position) );
            }
        }

        public void setData(SectionModels.SectionInfo data) {
            // The cast throws ClassCastException for any SectionInfo that is not a
            // GameSection.Entry.
            sourceData = (GameSection.Entry) data;
            videos.clear();
            if (showAllItems) {
                videos.addAll(sourceData.getGameInfoList());
            } else {
                // Example: 25 entries with showAllItems false copy only indices 0 to 9, while a
                // 4-entry section copies all 4; addAll copies the subList view into the adapter's
                // own list.
                int limitSize = Math.min(sourceData.getGameInfoList().size() , 10);
                videos.addAll(sourceData.getGameInfoList().subList(0, limitSize));
            }
            // Full refresh, because both the row count and the contents of every row may change.
            notifyDataSetChanged();
        }

        public void setShowThemeHeader(boolean showThemeHeader) {
            // Does not notify the RecyclerView; call it before setData so that the refresh there
            // includes the header change.
            this.showThemeHeader = showThemeHeader;
        }

        public void setShowAllItems(boolean showAllItems) {
            this.showAllItems = showAllItems;
        }

        private boolean isThemeHeaderPosition(int position) {
            return showThemeHeader && position == 0;
        }

        private int toVideoPosition(int position) {
            return showThemeHeader ? position - 1 : position;
        }
    }

    /**
     * Binds one video entry into the inflated row, adjusting layout sizes for live sections and
     * circular mode, and opens the player on tap.
     */
    private static class VideoViewHolder extends VideoListViewHolder {
        private Context context;

        private ImageView thumbnail;

        private TextView duration;

        private View liveWrapper;

        private TextView titleView;

        private TextView publishedView;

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
         * Copied from the adapter's showAllItems at creation; it enables the landscape size
         * override and the extra bottom margin in bindVideo.
         */
        private boolean circularThumbnail;

        VideoViewHolder(View view, boolean circularThumbnail) {
            super(view);

            context = view.getContext();
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            duration = (TextView) view.findViewById(R.id.duration);
            liveWrapper = view.findViewById(R.id.live_wrapper);
            titleView = (TextView) view.findViewById(com.sec.lvb.R.id.title);
            publishedView = (TextView) view.findViewById(R.id.published_at);
            viewCountView = (TextView) view.findViewById(R.id.view_count);
            likeCountView = (TextView) view.findViewById(R.id.like_count);
            commentCountView = (TextView) view.findViewById(R.id.comment_count);
            viewIcon = (ImageView) view.findViewById(R.id.view_icon);
            likeIcon = (ImageView) view.findViewById(R.id.like_icon);
            commentIcon = (ImageView) view.findViewById(R.id.comment_icon);
            timeIcon = (ImageView) view.findViewById(R.id.time_icon);
            thumbnailWrapper = (FrameLayout) view.findViewById(R.id.thumbnail_wrapper);
            descWrapper = (RelativeLayout) view.findViewById(R.id.desc_wrapper);
            descLayout = (LinearLayout) view.findViewById(R.id.ll_desc);
            this.circularThumbnail = circularThumbnail;
        }

        void bindVideo(final GameSection.Entry sourceData,final List<LiveStreamInfo> videos, final int position) {
            // A null list or an index outside it hides the row content through hidePlaceholder,
            // and nothing else is bound.
            if (videos == null || position < 0 || position >= videos.size()) {
                hidePlaceholder();

                return;
            }

            final LiveStreamInfo video = videos.get(position);
            showPlaceholder();

            // Live sections get a circular thumbnail: the image is padded by a 1 dp ring over the
            // circle background, and the wrapper, description box and title are resized to the
            // live dimension.
            if (sourceData.isLive()) {
                FrameLayout outerLayout = (FrameLayout) itemView.findViewById(R.id.thumbnail_wrapper);
                double liveCircleBgRadius = 1.0;
                // Example: on a 3.0-density screen, 1 dp becomes 3 px, and that value is used both
                // as the padding and as the amount added to the circular diameter.
                int dpFactor = UiUtil.dpToPx(context, liveCircleBgRadius);
                int sizeCircularThumb = (int) context.getResources().getDimension(R.dimen.discovery_game_details_youtube_item_thumbnail_circular_diam)
                        + dpFactor;
                int facebookThumbWidth = (int) context.getResources().getDimension(R.dimen.discovery_game_details_youtube_item_thumbnail_width);
                RelativeLayout.LayoutParams thumbnailLayoutParam = new RelativeLayout.LayoutParams(
                        sizeCircularThumb, sizeCircularThumb);
                thumbnailLayoutParam.leftMargin = (facebookThumbWidth - sizeCircularThumb )/2;
                thumbnail.setPadding(dpFactor, dpFactor, dpFactor, dpFactor);
                outerLayout.setBackgroundResource(R.drawable.circle_bg);
                ImageLoader.loadCircularImage(context, thumbnail, video.getId(), true);
                // Width and height come from the same dimension resource, so the thumbnail and
                // description wrappers become square boxes.
                int circularLiveImgWidth = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_live_width);
                int circularLiveImgHeight = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_live_width);
                thumbnailWrapper.getLayoutParams().width = circularLiveImgWidth;
                thumbnailWrapper.getLayoutParams().height = circularLiveImgHeight;
                descWrapper.getLayoutParams().width = circularLiveImgWidth;
                descWrapper.getLayoutParams().height = circularLiveImgHeight;
                // The title takes 88% of that width; for example, a 200 px box gives a 176 px
                // title, truncated by the int cast.
                titleView.getLayoutParams().width = (int)(0.88 * circularLiveImgWidth);
            } else {
                ImageLoader.loadImageCached(thumbnail, video.getId(), false);
            }
            liveWrapper.setVisibility(
                    video.getChannelName().equals("") && !sourceData.isLive() ? View.VISIBLE : View.INVISIBLE
            );

            // Live rows drop the duration, published time, counts, icons and description block,
            // and GONE removes their space from the layout.
            duration.setVisibility(sourceData.isLive() ? View.GONE : View.VISIBLE);
            duration.setText(video.getDuration());

            // use web link url
            String tittle = video.getWebUrl() != null ? video.getWebUrl() : video.getStreamUrl();
            titleView.setText(tittle);
            publishedView.setText(TimeUtil.formatRelativeTime(context, video.getOwnerAvatarUrl()));
            publishedView.setVisibility(sourceData.isLive() ? View.GONE : View.VISIBLE);

            // A null count is shown as zero; longValue keeps only the low 64 bits, so a count
            // beyond the long range would wrap before formatting.
            BigInteger viewCountBigInt = video.getViewCount() !=null?video.getViewCount() : BigInteger.ZERO;
            String viewCountStr = CountFormat.formatWithSuffix(viewCountBigInt.longValue());
            viewCountView.setText(viewCountStr);
            viewCountView.setVisibility(View.GONE);

            BigInteger likeCountBigInt = video.getLikeCount() != null?video.getLikeCount() :BigInteger.ZERO;
            String likeCountStr = CountFormat.formatWithSuffix(likeCountBigInt.longValue());
            likeCountView.setText(likeCountStr);
            likeCountView.setVisibility(sourceData.isLive() ? View.GONE : View.VISIBLE);
            // The follower count is what fills the comment-count view.
            BigInteger shareCountBigInt = video.getFollowerCount()!= null?video.getFollowerCount(): BigInteger.ZERO;
            String shareCountStr = CountFormat.formatWithSuffix(shareCountBigInt.longValue());
            commentCountView.setText(shareCountStr);
            commentCountView.setVisibility(sourceData.isLive() ? View.GONE : View.VISIBLE);

            // Handle icons visibility
            viewIcon.setVisibility(View.GONE);
            likeIcon.setVisibility(sourceData.isLive() ? View.GONE : View.VISIBLE);
            commentIcon.setVisibility(sourceData.isLive() ? View.GONE : View.VISIBLE);
            timeIcon.setVisibility(sourceData.isLive() ? View.GONE : View.VISIBLE);
            descLayout.setVisibility(sourceData.isLive() ? View.GONE : View.VISIBLE);

            // The listener captures this bind's position and the adapter's list, so a tap always
            // plays the index that was bound here.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent videoIntent = new Intent(context, VideoPlayActivity.class);
                    // The extras carry the source ordinal, the index inside the list without the
                    // header offset, and the list itself wrapped in a Bundle.
                    videoIntent.putExtra("VidoeList_Source", Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal());
                    Bundle bundle = new Bundle();
                    videoIntent.putExtra("VideoList_Current_Video_Position", position);
                    bundle.putSerializable("VideoList_Objects_List", (Serializable)videos);
                    videoIntent.putExtra("VideoList_Object_Lists_Bundle", bundle);
                    context.startActivity(videoIntent);
                }
            });
            // In circular mode, non-live rows in landscape use the wider size and title width; the
            // bottom margin is set in every circular bind.
            if(circularThumbnail) {
                if (!sourceData.isLive() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int moreCircularImgWidth = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_more_width);
                    int moreCircularImgHeight = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_more_height);
                    thumbnailWrapper.getLayoutParams().width = moreCircularImgWidth;
                    thumbnailWrapper.getLayoutParams().height = moreCircularImgHeight;
                    descWrapper.getLayoutParams().width = moreCircularImgWidth;
                    int titleWidth = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_thumbnail_title_width);
                    titleView.getLayoutParams().width = titleWidth;
                }
                ((RelativeLayout.LayoutParams)descWrapper.getLayoutParams()).bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.discovery_game_details_youtube_item_desc_margin_bottom);
            }
        }

    }

    private static class ThemeDescriptionViewHolder extends VideoListViewHolder {

        private TextView descriptionView;

        ThemeDescriptionViewHolder(View view) {
            super(view);
            descriptionView = (TextView) view.findViewById(R.id.view_discovery_theme_description);
        }

        void bindTheme(GameSection.Entry data) {
            // A null subtitle leaves the text unchanged, so a recycled header keeps whatever it
            // showed before.
            if (data.getSubTitle() != null) {
                descriptionView.setText(data.getSubTitle());
            }
        }
    }

}
