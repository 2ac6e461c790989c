/*
 * Builds and shows a full-screen overlay panel where the user picks a streaming channel, edits the
 * stream title, description and share message, and then starts or cancels the stream. show()
 * inflates the layout for the current orientation, checks the stored accounts, wires the shared
 * channel buttons into a radio group and adds the view to the window manager; hide() saves the
 * fields and removes the view. Field text goes both ways through the service's VideoInfo:
 * updateStreamFields reads it into the editors, and saveFields writes the editors back. Picking a
 * channel reconfigures the share buttons, the start button and the editors, and a ByteLimitWatcher
 * caps each editor by its encoded byte count.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.SharingViews.ShareButton;
import com.samsung.android.game.gamelive.SharingViews.ShareButtonManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.constant.Constants.ORIENTATION;
import com.samsung.android.game.gamelive.constant.Constants.STREAM_SERVER;
import com.samsung.android.game.gamelive.constant.Constants.VIEW_ID;
import com.samsung.android.game.gamelive.toolkit.ToolkitSatelite;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.BuildInfo;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.GameManagerUtil;
import com.samsung.android.game.gamelive.utility.NetworkUtil;
import com.samsung.android.game.gamelive.utility.NotificationBodyText;
import com.samsung.android.game.gamelive.utility.PackageUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import java.util.List;

/**************************************************************
 * Shows the pre-stream panel that hosts the stream channel
 * buttons.
 *************************************************************/

public class PreStreamPanel extends OrientationTracker
{

	/**
	 * Used as the class part of componentName, whose flattened form becomes the overlay window's
	 * title in show().
	 */
	private String											panelTag			= "PrestreamPanel";
	private Context											context;

	/**
	 * Floating-view registry used to remove this panel on cancel or start and to rebuild it on
	 * rotation.
	 */
	private FloatingViewManager								panelStateManager;
	/**
	 * Null until inflatePanel runs, and null again after hide() or onOrientationChanged; show()
	 * inflates a fresh layout only when it finds null here.
	 */
	private View											panelView;			// contains the
																				// channel buttons
	private WindowManager									windowManager;
	private ComponentName									componentName;
	private ChannelManager									channelManager;
	private SettingsManager									settingsManager		= null;
	private ShareButtonManager								sharingViews;
	private RadioGroup										channelGroup;
	private View.OnKeyListener								keyListener;

	/**
	 * Read once in the constructor; validateAccounts and the layout and share-button choices in
	 * inflatePanel all consult this list.
	 */
	private List<STREAM_SERVER>		enabledServers;

	/**
	 * Only caches singletons and services; no view is created until show() is called.
	 */
	public PreStreamPanel(Context context)
	{
		super(context);
		panelStateManager = FloatingViewManager.getInstance(context);
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		channelManager = ChannelManager.getInstance(context);
		sharingViews = ShareButtonManager.getInstance(context);
		componentName = new ComponentName(context.getPackageName(), panelTag);
		settingsManager = SettingsManager.getInstance(context);
		enabledServers = DeviceUtil.getEnabledStreamServers(context);
	}

	/**
	 * Walks the servers in enum order and, for each enabled one, asks the shared
	 * LvbServiceController for its account list. A stored selection stays only if that list
	 * contains either the stored account or the stored channel; a null list or no match clears the
	 * stored account. Example: stored account "a", stored channel "c" and accounts ["c"] keeps it,
	 * while accounts [] or null clears it.
	 */
	private void validateAccounts()
	{
		AppLog.debug("GameLive-PreStreamPanel", "validateAccounts");
		boolean isAccountValid = false;
		LvbServiceController lvbManager = LvbServiceController.getInstance(context);
		String selectedAccount;
		String selectedChannel;
		List<String> accounts;
		for (STREAM_SERVER server : STREAM_SERVER.values())
		{
			AppLog.debug("GameLive-PreStreamPanel", "checking ac validity for " + server.toString());
			if (enabledServers.contains(server))
			{
				AppLog.debug("GameLive-PreStreamPanel", "2 checking ac validity for " + server.toString());
				// Reset for each server so that a valid result for one server does not carry over
				// to the next.
				isAccountValid = false;
				// get the current selected account
				lvbManager.initialize(server);
				selectedAccount = settingsManager.getAccount(server);
				selectedChannel = settingsManager.getStreamChannel(server);
				accounts = lvbManager.getAccounts();
				AppLog.debug("GameLive-PreStreamPanel", "selectedAccount = " + selectedAccount + " availableAccounts = " + accounts);
				if (accounts == null)
				{
					isAccountValid = false;
				} else if (accounts.contains(selectedAccount) || accounts.contains(selectedChannel))
				{
					isAccountValid = true;
					AppLog.debug("GameLive-PreStreamPanel", "availableAccounts.contains(selectedAccount) = " + accounts.contains(selectedAccount));
				}
				AppLog.debug("GameLive-PreStreamPanel", "3 checking ac validity for " + server.toString() + ", isAccountValid=" + isAccountValid + ", availableAccounts=" + accounts + ", selectedAccount="
						+ selectedAccount);
				if (!isAccountValid)
				{
					// account logged out or the account got removed
					AppLog.info("GameLive-PreStreamPanel", server + " account invalid, reset account");
					settingsManager.setAccount(server, (String) null);
				}
			}
		}
	}

	/**
	 * Order matters here. Accounts are validated first, so any account that gets cleared is
	 * already cleared in settings when the buttons are evaluated. The view must exist before its
	 * children are looked up, and the check listener is attached only after the initial checked
	 * states are set.
	 */
	private void inflatePanel(ORIENTATION orientation)
	{
		AppLog.debug("GameLive-PreStreamPanel", "inflatePreStreamPanel foreground_game= " + GameManagerUtil.getInstance(context).getModeName() + ", orientation=" + orientation + ", isGame="
				+ GameManagerUtil.getInstance(context).isEnabled() + "mystreamdata=+" + ServiceManager.getInstance(context).getStreamInfo().toString());
		validateAccounts();

		createPanelView(orientation);

		channelGroup = (RadioGroup) panelView.findViewById(R.id.channelPanelRG);
		LinearLayout underScoreLayout = (LinearLayout) panelView.findViewById(R.id.channelPanelUnderScore);

		// With a single enabled channel, the button row and its underline row are left-aligned
		// instead of using the layout's gravity.
		if (enabledServers.size() == 1)
		{
			channelGroup.setGravity(Gravity.LEFT);
			underScoreLayout.setGravity(Gravity.LEFT);
		}

		boolean isIQCSLoggedIn = false;
		boolean isFacebookLoggedIn = false;
		// A button is selected only when it is the stored stream server and GameLiveUtil reports a
		// selected channel for it; every other button is unchecked. The two flags record whether
		// the activated button is IQIYI or FACEBOOK, for the share-button choice below.
		for (ChannelButton channelButton : channelManager.getChannelButtons())
		{
			AppLog.debug("GameLive-PreStreamPanel", "getChannelName = " + channelButton.getChannelName() + "mSettingsManager.getSelectedStreamServer()" + settingsManager.getStreamServer()
					+ ", isAccountLoggedIn=" + GameLiveUtil.hasSelectedChannel(context, channelButton.getChannelName()));
			if ((settingsManager.getStreamServer() == channelButton.getChannelName()) && GameLiveUtil.hasSelectedChannel(context, channelButton.getChannelName()))
			{

				AppLog.debug("GameLive-PreStreamPanel", "setChecked(true) for true " + channelButton.getChannelName());
				// a non-authorized iqiyi selection is not activated
				if (settingsManager.getStreamServer() == STREAM_SERVER.IQIYI && "NonAuthorized".equals(settingsManager.getIqiyiNonAuthFlag()))
				{
					channelButton.setChecked(false);
				} else
				{
					channelButton.select(true);
					if (channelButton.getChannelName() == STREAM_SERVER.IQIYI)
					{
						isIQCSLoggedIn = true;
					}
					if (channelButton.getChannelName() == STREAM_SERVER.FACEBOOK)
					{
						isFacebookLoggedIn = true;
					}
				}
			} else
			{
				AppLog.info("GameLive-PreStreamPanel", "setChecked(true) for false " + channelButton.getChannelName());
				channelButton.setChecked(false);
			}
		}

		// The buttons come from the ChannelManager singleton and outlive a panel, so after a
		// rebuild they can still be attached to the previous layout's group. A view can have only
		// one parent, and addView throws IllegalStateException otherwise, so the old group and its
		// underline container are emptied first.
		for (ChannelButton channelButton : channelManager.getChannelButtons())
		{
			if (channelButton.getParent() != null)
			{
				((ViewGroup) channelButton.getParent()).removeAllViews();
				((ViewGroup) channelButton.getUnderScoreView().getParent()).removeAllViews();
			}
			channelGroup.addView(channelButton);
			underScoreLayout.addView(channelButton.getUnderScoreView());
		}

		// Attached only after the buttons are added, so the setup above does not invoke it.
		channelGroup.setOnCheckedChangeListener(checkedChangeListener);

		// && binds tighter than ||, so this reads as "only IQIYI enabled, or an IQIYI button was
		// activated"; the second branch has the same shape for FACEBOOK. Each branch clears the
		// manager's listeners before registering, so share buttons from a previous layout are
		// dropped, and subscribe runs only after registration.
		if ((enabledServers.size() == 1) && enabledServers.contains(STREAM_SERVER.IQIYI) || isIQCSLoggedIn)
		{
			sharingViews.clearListeners();
			sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_mms));
			sharingViews.subscribe();

			((ShareButton) panelView.findViewById(R.id.share_panel_facebook)).setVisibility(View.GONE);
			((ShareButton) panelView.findViewById(R.id.share_panel_twitter)).setVisibility(View.GONE);
		} else if ((enabledServers.size() == 1) && enabledServers.contains(STREAM_SERVER.FACEBOOK) || isFacebookLoggedIn)
		{
			sharingViews.clearListeners();
			sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_mms));
			sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_twitter));
			sharingViews.subscribe();

			((ShareButton) panelView.findViewById(R.id.share_panel_facebook)).setVisibility(View.GONE);
		} else
		{
			sharingViews.clearListeners();
			sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_facebook));
			sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_twitter));
			sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_mms));
			sharingViews.subscribe();
		}

		// The start button's look follows ChannelManager's selection: it is grey and not clickable
		// when there is none. canStartStreaming checks the selection again when the button is
		// clicked.
		Button startButton = (Button) panelView.findViewById(R.id.startgamebtn);

		AppLog.debug("GameLive-PreStreamPanel", "mChannelManager.getActiveChannelName()" + channelManager.getSelectedChannel());
		if (channelManager.getSelectedChannel() == null)
		{
			startButton.setClickable(false);
			startButton.setTextColor(context.getResources().getColor(R.color.text_grey));
		} else
		{
			startButton.setClickable(true);
			startButton.setTextColor(context.getResources().getColor(R.color.gamelive_theme_color));
		}

		updateEditFieldState();

		Button cancelButton = (Button) panelView.findViewById(R.id.cancelbtn);

		// handle buttons
		startButton.setOnClickListener(new StartClickListener());
		cancelButton.setOnClickListener(new CancelClickListener());

		keyListener = new KeyHandler();

		// Filled after the buttons are set up, so the editors show the service's stored text and
		// the defaults for the current foreground app.
		updateStreamFields();
		// Key events reach panelView because createPanelView made it focusable in touch mode and
		// requested focus.
		panelView.setOnKeyListener(keyListener);
	}

	/**
	 * Each of the three editors gets a hint built from the foreground app's name and any text
	 * already stored in VideoInfo; setupEditField decides whether the stored text is shown or only
	 * the hint. clearStreamKeys is called on every run, so every channel change repeats that call.
	 * The maximum lengths come from integer resources and count bytes, not characters.
	 */
	private void updateStreamFields()
	{

		String appName = PackageUtil.getApplicationName(context, ServiceManager.getInstance(context).getForegroundPackage());

		VideoInfo videoInfo = ServiceManager.getInstance(context).getStreamInfo();
		ServiceManager.getInstance(context).clearStreamKeys();

		// default title setup
		AppLog.debug("GameLive-PreStreamPanel", "setup title");
		setupEditField(R.id.streamPanel_default_stream_title, R.id.streamPanel_stream_title_CC,
				context.getResources().getInteger(R.integer.prestream_title_max_len), NotificationBodyText.getPssLiveStreamText(context, appName), videoInfo.getTitle());

		// default description setup
		AppLog.debug("GameLive-PreStreamPanel", "setup description");
		setupEditField(R.id.streamPanel_default_stream_desc, R.id.streamPanel_stream_desc_CC, context.getResources().getInteger(R.integer.prestream_desc_max_len),
				NotificationBodyText.getTuneInText(context, appName), videoInfo.getDescription());

		// default sharing text setup
		AppLog.debug("GameLive-PreStreamPanel", "setup share");
		setupEditField(R.id.streamPanel_default_stream_share, R.id.streamPanel_stream_share_CC, context.getResources().getInteger(R.integer.prestream_share_max_len),
				NotificationBodyText.getWatchMeText(context, appName), videoInfo.getShareMsg());
	}

	/**
	 * Runs on every selection in the radio group. selectedButton starts as the first button in
	 * ChannelManager's list; any button whose view id differs from checkedId is unchecked, and the
	 * matching one becomes selectedButton. Example: if checkedId is -1, as after clearCheck, every
	 * button is unchecked and the first button is then selected.
	 */
	private RadioGroup.OnCheckedChangeListener	checkedChangeListener	= new RadioGroup.OnCheckedChangeListener()
																		{

																			@Override
																			public void onCheckedChanged(RadioGroup group, int checkedId)
																			{
																				AppLog.debug("GameLive-PreStreamPanel", "mCheckedChangeListener onCheckedChanged" + " for " + checkedId);

																				AppLog.debug("GameLive-PreStreamPanel", "Current Channel1 = " + (settingsManager.getStreamServer() == null ? "null" : settingsManager.getStreamServer()));

																				updateEditFieldState();

																				ChannelButton selectedButton = channelManager.getChannelButtons().get(0);

																				for (ChannelButton channelButton : channelManager.getChannelButtons())
																				{
																					if (channelButton.getViewId() != checkedId)
																					{
																						AppLog.debug("GameLive-PreStreamPanel", "onCheckedChanged, button=" + channelButton.getChannelName() + " onUnset");
																						channelButton.uncheck();
																					} else
																					{
																						selectedButton = channelButton;
																					}
																				}

																				if (selectedButton != null)
																				{
																					AppLog.debug("GameLive-PreStreamPanel", "onCheckedChanged, selectedButton=" + selectedButton.getChannelName() + " onSet");
																					selectedButton.select(false);
																					// Logs which server was picked; a server not listed
																					// here logs nothing.
																					if (selectedButton.getChannelName() == STREAM_SERVER.TWITCH)
																					{
																						AnalyticsEvents.logEventWithValue("201",
																								AnalyticsEvents.eventId2001);
																					} else if (selectedButton.getChannelName() == STREAM_SERVER.IQIYI)
																					{
																						AnalyticsEvents.logEventWithValue("201",
																								AnalyticsEvents.eventId2002);
																					} else if (selectedButton.getChannelName() == STREAM_SERVER.YOUTUBE)
																					{
																						AnalyticsEvents.logEventWithValue("201",
																								AnalyticsEvents.eventId2003);
																					} else if (selectedButton.getChannelName() == STREAM_SERVER.FACEBOOK)
																					{
																						AnalyticsEvents.logEventWithValue("201",
																								AnalyticsEvents.eventId2004);
																					}
																					// Unlike inflatePanel, these branches also set share
																					// buttons back to visible, because an earlier IQIYI
																					// or FACEBOOK pick in the same layout may have
																					// hidden them.
																					if (selectedButton.getChannelName() == STREAM_SERVER.IQIYI)
																					{
																						sharingViews.clearListeners();
																						sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_mms));
																						sharingViews.subscribe();

																						((ShareButton) panelView.findViewById(R.id.share_panel_facebook)).setVisibility(View.GONE);
																						((ShareButton) panelView.findViewById(R.id.share_panel_twitter)).setVisibility(View.GONE);
																					} else if (selectedButton.getChannelName() == STREAM_SERVER.FACEBOOK)
																					{
																						sharingViews.clearListeners();
																						sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_mms));
																						sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_twitter));
																						sharingViews.subscribe();

																						((ShareButton) panelView.findViewById(R.id.share_panel_twitter)).setVisibility(View.VISIBLE);
																						((ShareButton) panelView.findViewById(R.id.share_panel_facebook)).setVisibility(View.GONE);
																					} else
																					{
																						sharingViews.clearListeners();
																						sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_facebook));
																						sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_twitter));
																						sharingViews.registerListener((ShareButton) panelView.findViewById(R.id.share_panel_mms));
																						sharingViews.subscribe();

																						((ShareButton) panelView.findViewById(R.id.share_panel_facebook)).setVisibility(View.VISIBLE);
																						((ShareButton) panelView.findViewById(R.id.share_panel_twitter)).setVisibility(View.VISIBLE);
																					}

																					Button startButton = (Button) panelView.findViewById(R.id.startgamebtn);

																					AppLog.debug("GameLive-PreStreamPanel", "Current Channel2 = " + (settingsManager.getStreamServer() == null ? "null" : settingsManager.getStreamServer()));
																					// Here the start button follows the stream server
																					// stored in settings, whereas inflatePanel uses
																					// ChannelManager's selected channel.
																					if (settingsManager.getStreamServer() == null)
																					{
																						startButton.setClickable(false);
																						startButton.setTextColor(context.getResources().getColor(R.color.text_grey));
																					} else
																					{
																						startButton.setClickable(true);
																						startButton.setTextColor(context.getResources().getColor(R.color.gamelive_theme_color));
																					}
																				}
																				// Rebuilds the three editors for the new selection;
																				// setupEditField swaps out the previous byte
																				// watchers so they do not pile up.
																				updateStreamFields();
																			}

																		};

	/**
	 * With no stream server stored, the title and description cannot be focused or clicked, and
	 * they and their counters are dimmed. With a server stored, they become editable in touch mode
	 * and use the normal hint color. The share field is not changed here. This is called at
	 * inflate time and on every selection change.
	 */
	private void updateEditFieldState()
	{
		EditText title = (EditText) panelView.findViewById(R.id.streamPanel_default_stream_title);
		EditText desc = (EditText) panelView.findViewById(R.id.streamPanel_default_stream_desc);

		TextView twc = (TextView) panelView.findViewById(R.id.streamPanel_stream_title_CC);
		TextView dwc = (TextView) panelView.findViewById(R.id.streamPanel_stream_desc_CC);

		if (settingsManager.getStreamServer() == null)
		{
			// On Android, setFocusable(false) also clears focusable-in-touch-mode, which is why
			// the enabling branch has to set it back explicitly.
			title.setFocusable(false);
			title.setClickable(false);
			desc.setFocusable(false);
			desc.setClickable(false);

			title.setHintTextColor(ContextCompat.getColor(context, R.color.floating_editText_dimcolor));
			twc.setTextColor(ContextCompat.getColor(context, R.color.floating_editText_dimcolor));
			desc.setHintTextColor(ContextCompat.getColor(context, R.color.floating_editText_dimcolor));
			dwc.setTextColor(ContextCompat.getColor(context, R.color.floating_editText_dimcolor));
		} else
		{
			title.setFocusable(true);
			title.setFocusableInTouchMode(true);
			title.setClickable(true);
			desc.setFocusable(true);
			desc.setFocusableInTouchMode(true);
			desc.setClickable(true);

			title.setHintTextColor(ContextCompat.getColor(context, R.color.floating_editText_hintcolor));
			twc.setTextColor(ContextCompat.getColor(context, R.color.floating_editText_hintcolor));
			desc.setHintTextColor(ContextCompat.getColor(context, R.color.floating_editText_hintcolor));
			dwc.setTextColor(ContextCompat.getColor(context, R.color.floating_editText_hintcolor));
		}
	}

	/**
	 * Does nothing once panelView is null, so a second cancel after the panel is gone does not
	 * stop the service again.
	 */
	private void handleCancel()
	{
		if (panelView != null)
		{
			panelStateManager.removeView(Constants.VIEW_ID.PRESTREAM_PANEL);
			ServiceManager.getInstance(context).stopService(ServiceManager.StopCode.CANCEL_BUTTON_PRESS);
		}
	}

	/**
	 * Consumes the release of the back key, after cancelling the panel, and the release of a
	 * custom key whose code comes from BuildInfo. Every other event returns false, including the
	 * custom key's press, so the system keeps processing it. If reading the custom code throws,
	 * the event is also not consumed.
	 */
	private class KeyHandler implements View.OnKeyListener
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			boolean handled = true;

			// detect back key
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))
			{
				handleCancel();
			} else
			{
				try
				{
					// the custom key code is read through reflection
					if (event.getKeyCode() == BuildInfo.getBuildNumber())
					{
						// consume the custom key when it is released
						if (event.getAction() == KeyEvent.ACTION_UP)
						{
							return true;
						}
					} else
					{
						return false;
					}
				} catch (NoSuchFieldException e)
				{
					AppLog.info("GameLive-PreStreamPanel", " NoSuchFieldException " + e);
				} catch (IllegalAccessException e)
				{
					AppLog.error("GameLive-PreStreamPanel", "IllegalAccessException occured!!! " + e);
				}
				// Reached when the custom key is pressed rather than released, or after either
				// exception.
				handled = false;
			}
			return handled;
		}
	}

	/**
	 * Takes the same cancel path as the back key and also logs an analytics event.
	 */
	private class CancelClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			AppLog.debug("GameLive-PreStreamPanel", "cancelStreamListener click");
			handleCancel();

			AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2011, "001");
		}
	}

	/**
	 * editTextId and counterId are view ids in panelView; a counterId of -1 skips both the counter
	 * and the byte limit. The editor gets a touch listener, a hint, possibly its stored text, and
	 * a ByteLimitWatcher that serves as both its TextWatcher and its first InputFilter. Calling
	 * this again for the same editor replaces the earlier watcher.
	 */
	private void setupEditField(final int editTextId, final int counterId, int maxLen, String defaultText, String selectedText)
	{
		final EditText editText = (EditText) panelView.findViewById(editTextId);

		if (editText != null)
		{
			editText.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(final View view, MotionEvent event)
				{
					// Logs which editor was touched; an id that is not listed logs nothing.
					switch (editTextId)
					{
					case R.id.streamPanel_default_stream_title:
						AnalyticsEvents.logEventWithValue("201", AnalyticsEvents.eventId2005);
						break;
					case R.id.streamPanel_default_stream_desc:
						AnalyticsEvents.logEventWithValue("201", AnalyticsEvents.eventId2006);
						break;
					case R.id.streamPanel_default_stream_share:
						AnalyticsEvents.logEventWithValue("201", AnalyticsEvents.eventId2010);
						break;
					}

					if (editText != null)
					{
						Editable text = editText.getText();

						if (text != null)
						{
							// When the editor holds text, its parent is told not to take over the
							// gesture, so dragging scrolls the text inside the editor instead of
							// the surrounding ScrollView; ACTION_UP hands interception back.
							if (text.length() > 0)
							{
								view.getParent().requestDisallowInterceptTouchEvent(true);

								switch (event.getAction() & MotionEvent.ACTION_MASK)
								{
								case MotionEvent.ACTION_UP:
									view.getParent().requestDisallowInterceptTouchEvent(false);

									ScrollView scrollView = (ScrollView) panelView.findViewById(R.id.prestream_scrollview);
									if (scrollView != null)
									{
										// Only the share field does this. After 500 ms, the
										// ScrollView is asked to bring the counter under the field
										// into view, and the field then takes focus.
										if (view.getId() == R.id.streamPanel_default_stream_share)
										{
											View target = panelView.findViewById(counterId);

											scrollView.postDelayed(new Runnable()
											{
												public void run()
												{
													scrollView.requestChildFocus(target, target);
													view.requestFocusFromTouch();
												}
											}, 500);
										}
									}
									break;
								}
							}
						}
					}
					// Returning false lets the EditText's own touch handling, such as cursor
					// placement and showing the keyboard, still run.
					return false;
				}
			});

			String appName = PackageUtil.getApplicationName(context, ServiceManager.getInstance(context).getForegroundPackage());

			if (defaultText != null)
			{
				editText.setHint(defaultText);
			}

			// Stored text is shown only when it is non-empty and differs from both the default
			// hint and the text from NotificationBodyText.getGalaxyLiveStreamText; otherwise the
			// field stays empty and shows the hint. saveFields stores the hint when a field is
			// left empty, so an untouched default comes back as a hint rather than as typed text.
			if (selectedText != null)
			{
				if (selectedText.length() > 0)
				{
					if (!selectedText.equals(defaultText))
					{
						if (!selectedText.equals(NotificationBodyText.getGalaxyLiveStreamText(context, appName)))
						{
							editText.setText(selectedText);
						}
					}
				}
			}

			if (counterId != -1)
			{
				TextView counterView = (TextView) panelView.findViewById(counterId);

				if (counterView != null)
				{
					// The counter shows bytes remaining in the platform's default charset.
					// Example: maxLen 100 with "abc" gives "97/100"; a multi-byte character uses
					// more than one byte.
					counterView.setText((maxLen - editText.getText().toString().getBytes().length) + "/" + maxLen);

					// The warning threshold is half of maxLen (e.g. 100 gives 50), and the
					// watcher's constructor refreshes the counter at once.
					final ByteLimitWatcher watcher = new ByteLimitWatcher(editText, counterView, maxLen, maxLen / 2);

					// The previous watcher is kept in the editor's keyed tag under the editor's
					// own id; that key is a resource id, as setTag(int, Object) requires.
					Object previousWatcher = editText.getTag(editTextId);
					if (previousWatcher instanceof ByteLimitWatcher)
					{
						editText.removeTextChangedListener((ByteLimitWatcher) previousWatcher);
					}
					editText.setTag(editTextId, watcher);
					editText.addTextChangedListener(watcher);
					// setFilters replaces the whole filter array. The LengthFilter also caps the
					// text at maxLen characters, so both a byte limit and a character limit apply.
					editText.setFilters(new InputFilter[] { watcher, new InputFilter.LengthFilter(maxLen) });
				}
			}
		}
	}

	/**
	 * Low storage only produces a warning, and only when autosave is on; the start still goes
	 * ahead. When SamsungDevice.isSamsungDevice() is true, the panel is swapped for the stream
	 * satellite view, and the recorder or stream is started on a new thread so the click handler
	 * does not block. Otherwise, the main activity is asked to capture video.
	 */
	private class StartClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			AppLog.debug("GameLive-PreStreamPanel", "startStreamListener click");

			if (canStartStreaming())
			{
				final ServiceManager serviceManager = ServiceManager.getInstance(context);
				if (!serviceManager.checkStorageSpace())
				{
					if (AppPrefs.isAutosave(context))
					{
						GameLiveUtil.showToast(context, context.getString(R.string.DREAM_GLS_PHEADER_NOT_ENOUGH_SPACE_FOR_LOCAL_FILE_SAVING));
					}
				}

				if (SamsungDevice.isSamsungDevice())
				{
					if (panelView != null)
					{
						final LvbServiceController lvbManager = LvbServiceController.getInstance(context);

						// save the last values
						saveFields(true);

						panelStateManager.removeView(getViewId());
						panelStateManager.addView(Constants.VIEW_ID.STREAM_SATELLITE);
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								settingsManager.incrementStreamingClickCount();
								AppLog.debug("GameLive-PreStreamPanel", "startStreamButton click lvb accounts = " + lvbManager.getAccounts() + ", server="
										+ channelManager.getSelectedChannel());
								// startStream runs only when startRecorder returns false.
								if (!serviceManager.startRecorder())
								{
									serviceManager.startStream(channelManager.getSelectedChannel());
								}
							}
						}).start();

						AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2012, "001");
					}
				} else
				{
					launchVideoCapture();
				}
			}
		}
	}

	/**
	 * The network is checked before the channel selection, so when both are missing only the
	 * network toast appears; either failure logs the same event with the value "004".
	 */
	private boolean canStartStreaming()
	{
		boolean canStartStream = false;

		if (!NetworkUtil.isNetworkAvailable(context))
		{
			GameLiveUtil.showToast(context, context.getString(R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN));

			AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2012, "004");
		} else if (channelManager.getSelectedChannel() == null)
		{
			GameLiveUtil.showToast(context, context.getString(R.string.DREAM_GLS_TPOP_SELECT_CHANNEL_TO_START_STREAMING));

			AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2012, "004");
		} else
		{
			canStartStream = true;
		}

		return canStartStream;
	}

	/**
	 * Hands capture over to the app's main activity through a custom action string instead of
	 * streaming from this panel.
	 */
	private void launchVideoCapture()
	{
		Intent intent = GameLiveUtil.createMainActivityIntent(context);
		intent.setAction("INTENT_ACTION_REQUEST_VIDEO_CAPTURE");
		context.startActivity(intent);

	}

	/**
	 * For each of the title, description and share message, writes the typed text to VideoInfo, or
	 * the hint when the field is empty and has one. With isFinalized false nothing is written; the
	 * values are only logged. Example: an empty title whose hint is the default app text saves
	 * that default as the title.
	 */
	private void saveFields(boolean isFinalized)
	{
		EditText et = null;
		VideoInfo videoInfo = ServiceManager.getInstance(context).getStreamInfo();

		if (panelView != null)
		{
			et = (EditText) panelView.findViewById(R.id.streamPanel_default_stream_title);
			if ((et != null && et.getText().toString().length() > 0 && isFinalized))
			{
				videoInfo.setTitle(et.getText().toString());
			} else
			{
				if ((et != null && et.getHint() != null && isFinalized))
				{
					videoInfo.setTitle(et.getHint().toString());
				}
			}

			et = (EditText) panelView.findViewById(R.id.streamPanel_default_stream_desc);
			if ((et != null && et.getText().toString().length() > 0 && isFinalized))
			{
				videoInfo.setDescription(et.getText().toString());
			} else
			{
				if ((et != null && et.getHint() != null && isFinalized))
				{
					videoInfo.setDescription(et.getHint().toString());
				}
			}

			et = (EditText) panelView.findViewById(R.id.streamPanel_default_stream_share);
			if ((et != null && et.getText().toString().length() > 0 && isFinalized))
			{
				videoInfo.setShareMsg(et.getText().toString());
			} else
			{
				if ((et != null && et.getHint() != null && isFinalized))
				{
					videoInfo.setShareMsg(et.getHint().toString());
				}
			}
			AppLog.debug("GameLive-PreStreamPanel", "saveValues, isFinalized=" + isFinalized + "saved values=" + videoInfo.toString());
		}
	}

	/**
	 * Picks the portrait layout only for PORTRAIT; any other orientation gets the landscape one.
	 * Focus is requested so that the panel receives key events for KeyHandler.
	 */
	private void createPanelView(ORIENTATION orientation)
	{
		if (orientation.equals(Constants.ORIENTATION.PORTRAIT))
		{
			panelView = View.inflate(context, R.layout.layout_prestream_port, null);
		} else
		{
			panelView = View.inflate(context, R.layout.layout_prestream_land, null);
		}
		panelView.setFocusableInTouchMode(true);
		panelView.requestFocus();
		panelView.refreshDrawableState();
	}

	/**
	 * Inflates only when no view exists, then adds the view once. The isShown check keeps the same
	 * view from being added to the window manager twice, which would throw.
	 */
	public void show()
	{
		if (panelView == null)
		{
			inflatePanel(detectOrientation());
		}

		if ((windowManager != null) && (panelView != null))
		{
			if (!panelView.isShown())
			{
				// A full-screen TYPE_PHONE overlay that is not touch-modal and reports touches
				// outside it; the dim amount is zero by default.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT,
						WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN
								| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

				params.gravity = Gravity.CENTER;
				params.dimAmount = 0.0f;
				ToolkitSatelite.BUTTON_SIZE buttonType = ServiceManager.getInstance(context).getButtonType();
				// For the BUTTON3 toolkit type, extension flags are added and the background
				// behind the panel is dimmed to 10%.
				if (buttonType == ToolkitSatelite.BUTTON_SIZE.BUTTON3)
				{
					WindowFlagsCompat.addExtensionFlags(params, WindowFlagsCompat.fallbackFlag);
					params.dimAmount = 0.10f;
				}

				params.setTitle(componentName.flattenToString());

				windowManager.addView(panelView, params);

				fadeView(panelView, 0.0f, 1.0f, null);

				final RadioGroup rg = (RadioGroup) panelView.findViewById(R.id.channelPanelRG);
				// Posted so it runs after layout, when the radio group has a measured width;
				// calling it directly would see a width of 0.
				rg.post(new Runnable()
				{
					@Override
					public void run()
					{
						channelManager.refreshButtonSizes(rg.getMeasuredWidth());

					}
				});
			}
		}
	}

	/**
	 * The fields are saved on every call, even when nothing is shown. The check listener is
	 * detached before removal, so taking the panel down does not report selection changes. Once
	 * the view is removed, panelView is set to null, so the next show() inflates a new layout.
	 */
	public void hide()
	{
		// this will hide the view and the following ensures it also
		// removed the pop up window
		saveFields(true);

		if (channelGroup != null)
			channelGroup.setOnCheckedChangeListener(null);

		if ((windowManager != null) && (panelView != null))
		{
			if (panelView.isShown())
			{
				unregisterListener();

				fadeView(panelView, 1.0f, 0.0f, 50L, null);

				windowManager.removeView(panelView);
				panelView = null;
			}
		}
	}

	public View getView()
	{
		return panelView;
	}

	public VIEW_ID getViewId()
	{
		return Constants.VIEW_ID.PRESTREAM_PANEL;
	}

	/**
	 * Rebuilds the panel for the new orientation by removing it through the floating-view manager,
	 * clearing panelView and adding it again. If a view registered as "Twitch Notice" is open, its
	 * two checkbox states are read and the notice is dismissed before the rebuild. Afterwards the
	 * notice is shown again with those states restored, so the user's choices survive the
	 * rotation.
	 */
	@Override
	public void onOrientationChanged(ORIENTATION orientation)
	{
		AppLog.info("GameLive-PreStreamPanel", "onOrientationChanged,orientation=" + orientation);

		boolean isCbSaveCBChecked = false;
		boolean isCbNeverShowAgainChecked = false;

		View view = panelStateManager.getView("Twitch Notice");
		boolean isCbNotPresent = (view != null);
		ChannelManager channelManager = ChannelManager.getInstance(context);
		if (isCbNotPresent)
		{
			isCbSaveCBChecked = ((CheckBox) view.findViewById(R.id.twitch_notice_save_to_device)).isChecked();
			isCbNeverShowAgainChecked = ((CheckBox) view.findViewById(R.id.twitch_notice_never_showagain)).isChecked();
			channelManager.dismissTwitchNotice();
		}

		panelStateManager.removeView(getViewId());
		// Cleared so the old layout is not reused: show() inflates only when panelView is null.
		panelView = null;
		panelStateManager.addView(getViewId());
		if (isCbNotPresent)
		{
			channelManager.showTwitchNotice();
			view = panelStateManager.getView("Twitch Notice");
			((CheckBox) view.findViewById(R.id.twitch_notice_save_to_device)).setChecked(isCbSaveCBChecked);
			((CheckBox) view.findViewById(R.id.twitch_notice_never_showagain)).setChecked(isCbNeverShowAgainChecked);
		}
		unregisterListener();
	}

	/**
	 * Filters input so that the encoded byte length never exceeds maxBytes, and refreshes the
	 * counter on every change. The constructor calls onTextChanged once so the counter is correct
	 * right away. useMaxLimit is set in the constructor, so the counter counts against maxBytes.
	 */
	private class ByteLimitWatcher implements InputFilter, TextWatcher
	{
		private EditText	editText;
		private TextView	counterView;
		private int			maxBytes;
		private int			warnBytes;
		private boolean		useMaxLimit;

		public ByteLimitWatcher(EditText editText, TextView counterView, int maxBytes, int warnBytes)
		{
			this.editText = editText;
			this.counterView = counterView;
			this.maxBytes = maxBytes;
			this.warnBytes = warnBytes;
			useMaxLimit = true;
			onTextChanged(editText.getText().toString(), 0, 0, 0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			updateCounter();
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		/**
		 * Returning null accepts the insertion as it is; returning "" drops it. The bytes left are
		 * maxBytes minus the bytes of dest outside the replaced range [dstart, dend), and an
		 * insertion that needs more than that is dropped whole, not trimmed. Example: maxBytes 10
		 * and dest "abcdefgh" with nothing replaced leave 2 bytes, so "xy" is kept and "xyz" is
		 * dropped.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			CharSequence ret;
			String destString = dest.toString();
			// Drops an insertion of ">", "<" or "><". An empty source also matches, since every
			// string contains ""; returning "" for it changes nothing, so deletions still go
			// through.
			if (source != null && ("><").contains("" + source))
			{
				ret = "";
			} else
			{
				int destinationLenght = destString.getBytes().length - destString.substring(dstart, dend).getBytes().length;
				int remainingLen = maxBytes - destinationLenght;

				if (remainingLen <= 0)
				{
					ret = "";
				} else if (source != null && remainingLen < source.toString().getBytes().length)
				{
					ret = "";
				} else
				{
					ret = null;
				}
			}

			return ret;
		}

		/**
		 * Example: with maxBytes 40 and 12 bytes of text, the counter shows "28/40".
		 */
		private void updateCounter()
		{
			int maxLen = useMaxLimit ? maxBytes : warnBytes;

			counterView.setText((maxLen - editText.getText().toString().getBytes().length) + "/" + maxLen);
		}
	}
}
