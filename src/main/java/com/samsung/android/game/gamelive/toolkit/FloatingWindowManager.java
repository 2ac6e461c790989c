/*
 * Acts as a process-wide front to the system WindowManager for floating views. It adds views
 * through the window service and remembers them, so layout updates and removals act only on views
 * it added itself. The first getInstance call fixes the Context, and every later call returns the
 * same instance whatever it passes. Adds and removals hold both the instance lock and the list's
 * own lock, and the tracked views are written to the log after each one.
 */
package com.samsung.android.game.gamelive.toolkit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;

import com.samsung.android.game.gamelive.utility.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FloatingWindowManager implements ViewManager {

    private static FloatingWindowManager instance = null;
    private Context context = null;
    private List<View> views = null;
    private boolean logEnabled = true;

    private FloatingWindowManager(Context context) {
        this.context = context;
        // A synchronized list still needs a manual lock around iteration, which dumpViews takes.
        views = Collections.synchronizedList(new ArrayList<View>());
    }


    /**
     * Lazily creates the single instance under the class lock; once it exists, the context
     * argument is ignored.
     */
    public static synchronized FloatingWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingWindowManager(context);
        }
        return instance;
    }

    public WindowManager getWindowManager() {
        // Fetched fresh from the application context on every call.
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * A null tag leaves any tag already on the view, and the tag is what the log lines show.
     */
    public void addViewWithTag(View view, ViewGroup.LayoutParams params, String tag) {
        if (tag != null) {
            view.setTag(tag);
        }
        addView(view, params);
    }

    @Override
    public synchronized void addView(View view, ViewGroup.LayoutParams params) {
        synchronized (views) {
            try {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                getWindowManager().addView(view, params);
                // The view is recorded only after the window service has accepted it. A failed add
                // leaves it untracked, so later updates and removals ignore it.
                views.add(view);
                AppLog.info("GameLive-FloatingWindowManager", "FloatingWindowManager " + view.getTag().toString() + " added");
            } catch (Exception e) {
                AppLog.error("GameLive-FloatingWindowManager", "addView exception " + e);
            }
        }
        dumpViews();
    }

    @Override
    public synchronized void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        // Null arguments and views not added here are ignored without any log line. Errors from
        // the service are logged and swallowed.
        if (view != null && params != null && views.contains(view)) {
            try {
                getWindowManager().updateViewLayout(view, params);
            } catch (Exception e) {
                AppLog.error("GameLive-FloatingWindowManager", "Exception : " + e);
            }
        }
    }

    @Override
    public synchronized void removeView(View view) {
        synchronized (views) {
            // Untracked views, including ones whose add failed, are never passed to the service. A
            // view leaves the list only after the service has removed it, so a failed removal
            // keeps it tracked.
            if (views.contains(view)) {
                try {
                    getWindowManager().removeView(view);
                    views.remove(view);
                    AppLog.info("GameLive-FloatingWindowManager", "FloatingWindowManager " + view.getTag().toString() + " Removed");
                } catch (Exception e) {
                    AppLog.error("GameLive-FloatingWindowManager", "Exception : " + e);
                }
            } else {
                AppLog.info("GameLive-FloatingWindowManager", "FloatingWindowManager No " + view.getTag() + " in mAddedViewList");
            }
            dumpViews();
        }
    }

    /**
     * Untagged views are logged through their own toString so every entry still prints.
     */
    private void dumpViews() {
        if (logEnabled) {
            synchronized (views) {
                AppLog.info("GameLive-FloatingWindowManager", "----------------------------------------------------------------------------  FloatingWindowManager Log Start");
                for (View view : views) {
                    Object tag = view.getTag();
                    if (tag != null) {
                        AppLog.info("GameLive-FloatingWindowManager", "FloatingWindowManager " + tag.toString());
                    } else {
                        AppLog.info("GameLive-FloatingWindowManager", "FloatingWindowManager " + view);
                    }
                }
                AppLog.info("GameLive-FloatingWindowManager", "----------------------------------------------------------------------------  FloatingWindowManager Log End");
            }
        }
    }
}
