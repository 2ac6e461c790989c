/*
 * Settings screen for choosing the YouTube account used for streaming and for opening the stream
 * privacy page. An ILVBManager for the YouTube service is created with each view. Tapping the
 * account row shows a progress bar, registers this fragment as the manager's listener and starts
 * account selection. Results come back through onActivityResult, forwarded when the request code
 * belongs to the manager, and through onReceiveEventStatus. That method stores the chosen account
 * and its channel name in SettingsManager, then refreshes the summary and hides the progress bar
 * on the handler.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeSettingsFragment extends BaseFragment implements
		ILVBManagerListener
{
    private final String TAG = "GameLive-YoutubeFragment";
	private TextView privacySummary;
	private TextView accountSummary;
	private LinearLayout accountLayout;
	private LinearLayout privacyLayout;
	private SettingsManager accountStore;
	ILVBManager lvbManager;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handler() binds to the looper of the thread running onCreate, which is the thread the
		// views are created on.
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle bundle) {
		contentView = inf.inflate(R.layout.setting_gamelive_youtube, vg, false);
		accountStore = SettingsManager.getInstance(getActivity());
		accountLayout = (LinearLayout) contentView
				.findViewById(R.id.lin_youtube_account);
		((TextView) accountLayout.findViewById(R.id.tv_title))
				.setText(R.string.DREAM_GLS_TMBODY_ACCOUNT);
		accountSummary = (TextView) accountLayout.findViewById(R.id.tv_summary);
		privacyLayout = (LinearLayout) contentView
				.findViewById(R.id.lin_youtube_privacy);
		((TextView) privacyLayout.findViewById(R.id.tv_title))
				.setText(R.string.DREAM_GLS_TMBODY_PRIVACY);
		privacySummary = (TextView) privacyLayout
				.findViewById(R.id.tv_summary);
		// The client id passed to the factory depends on whether the device runs an engineering
		// build.
		lvbManager = LVBManagerFactory.getServiceManager(
				ILVBManager.SERVICE_YOUTUBE, getActivity(), getClientId());
		lvbManager.setContext(getActivity());
		updatePrivacySummary();
		return contentView;
	}

	private String getClientId() {
		return DeviceUtil.isEngBuild()?"YOUTUBE_ENG_CLIENT_ID.apps.googleusercontent.com":"YOUTUBE_RELEASE_CLIENT_ID.apps.googleusercontent.com";
	}

	void updatePrivacySummary() {
		// Only the stored value "unlisted" shows the link-only text; any other value, null
		// included, shows public.
		if("unlisted".equals(accountStore.getStreamLinkPrivacy(Constants.STREAM_SERVER.YOUTUBE))) {
			privacySummary
					.setText(R.string.DREAM_GLS_SBODY_ONLY_ACCESS_THROUGH_A_LINK);
		} else {
			privacySummary.setText(R.string.DREAM_GLS_TMBODY_PUBLIC);
		}

		// Both row listeners are attached here, so each call, from onCreateView and from every
		// onResume, replaces the ones set before.
		accountLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				postDelayedTask(new Runnable() {
					@Override
					public void run() {
						//start youtube account manager
						showProgress();
						// The listener is set just before selection starts, so
						// STATUS_SELECT_ACCOUNT is delivered to this fragment.
						if (lvbManager != null) {
							lvbManager.setListener(YoutubeSettingsFragment.this);
							lvbManager.selectAccount(null, getActivity());
						}
						AnalyticsEvents.logEventWithValue("501",
								AnalyticsEvents.eventId5031);
					}
				}, 300);
			}

		});
		privacyLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				postDelayedTask(new Runnable() {
					@Override
					public void run() {
						// The host is cast to GameLiveSettingsActivity so it can switch to the
						// privacy fragment by its tag.
						try {
							((GameLiveSettingsActivity) activity).showFragment("FRAGMENT_YOUTUBE_PRIVACY");
						} catch (ActivityNotFoundException e) {
						}
						AnalyticsEvents.logEventWithValue("501",
								AnalyticsEvents.eventId5032);
					}
				}, 300);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.debug(TAG, "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
		// Only request codes that the manager claims are passed to it; any other code is ignored
		// here.
		if(lvbManager!=null && lvbManager.isLVBManagerRequestCode(requestCode))
			lvbManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		updatePrivacySummary();
		super.onResume();
		getHostActivity().setTitle(R.string.DREAM_GLS_TMBODY_YOUTUBE);
		refreshChannelName();
	}

	private void refreshChannelName() {
		String channelName = GameLiveUtil.getSelectedStreamingAccountName(getContext(), Constants.STREAM_SERVER.YOUTUBE);
		// The summary is shown only once an account is stored as the stream channel; its text
		// comes from GameLiveUtil.
		if (accountStore.getStreamChannel(Constants.STREAM_SERVER.YOUTUBE) != null){
			accountSummary.setVisibility(View.VISIBLE);
			accountSummary.setText(channelName);
		} else {
			accountSummary.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReceiveEventStatus(int category, int errorCode, Bundle bundle) {
		AppLog.info(TAG, "onReceiveEventStatus: cat=" + category + ", errorCode=" + errorCode);

		switch(category) {
			case ILVBManager.STATUS_GET_CHANNEL_NAME:
				// A channel-name event without a bundle changes nothing.
				if (bundle != null) {
					saveChannelName(bundle);
					// Posted through handler so the summary is updated on the thread that created
					// it, whichever thread delivers the event.
					handler.post(new Runnable() {
						@Override
						public void run() {
							refreshChannelName();
						}
					});
				}
				break;

			case ILVBManager.STATUS_SELECT_ACCOUNT:
				if (errorCode == ILVBManager.SUCCESS) {
					AppLog.info(TAG, "STATUS_SELECT_ACCOUNT, youtube login is success, mStreamServer="
							+ Constants.STREAM_SERVER.YOUTUBE.toString());
					if (bundle != null) {
						AppLog.info(TAG, "STATUS_SELECT_ACCOUNT, bundle=" + bundle.toString());
						String email = bundle.getString("accountName");
						String selectedAccount = accountStore.getStreamChannel(Constants.STREAM_SERVER.YOUTUBE);
						String prevChannelName = bundle.getString("channelname");

						if(email!=null) {
							// Choosing a different account from the stored one resets the
							// live-activation flag to false.
							if (!email.equals(selectedAccount)) {
								accountStore.setYoutubeLiveActivationCompleted(false);
							}
							// The account is stored before saveChannelName runs; that method keys
							// its map by the stored stream channel, so the name is filed under the
							// new account.
							accountStore.setStreamChannel(Constants.STREAM_SERVER.YOUTUBE, email);
							if (prevChannelName != null){
								saveChannelName(bundle);
							} else {
								// When the bundle carries no name, it is requested asynchronously
								// and arrives later as STATUS_GET_CHANNEL_NAME.
								lvbManager.getInfoAsync(
										ILVBManager.PARAM_CHANNEL_NAME, null
								);
							}
						}
					}
				} else {
					AppLog.info(TAG, "STATUS_SELECT_ACCOUNT, youtube login FAIL");
				}
				// Runs on both success and failure, so the progress bar shown by the account tap
				// is hidden whenever selection reports back.
				handler.post(new Runnable() {
					@Override
					public void run(){
						refreshChannelName();
						hideProgress();
					}
				});
				break;
		}
	}

	private void saveChannelName(Bundle bundle){
		if (bundle != null){
			String channelName = bundle.getString("channelname");
			AppLog.info(TAG, "STATUS_GET_CHANNEL_NAME, got channel name = " + channelName);
			if (channelName != null){
				// The stored map holds one channel name per account. A missing map starts empty,
				// and if the put fails the error is logged and the map is still saved.
				JSONObject userMap = accountStore.getStreamChannelMap(Constants.STREAM_SERVER.YOUTUBE);
				if (userMap == null) userMap = new JSONObject();
				try{
					userMap.put(accountStore.getStreamChannel(Constants.STREAM_SERVER.YOUTUBE), channelName);
				} catch(JSONException e){
					AppLog.error(TAG, "STATUS_GET_CHANNEL_NAME, " + e);
				}
				accountStore.setStreamChannelMap(Constants.STREAM_SERVER.YOUTUBE, userMap);
			}
		}
	}

	@Override
	public void onReceiveChatMessages(ChatMessageList chatMessageList) {

	}

	/**
	 * The progress bar id comes from the library's resources and is looked up inside contentView
	 * on each call.
	 */
	final void showProgress() {
		((ProgressBar)contentView.findViewById(com.sec.lvb.R.id.progress_bar)).setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		((ProgressBar) contentView.findViewById(com.sec.lvb.R.id.progress_bar)).setVisibility(View.GONE);
	}

}
