/*
 * Builds the iQiyi settings screen: an account row showing the stored account name, plus a privacy
 * row that starts hidden. Tapping the account row gets an iQiyi LVB manager, registers this
 * fragment as its listener and starts account selection. The outcome arrives later in
 * onReceiveEventStatus. There the account name and cookie are saved to default shared preferences
 * and SettingsManager, the summary is updated, and in-package broadcasts are sent.
 * mSelectedAccount carries the latest name between that callback and onResume. onDestroyView
 * clears the login-in-progress flag that the click handler sets.
 */
package com.samsung.android.game.gamelive.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.activity.IQiyiAccountSelectActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.model.SettingData;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.Util;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

/**
 * Implementing the listener lets the account click handler register this fragment, so selection
 * results come back to onReceiveEventStatus.
 */
public class IqiyiFragment extends BaseFragment implements ILVBManagerListener{
	private static final String TAG = "IqiyiFragment";
	private static final String IQIYI_CLIENT_ID = "";
	private static final String IQIYI_ACCOUNT_NAME = "IQIYI";
	
	private SharedPreferences mSharedPref;
	private static final int REQUEST_CODE_EMAIL = 1234;
	private LinearLayout mAccount, mPrivacy;
	/**
	 * Name shown in the account summary. It is read from preferences on view creation and replaced
	 * by selection callbacks; null means the summary is hidden.
	 */
	private String mSelectedAccount;
	private Context mContext;
	private static final String SP_IQIYI_SELECTED_COOKIE = "SP_IQIYI_SELECTED_COOKIE";
    /**
     * Set to "NO" when the service reports that the account needs authorization.
     */
    private static final String SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN = "SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Util.validateYoutubeAccounts(getContext());
		
		mRootView = inflater.inflate(R.layout.setting_gamelive_iqiyi, container,
				false);
		mContext = getContext();
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Reads the same key that a successful selection writes in onReceiveEventStatus.
		mSelectedAccount = mSharedPref.getString(IQIYI_ACCOUNT_NAME, null);
		
		mAccount = (LinearLayout) mRootView.findViewById(R.id.lin_iqiyi_account);
		((TextView) mAccount.findViewById(R.id.tv_title)).setText(R.string.MIDS_GLS_ACCOUNT);
		// With no stored name the summary is hidden, so the row shows only its title.
		if (mSharedPref.getString(IQIYI_ACCOUNT_NAME, null) != null) {
			((TextView) mAccount.findViewById(R.id.tv_summary)).setText(mSharedPref.getString(IQIYI_ACCOUNT_NAME, null));
		} else {
			((TextView) mAccount.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
		}		
		
		mPrivacy = (LinearLayout) mRootView.findViewById(R.id.lin_iqiyi_privacy);
		((TextView) mPrivacy.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_PRIVACY);
		// The row stays hidden, yet bindListener still fills its summary and attaches a click
		// handler.
		mPrivacy.setVisibility(View.GONE);		

		bindListener();
		return mRootView;
	}
	
	void bindListener() {
		// An access method of 0 shows the link-only text; any other value shows public.
		if (SettingData.getIqiyiAccessMethod(getActivity()) == 0) {
			((TextView) mPrivacy.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_ONLY_ACCESS_THROUGH_A_LINK);
		} else {
			((TextView) mPrivacy.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_TMBODY_PUBLIC);
		}
		mAccount.setOnClickListener(new SettingClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// The manager lookup and account selection run 300 ms after the tap rather than
				// inside the click callback.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
						SLog.i(TAG, "mAccount come");
						// 10005 selects the iQiyi streaming service
						ILVBManager ilvbManagerService = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_IQIYI, getActivity().getApplicationContext(), "");
						// With a null manager nothing is started and the login-in-progress flag
						// stays unchanged.
						if (ilvbManagerService != null) {
							SLog.i(TAG, "mAccount come in ");
							// The flag and the listener are set before selectAccount, so a result
							// reported during the call already reaches this fragment.
							IQiyiAccountSelectActivity.setLoginInProgress(true);
							ilvbManagerService.setListener(IqiyiFragment.this);
							ilvbManagerService.selectAccount(null);
							}
						}catch(ActivityNotFoundException e){
						
						}
					}
				}, 300);
			}
		});
		mPrivacy.setOnClickListener(new SettingClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
						((GameLiveSettingsActivity) mActivity).showFragment("FRAGMENT_IQIYI_PRIVACY");
						}catch(ActivityNotFoundException e){
							
						}
					}
				}, 300);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getmActivity().setTitle(R.string.DREAM_GLS_TMBODY_IQIYI);		
		// Reapplies mSelectedAccount on every resume, so a name received while the screen was
		// paused is shown on return.
		if (mSelectedAccount == null) {
			((TextView) mAccount.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
		} else {
			((TextView) mAccount.findViewById(R.id.tv_summary)).setText(mSelectedAccount);
		}
	}
	
	@Override
	public void onReceiveEventStatus(int cat, int errCode, Bundle bundle) {
		SLog.i(TAG, "onReceiveEventStatus: cat=" +cat + ", errorCode=" +errCode);
	     // The bundle may be null; errortype is logged only when it is present.
	     if(bundle!= null)  
	        SLog.i(TAG, "onReceiveEventStatus errorType= " +bundle.getInt("errortype")); 
	        
	        
		switch (cat) {
		case ILVBManager.STATUS_SELECT_ACCOUNT: // account selection result
	           
			// On success the cookie and name go to preferences only when a cookie is present, but
			// KILL_IQIYI is broadcast on every success, even with a null bundle.
			if(errCode == ILVBManager.SUCCESS){
                if (bundle!= null && bundle.getString("cookie") != null) {
					
                    SLog.i(TAG, "iqiyiCookie received");
                    
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(IQIYI_ACCOUNT_NAME, bundle.getString("accountName"));
                    editor.putString(SP_IQIYI_SELECTED_COOKIE, bundle.getString("cookie"));                    
                    // commit writes synchronously, so the values are stored before the broadcast
                    // below is sent.
                    editor.commit();               
					}
				

			Intent intent = new Intent("KILL_IQIYI");
			// setPackage limits delivery of the broadcast to receivers in this app's own package.
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);			
			
				if (bundle != null) {
					SLog.i(TAG, "STATUS_SELECT_ACCOUNT, bundle=" + bundle.keySet());
					mSelectedAccount = bundle.getString("accountName");
					SLog.i(TAG, "selectedAccount"+ mSelectedAccount);
					// SettingsManager is updated whenever a name is present, even if the cookie is
					// null and was skipped above.
					if(mSelectedAccount != null){
							
						SettingsManager.getInstance(mContext).setStreamServer(Constants.STREAM_SERVER.IQIYI);
						SettingsManager.getInstance(mContext).setAccount(Constants.STREAM_SERVER.IQIYI, mSelectedAccount);
						SettingsManager.getInstance(mContext).setIqiyiCookie(bundle.getString("cookie"));
						((TextView) mAccount.findViewById(R.id.tv_summary)).setVisibility(View.VISIBLE);
						((TextView) mAccount.findViewById(R.id.tv_summary)).setText(mSelectedAccount);
						}
					}
			}
				else {
					// A failed selection is only logged: no broadcast is sent and the summary
					// keeps its previous value.
					SLog.e(TAG, "STATUS_SELECT_ACCOUNT, login is FAIL");
				}
			
			break;
		case 20029: // verification code required
			if (bundle != null) {
				// The URL may be null; the UPDATE_VCODE broadcast is still sent with it.
				String  vCodeUrl = bundle.getString("vcode");
				
				Intent intent = new Intent("UPDATE_VCODE");
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("V_CODE_URL", vCodeUrl);
				mContext.sendBroadcast(intent);	
				Toast.makeText(mContext, "Input right vcode again", Toast.LENGTH_LONG).show();
				
			}		
			break;
		case 20030: // account authorization required
			if (bundle != null ) {
				String authUrl = bundle.getString("authUrl");
				// Unlike success, this case records the account in SettingsManager but not under
				// IQIYI_ACCOUNT_NAME or SP_IQIYI_SELECTED_COOKIE in preferences.
				mSelectedAccount = bundle.getString("accountName");
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN, "NO");
                editor.commit();
                SettingsManager.getInstance(mContext).setStreamServer(Constants.STREAM_SERVER.IQIYI);
				SettingsManager.getInstance(mContext).setAccount(Constants.STREAM_SERVER.IQIYI, bundle.getString("accountName"));
				SettingsManager.getInstance(mContext).setIqiyiCookie(bundle.getString("cookie"));
				SLog.i(TAG, "set non auth");
				((TextView) mAccount.findViewById(R.id.tv_summary)).setVisibility(View.VISIBLE);
				((TextView) mAccount.findViewById(R.id.tv_summary)).setText(mSelectedAccount);
			
				// The authorization URL is handed on through an in-package broadcast for a
				// receiver to open.
				Intent intent = new Intent("AUTH_IQIYI");
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("AUTH_URL", authUrl);
				mContext.sendBroadcast(intent);	
				Toast.makeText(mContext, "Please authrize your account", Toast.LENGTH_LONG).show();
						
			}		
			break;
		default:
			break;
		}
	}

	@Override
	public void onReceiveChatMessages(ChatMessageList chatMessageList) {

	}
	@Override
	public void onDestroyView() {
		// Clears the flag set when the account row starts a login, so it does not stay set after
		// this view is destroyed.
		IQiyiAccountSelectActivity.setLoginInProgress(false); 
		super.onDestroyView();
		SLog.d(TAG, "onDestroyView()");
	}
}
