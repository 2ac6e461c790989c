/*
 * Refreshes a list of stream records in the background, gated so the refresh runs only when no
 * update time has been saved, the list size differs from the saved size, or more than 24 hours
 * have passed. doInBackground waits one second, asks shouldUpdateDb, and may hand the list to
 * YouTubeUtil.updateMyStreamDatas, writing each record to the database when that returns true. It
 * then saves the current time and list size in SettingsManager. onPostExecute calls the
 * StreamUpdater callback only when a non-empty list came back.
 */
package com.samsung.android.game.gamelive.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.database.DatabaseHelper;
import com.samsung.android.game.gamelive.database.MyStreamData;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.YouTubeUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

class MyStreamsDbUpdater extends AsyncTask<Void, Void, List<MyStreamData>> {
    private static final String TAG = "GameLive-MyStreamsDbUpdater";
    private Context mContext = null;
    private DatabaseHelper mDatabaseHelper = null;
    private SettingsManager mSettingsManager = null;
    /**
     * Measured in seconds, matching the seconds delta in shouldUpdateDb: 24 * 3600 = 86400.
     */
    private final long  DATABASE_UPDATE_TIMEOUT = 24 * 3600; //24 hours

    private List<MyStreamData> mMyStreamDatas = null;

    private StreamUpdater mStreamUpdater = null;

    MyStreamsDbUpdater(Context context, List<MyStreamData> mystreamdatas_modifiable, StreamUpdater callback){
        mContext = context;
        mMyStreamDatas = mystreamdatas_modifiable;
        mDatabaseHelper = DatabaseHelper.getInstance(context);
        mSettingsManager = SettingsManager.getInstance(context);
        mStreamUpdater = callback;
    }

    /**
     * Example: saved size 5, new size 5, last update 25 hours ago gives a delta of 90000 seconds,
     * which exceeds 86400, so the result is true.
     */
    private boolean shouldUpdateDb(int newDbSize) {
        String lastUpdateTimeStr = mSettingsManager.getSaveDatabaseUpdateTime();
        int oldDbSize = mSettingsManager.getMystreamsDbSize();
        boolean result = false;

        SLog.d(TAG, "StreamDatabaseUpdater firstTime_check");
        if (lastUpdateTimeStr != null) {
            // Parses the ISO string that setSaveDatabaseUpdateTime stored from DateTime.toString().
            DateTime lastUpdateTime = new DateTime(lastUpdateTimeStr);
            DateTime curTime = new DateTime();

            // Integer division drops the leftover milliseconds.
            long delta = (curTime.getMillis() - lastUpdateTime.getMillis()) / 1000; //sec

            if (oldDbSize != newDbSize || delta > DATABASE_UPDATE_TIMEOUT) { //should try update db timely
                SLog.d(TAG, "StreamDatabaseUpdater db_size diff check, mOldDbSize=" + oldDbSize + ", newDbSize=" + newDbSize
                        + " OR StreamDatabaseUpdater timeout_check");
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected List<MyStreamData> doInBackground(Void... params) {

        if(mDatabaseHelper == null) {
            mDatabaseHelper = DatabaseHelper.getInstance(mContext);
        }

        // A null or empty list returns before the update time and size are saved, and the empty
        // result stops onPostExecute from calling the callback.
        if (mMyStreamDatas == null || mMyStreamDatas.isEmpty()) {
            return new ArrayList<>();
        }

        SLog.d(TAG, "StreamDatabaseUpdater doInBackground");

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            SLog.e(TAG, "InterruptedException!!!" + e);
            e.printStackTrace();
            // An interrupted wait returns an empty list, so nothing is saved and no callback
            // fires.
            return new ArrayList<>();
        }

        if(!shouldUpdateDb(mMyStreamDatas.size())) {
            return new ArrayList<>();
        }

        SLog.d(TAG, "StreamDatabaseUpdater shouldUpdateDb=true");

        SLog.d(TAG, "before update:");
        for(MyStreamData data : mMyStreamDatas) {
            SLog.d(TAG, "before update:" + data.toString());
        }

        // The database is written only when IQIYI is not an enabled server and the YouTube update
        // returns true.
        if(!DeviceUtil.getEnabledStreamServers(mContext).contains(Constants.STREAM_SERVER.IQIYI) &&
                YouTubeUtil.updateMyStreamDatas(mContext, mMyStreamDatas)) {
            for (MyStreamData data : mMyStreamDatas) {
                mDatabaseHelper.modifyStreamingData(data);
            }
        }

        // These values are saved even when the block above wrote nothing, so a later run within 24
        // hours with the same size is skipped.
        mSettingsManager.setSaveDatabaseUpdateTime(new DateTime().toString());
        mSettingsManager.setMystreamsDbSize(mMyStreamDatas.size());

        SLog.d(TAG, "after update:");
        for (MyStreamData data : mMyStreamDatas) {
            SLog.d(TAG, "after update:" + data.toString());
        }

        return mMyStreamDatas;
    }

    @Override
    protected void onPostExecute(List<MyStreamData> my_streams) {
        SLog.d(TAG, "onPostExecute");

        // An empty result means the update was skipped or failed early.
        if (my_streams == null || my_streams.isEmpty()) {
            return;
        }

        mMyStreamDatas = my_streams;
        if(mStreamUpdater != null) {
            // AsyncTask runs onPostExecute on the main thread, so the callback runs there too.
            mStreamUpdater.onDatabaseUpdated();
        }
    }

    @FunctionalInterface
    interface StreamUpdater {
        void onDatabaseUpdated();
    }
}
