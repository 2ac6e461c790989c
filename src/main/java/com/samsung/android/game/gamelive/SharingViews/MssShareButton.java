/*
 * Toggle button for sharing the stream link by message to picked contacts. Its drawable state and
 * text show the stored contact count and whether message posting is on. Each click saves the
 * checked state, and the contact picker opens first when no contacts are stored.
 */
package com.samsung.android.game.gamelive.SharingViews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.ContactPickerActivity;
import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.utility.SnsUtil;

import unnamed.AnalyticsEvents;
import unnamed.AppPrefs;
import unnamed.VideoInfo;

public class MssShareButton extends ShareButton {
	private static final int[] stateDrawables = { 
			R.attr.active_users_selected,   
			R.attr.active_users_deselected, 
			R.attr.active_nousers };

	
	private Context context = null;

	/**
	 * Returns 1 when the stored count is zero; otherwise it returns 0 when message posting is on
	 * and 2 when it is off, so 3 contacts with posting off gives 2.
	 */
	private int getState() {
		int users = AppPrefs.getMessageCount(getContext());
		if (users == 0) {
			return 1;
		} else {
			return AppPrefs.isMmsPostOn(getContext())  ? 0: 2;
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so that mergeDrawableStates has room for the single state
		// attribute added below.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		mergeDrawableStates(drawableState, new int[] { stateDrawables[getState()] }); 
		return drawableState;
	}

	private String getUsers() {
		int users = AppPrefs.getMessageCount(getContext());
		// A zero count shows as empty text rather than "0".
		return users != 0 ? Integer.toString(users) : "";
	}

	public MssShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		if (AppPrefs.isMmsPostOn(this.context) && AppPrefs.getMessageCount(this.context) != 0) {
			setChecked(true);
		} else {
			setChecked(false);
		}
		setOnClickListener(new MssClickListener());
		setText(getUsers());
	}

	private class MssClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Checking with no stored contacts removes the floating view and opens the picker in a
			// new, cleared task, passing it the saved picker list.
			if (isChecked() && AppPrefs.getMessageCount(context) == 0) {
				Intent intent = new Intent(context, ContactPickerActivity.class);
				FloatingViewManager.getInstance(context).deleteInstance();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putStringArrayListExtra("existingContactList", AppPrefs.getSharePickerList(context));
				intent.putExtra("com.samsung.android.game.gamelive.settings", false);
				context.startActivity(intent);
				AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2009, "1");
			} else {
				AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2009, "0");
			}
			// Runs on every click, so the checked state is saved even when the picker was
			// launched; the drawable state and count text are then refreshed to match.
			AppPrefs.setMmsPostOn(context, isChecked());
			refreshDrawableState();
			setText(getUsers());
		}

	}

	@Override
	public void share(String url) {
		if (isChecked()) {
			VideoInfo info = ServiceManager.getInstance(context).getStreamInfo();
			SnsUtil.shareStreamUrl(context, info.getShareMsg(), url);
		}
	}
}
