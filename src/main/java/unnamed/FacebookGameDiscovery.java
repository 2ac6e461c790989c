/*
 * Finds game videos on Facebook for discovery sections by turning game names into verified page
 * ids, then fetching each page's videos into LiveStreamInfo lists kept per query type.
 * resolvePageNames takes page ids from ObjectCache where it can and runs one Graph API page search
 * per remaining name on its own thread. After joining those threads it calls fetchAllVideos, which
 * starts one thread per page id. Each fetchPageVideos call lists the page's videos, requests
 * details for the first few, parses them and appends them to the list for that type. The token,
 * the id-to-name map, the page id lists and the video lists are static, so every instance shares
 * them; the class lock guards the page lists, each video list has its own lock object, and the
 * getters hand out copies. searchVideos follows a similar path for one free-text query, using a
 * verified matching page if one is found, otherwise the first result.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.discovery.DiscoveryFragment;
import com.samsung.android.game.gamelive.discovery.ViewHistory;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.ObjectCache;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGameDiscovery {

    private static final String TAG = FacebookGameDiscovery.class.getSimpleName();
    private static AccessToken accessToken;
    private static ConcurrentHashMap<String, String> pageIdNameMap;
    /**
     * One video list per query type, shared by all instances. takePageNames (through resetVideos)
     * or searchVideos replaces a list before a fetch, callbacks append to it under the matching
     * lock below, and the getters read it under that same lock.
     */
    private static List<LiveStreamInfo> forYouVideos, popularVideos, trendingVideos, searchVideos, pcGamesVideos;
    /**
     * Despite the names, these lists hold page ids, as recordPageName adds them; resetPageNames
     * replaces a list at the start of each resolvePageNames call for its type.
     */
    private static List<String> forYouPageNames, popularPageNames, trendingPageNames, pcGamesPageNames;
    /**
     * One lock per video list, so appends to one section never wait on readers or writers of
     * another.
     */
    private static final Object lockForYou = new Object(), lockPopular = new Object(), lockTrending = new Object(),
            lockPcGames = new Object(), lockSearch = new Object();
    /**
     * Game names from the viewing history and the subscribed channel ids, used only by priorityOf
     * to give their pages more videos; it stays empty when the no-argument constructor is used.
     */
    private List<String> gameNames = new ArrayList<>();

    public FacebookGameDiscovery(DiscoveryFragment discoveryFragment) {
        // A HashSet merges the history of the four sections with the subscriptions, so a name seen
        // in several places appears once in gameNames.
        Set<String> trace = new HashSet<>();
        trace.addAll(ViewHistory.getInstance().getVideosBySection(Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal(), Constants.QUERY_TYPE.FOR_YOU));
        trace.addAll(ViewHistory.getInstance().getVideosBySection(Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal(), Constants.QUERY_TYPE.POPULAR));
        trace.addAll(ViewHistory.getInstance().getVideosBySection(Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal(), Constants.QUERY_TYPE.PC_GAMES));
        trace.addAll(ViewHistory.getInstance().getVideosBySection(Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal(), Constants.QUERY_TYPE.TRENDING));
        List<String> subscriptions = discoveryFragment.getChannelIds();
        if (subscriptions != null) {
            trace.addAll(subscriptions);
        }

        gameNames.clear();
        gameNames.addAll(trace);

        // The map and token are static, so this assignment replaces them for every instance, not
        // just this one.
        synchronized (this) {
            pageIdNameMap = loadPageIdNameMap();
            accessToken = defaultAccessToken();
        }
    }

    /**
     * Sets only the token; gameNames stays empty, so priorityOf returns 4 for every page fetched
     * through such an instance.
     */
    public FacebookGameDiscovery() {
        synchronized (this) {
            accessToken = defaultAccessToken();
        }
    }

    /**
     * Loads the shared page-id-to-name map once: the first call takes it from ObjectCache, or
     * creates an empty map and stores it there; later calls return the same static map.
     */
    public static synchronized ConcurrentHashMap<String, String> loadPageIdNameMap() {
        if (pageIdNameMap == null) {
            pageIdNameMap = (ConcurrentHashMap<String, String>) ObjectCache.getObject("pageidnamemap");
            if (pageIdNameMap == null) {
                pageIdNameMap = new ConcurrentHashMap<>();
                ObjectCache.putObject("pageidnamemap", pageIdNameMap);
            }
        }
        return pageIdNameMap;
    }

    /**
     * Fills the page id list for one query type from the given game names and then fetches their
     * videos, blocking until both stages have finished. The caller's list is changed: names
     * resolved from the cache are removed from it.
     */
    public void resolvePageNames(List<String> gameNameList, final Constants.QUERY_TYPE type) {
        if (gameNameList == null || gameNameList.isEmpty()) {
            AppLog.debug(TAG, "Empty gameNameList or NULL : Type = " + type);
            return;
        }

        // Starting from an empty list means the type only holds page ids found in this call;
        // recordPageName depends on this list existing.
        resetPageNames(type);

        { // Shared Page ID Resolution
            for (int i = 0; i < gameNameList.size(); i++) {
                String gameName = gameNameList.get(i);
                if (gameName == null || gameName.isEmpty()) {
                    continue;
                }

                // The cache key is the MD5 hex of the game name; the value is either a page id or
                // the not-found marker written by an earlier search.
                String pageId = (String) ObjectCache.getObject(GameLiveUtil.md5Hex(gameName));
                if (pageId != null && !pageId.isEmpty()) {
                    // A cached not-found marker counts as resolved: the name is dropped without a
                    // new search, but no page id is recorded for it.
                    if (!pageId.equals("NO_VERIFIED_FACEBOOK_PAGE_FOUND")) {
                        recordPageName(type, pageId, gameName);
                    }

                    // Removing the element shifts the rest left, so i is stepped back to read the
                    // next name from the same index. For [A, B, C] with A cached, A is removed, i
                    // goes from 0 to -1 and back to 0, and B is checked next.
                    gameNameList.remove(i);
                    i--;
                }
            }
        }

        { // Page ID Resolution
            // Only names not found in the cache are left, and each gets its own search thread.
            int totalGames = gameNameList.size();
            Thread[] threads = new Thread[totalGames];

            for (int i = 0; i < totalGames; i++) {
                final String gameName = gameNameList.get(i);
                // Each thread uses the token that was current when it was created, even if another
                // instance replaces the static token later.
                final AccessToken token = accessToken;
                threads[i] = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Thread.interrupted also clears the flag; an interrupted thread skips its
                        // search, so that name is neither cached nor recorded.
                        if (!Thread.interrupted()) {
                            GraphRequest request = new GraphRequest(
                                    token,
                                    "/search?q=" + Uri.encode(gameName) + "&type=page&fields=name,is_verified,verification_status,username",
                                    null,
                                    HttpMethod.GET,
                                    new GraphRequest.Callback() {
                                        @Override
                                        public void onCompleted(GraphResponse response) {
                                            try {
                                                String key = GameLiveUtil.md5Hex(gameName);
                                                // The marker is written once a JSON body arrives so a
                                                // name with no verified match, or a body that fails to
                                                // parse, is cached as not found. A verified match
                                                // overwrites it below.
                                                if (response != null) {
                                                    JSONObject graphObject = response.getJSONObject();
                                                    if (graphObject != null) {
                                                        ObjectCache.putObject(key, "NO_VERIFIED_FACEBOOK_PAGE_FOUND");
                                                        JSONArray jsonArray = null;
                                                        if (!graphObject.isNull("data")) {
                                                            jsonArray = graphObject.getJSONArray("data");
                                                        }
                                                        if (jsonArray != null && jsonArray.length() != 0) {
                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                JSONObject object = jsonArray.getJSONObject(i);
                                                                String name = null;
                                                                if (!object.isNull("name") && object.getString("name").length() != 0) {
                                                                    name = object.getString("name");
                                                                }
                                                                String id = null;
                                                                if (!object.isNull("id") && object.getString("id").length() != 0) {
                                                                    id = object.getString("id");
                                                                }
                                                                boolean isVerified = false;
                                                                if (!object.isNull("is_verified")) {
                                                                    isVerified = object.getBoolean("is_verified");
                                                                }
                                                                String verificationStatus = "not_verified";
                                                                if (!object.isNull("verification_status") && object.getString("verification_status").length() != 0) {
                                                                    verificationStatus = object.getString("verification_status");
                                                                }
                                                                String userName = null;
                                                                if (!object.isNull("username") && object.getString("username").length() != 0) {
                                                                    userName = object.getString("username");
                                                                }
                                                                // Only a page that is both marked verified and has
                                                                // the blue verification status counts. The first
                                                                // such page is cached under the name's key,
                                                                // replacing the not-found marker, and recorded;
                                                                // later results are ignored.
                                                                if (isVerified && "blue_verified".equals(verificationStatus)) {
                                                                    ObjectCache.putObject(key, id);
                                                                    recordPageName(type, id, gameName);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                Log.e(TAG, e.toString());
                                            }
                                        }
                                    }
                            );
                            // The request runs synchronously on this worker thread, so the
                            // callback has finished by the time the thread ends.
                            request.executeAndWait();
                        }
                    }
                });
                threads[i].start();
            }

            ObjectCache.putObject("pageidnamemap", pageIdNameMap);

            // Joining every thread ensures the page id list is complete before fetchAllVideos
            // copies it. Restoring the interrupt flag makes each later join throw at once, so
            // after an interrupt the remaining threads are not waited for.
            for (int i = 0; i < totalGames; i++) {
                try {
                    threads[i].join();
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                    Thread.currentThread().interrupt();
                }
            }
        }

        fetchAllVideos(type);
    }

    /**
     * Copies the page id list for the type, starts one thread per page to run fetchPageVideos, and
     * waits for all of them. An empty list starts no threads and leaves the previous videos for
     * the type in place.
     */
    private void fetchAllVideos(final Constants.QUERY_TYPE type) {

        final List<String> pageNames = takePageNames(type);

        int totalPages = pageNames.size();
        Thread[] threads = new Thread[totalPages];

        for (int i = 0; i < totalPages; i++) {
            final int index = i;
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!Thread.interrupted()) {
                        fetchPageVideos(pageNames.get(index), type);
                    }
                }
            });
            threads[i].start();
        }

        for (int i = 0; i < totalPages; i++) {
            try {
                threads[i].join();
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Makes two blocking Graph API calls: the first lists the page's uploaded videos, and the
     * second, issued from inside the first callback, fetches details for the first playCount of
     * them. Parsed, valid videos are appended in one batch to the list for the type.
     */
    private void fetchPageVideos(final String pid, final Constants.QUERY_TYPE type) {

        final AccessToken at = accessToken;
        String path = "/" + pid + "/?fields=videos{uploaded}";
        GraphRequest request = new GraphRequest(
                at,
                path,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response == null) {
                            AppLog.debug(TAG, "PageVideo Response = NULL");
                        } else {
                            try {
                                JSONObject graphObject = response.getJSONObject();
                                if (graphObject != null) {
                                    JSONArray jsonArray = null;
                                    // A page with no videos object or an empty data array adds
                                    // nothing and skips the second request.
                                    if (!graphObject.isNull("videos")) {
                                        if (!graphObject.getJSONObject("videos").isNull("data")) {
                                            jsonArray = graphObject.getJSONObject("videos").getJSONArray("data");
                                        }
                                    }
                                    if (jsonArray == null || jsonArray.length() == 0) {
                                        return;
                                    }

                                    // Search results take up to 10 videos; other types take up to
                                    // priorityOf(page id) videos. For example, a page with 9
                                    // videos whose name is in gameNames gives min(6, 9) = 6, and a
                                    // page with 3 videos gives min(4, 3) = 3.
                                    int playCount = type == Constants.QUERY_TYPE.SEARCH_VIDEOS ? Math.min(jsonArray.length(), 10) : Math.min(priorityOf(graphObject.getString("id")), jsonArray.length());
                                    String idsReq = "/?ids=";
                                    String body;

                                    // Joins the video ids with commas and no trailing comma; ids
                                    // a, b and c give "/?ids=a,b,c".
                                    for (int i = 0; i < playCount; i++) {
                                        body = jsonArray.getJSONObject(i).getString("id");
                                        idsReq = idsReq + body;
                                        if (i < playCount - 1) {
                                            idsReq = idsReq + ",";
                                        }
                                    }

                                    idsReq = idsReq + "&fields=embed_html,custom_labels,content_category,content_tags,created_time,updated_time,from,likes.summary(true),reactions.summary(true),comments.summary(true),length,picture,icon,title,description,source,id,status";
                                    GraphRequest r = new GraphRequest(
                                            at,
                                            idsReq,
                                            null,
                                            HttpMethod.GET,
                                            new GraphRequest.Callback() {
                                                @Override
                                                public void onCompleted(GraphResponse response) {
                                                    if (response == null) {
                                                        AppLog.debug(TAG, "VideoInfo Response = NULL");
                                                    } else {
                                                        JSONObject videoData = response.getJSONObject();
                                                        if (videoData != null) {
                                                            // The ids request returns one top-level entry per
                                                            // requested id, so each key is handled as one video
                                                            // object.
                                                            Iterator<String> iterator = videoData.keys();
                                                            LiveStreamInfo video;
                                                            ArrayList<LiveStreamInfo> nextGroup = new ArrayList<>();
                                                            String title = null;

                                                            while (iterator.hasNext()) {
                                                                String key = iterator.next();
                                                                video = null;
                                                                try {
                                                                    JSONObject virgin = null;
                                                                    if (!videoData.isNull(key)) {
                                                                        virgin = videoData.getJSONObject(key);
                                                                    }
                                                                    // A null entry reaches parseVideo as null and comes
                                                                    // back null, which the finally block then skips
                                                                    // through the isValid check.
                                                                    video = parseVideo(virgin, type);
                                                                } catch (JSONException e) {
                                                                    Log.e(TAG, e.toString());
                                                                    video = null;
                                                                } finally {
                                                                    if (LiveStreamInfo.isValid(video)) {
                                                                        nextGroup.add(video);
                                                                    }
                                                                    if (title == null && video != null) {
                                                                        title = video.getTitle();
                                                                    }
                                                                }
                                                            }

                                                            // The whole page's batch is appended in one step
                                                            // under the type's lock, so a reader sees all of a
                                                            // page's videos or none of them. The target list was
                                                            // already replaced by takePageNames, or by
                                                            // searchVideos for searches.
                                                            if (!nextGroup.isEmpty()) {
                                                                if(type == Constants.QUERY_TYPE.FOR_YOU) {
                                                                    synchronized (lockForYou) {
                                                                        forYouVideos.addAll(nextGroup);
                                                                    }
                                                                } else if(type == Constants.QUERY_TYPE.POPULAR) {
                                                                    synchronized (lockPopular) {
                                                                        popularVideos.addAll(nextGroup);
                                                                    }
                                                                } else if(type == Constants.QUERY_TYPE.TRENDING) {
                                                                    synchronized (lockTrending) {
                                                                        trendingVideos.addAll(nextGroup);
                                                                    }
                                                                } else if(type == Constants.QUERY_TYPE.PC_GAMES) {
                                                                    synchronized (lockPcGames) {
                                                                        pcGamesVideos.addAll(nextGroup);
                                                                    }
                                                                } else if(type == Constants.QUERY_TYPE.SEARCH_VIDEOS) {
                                                                    synchronized (lockSearch) {
                                                                        searchVideos.addAll(nextGroup);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                    // Running the details request synchronously inside the outer
                                    // callback means fetchPageVideos returns only after the videos
                                    // are appended, which is why the joins in fetchAllVideos mean
                                    // the fetch is complete.
                                    r.executeAndWait();
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    }
                }
        );
        request.executeAndWait();
    }

    /**
     * Adds the page id to the type's list unless it is already there, and maps the id to the game
     * name only if it has no name yet, so the first name recorded for an id is kept. For
     * SEARCH_VIDEOS only the map is touched. It is static and synchronized because search
     * callbacks on many threads call it at once.
     */
    private static synchronized void recordPageName(Constants.QUERY_TYPE type, String pageId, String pageName) {
        if (type == Constants.QUERY_TYPE.FOR_YOU) {
            if (!forYouPageNames.contains(pageId)) {
                forYouPageNames.add(pageId);
            }
        } else if (type == Constants.QUERY_TYPE.POPULAR) {
            if (!popularPageNames.contains(pageId)) {
                popularPageNames.add(pageId);
            }
        } else if (type == Constants.QUERY_TYPE.TRENDING) {
            if (!trendingPageNames.contains(pageId)) {
                trendingPageNames.add(pageId);
            }
        } else if (type == Constants.QUERY_TYPE.PC_GAMES) {
            if (!pcGamesPageNames.contains(pageId)) {
                pcGamesPageNames.add(pageId);
            }
        }
        if (!pageIdNameMap.containsKey(pageId)) {
            pageIdNameMap.put(pageId, pageName);
        }
    }

    /**
     * SEARCH_VIDEOS has no page id list here, so it is left unchanged.
     */
    private static synchronized void resetPageNames(Constants.QUERY_TYPE type) {
        if (type == Constants.QUERY_TYPE.FOR_YOU) {
            forYouPageNames = new ArrayList<>();
        } else if (type == Constants.QUERY_TYPE.POPULAR) {
            popularPageNames = new ArrayList<>();
        } else if (type == Constants.QUERY_TYPE.TRENDING) {
            trendingPageNames = new ArrayList<>();
        } else if (type == Constants.QUERY_TYPE.PC_GAMES) {
            pcGamesPageNames = new ArrayList<>();
        }
    }

    /**
     * The search list is not handled here; searchVideos replaces it under lockSearch.
     */
    private static synchronized void resetVideos(Constants.QUERY_TYPE type) {
        if (type == Constants.QUERY_TYPE.FOR_YOU) {
            forYouVideos = new ArrayList<>();
        } else if (type == Constants.QUERY_TYPE.POPULAR) {
            popularVideos = new ArrayList<>();
        } else if (type == Constants.QUERY_TYPE.TRENDING) {
            trendingVideos = new ArrayList<>();
        } else if (type == Constants.QUERY_TYPE.PC_GAMES) {
            pcGamesVideos = new ArrayList<>();
        }
    }

    /**
     * Returns a copy of the type's page ids, so the fetch threads iterate a list that later resets
     * cannot change.
     */
    private static List<String> takePageNames(Constants.QUERY_TYPE type) {
        List<String> pageNames = new ArrayList<>();

        if (type == Constants.QUERY_TYPE.FOR_YOU && forYouPageNames != null && !forYouPageNames.isEmpty()) {
            pageNames.addAll(forYouPageNames);
        } else if (type == Constants.QUERY_TYPE.TRENDING && trendingPageNames != null && !trendingPageNames.isEmpty()) {
            pageNames.addAll(trendingPageNames);
        } else if (type == Constants.QUERY_TYPE.POPULAR && popularPageNames != null && !popularPageNames.isEmpty()) {
            pageNames.addAll(popularPageNames);
        } else if (type == Constants.QUERY_TYPE.PC_GAMES && pcGamesPageNames != null && !pcGamesPageNames.isEmpty()) {
            pageNames.addAll(pcGamesPageNames);
        }

        // With no page ids, including every SEARCH_VIDEOS call, the shared empty list is returned
        // and the old videos are kept; otherwise the type's video list is cleared before new
        // videos are appended.
        if (pageNames == null || pageNames.isEmpty()) {
            pageNames = Collections.emptyList();
        } else {
            resetVideos(type);
        }

        return pageNames;
    }

    /**
     * Copies the Graph API video fields into LiveStreamInfo setters whose names don't match the
     * data. The poster's page id goes into the title slot, its name into the thumbnail, created
     * and updated times into the owner avatar and owner link, embed HTML into the owner name, the
     * picture into the id, and the description and title into the stream and web URLs. Missing
     * from, likes, reactions or comments objects throw JSONException, which is logged, and the
     * partly filled object is still returned for the caller's isValid check.
     */
    private static LiveStreamInfo parseVideo(JSONObject object, Constants.QUERY_TYPE type) {
        LiveStreamInfo video = null;
        if (object == null) {
            AppLog.debug(TAG, "null jsonObject");
            return video;
        }

        video = new LiveStreamInfo();

        try {
            video.setTitle(object.getJSONObject("from").getString("id"));
            video.setThumbnailUrl(object.getJSONObject("from").getString("name"));

            String id = null;
            if (!object.isNull("id") && object.getString("id").length() != 0) {
                id = object.getString("id");
            }
            video.setChannelName(id);

            String source = null;
            if (!object.isNull("source") && object.getString("source").length() != 0) {
                source = object.getString("source");
            }
            video.setGenre(source);

            double length = 0;
            if (!object.isNull("length")) {
                length = object.getDouble("length");
            }
            video.setDuration(length);

            String createTime = null;
            if (!object.isNull("created_time") && object.getString("created_time").length() != 0) {
                createTime = object.getString("created_time");
            }
            video.setOwnerAvatarUrl(createTime);

            String updateTime = null;
            if (!object.isNull("updated_time") && object.getString("updated_time").length() != 0) {
                updateTime = object.getString("updated_time");
            }
            video.setOwnerLink(updateTime);

            String html = null;
            if (!object.isNull("embed_html") && object.getString("embed_html").length() != 0) {
                html = object.getString("embed_html");
            }
            video.setOwnerName(html);

            String contentCategory = null;
            if (!object.isNull("content_category") && object.getString("content_category").length() != 0) {
                contentCategory = object.getString("content_category");
            }
            video.setCategory(contentCategory);

            String thumbnail = null;
            if (!object.isNull("picture") && object.getString("picture").length() != 0) {
                thumbnail = object.getString("picture");
            }
            video.setId(thumbnail);

            // Likes, reactions and comment totals go into the view, like and follower counts
            // respectively; the timestamp is always zero.
            video.setViewCount(BigInteger.valueOf(object.getJSONObject("likes").getJSONObject("summary").getInt("total_count")));
            video.setLikeCount(BigInteger.valueOf(object.getJSONObject("reactions").getJSONObject("summary").getInt("total_count")));
            video.setFollowerCount(BigInteger.valueOf(object.getJSONObject("comments").getJSONObject("summary").getInt("total_count")));
            video.setTimestamp(BigInteger.ZERO);

            String videoUrl = null;
            if (!object.isNull("description") && object.getString("description").length() != 0) {
                videoUrl = object.getString("description");
            }
            video.setStreamUrl(videoUrl);

            String webUrl = null;
            if (!object.isNull("title") && object.getString("title").length() != 0) {
                webUrl = object.getString("title");
            }
            video.setWebUrl(webUrl);

            // Pages found by searchVideos are never recorded in pageIdNameMap, so search results
            // use the poster name from the response. Other types look up the game name recorded
            // for the page id stored in the title slot above.
            if (type == Constants.QUERY_TYPE.SEARCH_VIDEOS) {
                video.setSubtitle(object.getJSONObject("from").getString("name"));
            } else {
                video.setSubtitle(pageIdNameMap.get(video.getTitle()));
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return video;
    }

    /**
     * Uses the logged-in user's token when one exists and has not expired; otherwise builds an app
     * token from the fixed app identifiers, which has no user attached.
     */
    private static AccessToken defaultAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            token = new AccessToken("YOUR_APP_ID|YOUR_APP_SECRET", "YOUR_APP_ID", "GameLive", null, null, null, null, null);
        }
        return token;
    }

    /**
     * Returns a copy made under the lock, so callers can iterate while fetch threads append;
     * before any fetch for the type, an empty list is returned.
     */
    public List<LiveStreamInfo> getForYouVideos() {
        synchronized (lockForYou) {
            return forYouVideos == null ? Collections.<LiveStreamInfo>emptyList() : new ArrayList<>(forYouVideos);
        }
    }

    public List<LiveStreamInfo> getPopularVideos() {
        synchronized (lockPopular) {
            return popularVideos == null ? Collections.<LiveStreamInfo>emptyList() : new ArrayList<>(popularVideos);
        }
    }

    public List<LiveStreamInfo> getTrendingVideos() {
        synchronized (lockTrending) {
            return trendingVideos == null ? Collections.<LiveStreamInfo>emptyList() : new ArrayList<>(trendingVideos);
        }
    }

    public List<LiveStreamInfo> getPcGamesVideos() {
        synchronized (lockPcGames) {
            return pcGamesVideos == null ? Collections.<LiveStreamInfo>emptyList() : new ArrayList<>(pcGamesVideos);
        }
    }

    // Pages of games from the viewing history or subscriptions get more videos
    private int priorityOf(String id) {
        // Returns 6 as soon as the page's recorded name matches any entry in gameNames, and 4
        // otherwise. For example, if page 123 maps to Chess and the history contains Chess, the
        // page gets 6 videos.
        for (int i = 0; i < gameNames.size(); i++) {
            if (pageIdNameMap.get(id).equals(gameNames.get(i))) {
                return 6;
            }
        }
        return 4;
    }

    /**
     * Runs a page search for the query, then fetches up to 10 videos from one chosen page into the
     * search list; the call blocks until both stages are done.
     */
    public void searchVideos(final String query) {
        final List<String> potentialPages = new ArrayList<>(), verifiedPages = new ArrayList<>();
        // The search runs on a separate thread that is joined right away, so this method is
        // blocking; the two page lists are only read after the join.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!Thread.interrupted()) {
                    GraphRequest request = new GraphRequest(
                            accessToken,
                            "/search?q=" + Uri.encode(query) + "&type=page&fields=name,is_verified,verification_status,username",
                            null, HttpMethod.GET,
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    try {
                                        if (response != null) {
                                            JSONObject graphObject = response.getJSONObject();
                                            if (graphObject != null) {
                                                JSONArray jsonArray = null;
                                                if (!graphObject.isNull("data")) {
                                                    jsonArray = graphObject.getJSONArray("data");
                                                }
                                                if (jsonArray == null || jsonArray.length() == 0) {
                                                    return;
                                                }

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject object = jsonArray.getJSONObject(i);
                                                    String name = null;
                                                    if (!object.isNull("name") && object.getString("name").length() != 0) {
                                                        name = object.getString("name");
                                                    }
                                                    String id = null;
                                                    if (!object.isNull("id") && object.getString("id").length() != 0) {
                                                        id = object.getString("id");
                                                    }
                                                    boolean isVerified = false;
                                                    if (!object.isNull("is_verified")) {
                                                        isVerified = object.getBoolean("is_verified");
                                                    }
                                                    String verificationStatus = "not_verified";
                                                    if (!object.isNull("verification_status") && object.getString("verification_status").length() != 0) {
                                                        verificationStatus = object.getString("verification_status");
                                                    }
                                                    String userName = null;
                                                    if (!object.isNull("username") && object.getString("username").length() != 0) {
                                                        userName = object.getString("username");
                                                    }
                                                    // Scanning stops at the first verified page, so
                                                    // unverified pages listed before it are kept as
                                                    // fallbacks and later ones are never read. For
                                                    // results [X unverified, Y verified, Z],
                                                    // potentialPages is [X] and verifiedPages is [Y].
                                                    if (isVerified && "blue_verified".equals(verificationStatus)) {
                                                        verifiedPages.add(id);
                                                        break;
                                                    } else {
                                                        potentialPages.add(id);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, e.toString());
                                    }
                                }
                            }
                    );
                    request.executeAndWait();
                }
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
            Thread.currentThread().interrupt();
        }
        // The search list is replaced before fetching, so a query that finds no pages leaves an
        // empty result instead of the previous search's videos.
        synchronized (lockSearch) {
            searchVideos = new ArrayList<>();
        }
        // A verified page is preferred; otherwise the first unverified result is used. If the
        // search found nothing, no videos are fetched.
        if (!verifiedPages.isEmpty()) {
            fetchPageVideos(verifiedPages.get(0), Constants.QUERY_TYPE.SEARCH_VIDEOS);
        } else if (!potentialPages.isEmpty()) {
            fetchPageVideos(potentialPages.get(0), Constants.QUERY_TYPE.SEARCH_VIDEOS);
        }
    }

    /**
     * Returns a copy made under lockSearch, or an empty list before any search has run.
     */
    public List<LiveStreamInfo> getSearchVideos() {
        synchronized (lockSearch) {
            return searchVideos == null ? Collections.<LiveStreamInfo>emptyList() : new ArrayList<>(searchVideos);
        }
    }
}
