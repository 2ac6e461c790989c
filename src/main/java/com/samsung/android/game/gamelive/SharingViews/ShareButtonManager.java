/*
 * Singleton that collects share buttons and, when the live stream becomes active, tells each one
 * to share the stream's web URL. subscribe() must be called before any LvbServiceController events
 * arrive. onEventCreated stores the URL, and onStreamActive2 delivers it to the registered
 * buttons.
 */
package com.samsung.android.game.gamelive.SharingViews;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.LvbServiceController.StreamStatusListener;

import java.util.ArrayList;
import java.util.List;

public final class ShareButtonManager implements StreamStatusListener {
	public void subscribe() {
		LvbServiceController.getInstance(context).registerStatusChangeListener(this);
	}

	private List<ShareButton> listeners;
	private Context context = null;
	private String currentValue;
	private static ShareButtonManager instance = null;

	private ShareButtonManager(Context context) {
		this.context = context;

		// listeners is always null on a new instance, so this branch just creates the list.
		if (listeners != null) {
			listeners.clear();
		} else {
			listeners = new ArrayList<ShareButton>();
		}
	}

	public void registerListener(ShareButton shareButton) {

		// Null buttons and buttons that are already registered are ignored.
		if (shareButton != null && !listeners.contains(shareButton)) {
			listeners.add(shareButton);
		}

	}

	public static ShareButtonManager getInstance(Context context) {

		synchronized (ShareButtonManager.class) {
			if (null == instance) {
				instance = new ShareButtonManager(context);
			}
		}

		return instance;
	}

	public static void clearInstance() {
		synchronized (ShareButtonManager.class) {
			instance = null;
		}
	}

	private void notifyListeners() {
		for (ShareButton shareButton : listeners) {
			// currentValue is still null if onEventCreated has not run yet.
			shareButton.share(currentValue);
		}
		// Buttons are dropped after one delivery, so each must register again to share a later
		// stream.
		listeners.clear();
	}

	@Override
	public void onEventCreated(String chatUrl, String web_url) {
		currentValue = web_url;
	}

	@Override
	public boolean onCreateEventFail(int statusCode, Bundle bundle, boolean c) {
		return false;
	}

	@Override
	public void onEventStarted() {

	}

	@Override
	public void onEventEnded() {

	}

	@Override
	public void onStreamActive2() {
		notifyListeners();
	}

	@Override
	public void onError(int errorCode) {

	}

	public void clearListeners() {
		if (listeners != null) {
			listeners.clear();
		}

	}
}
