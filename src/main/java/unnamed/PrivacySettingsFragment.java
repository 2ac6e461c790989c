/*
 * Lets the user choose link-only ("unlisted") or public visibility for streams on one streaming
 * server, taken from the "key_access_method" argument. Each of two row layouts holds a radio
 * button. Tapping a row checks its radio, unchecks the other, stores the choice through
 * SettingsManager and logs an analytics event. The stored value is read back into the radios on
 * every resume. The server and settings store set in onCreate are used by every later step.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.SettingsManager;

public class PrivacySettingsFragment extends BaseFragment {
	private LinearLayout linkLayout;
	private RadioButton linkRadio;
	private LinearLayout publicLayout;
	private RadioButton publicRadio;
	private SettingsManager accountStore;
	private Constants.STREAM_SERVER streamServer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The argument is cast to the server enum; with no arguments streamServer stays null.
			streamServer = (Constants.STREAM_SERVER) bundle.get("key_access_method");
		}
		accountStore = SettingsManager.getInstance(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.setting_gamelive_privacy, container, false);
		
		linkLayout  = (LinearLayout)contentView.findViewById(R.id.linear_link);
		// Both rows use the same radio id from the library row layout, so each radio is looked up
		// inside its own row, not in contentView.
		linkRadio = ((RadioButton) linkLayout.findViewById(com.sec.lvb.R.id.radio));
		((TextView) linkLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_SBODY_ONLY_ACCESS_THROUGH_A_LINK);
		((TextView) linkLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_BODY_SHARE_A_LINK_TO_YOUR_VIDEO);

		publicLayout  = (LinearLayout)contentView.findViewById(R.id.linear_public);
		publicRadio = ((RadioButton) publicLayout.findViewById(com.sec.lvb.R.id.radio));
		((TextView) publicLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_PUBLIC);
		((TextView) publicLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_ALLOW_ANYONE_TO_WATCH_YOUR_VIDEO_ON_YOUTUBE);

		bindClickListeners();
		return contentView;
	}

	void updateSelection() {
		// Any stored value other than "unlisted", null included, selects Public.
		if ("unlisted".equals(accountStore.getStreamLinkPrivacy(streamServer))) {
			linkRadio.setChecked(true);
			publicRadio.setChecked(false);
		} else {
			linkRadio.setChecked(false);
			publicRadio.setChecked(true);
		}
	}

	void bindClickListeners() {
		linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
				selectUnlisted();
				// The click lands on the row rather than the radio, so a click accessibility event
				// is sent from the radio for screen readers to announce the new state.
				linkRadio.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
				AnalyticsEvents.logEventWithValue("501", getAnalyticsLabel(streamServer, R.id.linear_link));
            }
        });

		publicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
				selectPublic();
				publicRadio.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
				AnalyticsEvents.logEventWithValue("501", getAnalyticsLabel(streamServer, R.id.linear_public));
            }
        });
	}

	private String getAnalyticsLabel(Constants.STREAM_SERVER streamServer,int id) {
		String analyticsLabel = "";
		// Only YouTube gets a different label per row; the other listed servers log one fixed
		// label whichever row was tapped, and any other server logs an empty label. For example,
		// TWITCH with linear_public yields eventId5003.
		switch (streamServer) {
			case YOUTUBE:
				if (id == R.id.linear_link) {
					analyticsLabel = AnalyticsEvents.eventId5034;
				} else if (id == R.id.linear_public) {
					analyticsLabel = AnalyticsEvents.eventId5033;
				}
				break;
			case TWITCH:
				analyticsLabel = AnalyticsEvents.eventId5003;
				break;
			case IQIYI:
				analyticsLabel = AnalyticsEvents.eventId5002;
				break;
			case FACEBOOK:
				analyticsLabel = AnalyticsEvents.eventId5004;
				break;
			default:
				analyticsLabel = "";
		}
		return analyticsLabel;
	}

	void selectUnlisted() {
		// Without an attached host activity the tap is ignored, so neither the radios nor the
		// stored setting change.
		if (getHostActivity() != null) {
			linkRadio.setChecked(true);
			publicRadio.setChecked(false);
			accountStore.setStreamLinkPrivacy(streamServer, "unlisted");
		}
	}

	void selectPublic() {
		if (getHostActivity() != null) {
			linkRadio.setChecked(false);
			publicRadio.setChecked(true);
			accountStore.setStreamLinkPrivacy(streamServer, "public");
		}
	}

	@Override
    public void onResume() {
        super.onResume();
		// Syncing here instead of in onCreateView means that coming back to this screen re-reads
		// the stored choice.
		updateSelection();
    }
}
