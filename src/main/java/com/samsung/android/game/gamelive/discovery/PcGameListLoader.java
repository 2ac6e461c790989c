/*
 * Supplies a list of popular PC game names for the current region, read from a Firebase Realtime
 * Database. Names are cached in ObjectCache, with the time of the last good fetch kept in
 * preferences. getPcGames returns the cache while it is under 30 days old and non-empty. Otherwise
 * it starts a thread running updateFromServer and joins it. updateFromServer waits on a latch
 * until the listener callback has filled cachedPcGames. getPcGames then returns a copy. A
 * cancelled read falls back to the cached list or the built-in names. The tertiary flag is on only
 * during this fetch and gates saving each name as a feed item.
 */
package com.samsung.android.game.gamelive.discovery;

import android.content.Context;
import android.util.Log;

import com.samsung.android.game.gamelive.ContentFeedManager;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DiscoveryUtil;
import com.samsung.android.game.gamelive.utility.ObjectCache;
import com.samsung.android.game.gamelive.utility.SharedPrefUtil;
import com.samsung.android.game.gamelive.utility.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import unnamed.FeedItem;

public class PcGameListLoader {

    private static final String TAG = PcGameListLoader.class.getSimpleName();

    /** The database's base URL: the setting gamelive.url.firebase, else the project's own. */
    private static final String DATABASE_URL =
            System.getProperty("gamelive.url.firebase", "https://YOUR_PROJECT_ID.firebaseio.com/");
    /**
     * Filled by the listener callback and read by getPcGames after its thread join.
     */
    private static volatile List<String> cachedPcGames = new ArrayList<>();

    /**
     * Used only when a fetch is cancelled or empty and nothing is cached.
     */
    private static final String[] defaultGameNames = {
            "League of Legends", "Hearthstone: Heroes  of Warcraft", "Minecraft",
            "Counter-Strike", "World of Warcraft", "Dota 2",
            "Grand Theft Auto", "Tom Clancy's Rainbow", "Rocket League",
            "Overwatch", "World of Tanks", "PlayerUnknown's Battlegrounds"
    };

    private static long getLastFetchTime(Context context) {
        long lastRequestAt = SharedPrefUtil.getLongPreference(
                context, "FIREBASE_SUCCESS_REQUEST_PCGAMES", 0);
        return lastRequestAt;
    }

    private static void setLastFetchTime(Context context, final long timeToWrite) {
        SharedPrefUtil.setLongPreference(context, "FIREBASE_SUCCESS_REQUEST_PCGAMES", timeToWrite);
    }

    private interface ResultCallback<T> {

        void onResult(T t);
    }

    private static void fetchPopularGames(final ResultCallback<Map<String, Object>> callback) {
        // Reads the node testRoot/pcgames/<region>/POPULAR.
        final DatabaseReference firebaseData = FirebaseDatabase.getInstance().getReferenceFromUrl(DATABASE_URL + "testRoot/pcgames/");
        if (firebaseData == null) {
            AppLog.debug(TAG, "firebaseData = NULL");
            return;
        }
        // The callback runs from onDataChange and, with null data, from onCancelled. The
        // null-reference return never invokes it.
        firebaseData.child(DiscoveryUtil.getRegion()).child("POPULAR").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                AppLog.debug(TAG, "getGamesForCountry onDataChange dataSnapshot = " + dataSnapshot.toString());
                // The node is read as a map; only its values become game names, and keys are
                // ignored.
                callback.onResult((Map<String, Object>) dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
                AppLog.debug(TAG, "getGamesForCountry onCancelled error = " + error.toString());
                callback.onResult(null);
            }
        });
    }

    private static void updateFromServer(final Context context) {
        AppLog.debug(TAG, "PC Games Server Update Start");
        final ContentFeedManager contentFeedManager = ContentFeedManager.getInstance(context);

        long userId = SharedPrefUtil.getLongPreference(context, "feed_id");

        // A count of one holds this method until the callback has filled cachedPcGames, which
        // makes the fetch synchronous for getPcGames.
        final CountDownLatch latch = new CountDownLatch(1);
        fetchPopularGames(new ResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> stringObjectMap) {
                // Null arrives on cancellation or when the node holds no data. Neither the
                // timestamp nor the cache is written, so the next getPcGames call fetches again.
                if (stringObjectMap == null) {
                    AppLog.debug(TAG, "PC Games Fetched data is null");
                    List<String> cachedList = (List<String>) ObjectCache.getObject("firebase_pcgame_list");

                    cachedPcGames.clear();
                    if(cachedList != null && !cachedList.isEmpty()) {
                        cachedPcGames.addAll(cachedList);
                    }
                    else {
                        cachedPcGames.addAll(Arrays.asList(defaultGameNames));
                    }

                    latch.countDown();
                } else {
                    List<String> newPcGameList = new ArrayList<>();
                    for (Map.Entry<String, Object> item : stringObjectMap.entrySet()) {
                        AppLog.debug(TAG, item.getValue().toString());
                        newPcGameList.add(item.getValue().toString());

                        // The flag is on only while getPcGames is waiting on this fetch.
                        if (DiscoveryUtil.isTertiaryEnabled(context)) {
                            contentFeedManager.saveGameFeed(new FeedItem(userId, item.getValue().toString(), item.getValue().toString(), "crawl_pcgames"));
                        }
                    }

                    AppLog.debug(TAG, "PC Games Fetched From Firebase Server and Cached");
                    ObjectCache.putObject("firebase_pcgame_list", newPcGameList);
                    // The timestamp is written only on a successful read, which restarts the
                    // 30-day window.
                    setLastFetchTime(context, System.currentTimeMillis());

                    // the waiting caller reads cachedPcGames, so it is filled before the release
                    cachedPcGames.clear();
                    cachedPcGames.addAll(newPcGameList);

                    latch.countDown();
                }
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            AppLog.error(TAG, e.toString());
        }
    }

    public static List<String> getPcGames(final Context context) {
        List<String> cachedList = (List<String>) ObjectCache.getObject("firebase_pcgame_list");
        // Refetches when the last success is over 30 days old or the cache is missing or empty.
        if (!TimeUtil.isWithin30Days(getLastFetchTime(context))
                || (cachedList == null || cachedList.isEmpty())) {

            DiscoveryUtil.setTertiaryEnabled(true);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!Thread.interrupted()) {
                        updateFromServer(context);
                    }
                }
            });
            thread.start();
            try {
                // Blocks the caller until the fetch thread ends; an interruption re-sets the
                // caller's interrupt flag and returns whatever the list holds.
                thread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
                Thread.currentThread().interrupt();
            }

            DiscoveryUtil.setTertiaryEnabled(false);

            if (cachedPcGames != null) {
                return new ArrayList<>(cachedPcGames);
            }
        }
        else {
            AppLog.debug(TAG, "PC Games Cached Returned");
            // Returns the list from ObjectCache as it is, whereas the fetch path returns a copy.
            return cachedList;
        }

        return null;
    }
}
