/*
 * Keeps running totals of foreground time, in milliseconds, for the game packages listed by
 * GameManagerUtil, built from UsageStatsManager events. The totals map and the time and day of the
 * last check live in ObjectCache under fixed keys, so they are shared through that cache rather
 * than held only by this object. Each getGamePlayStats call queries events only from the last
 * check time to now, adds the per-package sums to the totals and moves the last check time
 * forward. A single instance is created on first use with the application context.
 */
package com.samsung.android.game.gamelive.discovery;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import com.samsung.android.game.gamelive.utility.GameManagerUtil;
import com.samsung.android.game.gamelive.utility.ObjectCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameHistoryManager {
    private static GameHistoryManager instance = null;
    private Context context = null;
    /**
     * Points at the cached totals map. If the cache already held a map when the instance was
     * created, this stays null until getGamePlayStats reads it.
     */
    public HashMap<String, Long> playTimes;
    private Calendar calendar = null;
    /**
     * Replaced in initialize by the list from GameManagerUtil, which is read once per instance; a
     * null list means no package is counted.
     */
    private List<String> trackedPackages = new ArrayList<String>();

    private GameHistoryManager(Context ctx) {
        this.initialize(ctx);
    }

    private void initialize(Context ctx) {
        context = ctx;
        if (ObjectCache.getObject("gameplaytimelistlive") == null) {
            this.playTimes = new HashMap<String, Long>();
            ObjectCache.putObject("gameplaytimelistlive", this.playTimes);
        }
        this.trackedPackages = GameManagerUtil.getInstance(ctx).getGamePackages();
    }

    public static synchronized GameHistoryManager getInstance(Context ctx) {
        if (instance == null) {
            // Holding the application context rather than the caller's keeps an Activity from
            // being kept alive by the singleton.
            instance = new GameHistoryManager(ctx.getApplicationContext());
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Long> getGamePlayStats() {
        calendar = Calendar.getInstance();
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        long now = calendar.getTimeInMillis();
        playTimes = (HashMap<String, Long>) ObjectCache.getObject("gameplaytimelistlive");
        long lastCheckTime = 0;
        int lastCheckDay = 0;

        if (ObjectCache.getObject("lastchecktimelive") == null) {
            // With no earlier check, the first window covers the past 86,400,000 ms, which is one
            // day.
            ObjectCache.putObject("lastchecktimelive", Long.valueOf(now - 86400000L));
            lastCheckTime = (Long) ObjectCache.getObject("lastchecktimelive");
        } else {
            lastCheckTime = (Long) ObjectCache.getObject("lastchecktimelive");
        }

        if (ObjectCache.getObject("lastcheckdaylive") == null) {
            // Day of year starts at 1, so on day 1 this stores 0, and the stored day never equals
            // today on the first call.
            ObjectCache.putObject("lastcheckdaylive", Integer.valueOf(Math.max(currentDayOfYear - 1, 0)));
            lastCheckDay = (Integer) ObjectCache.getObject("lastcheckdaylive");
        } else {
            lastCheckDay = (Integer) ObjectCache.getObject("lastcheckdaylive");
        }

        try {
            // A session that spans two calls is split without overlap. A game brought forward at
            // 9:58 and sent back at 10:03, with calls at 10:00 and 10:05, adds 2 minutes in the
            // first window as an open session and 3 minutes in the second as a background with no
            // foreground, counted from the window start.
            HashMap<String, Long> appUsageTimes = queryUsageTimes(lastCheckTime, now);
            for (Map.Entry<String, Long> usageEntry : appUsageTimes.entrySet()) {
                String pkg = usageEntry.getKey();
                if (!playTimes.containsKey(pkg)) {
                    playTimes.put(pkg, 0L);
                }
                long totalTime = playTimes.get(pkg);
                totalTime += usageEntry.getValue();
                playTimes.put(pkg, totalTime);
            }
            ObjectCache.putObject("gameplaytimelistlive", playTimes);
            // The stored day is written only when it differs; the value written is today's day of
            // year.
            if (lastCheckDay != currentDayOfYear) {
                calendar.setTimeInMillis(now);
                ObjectCache.putObject("lastcheckdaylive", Integer.valueOf(calendar.get(Calendar.DAY_OF_YEAR)));
            }
            // A failure before this line leaves the window start unchanged, so the next call
            // covers that time again.
            ObjectCache.putObject("lastchecktimelive", Long.valueOf(now));
        } catch (Exception e) {
            Log.d("GameLive-GameHistoryManager", "getGamePlayStats Error" + e);
        }
        return playTimes;
    }

    /**
     * Pairs each tracked package's foreground event with its next background event. Foreground at
     * 1,000 and background at 61,000 adds 60,000 ms. A background with no pending foreground counts
     * from startTime. A second foreground replaces the start. A session still open at endTime
     * counts up to endTime.
     */
    private HashMap<String, Long> queryUsageTimes(long startTime, long endTime) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, endTime);
        HashMap<String, Long> appUsageTimes = new HashMap<String, Long>();
        HashMap<String, Long> foregroundTimes = new HashMap<String, Long>();

        // One Event object is reused and refilled by each getNextEvent call.
        UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents.getNextEvent(event)) {
            long type = event.getEventType();

            if (!isForegroundEvent(type)) {
                continue;
            }

            String pkg = event.getPackageName();

            boolean isTrackedPkg = false;
            // Each event runs a linear search of the tracked list.
            if (trackedPackages != null) {
                for (String trackedPkg : trackedPackages) {
                    if (trackedPkg.equals(pkg)) {
                        isTrackedPkg = true;
                        break;
                    }
                }
            }

            if (!isTrackedPkg) {
                continue;
            }

            long ts = event.getTimeStamp();

            // Timestamps are epoch milliseconds, the same clock as startTime and endTime, so the
            // differences add up directly as play time.
            if (type == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foregroundTimes.put(pkg, ts);
            } else if (foregroundTimes.containsKey(pkg)) {
                long start = foregroundTimes.remove(pkg);
                long duration = ts - start;
                addPlayTime(appUsageTimes, pkg, duration);
            } else {
                addPlayTime(appUsageTimes, pkg, ts - startTime);
            }
        }

        // Sessions still in the foreground at the end of the window are closed at endTime here.
        for (Map.Entry<String, Long> openEntry : foregroundTimes.entrySet()) {
            addPlayTime(appUsageTimes, openEntry.getKey(), endTime - openEntry.getValue());
        }

        return appUsageTimes;
    }

    private boolean isForegroundEvent(long type) {
        // Only moves to the foreground or background count toward play time
        return type == UsageEvents.Event.MOVE_TO_BACKGROUND ||
                type == UsageEvents.Event.MOVE_TO_FOREGROUND;
    }

    /**
     * A package seen for the first time starts at 0 before the duration is added.
     */
    private void addPlayTime(HashMap<String, Long> appUsageTimes, String pkg, long duration) {
        if (!appUsageTimes.containsKey(pkg)) {
            appUsageTimes.put(pkg, 0L);
        }
        long total = appUsageTimes.get(pkg);
        total += duration;
        appUsageTimes.put(pkg, total);
    }
}
