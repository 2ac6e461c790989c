/*
 * Base fragment that logs each lifecycle step, keeps a main-thread Handler and a cached Activity,
 * and toggles the fullscreen window flag by orientation on start, resume and configuration change.
 * Subclasses save and restore a focused view through SettingFocusManager, keyed by their simple
 * class name. SettingClickListener blocks repeated taps on a view for TOUCH_DELAY_TIME
 * milliseconds.
 */
package com.samsung.android.game.gamelive.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.ixdeno.gamecastlib.logger.SLog;

public class BaseFragment extends Fragment {
    /**
     * How long, in milliseconds, SettingClickListener keeps a clicked view disabled.
     */
    public static final int TOUCH_DELAY_TIME = 2000;
    private static String LOG_TAG = "BaseFragment: ";
    protected View mRootView;
    protected Handler mBaseHandler;
    /**
     * When set by a subclass, loadPrevFocus searches this view instead of mRootView.
     */
    protected View mCurrentOrientationRootView = null;
    /**
     * Set by both onAttach overloads and cleared in onDetach; getmActivity falls back to it when
     * getActivity returns null.
     */
    protected Activity mActivity = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SLog.d(LOG_TAG, "onActivityCreated()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so postDelayed must not be called before onCreate; the Handler uses the
        // looper of the thread that creates it.
        mBaseHandler = new Handler();
        SLog.d(LOG_TAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SLog.d(LOG_TAG, "onCreateView()");
        return super.onCreateView(inflater, container,
                savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SLog.d(LOG_TAG, "onDestroyView()");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        SLog.d(LOG_TAG, "onAttach()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the attaching context is an Activity; any other Context throws
        // ClassCastException.
        mActivity = (Activity)context;
        SLog.d(LOG_TAG, "onAttach()");
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        SLog.d(LOG_TAG, "onDetach()");
    }

    @Override
    public void onStart() {
        super.onStart();
        SLog.d(LOG_TAG, "onStart()");
        changeStatusBarStateByOrientation();
    }

    @Override
    public void onResume() {
        super.onResume();
        SLog.d(LOG_TAG, "onResume()");
        changeStatusBarStateByOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SLog.d(LOG_TAG, "onConfigurationChanged()");
        changeStatusBarStateByOrientation();
    }

    @Override
    public void onPause() {
        super.onPause();
        SLog.d(LOG_TAG, "onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        SLog.d(LOG_TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SLog.d(LOG_TAG, "onDestroy()");
    }

    /**
     * The key is the runtime simple class name, so each subclass gets its own slot and a later
     * save overwrites the earlier one.
     */
    protected void saveCurrentFocus(View view) {
        SLog.d(LOG_TAG, "saveCurrentFocus: " + view.getId());
        SettingFocusManager.getInstance().saveFocus(getClass().getSimpleName(), view.getId());
    }

    /**
     * Returns false when the stored id matches no view under the chosen root, leaving focus
     * unchanged; mRootView must be set when no orientation root is present.
     */
    protected boolean loadPrevFocus() {
        View prevFocus = null;
        boolean isValid = true;
        if (mCurrentOrientationRootView == null) {
            prevFocus = mRootView.findViewById(SettingFocusManager.getInstance().loadFocusedResourceId(getClass()
                    .getSimpleName()));
        } else {
            prevFocus = mCurrentOrientationRootView.findViewById(SettingFocusManager.getInstance()
                    .loadFocusedResourceId(getClass().getSimpleName()));
        }

        if (prevFocus != null) {
            prevFocus.requestFocus();
        } else {
            isValid = false;
        }

        return isValid;
    }

    protected void changeStatusBarStateByOrientation() {
        int mCurrentOrientation = getResources().getConfiguration().orientation;
        getActivity().getWindow().getDecorView();
        // Portrait clears FLAG_FULLSCREEN so the status bar shows, and landscape sets it to hide
        // the bar; an attached Activity is required.
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Hide / Show Status Bar
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void postDelayed(Runnable runnable, int delay) {
        mBaseHandler.postDelayed(runnable, delay);
    }

    /**
     * Prefers the live Activity and uses the cached one only when getActivity returns null.
     */
    public Activity getmActivity() {
        return getActivity() == null ? mActivity : getActivity();
    }

    /**
     * bindLayout disables the view and marks it selected, and run reverses both; bindLayout must
     * come before run.
     */
    public class enableSettingViewRunnable implements Runnable {
        private View mView;

        public void bindLayout(View view) {
            mView = view;
            mView.setEnabled(false);
            mView.setSelected(true);
        }

        @Override
        public void run() {
            mView.setEnabled(true);
            mView.setSelected(false);
        }
    }

    public class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Each click makes its own Handler and runnable, so the view comes back 2000 ms after
            // that click, and the accessibility event still reports the click.
            Handler mHandler = new Handler();
            enableSettingViewRunnable enableSettingViewRunnable = new enableSettingViewRunnable();
            enableSettingViewRunnable.bindLayout(view);
            mHandler.postDelayed(enableSettingViewRunnable, TOUCH_DELAY_TIME);
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        }
    }
}
