/*
 * Base fragment that logs each lifecycle callback, keeps the host activity and an optional
 * ConsentListener from attach until detach, and sets or clears the window's fullscreen flag by
 * orientation on start, resume and configuration change. It also saves and restores a focused view
 * id per fragment class through IntegerStore, and offers a click listener that disables the
 * clicked view for two seconds. The handler is created in onCreate, so postDelayedTask depends on
 * onCreate having run first.
 */
package unnamed;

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

import com.samsung.android.game.gamelive.utility.AppLog;

public class BaseFragment extends Fragment {

	private static String TAG = "BaseFragment: ";

	/**
	 * Built with the no-argument constructor in onCreate, so it posts to the looper of the thread
	 * that ran onCreate.
	 */
	protected Handler handler;

	/**
	 * When non-null, restoreFocus searches this view instead of contentView.
	 */
	protected View parentView = null;

	protected View contentView;

	/**
	 * Set by either onAttach overload and cleared in onDetach; getHostActivity falls back to it
	 * when getActivity returns null.
	 */
	protected Activity activity = null;

	/**
	 * Non-null only while attached to a host that implements ConsentListener; otherwise it stays
	 * null after onDetach.
	 */
	protected ConsentFragment.ConsentListener consentListener;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLog.debug(TAG, "onActivityCreated()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        handler = new Handler();
		AppLog.debug(TAG, "onCreate()");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.debug(TAG, "onCreateView()");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		AppLog.debug(TAG, "onDestroyView()");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		AppLog.debug(TAG, "onAttach()");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = (Activity) context;

		if (context instanceof ConsentFragment.ConsentListener) {

			consentListener = (ConsentFragment.ConsentListener)context;
		}

		AppLog.debug(TAG, "onAttach()");
	}

	@Override
	public void onDetach() {
		super.onDetach();

		this.activity = null;

		this.consentListener = null;

		AppLog.debug(TAG, "onDetach()");
	}

	@Override
	public void onStart() {
		super.onStart();
		AppLog.debug(TAG, "onStart()");

		// updateFullscreen is called here, in onResume and on configuration change, so the flag
		// follows the current orientation.
		updateFullscreen();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug(TAG, "onResume()");

		updateFullscreen();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLog.debug(TAG, "onConfigurationChanged()");

		updateFullscreen();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.debug(TAG, "onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		AppLog.debug(TAG, "onStop()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.debug(TAG, "onDestroy()");

	}

	/**
	 * Keyed by the runtime subclass's simple name, so each fragment class keeps one saved id and a
	 * later save replaces the earlier one.
	 */
	protected void saveCurrentFocus(View view) {
		AppLog.debug(TAG, "saveCurrentFocus: " + view.getId());
		IntegerStore.getInstance().setValue(getClass().getSimpleName(), view.getId());
	}

	/**
	 * Looks up the id saved for this class in parentView if set, else in contentView; returns true
	 * only when a matching view is found and asked to take focus.
	 */
	protected boolean restoreFocus() {
		boolean hasRestored = false;
		View view;
		if(parentView == null) {
			view = contentView.findViewById(IntegerStore.getInstance().getValue(getClass().getSimpleName()));
		}
		else {
			view = parentView.findViewById(IntegerStore.getInstance().getValue(getClass().getSimpleName()));
		}
		if(view != null) {
			view.requestFocus();
			hasRestored = true;
		}
		return hasRestored;
    }

    /**
     * Any orientation other than portrait, such as landscape, sets FLAG_FULLSCREEN; portrait
     * clears it. Needs an attached activity because it goes through getActivity.
     */
    protected void updateFullscreen() {

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	protected void postDelayedTask(Runnable runnable, int delayInMillis) {
		handler.postDelayed(runnable,delayInMillis);
	}

    /**
     * disableTemporarily must run before run, since run acts on the view it stores; the view is
     * shown selected while disabled.
     */
    public class ButtonReEnabler implements Runnable {
        private View view;
        public void disableTemporarily(View view) {
            this.view = view;
            this.view.setEnabled(false);
            this.view.setSelected(true);
        }

        @Override
        public void run() {
            this.view.setEnabled(true);
            this.view.setSelected(false);
        }
    }

    /**
     * Each click makes a fresh Handler and re-enabler, disables the view, re-enables it after 2000
     * ms and sends an accessibility click event; it performs no other action.
     */
    public class DebouncedClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Handler handler = new Handler();
            ButtonReEnabler reEnabler = new ButtonReEnabler();
            reEnabler.disableTemporarily(v);
            handler.postDelayed(reEnabler, 2000);
            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        }
    }

	/**
	 * Prefers the framework's current activity and uses the stored one only when getActivity
	 * returns null.
	 */
	public Activity getHostActivity() {
		if (getActivity() == null) {
			return this.activity;
		} else {
			return getActivity();
		}
	}

}
