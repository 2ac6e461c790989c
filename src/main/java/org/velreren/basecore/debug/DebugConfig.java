/*
 * Gates and routes debug output: isDebug() combines a static flag set by setDebug with the
 * platform log level for one shared tag, and the nested Log class writes every message under that
 * tag with the caller's tag as a prefix. traceTime pairs start and stop calls by name in traceMap.
 * Both traceTime and addLog append entries to one LogInfo buffer, which getFeedBackLog drains.
 * When traceTime's buffer grows large, saveToFile posts the write to a lazily created WorkHandler
 * thread, which appends to a file on external storage until that file passes 10 MB.
 */
package org.velreren.basecore.debug;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.basecore.utils.ApplicationContext;
import org.velreren.basecore.utils.FileUtils;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.utils.WorkHandler;

public class DebugConfig {
    private static final String TAG = "IQiyiBaseCore";
    private static final String SUB_TAG = "Subtag_";
    private static boolean sIsDebug = false;
    private static ConcurrentHashMap<String, Long> traceMap = new ConcurrentHashMap<>();


    /**
     * True when setDebug(true) was called, or when android.util.Log.isLoggable reports VERBOSE for
     * TAG, which the system log-level property for that tag can enable at runtime.
     */
    public static boolean isDebug() {
        return sIsDebug || android.util.Log.isLoggable(TAG, android.util.Log.VERBOSE);
    }

    public static boolean isPluginDebugEnvironment() {
        return false;
    }

    public static void setDebug(boolean isDebug) {
        sIsDebug = isDebug;
    }

    /**
     * Defers building a log string: d(String, IGetLog) calls getLog() only after its checks pass,
     * and saveToFile calls it later on the worker thread.
     */
    public interface IGetLog {
        String getLog();
    }

    public static class Log {
        /**
         * 10 MB, that is 1024 * 1024 * 10 = 10,485,760 bytes; saveToFile appends only while the
         * file is smaller than this.
         */
        private static final long LOG_FILE_MAX_LENGTH = 1024 * 1024 * 10;
        /**
         * Created lazily by saveToFile or addLog(int, IGetLog); volatile, so a handler created on
         * one thread is visible to the others.
         */
        private static volatile WorkHandler mHandlerWorker;

        public static void d(String tag, String content) {
            // Dropped unless isDebug(); an empty tag or null content is silently ignored. For
            // example, tag "net" and content "ok" are logged under TAG as "Subtag_net: ok".
            if (isDebug() && !TextUtils.isEmpty(tag) && content != null) {
                android.util.Log.d(TAG, SUB_TAG + tag + ": " + content);
            }
        }

        public static void d(String tag, IGetLog iGetLog) {
            if (isDebug() && !TextUtils.isEmpty(tag) && iGetLog != null) {
                d(tag, iGetLog.getLog());
            }
        }

        /**
         * Errors, unlike d, v and i, are logged whatever isDebug() returns.
         */
        public static void e(String tag, String content) {
            if (!TextUtils.isEmpty(tag) && content != null) {
                android.util.Log.e(TAG, SUB_TAG + tag + ": " + content);
            }
        }

        public static void e(String tag, String content, Throwable throwable) {
            if (!TextUtils.isEmpty(tag) && content != null) {
                android.util.Log.e(TAG, SUB_TAG + tag + ": " + content, throwable);
            }
        }

        public static void v(String tag, String content) {
            if (isDebug() && !TextUtils.isEmpty(tag) && content != null) {
                android.util.Log.v(TAG, SUB_TAG + tag + ": " + content);
            }
        }

        public static void i(String tag, String content) {
            if (isDebug() && !TextUtils.isEmpty(tag) && content != null) {
                android.util.Log.i(TAG, SUB_TAG + tag + ": " + content);
            }
        }

        /**
         * Warnings are also logged whatever isDebug() returns.
         */
        public static void w(String tag, String content) {
            if (!TextUtils.isEmpty(tag) && content != null) {
                android.util.Log.w(TAG, SUB_TAG + tag + ": " + content);
            }
        }

        /**
         * Read by the flush in traceTime when getLog() runs; saveToFile sets it to false after the
         * first non-empty log it writes.
         */
        private static boolean isFirstTime = true;


        /**
         * Shared buffer: traceTime and addLog fill it, and getFeedBackLog or traceTime's file
         * flush drain it.
         */
        private static LogInfo sLogInfo = new LogInfo();

        /**
         * Name of the most recently started trace, reused when extraTag is null.
         */
        private static String lastTraceName;

        /**
         * Toggles a named timer. The first call for a name records the start time; the next call
         * logs the elapsed time and removes the entry, so the call after that starts a new timer.
         * The name is "id <key>: <extraTag>", so key 3 and tag "load" give "id 3: load". Does
         * nothing unless isDebug().
         */
        public static void traceTime(int key, String extraTag, String logBeforeTakes, String logAfterTakes, String nameFromOut) {
            if (isDebug()) {
                String timeTraceName;
                if (extraTag == null) {
                    timeTraceName = lastTraceName;
                } else {
                    timeTraceName = "id " + key + ": " + extraTag;
                }
                Long lastTime = traceMap.get(timeTraceName);
                String logResult;
                // A stored 0 also counts as no running timer.
                if (lastTime == null || lastTime == 0) {
                    logResult = "------------------------------:" + logBeforeTakes + " " + timeTraceName + "----start " + logAfterTakes;
                    d("traceTime", logResult);
                    traceMap.put(timeTraceName, System.currentTimeMillis());
                    lastTraceName = timeTraceName;
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    logResult = "------------------------------:" + logBeforeTakes + " " + timeTraceName + "----takes:" + (currentTimeMillis - lastTime) + " " + nameFromOut + "  " + logAfterTakes;
                    d("traceTime", logResult);
                    traceMap.remove(timeTraceName);
                }
                // Every start line and every stop line is also buffered, under key 0.
                LogInfo.CertainTypeLogs logs = sLogInfo.addLog(0, logResult, System.currentTimeMillis());

                // Once the key-0 logs exceed 4096 by CertainTypeLogs.length, they go to
                // saveToFile, which calls getLogStrAndClear on the worker thread.
                if (logs.length > 4096) {
                    final LogInfo.CertainTypeLogs nextLogs = logs;
                    saveToFile(new IGetLog() {
                        @Override
                        public String getLog() {
                            return nextLogs.getLogStrAndClear(isFirstTime);
                        }
                    }, FILE_LOG_NAME);
                }
            }
        }


        /**
         * File name for traceTime's flushes, resolved against the directory chosen in saveToFile.
         */
        private static final String FILE_LOG_NAME = "network_monitor.log";

        /**
         * 将日志输出到SD卡, 该函数会在后台线程写入日志
         *
         * @param iGetLog     函数内部会自动调用 iGetLog.getLog()方法
         * @param logFileName 写入log的文件名
         */
        public static void saveToFile(final IGetLog iGetLog, final String logFileName) {
            // A null getter makes this a no-op; all other work, including getLog(), runs later on
            // the worker thread.
            if (iGetLog == null) {
                return;
            }
            if (mHandlerWorker == null) {
                mHandlerWorker = new WorkHandler("Worker thread for DebugConfig");
            }
            mHandlerWorker.getWorkHander().post(new Runnable() {
                @Override
                public void run() {
                    // Without an application Context, neither the permission check nor the app's
                    // external files directory can be reached, so the write is skipped.
                    if (ApplicationContext.app == null) {
                        return;
                    }
                    String logTxt;
                    // When external storage is not mounted, the getter is never invoked, so
                    // nothing is taken from it.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        logTxt = iGetLog.getLog();
                        if (!StringUtils.isEmpty(logTxt)) {
                            if (isFirstTime) {
                                isFirstTime = false;
                            }
                            d("saveToFile", "start saving: " + logFileName);
                            File rootDir;
                            {
                                // With WRITE_EXTERNAL_STORAGE granted, the file goes to the
                                // external storage root; otherwise it goes to the app's own
                                // external files directory.
                                boolean writeExternal = ContextCompat.checkSelfPermission(ApplicationContext.app, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;   //判断是否有存储权限
                                if (writeExternal) {
                                    rootDir = Environment.getExternalStorageDirectory();
                                } else {
                                    rootDir = ApplicationContext.app.getExternalFilesDir(null);
                                }
                            }

                            File file = new File(rootDir, logFileName);

                            boolean appendData = false;
                            // A missing file has length 0 and is appended to; once the file
                            // reaches 10 MB, appendData stays false for the call to string2File.
                            if (file.length() < LOG_FILE_MAX_LENGTH) {
                                appendData = true;
                            }

                            FileUtils.string2File(logTxt, file.getAbsolutePath(), appendData);
                        }
                    }
                }
            });
        }

        /**
         *
         * @param key  此日志对应的信息类型
         * @param log  要输出的日志内容
         */
        public static void addLog(int key, final String log) {
            // Buffered with a timestamp under the caller's key. The debug echo below is lazy, so
            // its concatenation happens only when debug logging is on.
            sLogInfo.addLog(key, log, System.currentTimeMillis());

            d(LogInfo.class.getSimpleName(), new IGetLog() {
                @Override
                public String getLog() {
                    return "addLog: \n" + log;
                }
            });
        }

        /**
         * Asynchronous variant: getLog() and the buffering both run on the worker thread, in the
         * order the calls were posted. A null logInterface is ignored, but the worker is still
         * created.
         */
        public static void addLog(final int key, final IGetLog logInterface) {
            if (mHandlerWorker == null) {
                mHandlerWorker = new WorkHandler("Worker thread for DebugConfig");
            }
            if (logInterface != null) {
                mHandlerWorker.getWorkHander().post(new Runnable() {
                    @Override
                    public void run() {
                        addLog(key, logInterface.getLog());
                    }
                });
            }
        }

        /**
         * 获取反馈的log, 该函数会清除缓冲
         *
         */
        public static String getFeedBackLog() {
            // Timing and length are logged only in debug mode; the result of
            // getAndClearFeedBackLog is dereferenced here, so it must not be null.
            long start = System.currentTimeMillis();
            String logs = sLogInfo.getAndClearFeedBackLog();
            d("getFeedBackLog", "takes: " + (System.currentTimeMillis() - start) + " length is " + logs.length());
            return logs;
        }

    }
}
