/*
 * Searches the YouTube Data API for a game and turns the hits into VideoInfo entries. searchVideos
 * runs a search that returns only video ids, then one videos.list call for all of those ids that
 * fetches snippet, content details and statistics. For live query types it also makes one
 * channels.list call per result and stores the channel's default thumbnail URL as the entry's
 * memo. A null or empty response, or an IOException, makes the method return null rather than an
 * empty list. Each call builds a fresh client through buildYouTube.
 */
package com.samsung.android.game.gamelive.utility;

import android.text.TextUtils;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.ChannelSnippet;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.samsung.android.game.gamelive.constant.Constants.QUERY_TYPE;
import com.samsung.android.game.gamelive.discovery.VideoInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiscoveryYouTubeUtil {
    private static final String TAG = "GameLive-DiscoveryYouTubeUtil";

    /**
     * Read once, when the class is initialised, and set as the key on every request.
     */
    private static final String apiKey = YouTubeUtil.getApiKey();

    /**
     * Sent as the search's category filter unless it is the empty string.
     */
    private static volatile String videoCategoryId = "20";

    /**
     * Returns null on any failed step. maxResult caps both the search and the follow-up video
     * lookup.
     */
    public static List<VideoInfo> searchVideos(String packageName, String game, int maxResult, QUERY_TYPE queryType, String duration) {
        YouTube youTube = buildYouTube();

        try {
            String query = buildSearchQuery(packageName, game);

            YouTube.Search.List search = youTube.search().list("id");
            search.setKey(apiKey);
            search.setType("video");
            search.setQ(query);
            // The search asks only for video ids to keep its response small; the details come from
            // the second request.
            search.setFields("items/id/videoId");

            Locale currentLocale = Locale.getDefault();
            String languageCode = currentLocale.getLanguage();
            // Results are weighted toward the default locale's language code, for example "ko" on
            // a Korean locale.
            search.setRelevanceLanguage(languageCode);

            if (!videoCategoryId.equals("")) {
                search.setVideoCategoryId(videoCategoryId);
            }

            // LIVE_NOW and SEARCH_LIVE restrict results to live broadcasts ordered by views.
            // TRENDING orders by date. POPULAR and every other type order by view count.
            if (queryType == QUERY_TYPE.LIVE_NOW || queryType == QUERY_TYPE.SEARCH_LIVE) {
                search.setOrder("viewCount");
                search.setEventType("live");
            } else if (queryType == QUERY_TYPE.POPULAR) {
                search.setOrder("viewCount");
            } else if (queryType == QUERY_TYPE.TRENDING) {
                search.setOrder("date");
            } else {
                search.setOrder("viewCount");
            }

            search.setVideoEmbeddable("true");
            search.setMaxResults((long)maxResult);
            AppLog.debug(TAG,"Search videos: " + query);

            SearchListResponse searchResponse = search.execute();
            if (searchResponse == null) {
                AppLog.error(TAG, "Invalid SearchResponse detected");
                return null;
            }

            List<SearchResult> searchResultList = searchResponse.getItems();
            if (searchResultList == null || searchResultList.isEmpty()) {
                AppLog.error(TAG, "Invalid SearchResult list detected");
                return null;
            }

            List<String> videoIds = new ArrayList<>();
            for (SearchResult result : searchResultList) {
                videoIds.add(result.getId().getVideoId());
            }

            // The ids are joined with commas so that a single videos.list request covers every
            // hit, for example "a1,b2,c3".
            String videoId = TextUtils.join(",", videoIds);

            YouTube.Videos.List videos = youTube.videos().list("snippet,contentDetails,statistics");
            videos.setKey(apiKey);
            videos.setId(videoId);
            // The selector limits the response to duration, id, the listed snippet fields and
            // three statistics counts.
            videos.setFields("items(" +
                    "contentDetails/duration," +
                    "id," +
                    "snippet(" +
                    "channelTitle," +
                    "liveBroadcastContent," +
                    "publishedAt," +
                    "channelId," +
                    "defaultAudioLanguage," +
                    "thumbnails/medium/url," +
                    "title" +
                    ")," +
                    "statistics(" +
                    "viewCount," +
                    "commentCount," +
                    "likeCount" +
                    ")" +
                    ")");
            videos.setMaxResults((long)maxResult);
            AppLog.debug(TAG, "Get videos: " + videoId);

            VideoListResponse videoListResponse = videos.execute();
            if (videoListResponse == null) {
                AppLog.error(TAG, "Invalid VideoResponse detected");
                return null;
            }

            List<Video> videoList = videoListResponse.getItems();
            if (videoList == null || videoList.isEmpty()) {
                AppLog.error(TAG, "Invalid Video list detected");
                return null;
            }

            List<VideoInfo> videoInfoList = new ArrayList<>();
            for (Video video : videoList) {
                videoInfoList.add(new VideoInfo(packageName, video));
            }

            // Live results get one extra request per entry, so n live hits cost n channel calls
            // after the two list calls.
            if (queryType == QUERY_TYPE.LIVE_NOW || queryType == QUERY_TYPE.SEARCH_LIVE) {

                for(int i = 0; i < videoInfoList.size(); i++) {
                    String channelId = videoInfoList.get(i).getChannelId();
                    YouTube.Channels.List  channels = youTube.channels().list("snippet");
                    channels.setKey(apiKey);
                    channels.setId(channelId);
                    videos.setFields("items(" +
                            "snippet(" +
                            "thumbnails/default/url)"+")");

                    // A null channel response leaves that entry's memo unset.
                    ChannelListResponse thumbnailResponse = channels.execute();
                    if (thumbnailResponse != null) {
                        List<Channel> thumbnailList = thumbnailResponse.getItems();
                        ChannelSnippet s = thumbnailList.get(0).getSnippet();
                        ThumbnailDetails t = s.getThumbnails();
                        String url = t.getDefault().getUrl();
                        videoInfoList.get(i).setMemo(new String(url));

                    }
                }

            }


            return videoInfoList;
        } catch (IOException e) {
            AppLog.error(TAG, "searchVideoByKeyword IOException, " + e);
            return null;
        }
    }

    /**
     * The request initializer does nothing, so no headers or auth are added. The key is set on
     * each request instead, and the root URL comes from YouTubeUtil.API_BASE.
     */
    private static YouTube buildYouTube() {
        return new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
            }
        })
                .setApplicationName("dream-gamelive")
                .setRootUrl(YouTubeUtil.API_BASE)
                .build();
    }

    /**
     * Returns the game text unchanged; packageName does not affect the query.
     */
    public static String buildSearchQuery(String packageName, String game) {
        return game;
    }
}
