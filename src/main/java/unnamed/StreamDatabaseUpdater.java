/*
 * Background task that refreshes saved stream entries. It copies the given list and waits one
 * second off the main thread. It then decides from the saved update time and saved list size
 * whether work is due. If so, and the IQIYI server is not enabled, it updates the entries through
 * YouTubeUtil and writes each one to the repository; it saves the new time and size in either
 * case. onPostExecute runs the callback only for a non-empty result, so skipped, empty or
 * interrupted runs finish without calling it.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.YouTubeUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Updates the streams database in the background.
 */

public class StreamDatabaseUpdater extends AsyncTask<Void, Void, List<VideoInfo>> {

    private Context context = null;
    private BookmarkRepository streamDb = null;
    private SettingsManager settings = null;
    /**
     * Holds 86400 and is compared with a difference in seconds in isUpdateNeeded, so the interval
     * is one day.
     */
    private final long updateIntervalMillis = 24 * 60 * 60;

    /**
     * The task's own copy of the caller's list, or null when none was given; its elements go to
     * YouTubeUtil and the repository.
     */
    private List<VideoInfo> streams = null;

    private UpdateCallback callback = null;

    @FunctionalInterface
    public interface UpdateCallback {
        void onFinished();
    }

    /**
     * The list is copied so later changes to the caller's list do not affect the task; the element
     * objects are shared.
     */
    public StreamDatabaseUpdater(Context context, List<VideoInfo> streams, StreamDatabaseUpdater.UpdateCallback callback) {
        this.context = context;
        if (streams != null) {
            this.streams = new ArrayList<>(streams);
        }
        this.streamDb = BookmarkRepository.getInstance(context);
        this.settings = SettingsManager.getInstance(context);
        this.callback = callback;
    }

    /**
     * True when no update time is saved, when the saved size differs from newDbSize, or when more
     * than a day has passed. Example: a last update 25 hours ago gives diffInSec 90000, above
     * 86400, so this returns true even with an unchanged size.
     */
    private boolean isUpdateNeeded(int newDbSize) {
        boolean firstTime_check = true;
        boolean dbSize_check = false;
        boolean timeout_check = false;

        String lastUpdateTime = settings.getSaveDatabaseUpdateTime();
        int mOldDbSize = settings.getMystreamsDbSize();
        AppLog.debug("GameLive-MyStreamsDbUpdater", "StreamDatabaseUpdater firstTime_check");
        if (lastUpdateTime != null) {
            firstTime_check = false;
            // Parses the string that doInBackground saved from DateTime.toString; a value Joda
            // cannot parse throws IllegalArgumentException.
            DateTime lastUpdateTimeStamp = new DateTime(lastUpdateTime);
            DateTime currentTimeStamp = new DateTime();
            long diffInSec = (currentTimeStamp.getMillis() - lastUpdateTimeStamp.getMillis()) / 1000;
            if (mOldDbSize != newDbSize) {
                dbSize_check = true;
            }
            if (diffInSec > updateIntervalMillis) {
                timeout_check = true;
            }
            if (dbSize_check || timeout_check) {
                AppLog.debug("GameLive-MyStreamsDbUpdater", "StreamDatabaseUpdater db_size diff check, mOldDbSize=" + mOldDbSize + ", newDbSize=" + newDbSize + " OR StreamDatabaseUpdater timeout_check");
            }
        }

        return firstTime_check || dbSize_check || timeout_check;
    }

    @Override
    protected List<VideoInfo> doInBackground(Void... voids) {
        // Normally set in the constructor; fetched again here if it is null.
        if (null == streamDb) {
            streamDb = BookmarkRepository.getInstance(context);
        }

        // A null or empty list returns early without touching the saved time or size, and
        // onPostExecute then skips the callback.
        if (null == streams || streams.isEmpty()) {
            return new ArrayList<>();
        }

        AppLog.debug("GameLive-MyStreamsDbUpdater", "StreamDatabaseUpdater doInBackground");

        // Wait one second before loading
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            AppLog.error("GameLive-MyStreamsDbUpdater", "InterruptedException!!!" + e);

            // Restores the interrupt flag that the exception cleared before returning an empty
            // result.
            Thread.currentThread().interrupt();
            return new ArrayList<>();
        }

        if (!isUpdateNeeded(streams.size())) {
            return new ArrayList<>();
        }

        AppLog.debug("GameLive-MyStreamsDbUpdater", "StreamDatabaseUpdater shouldUpdateDb=true");

        AppLog.debug("GameLive-MyStreamsDbUpdater", "before update:");
        for (VideoInfo stream : streams) {
            AppLog.debug("GameLive-MyStreamsDbUpdater", "before update:" + stream.toString());
        }

        // The entries are updated only when IQIYI is not enabled. The time and size are saved
        // below either way, so the next check counts from now.
        List<Constants.STREAM_SERVER> enabledStreamServers = DeviceUtil.getEnabledStreamServers(context);
        if (!enabledStreamServers.contains(Constants.STREAM_SERVER.IQIYI)) {
            boolean updateResult = YouTubeUtil.updateStreamInfos(context, streams);
            // Repository writes happen only when the update reports success.
            if (updateResult) {
                for (VideoInfo streamItem : streams) {
                    streamDb.modifyStreamingData(streamItem);
                }
            }
        }

        // Saved in Joda's default string form, which isUpdateNeeded parses back.
        settings.setSaveDatabaseUpdateTime(new DateTime().toString());
        settings.setMystreamsDbSize(streams.size());
        AppLog.debug("GameLive-MyStreamsDbUpdater", "after update:");
        for (VideoInfo stream : streams) {
            AppLog.debug("GameLive-MyStreamsDbUpdater", "after update:" + stream.toString());
        }
        // Returns the task's own list; since it is non-empty here, onPostExecute will call the
        // callback.
        return streams;
    }

    @Override
    protected void onPostExecute(List<VideoInfo> result) {
        AppLog.debug("GameLive-MyStreamsDbUpdater", "onPostExecute");
        if (null == result || result.isEmpty()) {
            return;
        }

        // The field is replaced by a copy of the result. The callback takes no arguments, so none
        // of this data reaches it.
        streams = new ArrayList<>(result);

        if (null != callback) {
            callback.onFinished();
        }
    }

}
