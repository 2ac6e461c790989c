/*
 * Looks up YouTube videos by id through the YouTube Data API and copies their metadata onto stream
 * records. updateStreamInfos gathers the ids of YouTube-hosted records. getVideoInfos sends three
 * GET requests for the snippet, contentDetails and statistics parts, getJsonResponseFromUrl
 * fetches and parses each reply, and extractVideoInfo merges all three replies into one VideoInfo
 * per id. The network path returns early on the main thread, so callers must run it from a worker
 * thread. The only shared state is the constants: the per-build API key and the base URL.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.samsung.android.game.gamelive.constant.Constants;
import com.ixdeno.gamecastlib.logger.SLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches YouTube Data API v3 video metadata and copies it onto the stream records.
 */
public class YouTubeUtil {

    private static final String GOOGLE_API_KEY_user = "YOUR_USER_API_KEY";
    private static final String GOOGLE_API_KEY_eng = "YOUR_ENG_API_KEY";

    private static final String TAG = "GameLive-YouTubeUtil";

    /**
     * Base URL of the YouTube Data API, ending in '/'; the setting gamelive.url.youtube points it
     * at another server.
     */
    static final String API_BASE = System.getProperty("gamelive.url.youtube", "https://www.googleapis.com/")
            .replaceAll("/+$", "") + "/";

    /**
     * Picks the eng key when DeviceUtil.isEngBuild() is true and the user key otherwise. It is
     * called once per request URL, so each of the three requests in getVideoInfos makes its own
     * choice.
     */
    public static String getApiKey() {
        return DeviceUtil.isEngBuild() ? GOOGLE_API_KEY_eng : GOOGLE_API_KEY_user;
    }

    /**
     * Holds the merged result for one video id. Fields that no reply sets keep their defaults of
     * null, false or zero.
     */
    public static class VideoInfo {

        public String id;
        /**
         * Set to true once the id appears in any of the three replies, so a video missing from all
         * of them stays false.
         */
        public boolean isUrlAlive = false;
        public String title = null;
        public String description = null;
        public String publishTime = null;
        public String image_hq_url = null;
        public String image_med_url = null;
        /**
         * Length in whole seconds from getDurationInfo. It is -1 when the text has no PT part, and
         * stays 0 when no contentDetails item came back.
         */
        public long duration = 0;
        /**
         * Counts stay 0 when the statistics item is missing or its value fails Long.parseLong.
         */
        public long viewCount = 0;
        public long likeCount = 0;
        public long dislikeCount = 0;
        public long commentCount = 0;

        @Override
        public String toString() {
            String ret = "";
            ret += "id="+id+", title="+title+", description="+description+", publishTime="+publishTime
                    +", image_hq_url="+image_hq_url+", image_med_url="+image_med_url+", duration="+duration
                    +", viewCount="+viewCount+", likeCount="+likeCount+", dislikeCount="+dislikeCount
                    +", commentCount="+commentCount;
            return ret;
        }
    }

    /**
     * Runs the three-request lookup for a single id. Returns null when called on the main thread,
     * when a request fails, or when the id is not among the returned items.
     */
    public static VideoInfo getVideoInfo(String id) {
        VideoInfo info = null;
        HashMap<String, VideoInfo> infos = getVideoInfos(id);
        if(infos!=null) {
            info = infos.get(id);
        }
        return info;
    }

    /**
     * The ids go into each URL unchanged, so csv_ids must already be a comma-separated list such
     * as "a1,b2"; one reply covers all of them. Returns null on the main thread or if any reply is
     * null. Otherwise it returns a map keyed by the ids the API returned, and unknown ids are
     * simply absent.
     */
    public static HashMap<String, VideoInfo> getVideoInfos(String csv_ids) {
        SLog.d(TAG, "getVideoInfo ids="+csv_ids);
        HashMap<String, VideoInfo> info = null;
        // Comparing the main Looper's thread with the current thread keeps network calls off the
        // UI thread. In that case the caller gets null and no request is made.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            SLog.e(TAG, "getVideoInfo called from UI thread, return");
            return info;
        } else {
            info = new HashMap<>();
        }

        // Each part is requested separately, so one lookup costs three sequential round trips. A
        // later request still runs even if an earlier one returned null.
        String snippet_url =
                API_BASE + "youtube/v3/videos?id=" +
                        csv_ids +
                        "&part=snippet&key="+ getApiKey();
        JSONObject snippetResponse = getJsonResponseFromUrl(snippet_url);
        String contentDetails_url = API_BASE + "youtube/v3/videos?id=" +
                csv_ids +
                "&part=contentDetails&key=" + getApiKey();
        JSONObject contentResponse = getJsonResponseFromUrl(contentDetails_url);
        String statistics_url = API_BASE + "youtube/v3/videos?id=" +
                csv_ids +
                "&part=statistics&key=" + getApiKey();

        JSONObject statsResponse = getJsonResponseFromUrl(statistics_url);

        // All three replies must be present; a partial set is discarded rather than returned as a
        // half-filled map.
        if(snippetResponse==null || contentResponse==null || statsResponse==null) {
            return null;
        }
        extractVideoInfo(snippetResponse, contentResponse, statsResponse, info);
        return info;
    }

    /**
     * Fills info in place in three passes, one per reply. Each pass reuses the id's existing entry
     * or creates and stores a new one, so the passes merge by id and item order within a reply
     * does not matter.
     */
    private static void extractVideoInfo(
            JSONObject snippetResponse, JSONObject contentResponse, JSONObject statsResponse,
            HashMap<String, VideoInfo> info) {

        if(snippetResponse==null || contentResponse==null || info==null) {
            return;
        }

        try {
            VideoInfo videoInfo = null;
            // org.json's getString returns numeric values as text, so totalResults is parsed from
            // that text; the count is only logged.
            int resultCount = Integer.parseInt(snippetResponse.getJSONObject("pageInfo").getString("totalResults"));
            SLog.d(TAG, "extracting snippetResponse, resultCount="+resultCount);
            JSONArray jsonVideoItems = snippetResponse.getJSONArray("items");
            for(int i=0; i<jsonVideoItems.length(); i++) {
                JSONObject jsonItem = jsonVideoItems.getJSONObject(i);

                // For example, if the snippet reply has items a and b, the map holds two entries
                // afterwards, and the later passes update those same objects.
                String id = jsonItem.getString("id");
                if(info.containsKey(id)) {
                    videoInfo = info.get(id);
                } else {
                    videoInfo = new VideoInfo();
                    videoInfo.id = id;
                }

                // snippet
                JSONObject jsonSnippet = jsonItem.getJSONObject("snippet");
                videoInfo.isUrlAlive = true;
                videoInfo.publishTime = jsonSnippet.getString("publishedAt");
                videoInfo.title = jsonSnippet.getString("title");
                videoInfo.description = jsonSnippet.getString("description");
                // snippet.thumbnails.high
                JSONObject jsonThumbnails = jsonSnippet.getJSONObject("thumbnails");
                // Both thumbnail sizes are required. If either is missing, getJSONObject throws
                // JSONException, which ends extraction for every later item and pass.
                videoInfo.image_hq_url = jsonThumbnails.getJSONObject("high").getString("url");
                videoInfo.image_med_url = jsonThumbnails.getJSONObject("medium").getString("url");
                if(!info.containsKey(id)) {
                    info.put(id, videoInfo);
                }
            }

            // second JSONObject
            resultCount = Integer.parseInt(snippetResponse.getJSONObject("pageInfo").getString("totalResults"));
            SLog.d(TAG, "extracting contentDetails, resultCount="+resultCount);
            jsonVideoItems = contentResponse.getJSONArray("items");
            for(int i=0; i<jsonVideoItems.length(); i++) {
                JSONObject jsonItem = jsonVideoItems.getJSONObject(i);

                String id = jsonItem.getString("id");
                if(info.containsKey(id)) {
                    videoInfo = info.get(id);
                } else {
                    videoInfo = new VideoInfo();
                    videoInfo.id = id;
                }

                // contentDetails
                videoInfo.isUrlAlive = true;
                // contentDetails.duration
                String duration = jsonItem.getJSONObject("contentDetails").getString("duration");
                // Converts the ISO 8601 text to seconds, for example PT4M13S to 253.
                videoInfo.duration = getDurationInfo(duration);

                if(!info.containsKey(id)) {
                    info.put(id, videoInfo);
                }
            }

            // third JSONObject
            resultCount = Integer.parseInt(statsResponse.getJSONObject("pageInfo").getString("totalResults"));
            SLog.d(TAG, "extracting statistics, resultCount="+resultCount);
            jsonVideoItems = statsResponse.getJSONArray("items");
            for(int i=0; i<jsonVideoItems.length(); i++) {
                JSONObject jsonItem = jsonVideoItems.getJSONObject(i);

                String id = jsonItem.getString("id");
                if(info.containsKey(id)) {
                    videoInfo = info.get(id);
                } else {
                    videoInfo = new VideoInfo();
                    videoInfo.id = id;
                }

                // statistics
                videoInfo.isUrlAlive = true;
                JSONObject jsonSnippet = jsonItem.getJSONObject("statistics");
                // Each count is parsed in its own try, so one unreadable value leaves that count
                // at 0 without stopping the others. A key absent from statistics still throws
                // JSONException from getString, which ends the whole extraction.
                try {
                    videoInfo.viewCount = Long.parseLong(jsonSnippet.getString("viewCount"));
                } catch (NumberFormatException ex) {
                    SLog.d(TAG, "extracting viewCount, NumberFormatException");
                }
                try {
                    videoInfo.likeCount = Long.parseLong(jsonSnippet.getString("likeCount"));
                } catch (NumberFormatException ex) {
                    SLog.d(TAG, "extracting likeCount, NumberFormatException");
                }
                try {
                    videoInfo.dislikeCount = Long.parseLong(jsonSnippet.getString("dislikeCount"));
                } catch (NumberFormatException ex) {
                    SLog.d(TAG, "extracting dislikeCount, NumberFormatException");
                }
                try {
                    videoInfo.commentCount = Long.parseLong(jsonSnippet.getString("commentCount"));
                } catch (NumberFormatException ex) {
                    SLog.d(TAG, "extracting commentCount, NumberFormatException");
                }

                if(!info.containsKey(id)) {
                    info.put(id, videoInfo);
                }
            }
        } catch (JSONException e) {
            // Entries stored before the exception stay in the map, so the caller can receive
            // partly filled VideoInfo objects.
            e.printStackTrace();
        }
    }

    /**
     * Reads hours, minutes and seconds in that order, and each part is optional. Example: PT1H2M3S
     * becomes 1H2M3S; H at index 1 adds 3600 and leaves 2M3S, M adds 120 and leaves 3S, and S adds
     * 3, for a total of 3723. A string without PT, such as P0D, gives -1.
     */
    private static long getDurationInfo(String durationStr) {
        SLog.d(TAG, "getDurationInfo="+durationStr);
        long duration = 0;
        if(durationStr!=null && durationStr.contains("PT")) {
            // Drops the first two characters, which assumes the text begins with PT rather than
            // merely containing it.
            durationStr = durationStr.substring(2);
            SLog.d(TAG, "durationStr 2="+durationStr);
            int index = durationStr.indexOf("H");
            if(index!=-1) {
                duration += Long.parseLong(durationStr.substring(0, index))*3600;
                durationStr = durationStr.substring(index+1);
            }
            SLog.d(TAG, "durationStr 3="+durationStr);
            index = durationStr.indexOf("M");
            SLog.d(TAG, "index="+index);
            if(index!=-1) {
                duration += Long.parseLong(durationStr.substring(0, index))*60;
                durationStr = durationStr.substring(index+1);
            }
            SLog.d(TAG, "durationStr 4="+durationStr);
            index = durationStr.indexOf("S");
            SLog.d(TAG, "index="+index);
            if(index!=-1) {
                duration += Long.parseLong(durationStr.substring(0, index));
                durationStr = durationStr.substring(index+1);
            }
            SLog.d(TAG, "durationStr 5="+durationStr+", duration="+duration);
        } else {
            duration = -1;
        }
        return duration;
    }

    /**
     * Returns the parsed body only for HTTP 200. Any other status, a malformed URL, an I/O failure
     * or invalid JSON gives null, and the connection is disconnected in finally whenever one was
     * opened.
     */
    private static JSONObject getJsonResponseFromUrl(String urlStr) {
        // the API key is masked in the log
        SLog.d(TAG, "getJsonResponseFromUrl="+urlStr.replaceAll("key=[^&]*", "key=***"));
        JSONObject jsonResponse = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            // Up to 15 seconds to connect and 10 seconds per read bound how long each request can
            // block the calling thread.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.connect();

            int response = urlConnection.getResponseCode();
            SLog.d(TAG, "response="+response);
            if(response==HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
                String line;
                StringBuilder builder = new StringBuilder();
                try {
                    while ((line = reader.readLine()) != null) {
                        // Lines are rejoined with newlines, which JSONObject skips as whitespace.
                        builder.append(line).append("\n");
                    }
                } finally {
                    reader.close();
                }
                String jsonString = builder.toString();
                SLog.d(TAG, "jsonString="+jsonString);
                jsonResponse = new JSONObject(jsonString);
            };

        } catch (MalformedURLException e) {
            SLog.d(TAG, "MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            SLog.d(TAG, "IOException");
            e.printStackTrace();
        } catch (JSONException e) {
            SLog.d(TAG, "JSONException");
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return jsonResponse;
    }

    /**
     * Returns true only when the lookup yielded at least one video. It returns false for a null or
     * empty list, a call from the main thread, or a failed request. Records from other servers are
     * left untouched.
     */
    public static boolean updateStreamInfos(Context context, List<unnamed.VideoInfo> datas) {
        boolean ret = false;
        if(datas!=null && datas.size()>=1) {
            String csv_ids = "";
            // CSV ids for YouTube query
            HashMap<String , unnamed.VideoInfo> csvIdsMap = new HashMap<>();
            for(unnamed.VideoInfo data : datas) {
                // if data server is youTube
                if(data.getServer()== Constants.STREAM_SERVER.YOUTUBE) {
                    // extract id from url first
                    String id = GameLiveUtil.extractYoutubeVideoId(data.getUrl());
                    // Keyed by the extracted id, so if two records share a video only the last one
                    // is kept and updated.
                    csvIdsMap.put(id, data);
                }
            }
            for(Map.Entry<String, unnamed.VideoInfo> entry : csvIdsMap.entrySet()) {
                csv_ids += entry.getKey()+",";
            };
            // Strips the trailing comma, so "a1,b2," becomes "a1,b2".
            if(csv_ids.length()>1) {
                // remove extra ","
                csv_ids = csv_ids.substring(0, csv_ids.length()-1);
            }
            HashMap<String, VideoInfo> videoInfos = getVideoInfos(csv_ids);
            SLog.d(TAG, "videoInfos = "+videoInfos+", size="+videoInfos);
            if(videoInfos!=null && videoInfos.size()>=1) {
                for(Map.Entry<String, unnamed.VideoInfo> entry : csvIdsMap.entrySet()) {
                    SLog.d(TAG, "key="+entry.getKey()+", value= "+entry.toString());
                    unnamed.VideoInfo dataToSet = csvIdsMap.get(entry.getKey());
                    if(dataToSet!=null) {
                        // An id the API did not return is marked with 0, and a returned one with
                        // 1.
                        if(!videoInfos.containsKey(entry.getKey())) {
                            dataToSet.setUrlAlive(0);
                        } else {
                            dataToSet.setUrlAlive(1);
                            VideoInfo info = videoInfos.get(entry.getKey());
                            if(info!=null) {
                                // get video duration
                                boolean doesLocalFileExits = false;
                                // A local copy takes precedence: its duration comes from the
                                // file's metadata, and the API duration is skipped even if reading
                                // the file fails.
                                if(dataToSet.getLocalFileLocation()!=null) {
                                    File file = new File(dataToSet.getLocalFileLocation());
                                    if(file.exists()) {
                                        doesLocalFileExits = true;
                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        try {
                                            retriever.setDataSource(context, Uri.fromFile(file));
                                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                            // The metadata duration is in milliseconds, so 125400
                                            // becomes 125 seconds, the same unit as the API
                                            // duration.
                                            dataToSet.setDuration(Long.parseLong(time) /1000);
                                        } catch (IllegalArgumentException iae) {
                                            SLog.d(TAG, "caught IllegalArgumentException "+iae);
                                        } finally {
                                            try {
                                                // Released in its own try, so a release error is
                                                // only logged and does not replace the result
                                                // already set.
                                                retriever.release();
                                            } catch (Exception e) {
                                                SLog.d(TAG, "release failed "+e);
                                            }
                                        }
                                    }
                                }
                                // Any nonzero API value, including -1, replaces the record's
                                // duration, while 0 leaves it unchanged.
                                if (info.duration != 0 && !doesLocalFileExits) {
                                    dataToSet.setDuration(info.duration);
                                }
                                // get view Count
                                if (info.viewCount != 0) {
                                    dataToSet.setViewCount(info.viewCount);
                                }
                                // get like count
                                if (info.likeCount != 0) {
                                    dataToSet.setLikeCount(info.likeCount);
                                }
                                // get comments count
                                if (info.commentCount != 0) {
                                    dataToSet.setCommentsCount(info.commentCount);
                                }
                            }
                        }
                    }
                };
                // Set even when some records were marked with 0; it only reports that the lookup
                // returned data.
                ret = true;
            }
        }
        return ret;
    }
}
