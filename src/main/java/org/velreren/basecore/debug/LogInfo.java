package org.velreren.basecore.debug;

import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log lines kept in memory per type until they are taken for a file or for feedback.
 */
public class LogInfo {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private final SparseArray<CertainTypeLogs> mLogs = new SparseArray<>();

    private static String formatTime(long time) {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(new Date(time));
        }
    }

    /**
     * Adds one line under its type and gives that type's logs, whose length tells how much is held.
     */
    public synchronized CertainTypeLogs addLog(int key, String log, long time) {
        CertainTypeLogs logs = mLogs.get(key);
        if (logs == null) {
            logs = new CertainTypeLogs();
            mLogs.put(key, logs);
        }
        logs.add(formatTime(time) + " " + log + "\n");
        return logs;
    }

    public synchronized String getAndClearFeedBackLog() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mLogs.size(); i++) {
            sb.append(mLogs.valueAt(i).getLogStrAndClear(false));
        }
        return sb.toString();
    }

    public static class CertainTypeLogs {

        public int length;
        private final StringBuilder mText = new StringBuilder();

        synchronized void add(String line) {
            mText.append(line);
            length = mText.length();
        }

        /**
         * Gives the held text and empties it; withHeader puts a start line first (for the first
         * write of a file).
         */
        public synchronized String getLogStrAndClear(boolean withHeader) {
            String text = (withHeader ? "==== " + formatTime(System.currentTimeMillis()) + " ====\n" : "") + mText;
            mText.setLength(0);
            length = 0;
            return text;
        }
    }
}
