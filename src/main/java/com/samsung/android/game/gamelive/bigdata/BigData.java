/*
 * Wraps an analytics SDK client for the app: string constants for screen IDs, result codes and
 * event IDs, a one-time setup method, and overloaded sendSALog methods that log each call and
 * forward it to a builder. A screen ID alone sends a screen-view record; adding an event ID sends
 * an event, optionally with a numeric value or a string detail. Every send goes through
 * SdkClient.getInstance(), and initBigData is the only place here that calls SdkClient.initialize.
 * The class keeps no state beyond its constants.
 */
package com.samsung.android.game.gamelive.bigdata;

import android.app.Application;

import com.ixdeno.gamecastlib.logger.SLog;
import unnamed.ClientConfig;
import unnamed.SdkClient;
import unnamed.TrackEvent;

/**
 * Final with a private constructor, so it is used only through its static members.
 */
public final class BigData {


    private static final String TAG = "GameLive-BigData";

    /**
     * Passed as the app ID when the client is initialized.
     */
    public  static  final String SA_TRACKINGID_GAMELIVE = "YOUR_TRACKING_ID";
    /**
     * Passed to setRegion in initBigData.
     */
    public static  final  String SA_UI_VERSION_GAMELIVE = "TEST_VERSION";

    // Game Live BigData

    public static final String SA_SC_WELCOME_DISCLAIMER = "001";
    /**
     * Screen IDs are three-digit strings; they are not in declaration order, but each screen's
     * value is distinct.
     */
    public static final String SA_SC_PRE_STREAM_PANEL  = "002";
    public static final String SA_SC_STREAM_OPTIONS_SATELLITE = "003";
    public static final String SA_SC_FACEBOOK_LOGIN = "006";
    public static final String SA_SC_SUMMARY_PANEL = "004";
    public static final String SA_SC_SETTINGS = "005";
    public static final String SA_SC_TWITTER_LOGIN = "007";
    public static final String SA_SC_CONTACT_PICKER = "008";
    public static final String SA_SC_PERIODIC_DISCLAIMER = "009";


    // Activity Result Code
    public static  final String SA_AC_OK = "001";
    /**
     * Result codes reuse the same three-digit strings as the screen IDs, so a value's meaning
     * depends on which argument it is sent in.
     */
    public static  final String SA_AC_CANCEL = "002";
    public static  final String SA_AC_UNLINK = "003";
    public static  final String SA_AC_ON = "004";
    public static  final String SA_AC_OFF = "005";
    public static  final String SA_AC_PRIVACY = "006";
    public static  final String SA_AC_PUBLIC = "007";

    public static  final String SA_AC_FAIL = "008";

    /**
     * Event IDs are four-digit strings; each group below sits in its own thousands range.
     */
    public static final String SA_EV_WELCOME_DISCLAIMER_AGREE = "0001";
    public static final String SA_EV_WELCOME_DISCLAIMER_CANCEL = "0002";

    /**
     * Read once during class initialization to build the final strings below; for example 1000 + 3
     * gives "1003" for the YouTube channel event. Changing this field later does not change those
     * strings.
     */
    private static int SA_EV_PRE_STREAM_PANEL_ID = 1000;
    public static final String SA_EV_PRE_STREAM_PANEL_START_STREAMING = Integer.toString(SA_EV_PRE_STREAM_PANEL_ID + 1);
    public static final String SA_EV_PRE_STREAM_PANEL_CANCEL = Integer.toString(SA_EV_PRE_STREAM_PANEL_ID + 2);
    public static final String SA_EV_PRE_STREAM_PANEL_CHANNEL_YOUTUBE = Integer.toString(SA_EV_PRE_STREAM_PANEL_ID + 3);
    public static final String SA_EV_PRE_STREAM_PANEL_CHANNEL_TWITCH = Integer.toString(SA_EV_PRE_STREAM_PANEL_ID + 4);
    public static final String SA_EV_PRE_STREAM_PANEL_SHARE_FACEBOOK = Integer.toString(SA_EV_PRE_STREAM_PANEL_ID + 5);
    public static final String SA_EV_PRE_STREAM_PANEL_SHARE_TWITTER = Integer.toString(SA_EV_PRE_STREAM_PANEL_ID + 6);
    public static final String SA_EV_PRE_STREAM_PANEL_SHARE_MMS = Integer.toString(SA_EV_PRE_STREAM_PANEL_ID + 7);
    public static final String SA_EV_PRE_STREAM_PANEL_CHANNEL_FACEBOOK = Integer.toString(SA_EV_PRE_STREAM_PANEL_ID + 8);

    /**
     * Same scheme, giving "2001" through "2007".
     */
    private static int SA_EV_STREAM_OPTIONS_SATELLITE_ID = 2000;
    public static final String SA_EV_STREAM_OPTIONS_SATELLITE_STOP = Integer.toString(SA_EV_STREAM_OPTIONS_SATELLITE_ID + 1);
    public static final String SA_EV_STREAM_OPTIONS_SATELLITE_MIC = Integer.toString(SA_EV_STREAM_OPTIONS_SATELLITE_ID + 2);
    public static final String SA_EV_STREAM_OPTIONS_SATELLITE_PROFILE = Integer.toString(SA_EV_STREAM_OPTIONS_SATELLITE_ID + 3);
    public static final String SA_EV_STREAM_OPTIONS_SATELLITE_PROFILE_1 = Integer.toString(SA_EV_STREAM_OPTIONS_SATELLITE_ID + 4);
    public static final String SA_EV_STREAM_OPTIONS_SATELLITE_PROFILE_2 = Integer.toString(SA_EV_STREAM_OPTIONS_SATELLITE_ID + 5);
    public static final String SA_EV_STREAM_OPTIONS_SATELLITE_PROFILE_3 = Integer.toString(SA_EV_STREAM_OPTIONS_SATELLITE_ID + 6);
    public static final String SA_EV_STREAM_OPTIONS_SATELLITE_CHAT = Integer.toString(SA_EV_STREAM_OPTIONS_SATELLITE_ID + 7);

    /**
     * Same scheme; THUMBNAIL is 4000 + 5 = "4005".
     */
    private static int SA_EV_SUMMARY_PANEL_ID = 4000;
    public static final String SA_EV_SUMMARY_PANEL_TURN_ON_AUTOSAVE = Integer.toString(SA_EV_SUMMARY_PANEL_ID + 1);
    public static final String SA_EV_SUMMARY_PANEL_TURN_OFF_AUTOSAVE = Integer.toString(SA_EV_SUMMARY_PANEL_ID + 2);
    public static final String SA_EV_SUMMARY_PANEL_TURN_OK = Integer.toString(SA_EV_SUMMARY_PANEL_ID + 3);
    public static final String SA_EV_SUMMARY_PANEL_TURN_SHARE_VIA = Integer.toString(SA_EV_SUMMARY_PANEL_ID + 4);
    public static final String SA_EV_SUMMARY_PANEL_THUMBNAIL = Integer.toString(SA_EV_SUMMARY_PANEL_ID + 5);



    /**
     * Settings events are literal 30xx strings rather than offsets from a base; IQIYI takes 3025
     * out of sequence.
     */
    public  static final String SA_EV_SETTINGS_CHANNEL_YOUTUBE     = "3001";
    public  static final String SA_EV_SETTINGS_CHANNEL_TWITCH      = "3002";
    public  static final String SA_EV_SETTINGS_CHANNEL_MOBCRUSH    = "3003";
    public  static final String SA_EV_SETTINGS_CHANNEL_FACEBOOK    = "3004";
    public  static final String SA_EV_SETTINGS_CHANNEL_IQIYI       = "3025";
    public  static final String SA_EV_SETTINGS_SNS_FACEBOOK        = "3005";
    public  static final String SA_EV_SETTINGS_SNS_TWITTER         = "3006";
    public  static final String SA_EV_SETTINGS_SNS_SMS             = "3007";
    public  static final String SA_EV_SETTINGS_PROFILE_IMAGE       = "3008";
    public  static final String SA_EV_SETTINGS_PROFILE_NONE        = "3009";
    public  static final String SA_EV_SETTINGS_PROFILE_FRONTCAM    = "3010";
    public  static final String SA_EV_SETTINGS_AUDIO_MIC           = "3011";
    public  static final String SA_EV_SETTINGS_AUDIO_GAME          = "3012";
    public  static final String SA_EV_SETTINGS_AUDIO_BOTH          = "3013";
    public  static final String SA_EV_SETTINGS_AUDIO_NONE          = "3014";
    public  static final String SA_EV_SETTINGS_RESOLUTION          = "3015";
    public  static final String SA_EV_SETTINGS_AUTOSAVE            = "3016";
    public  static final String SA_EV_SETTINGS_NO_ALERTS           = "3017";
    public  static final String SA_EV_SETTINGS_CHAT_LINES          = "3018";
    public  static final String SA_EV_SETTINGS_TNC                 = "3019";
    public  static final String SA_EV_SETTINGS_ABOUT               = "3020";
    public  static final String SA_EV_SETTINGS_OPENSOURCELICENCSE  = "3021";
    public  static final String SA_EV_SETTINGS_PRIVACYPOLICY       = "3022";
    public  static final String SA_EV_SETTINGS_UPDATE              = "3023";
    public  static final String SA_EV_SETTINGS_CONTACTUS           = "3024";

    /**
     * These share 3024 with CONTACTUS, so all four events arrive with the same ID and cannot be
     * told apart by it.
     */
    public  static final String SA_EV_SETTINGS_MYQUESTION           = "3024";
    public  static final String SA_EV_SETTINGS_HELP           = "3024";
    public  static final String SA_EV_SETTINGS_FAQ           = "3024";

	//DISCLAIMER
    public  static final String SA_EV_PERIODIC_DISCLAIMER_OK       = "9001";
    /**
     * Periodic disclaimer events use the 9000 range.
     */
    public  static final String SA_EV_PERIODIC_DISCLAIMER_CANCEL   = "9002";

    private BigData()
    {
    }

    /**
     * Configures the SDK with the tracking ID and UI version constants and enables it before any
     * send.
     */
    public static void initBigData(Application application)
    {

        SdkClient.initialize(application,
                new ClientConfig()
                        .setAppId(BigData.SA_TRACKINGID_GAMELIVE)
                        .setRegion(SA_UI_VERSION_GAMELIVE)
                        .enable());
    }

    /**
     * A null ID is only logged; the call still goes on to send. Every sendSALog overload logs at
     * error level before sending.
     */
    public static void sendSALog(String firstID){
        if (firstID == null)
            SLog.e(TAG, "SA_ insert null Log");
        SLog.e(TAG, "SA_ screenID: " + firstID);
        sendSamsungAnalyticsPageLog(firstID);
    }

    /**
     * Two-ID form: sends an event tagged with both the screen and the event name.
     */
    public static void sendSALog(String firstID, String secondID){
        if (firstID == null || secondID == null)
            SLog.e(TAG, "SA_ insert null Log");
        SLog.e(TAG, "SA_ screenID: " + firstID + " eventID: " + secondID);
        sendSamsungAnalyticsLog(firstID, secondID);
    }

    /**
     * Builds an event record with a screen and an event name but no value or detail.
     */
    private static void sendSamsungAnalyticsLog(String firstID, String secondID){
        SdkClient.getInstance().send(
                new TrackEvent.TrackEventBuilder()
                        .setScreenView(firstID)
                        .setEventName(secondID)
                        .build());
    }

    /**
     * Builds a screen-view record with no event name, used by the single-ID overload.
     */
    private static void sendSamsungAnalyticsPageLog(String firstID){
        SdkClient.getInstance().send(
                new TrackEvent.ScreenViewBuilder()
                        .setScreenView(firstID)
                        .build());
    }

    /**
     * Same as the two-ID form, but also attaches the numeric value to the event.
     */
    public static void sendSALog(String firstID, String secondID, long l){
        if (firstID == null || secondID == null)
            SLog.e(TAG, "SA_ insert null Log");
        SLog.e(TAG, "SA_ screenID: " + firstID + " eventID: " + secondID + " value: " + l);
        sendSamsungAnalyticsValueLog(firstID, secondID, l);
    }

    /**
     * Adds the string detail to an otherwise plain event record.
     */
    private static void sendSamsungAnalyticsDetailLog(String firstID, String secondID, String detailId){
        SdkClient.getInstance().send(
                new TrackEvent.TrackEventBuilder()
                        .setScreenView(firstID)
                        .setEventName(secondID)
                        .setEventDetail(detailId)
                        .build());
    }

    private static void sendSamsungAnalyticsValueLog(String firstID, String secondID, long l){
        SdkClient.getInstance().send(
                new TrackEvent.TrackEventBuilder()
                        .setScreenView(firstID)
                        .setEventName(secondID)
                        .setEventValue(l)
                        .build());
    }

    /**
     * The null check here also covers detailId, but as in the other overloads it only logs and
     * never stops the send.
     */
    public static void sendSALog(String firstID, String secondID, String detailId){
        if (firstID == null || secondID == null || detailId == null)
            SLog.e(TAG, "SA_ insert null Log");
        SLog.e(TAG, "SA_ screenID: " + firstID + " eventID: " + secondID + " detail: " + detailId);
        sendSamsungAnalyticsDetailLog(firstID, secondID, detailId);
    }
}
