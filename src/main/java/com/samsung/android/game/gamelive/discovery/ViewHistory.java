/*
 * Keeps a process-wide, lazily created record of viewing history for each discovery source,
 * persisted through ObjectCache. Each SourceHistory is keyed by its gameId, which getInstance
 * fills with the TWITCH, FACEBOOK and YOUTUBE ordinals, and every cache key appends that number to
 * viewed_video_id, viewed_video_game or section. Writers reload a list from the cache, change it
 * and store it back; readers load from the cache only while the in-memory list is still null.
 * gameVideos and sections are parallel lists, so index i in one belongs with index i in the other.
 */
package com.samsung.android.game.gamelive.discovery;

import android.text.format.DateUtils;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.ObjectCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ViewHistory {

    private static ViewHistory instance;
    /**
     * Holds one SourceHistory for each registered id; addSource keeps the ids unique.
     */
    private Vector<SourceHistory> sources;

    public class SourceHistory {
        private List<String> videoIds;
        private List<String> gameVideos;
        private List<Constants.QUERY_TYPE> sections;
        /**
         * Maximum number of recent entries getSource keeps in gameVideos and sections.
         */
        private int limit = 10;
        private long expiryMillis = DateUtils.DAY_IN_MILLIS * 7;
        /**
         * Source id this history belongs to, matched by findSourceIndex and appended to every
         * cache key.
         */
        private int gameId;
        private SourceHistory(int gameID) {
            this.gameId = gameID;
        }
    }

    private ViewHistory() {
        // Private constructor to prevent instantiation
        sources = new Vector<SourceHistory>();
    }

    /**
     * The three sources are registered once, when the instance is first built.
     */
    public static ViewHistory getInstance() {
        if (instance == null) {
            instance = new ViewHistory();
            instance.registerSource(Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
            instance.registerSource(Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal());
            instance.registerSource(Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
        }

        return instance;
    }

    private void addSource(int id) {
        if (findSourceIndex(id) < 0) {
            sources.add(new SourceHistory(id));
        }
    }

    /**
     * Register a discovery source
     * @param source
     */
    public void registerSource(int source) {
        addSource(source);
    }

    // register video id for viewed
    public void addViewedVideoId(int source, String videoId) {
        // Null ids and unregistered sources are ignored. The stored list is re-read before
        // appending, so an id added twice is stored twice, e.g. appending abc to [abc] gives [abc,
        // abc].
        int index = findSourceIndex(source);
        if (videoId == null || index == -1)
            return;

        sources.get(index).videoIds =
                (List<String>) ObjectCache.getObject("viewed_video_id" + sources.get(index).gameId);

        if (sources.get(index).videoIds == null) {
            sources.get(index).videoIds = new ArrayList<String>();
        }

        sources.get(index).videoIds.add(videoId);
        ObjectCache
                .putObject("viewed_video_id" + sources.get(index).gameId, sources.get(index).videoIds);
    }

    // Stores the game id of the relevant game
    public void addGameVideo(int source, String gameId, Constants.QUERY_TYPE queryType) {
        // Nothing is recorded for a null id or an unregistered source.
        if (gameId == null)
            return;

        int index = findSourceIndex(source);
        if (index == -1)
            return;
        sources.get(index).gameVideos = (List<String>) ObjectCache.getObject("viewed_video_game" + sources.get(index).gameId);
        sources.get(index).sections = (List<Constants.QUERY_TYPE>) ObjectCache.getObject("section" + sources.get(index).gameId);
        // Only gameVideos is checked for null; when no list was cached, both lists start empty
        // together so their indexes stay aligned.
        if (sources.get(index).gameVideos == null) {
            sources.get(index).gameVideos = new ArrayList<String>();
            sources.get(index).sections = new ArrayList<Constants.QUERY_TYPE>();
        }

        // Inserting at the front of both lists keeps the newest record first and paired with its
        // query type, which getSource's trimming relies on.
        sources.get(index).gameVideos.add(0, gameId);
        sources.get(index).sections.add(0, queryType);
        ObjectCache.putObject("viewed_video_game" + sources.get(index).gameId, sources.get(index).gameVideos);
        ObjectCache.putObject("section" + sources.get(index).gameId, sources.get(index).sections);
    }

    /**
     * Returns null for an unregistered source, and may also return null when nothing was ever
     * cached for it.
     */
    public List<String> getViewedVideoIds(int source) {
        int index = findSourceIndex(source);
        if (index == -1) {
            return null;
        }

        if (sources.get(index).videoIds == null) {
            sources.get(index).videoIds =
                    (List<String>) ObjectCache.getObject("viewed_video_id" + sources.get(index).gameId);
        }

        return sources.get(index).videoIds;
    }

    public SourceHistory getSource(int source) {
        int index = findSourceIndex(source);
        if (index == -1) {
            return null;
        }

        if (sources.get(index).gameVideos == null) {
            sources.get(index).gameVideos =
                    (List<String>) ObjectCache.getObject("viewed_video_game" + sources.get(index).gameId);
            sources.get(index).sections =
                    (List<Constants.QUERY_TYPE>) ObjectCache.getObject("section" + sources.get(index).gameId);
        }
        // Keeps only the newest limit entries, e.g. 15 stored entries become the first 10. The
        // in-memory fields are replaced by subList views of those entries.
        if (sources.get(index).gameVideos != null) {
            sources.get(index).gameVideos = sources.get(index).gameVideos.subList(0,
                    sources.get(index).gameVideos.size() > sources.get(index).limit ? sources.get(index).limit
                            : sources.get(index).gameVideos.size());
        }
        if (sources.get(index).sections != null) {
            sources.get(index).sections = sources.get(index).sections.subList(0,
                    sources.get(index).sections.size() > sources.get(index).limit ? sources.get(index).limit
                            : sources.get(index).sections.size());
        }
        return sources.get(index);
    }

    /**
     * Returns the ids whose paired query type has the same ordinal as section, newest first. An
     * unregistered source gives null, and an empty history gives an empty list.
     */
    public List<String> getVideosBySection(int source, Constants.QUERY_TYPE section) {
        int index = findSourceIndex(source);
        if (index == -1) {
            return null;
        }

        if (sources.get(index).gameVideos == null) {
            sources.get(index).gameVideos =
                    (List<String>) ObjectCache.getObject("viewed_video_game" + sources.get(index).gameId);
            sources.get(index).sections =
                    (List<Constants.QUERY_TYPE>) ObjectCache.getObject("section" + sources.get(index).gameId);
        }
        List<String> videos = new ArrayList<String>();
        if (sources.get(index).gameVideos != null) {
            for (int i = 0; i < sources.get(index).gameVideos.size(); i++) {
                // Relies on sections being at least as long as gameVideos; null query types are
                // skipped.
                if (sources.get(index).sections.get(i) != null && sources.get(index).sections.get(i).ordinal() == section.ordinal()) {
                    videos.add(sources.get(index).gameVideos.get(i));
                }
            }
        }
        return videos;
    }

    /**
     * Linear search over the registered histories, returning -1 when no gameId matches.
     */
    private int findSourceIndex(int source) {
        for (int i = 0; i < sources.size(); i++) {
            if (sources.get(i).gameId == source) {
                return i;
            }
        }
        return -1;
    }
}
