package com.sec.lvb.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.samsung.msca.samsungvr.sdk.UserLiveEvent;

import java.util.List;
import java.util.Map;

/**
 * Constants are grouped by numeric range: services in the 10000s, status codes in the 20000s,
 * results in the 30000s, errors in the 40000s, activity request codes in the 50000s and parameter
 * keys in the 60000s. A new value should stay inside its group's range and must not reuse a number
 * already taken there.
 */
public interface ILVBManager {
    
    /**
     * LVBManagerFactory logs this string on every getServiceManager call, so the log shows which
     * framework build created a manager.
     */
    public static final String VERSION = "3.1.1";
    
    
    
    /**
     * Various Service for LVB.
     */
    /**
     * Service type for identifying YouTube service in getServiceManager.
     */
    public static final int SERVICE_YOUTUBE = 10000;

    /**
     * Service type for identifying Twitch service in getServiceManager.
     */
    public static final int SERVICE_TWITCH = 10001;

    /**
     * Service type for identifying Facebook service in getServiceManager.
     */
    public static final int SERVICE_FACEBOOK = 10002;

    /**
     * Service type for identifying Samsung VR service in getServiceManager.
     */
    public static final int SERVICE_SAMSUNGVR = 10003;

    /**
     * Service type for identifying Periscope service in getServiceManager.
     */
    public static final int SERVICE_PERISCOPE = 10004;
    
    /**
     * LVBManagerFactory maps this value to IqiyiServiceManager. Any serviceType outside 10000 to
     * 10005 makes the factory return null.
     */
    public static final int SERVICE_IQIYI = 10005;

    /**
     * Common error codes.
     */
    /**
     * Unknown error code.
     */
    public static final int ERROR_UNKNOWN = 40000;

    /**
     * Channel is not enabled to stream.
     */
    public static final int ERROR_LIVESTREAM_NOT_ENABLED = 40001;

    /**
     * Stream is inactive.
     */
    public static final int ERROR_STREAM_INACTIVE = 40002;

    /**
     * Authorization is not provided for the operation.
     */
    public static final int ERROR_AUTHORIZATION = 40003;

    /**
     * Invalid schedule start time.
     */
    public static final int ERROR_INVALID_SCHEDULE_START_TIME = 40004;

    /**
     * Invalid account name.
     */
    public static final int ERROR_INVALID_ACCOUNT = 40005;

    /**
     * Live broadcast is not found.
     */
    public static final int ERROR_LIVE_BROADCAST_NOT_FOUND = 40006;

    /**
     * Live broadcast is invalid.
     */
    public static final int ERROR_LIVE_BROADCAST_INVALID = 40007;

    /**
     * Invalid value is provided for the operation.
     */
    public static final int ERROR_INVALID_VALUE = 40008;

    /**
     * Insufficient permission to perform the operation.
     */
    public static final int ERROR_INSUFFIECIENT_PERMISSIONS = 40009;

    /**
     * Content is blocked.
     */
    public static final int ERROR_CONTENT_BLOCKED = 40010;

    /**
     * Account is blocked.
     */
    public static final int ERROR_ACCOUNT_BLOCKED = 40011;

    /**
     * No sufficient credits for the account.
     */
    public static final int ERROR_INSUFFICIENT_CREDITS = 40012;

    /**
     * Channel does not exist.
     */
    public static final int ERROR_CHANNEL_DOES_NOT_EXIST = 40013;

    /**
     * This value sits in the 30000 result range next to SUCCESS, ERROR and STREAM_ACTIVE, not in
     * the 40000 range of the error codes above, so a range test for errors will not match it.
     */
    public static final int ERROR_UNSUPPORTED_OPERATION = 30003;

    /**
     * Common result codes.
     */
    /**
     * Stream is already active.
     */
    public static final int STREAM_ACTIVE = 30002;

    /**
     * Success.
     */
    public static final int SUCCESS = 30000;

    /**
     * Error.
     */
    public static final int ERROR = 30001;

    /**
     * Status code for create event.
     */
    public static final int STATUS_CREATE_EVENT = 20000;

    /**
     * Status code for get event.
     */
    public static final int STATUS_GET_EVENT = 20001;

    /**
     * Status code for start broadcast.
     */
    public static final int STATUS_START_EVENT = 20002;

    /**
     * Status code for end event.
     */
    public static final int STATUS_END_EVENT = 20003;

    /**
     * Status code for broadcast stats.
     */
    public static final int STATUS_STATISTICS = 20004;

    /**
     * Status code for get privacy option.
     */
    public static final int STATUS_GET_PRIVACY = 20005;

    /**
     * Status code for set privacy option.
     */
    public static final int STATUS_SET_PRIVACY = 20006;

    /**
     * Status code for set title.
     */
    public static final int STATUS_SET_TITLE = 20007;

    /**
     * Status code for delete event.
     */
    public static final int STATUS_DELETE_EVENT = 20008;

    /**
     * Status code for set source interface format.
     */
    public static final int STATUS_SET_FORMAT = 20009;

    /**
     * Status code for get state of broadcast.
     */
    public static final int STATUS_GET_LIFECYCLESTATUS = 20010;

    /**
     * Status code for get channel name.
     */
    public static final int STATUS_GET_CHANNEL_NAME = 20011;

    /**
     * Status code for select account.
     */
    public static final int STATUS_SELECT_ACCOUNT = 20013;

    /**
     * Status code for update broadcasting event.
     */
    public static final int STATUS_UPDATE_EVENT = 20014;

    /**
     * Status code for get broadcasting event.
     */
    public static final int STATUS_GET_BROADCASTING_EVENT = 20015;

    /**
     * Status code for live chat feed.
     */
    public static final int STATUS_LIVE_CHAT_FEED = 20016;

    /**
     * Status code for frame rate property.
     */
    public static final int STATUS_SET_FRAME_RATE = 20018;

    /**
     * Status code for latency property.
     */
    public static final int STATUS_SET_LATENCY = 20029;

    /**
     * Status codes are not declared in numeric order: 20020 to 20028 come after 20034 below. Check
     * the whole list before picking a new number. 20012, 20017 and 20019 are not assigned in this
     * interface.
     */
    public static final int STATUS_SET_NEED_V_CODE = 20030;

    /**
     * Status code for video authority property.
     */
    public static final int STATUS_SET_AUTHORITY = 20031;

    /**
     * Interface fields without a modifier are still implicitly public, static and final, so these
     * three codes are as visible as the others.
     */
    static final int STATUS_IQIYI_AUTH_ERR = 20032;

    static final int STATUS_SET_LOGIN_ERR_CODE = 20033;

    static final int STATUS_SET_PUSH_ERR_CODE = 20034;

    /**
     * Status code for Facebook initialization
     */
    public static final int STATUS_FACEBOOK_INITIALIZATION = 20020;

    /**
     * Status code for Facebook SNS posting
     */
    public static final int STATUS_FACEBOOK_SNS_POSTING = 20021;

    /**
     * Status code for Twitter initialization
     */
    public static final int STATUS_TWITTER_INITIALIZATION = 20022;

    /**
     * Status code for Twitter SNS posting
     */
    public static final int STATUS_TWITTER_SNS_POSTING = 20023;

    /**
     * Status code for description property.
     */
    public static final int STATUS_SET_DESCRIPTION = 20024;

    /**
     * Status code for projection type property.
     */
    public static final int STATUS_SET_PROJECTION_TYPE = 20025;

    /**
     * Status code for facebook pages property.
     */
    public static final int STATUS_GET_FACEBOOK_PAGES = 20026;

    /**
     * Status code for facebook groups property.
     */
    public static final int STATUS_GET_FACEBOOK_GROUPS = 20027;

    /**
     * Status code for facebook friends property.
     */
    public static final int STATUS_GET_FACEBOOK_FRIENDS_LIST = 20028;

    /**
     * Parameter key for broadcast description.
     */
    public static final int PARAM_BROADCAST_DESCRIPTION = 60008;

    /**
     * Parameter key for broadcast projection type.
     */
    public static final int PARAM_PROJECTION_TYPE = 60006;

    /**
     * Parameter key for frame rate.
     */
    public static final int PARAM_FRAME_RATE = 60007;

    /**
     * Parameter key for broadcast title.
     */
    public static final int PARAM_BROADCAST_TITLE = 60001;

    /**
     * Parameter key for channel name.
     */
    public static final int PARAM_CHANNEL_NAME = 60005;

    /**
     * Parameter key for broadcast stereoscopy type.
     */
    public static final int PARAM_VIDEO_STEREOSCOPY = 60009;

    /**
     * Parameter key for CDN format.
     */
    public static final int PARAM_CDN_FORMAT = 60003;

    /**
     * Parameter key for privacy.
     */
    public static final int PARAM_PRIVACY = 60004;

    /**
     * Parameter key for SNS message.
     */
    public static final int PARAM_SNS_MESSAGE = 60010;

    /**
     * Parameter key for SNS link.
     */
    public static final int PARAM_SNS_LINK = 60011;

    /**
     * Parameter key for facebook pages.
     */
    public static final int PARAM_FACEBOOK_PAGES = 60012;

    /**
     * Parameter key for facebook groups.
     */
    public static final int PARAM_FACEBOOK_GROUPS = 60013;

    /**
     * Parameter key for facebook friends list.
     */
    public static final int PARAM_FACEBOOK_FRIENDS_LIST = 60014;

    /**
     * These are String keys, unlike the PARAM_FACEBOOK_* integers that key the Map<Integer, ...>
     * arguments. The two sets are not interchangeable.
     */
    public static final String KEY_FACEBOOK_PAGES_LIST = "fbPageList";

    public static final String KEY_FACEBOOK_GROUPS_LIST = "fbGroupList";

    public static final String KEY_FACEBOOK_FRIENDS_LIST = "fbFriendsList";

    /**
     * Parameter key for broadcast protocol.
     */
    public static final int PARAM_BROADCAST_PROTOCOL = 60015;

    /**
     * All PARAM_ keys can share one Map<Integer, Object>, so each value must be unique across
     * them. A duplicate would make one entry overwrite the other.
     */
    public static final int PARAM_CAMERA_META = 60016;

    public static final int PARAM_STREAM_QUALITY = 60017;

    /**
     * Parameter key for latency.
     */
    public static final int PARAM_LATENCY = 60018;

    /**
     * This is the highest parameter key so far, so the next free number is 60020. 60002 is not
     * assigned in this interface.
     */
    public static final int PARAM_GAME_LABEL = 60019;
    
    /**
     * Latency choices are String values rather than int codes.
     */
    public static final String LATENCY_LOW = "low";

    public static final String LATENCY_NORMAL = "normal";

    /**
     * Parameter constants
     */
    public static final String PRIVACY_PRIVATE = "private";

    /**
     * Privacy values are plain lowercase strings. Pass these constants rather than literals so the
     * spelling matches exactly.
     */
    public static final String PRIVACY_PUBLIC = "public";

    public static final String PRIVACY_UNLISTED = "unlisted";

    /**
     * The KEY_ strings mix casing: most are lowercase, but KEY_ACCOUNT_NAME and the Facebook list
     * keys are camelCase. Lookups should therefore use the constants, not retyped strings.
     */
    public static final String KEY_PRIVACY_STATUS = "privacystatus";

    public static final String KEY_VIEW_COUNT = "viewcount";

    public static final String KEY_CHANNEL_NAME = "channelname";

    public static final String KEY_LIVE_URL = "liveurl";

    public static final String KEY_INGESTION_URL = "ingestionurl";

    public static final String KEY_ERROR_TYPE = "errortype";

    public static final String KEY_ERROR_TYPE_STR = "errortype_str";

    public static final String KEY_ACCOUNT_NAME = "accountName";

    public static final String KEY_LIKE_COUNT = "likecount";

    public static final String KEY_DISLIKE_COUNT = "dislikecount";

    public static final String KEY_ANGRY_COUNT = "angrycount";

    public static final String KEY_HAHA_COUNT = "hahacount";

    public static final String KEY_WOW_COUNT = "wowcount";

    public static final String KEY_LOVE_COUNT = "lovecount";

    public static final String KEY_SAD_COUNT = "sadcount";

    public static final String KEY_SICK_COUNT = "sickcount";

    public static final String KEY_SCARED_COUNT = "scaredcount";

    public static final String KEY_THANKFUL_COUNT = "thankfulcount";

    /**
     * Unlike the other counters, this string has no "count" suffix.
     */
    public static final String KEY_SUPERHEART_COUNT = "superheart";

    public static final String KEY_INTENT = "intent";

    /**
     * Video stereoscopy types for stereoscopy parameter.
     */
    public static final String VIDEO_STEREOSCOPY_DEFAULT = "default";

    /**
     * Video stereoscopy types for stereoscopy parameter.
     */
    public static final String VIDEO_STEREOSCOPY_MONOSCOPIC = "monoscopic";

    /**
     * Video stereoscopy types for stereoscopy parameter.
     */
    public static final String VIDEO_STEREOSCOPY_LEFT_RIGHT_STEREOSCOPIC = "left-right-sterescopy";

    /**
     * Video stereoscopy types for stereoscopy parameter.
     */
    public static final String VIDEO_STEREOSCOPY_TOP_BOTTOM_STEREOSCOPIC = "top-bottom-stereoscopy";

    /**
     * Video stereoscopy types for stereoscopy parameter.
     */
    public static final String VIDEO_STEREOSCOPY_DUAL_FISHEYE = "dual-fisheye";

    /**
     * Video stereoscopy types for stereoscopy parameter.
     */
    public static final String VIDEO_STEREOSCOPY_EXPERIMENTAL_STEREOSCOPIC = "experimental-stereoscopy";

    /**
     * Listener Interface which acts as Bridge between application and framework
     */
    public void setListener(ILVBManagerListener iLVBManagerEvent);

    /**
     * Request code for Google Play services.
     */
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 50000;

    /**
     * Request code for the Google Play services error dialog.
     */
    public static final int REQUEST_GMS_ERROR_DIALOG = 50001;

    /**
     * Request code for selecting accounts.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 50002;

    /**
     * Request code for Google Authorization.
     */
    public static final int REQUEST_AUTHORIZATION = 50003;

    /**
     * Request code for samsungvr login.
     */
    public static final int REQUEST_SAMSUNGVR_ACCOUNT_LOGIN = 50004;

    /**
     * Request code for facebook account login.
     */
    public static final int REQUEST_FACEBOOK_ACCOUNT_LOGIN = 50050;

    /**
     * Request codes share the startActivityForResult code space with the host activity. The host
     * must not use 50000 to 50004 or 50050 to 50051 for its own requests, or
     * isLVBManagerRequestCode cannot tell them apart.
     */
    public static final int REQUEST_APP_AUTH_REQUEST = 50051;

    /**
     * Called to handle LVBManager's own activity results.
     * 
     * @param requestCode request code sent to the activity using startActivityForResult.
     * 
     * @param resultCode result code set by the activity using setResult function.
     * 
     * @param data any data returned from the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Checks whether the passed request code was originated from LVBManager's intent or not
     * 
     * @param requestCode
     * @return true if the request code belongs to LVBManager
     */
    public boolean isLVBManagerRequestCode(int requestCode);

    /**
     * Set context to be used for the account related operations
     * 
     * @param context
     */
    public void setContext(Context context);

    /**
     * Get a list of active accounts that can be used to stream the live events
     * 
     * @return list of account names found for creating video broadcasts.
     */
    public List<String> getAccounts();

    /**
     * Set the selected account name which will be used to authorize live stream requests
     * 
     * @param account name for authorizing broadcasts.
     */
    public void selectAccount(String account);

    /**
     * Same account selection as the single-argument form, with an Activity passed in as well.
     */
    public void selectAccount(String account, Activity callbackActivity);

    /**
     * Retrieve the selectedAccount associated with the manager
     * 
     * @return Returns the account set via selectAccount()
     */
    public String getSelectedAccount();

    /**
     * Get the registered Facebook SNS Account
     * 
     * @return facebook account string.
     */
    public String getFacebookSNSAccountName();

    /**
     * Get the registered Twitter SNS Account
     * 
     * @return twitter account string.
     */
    public String getTwitterSNSAccountName();

    /**
     * Post a Message in Facebook SNS
     * 
     * @param params
     */
    public void postSNSMessageToFacebook(Map<Integer, String> params);

    /**
     * Post a Message in Twitter SNS
     * 
     * @param params
     */
    public void postSNSMessageToTwitter(Map<Integer, String> params);

    /**
     * API used to create a broadcast event
     * 
     * @param params
     */
    public void createBroadcastEvent(Map<Integer, Object> params);

    /**
     * Update the metadata associated with the existing live broadcast event.
     * 
     * @param params
     */
    public void updateBroadcastEvent(Map<Integer, Object> params);

    /**
     * Update the metadata associated with the existing live broadcast event.
     * 
     * @param param
     * @param objectToUpdate
     */
    public void updateBroadcastEvent(int param, String objectToUpdate);

    /**
     * Start the specified event
     */
    public void startBroadcastEvent();

    /**
     * Stop the specified live event
     */
    public void stopBroadcastEvent();

    /**
     * Delete the already created event so that users cannot view the Live broadcasts.
     */
    public void deleteBroadcastEvent();

    /**
     * Get the supported information of the corresponding service based on type of info requested in 'param'
     * 
     * @param param
     * @param params
     * 
     */
    public void getInfoAsync(int param, Map<Integer, Object> params);

    /**
     * Get the latest statistics information from the Live Broadcast
     * 
     * @param startstatics
     * @param interval
     */
    public void receiveEventStatistics(boolean startstatics, int interval);

    /**
     * Get the live chat feed from the Live Broadcast
     * 
     * @param startlivechat
     * @param interval
     */
    public void receiveLiveChatFeed(boolean startlivechat, int interval);

    public void resumeBroadcastEvent(String exportUrl, int param);

    public void sendBroadcastDataToHttp(final byte[] data, UserLiveEvent.Result.UploadSegmentAsBytes uploadSegmentAsBytes, Object tag);

    public void cancelBroadcastDataToHttp(final Object tag);

    /**
     * Each package check comes in two forms, with and without an Activity argument.
     */
    public boolean isServicePackageAvailable(Activity activity);

    public boolean isServicePackageAvailable();

    public boolean isServicePackageDisabled();

    public boolean isServicePackageDisabled(Activity activity);

    public void setIsProdServer(boolean isProdServer);
    /**
     * free/stop/cleanup the listener and all other/internal members
     */
    public void release();
    /**
     * reset listener and all other/internal members
     */
    public void reset();
    public void initializeTwitter(String twitterKey, String twitterSecretKey,String callbackUrl,Activity reference) ;
    public void initializeFacebook(String facebookId,Activity reference);

}
