/*
 * Shares a stream link through SMS, Facebook and Twitter. shareStreamUrl builds a message of url,
 * newline and owner id, then texts it to every number in the saved share picker list, provided a
 * SIM is present. It shows a toast that reports how many contacts were chosen, or that sharing by
 * text message failed. The Facebook and Twitter posts are handed to task classes. The Twitter post
 * happens only when both the sign-in and post switches from AppPrefs are on. The Twitter client
 * configuration can be pointed at another API base through a system property. getPhoneNumber reads
 * the device's number and strips its country dialing prefix.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.game.gamelive.R;

import java.util.ArrayList;

import twitter4j.conf.ConfigurationBuilder;
import unnamed.AppPrefs;

/**
 * <p>
 * Utility class to share the stream URL/Link using SNS
 * </p>
 */
public class SnsUtil {
    /*
     * Get the phone number of the device.
     */
    public static String getPhoneNumber(Context context) {
        // Stays empty when there is no context.
        String uMsisdn = "";
        if (context != null) {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            AppLog.debug("GameLive-SnsUtil", "Sim state is " + telManager.getSimState()
                    + " phone type is " + telManager.getPhoneType());
            // May be null or empty; both cases skip the prefix stripping below.
            uMsisdn = telManager.getLine1Number();
            String countryCode = telManager.getSimCountryIso();
            // Turns the SIM's ISO country into its dialing prefix through the app's COUNTRY_CODES
            // list.
            String country = SnsUtil.getCountryCode(context, countryCode);
            if (uMsisdn != null && !uMsisdn.isEmpty() && uMsisdn.contains("+" + country)) {
                // replace removes every occurrence of the text "+" plus the code. When no code was
                // found, the code is empty, so every plus sign is removed.
                uMsisdn = uMsisdn.replace("+" + country, "");
            }
        } else {
            AppLog.debug("GameLive-SnsUtil", "No context");
        }
        return uMsisdn;
    }

    /**
     * Each array entry holds a prefix and an ISO code separated by a comma; the ISO code is
     * compared upper-cased and trimmed, and the prefix of the first match is returned untrimmed.
     * No match gives an empty string.
     */
    private static String getCountryCode(Context context, String country) {
        String code = "";
        String[] codes = context.getResources().getStringArray(R.array.COUNTRY_CODES);
        for (String token : codes) {
            String[] parts = token.split(",");
            if (parts[1].trim().equals(country.toUpperCase().trim())) {
                code = parts[0];
                break;
            }
        }
        return code;
    }

    /*
     * Post the Facebook Share stream link.
     */
    public static void postToFacebook(Context context, String url, String ownerId) {
        AppLog.info("GameLive-SnsUtil", "postUrlOnFacebook()");
        FacebookStatusTask facebookStatusTask = new FacebookStatusTask(context);
        // The url and owner id are passed as the task's two arguments; no sign-in or switch check
        // is made here.
        facebookStatusTask.execute(url, ownerId);
    }

    /**
     * twitter4j settings with the app's key and secret. The setting gamelive.url.twitter, when
     * set, replaces the Twitter API base (https://api.twitter.com/) in the REST and OAuth URLs.
     */
    public static ConfigurationBuilder twitterConfiguration(String consumerKey, String consumerSecret) {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(consumerKey);
        builder.setOAuthConsumerSecret(consumerSecret);
        // Without this property, twitter4j keeps its own default URLs.
        String base = System.getProperty("gamelive.url.twitter");
        if (base != null) {
            // Trailing slashes are trimmed and exactly one is added back, so values with or
            // without a final slash build the same endpoint URLs.
            base = base.replaceAll("/+$", "") + "/";
            builder.setRestBaseURL(base + "1.1/");
            builder.setOAuthRequestTokenURL(base + "oauth/request_token");
            builder.setOAuthAuthorizationURL(base + "oauth/authorize");
            builder.setOAuthAccessTokenURL(base + "oauth/access_token");
            builder.setOAuthAuthenticationURL(base + "oauth/authenticate");
        }
        return builder;
    }

    /*
     * Post the Twitter Share stream link.
     */
    public static void postToTwitter(Context context, String url, String ownerId) {
        // Posts only when the user is signed in and the post switch is on; otherwise nothing
        // happens and nothing is logged.
        if (AppPrefs.isTwitterLoggedIn(context) && AppPrefs.isTwitterPostOn(context)) {
            AppLog.info("GameLive-SnsUtil", "postUrlOnTwitter()");
            String message = url + '\n' + ownerId;
            TwitterStatusTask twitterStatusTask = new TwitterStatusTask(context);
            twitterStatusTask.execute(message);
        }
    }

    /**
     * Send MMS using the sms manager of the phone
     */
    private static void sendMms(String number, String body) {
        if (number != null) {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits a long body into parts sent as one multipart text; no sent or
            // delivery intents are given, so there is no result callback.
            smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(body), null, null);

            AppLog.info("GameLive-SnsUtil", "[LIVE] mms sent (message=" + body + ")");
        }
    }

    private static boolean isNoSim(Context context) {
        int simState = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
        // An unknown SIM state is treated the same as an absent SIM.
        return simState == TelephonyManager.SIM_STATE_UNKNOWN
                || simState == TelephonyManager.SIM_STATE_ABSENT;
    }


    /**
     * sendMMSToContactList
     */
    private static void sendMmsToContacts(Context context, String message) {
        AppLog.info("GameLive-SnsUtil", "[LIVE] sendMMSToContactList() - message=" + message);

        // A count of 0 means no contacts were picked, so nothing is sent.
        if (AppPrefs.getSharePickerCount(context) == 0) {
            Log.v("GameLive-SnsUtil", "[LIVE] sendMMSToContactList() - contactlist is null");
        } else {
            if (isNoSim(context)) {
                Log.v("GameLive-SnsUtil", "[LIVE] sendMMSToContactList() isNosim ");
                // One contact and several contacts show the same failure toast.
                if (AppPrefs.getSharePickerCount(context) == 1) {
                    Toast.makeText(context,
                            R.string.DREAM_GLS_TPOP_CANT_SHARE_STREAM_THROUGH_TEXT_MESSAGE,
                            Toast.LENGTH_LONG).show();
                } else if (AppPrefs.getSharePickerCount(context) > 1) {
                    Toast.makeText(context,
                            R.string.DREAM_GLS_TPOP_CANT_SHARE_STREAM_THROUGH_TEXT_MESSAGE,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                ArrayList<String> arraylist = AppPrefs.getSharePickerList(context);
                if (arraylist != null) {
                    // The success toast is shown before any message is sent.
                    if (AppPrefs.getSharePickerCount(context) == 1) {
                        String toastText = context.getResources().getString(R.string.DREAM_GLS_TPOP_STREAM_SHARED_WITH_1_CONTACT);
                        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                    } else if (AppPrefs.getSharePickerCount(context) > 1) {
                        String toastText = context.getResources().getString(
                                R.string.DREAM_GLS_TPOP_STREAM_SHARED_WITH_PD_CONTACTS,
                                AppPrefs.getSharePickerCount(context));
                        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                    }
                    for (String cPhoneNumber : arraylist) {
                        String phoneNumber;
                        int delimiterIndex = cPhoneNumber.indexOf(';');
                        // Entries hold a label, a semicolon and then the number, and the number is
                        // taken after the first semicolon: "label;12345" gives "12345". With no
                        // semicolon, indexOf returns -1 and the whole entry is used.
                        phoneNumber = cPhoneNumber.substring(delimiterIndex + 1);
                        sendMms(phoneNumber, message);
                    }
                }
            }
        }
    }



    /**
     * Share the stream URL through the contacts
     */
    public static void shareStreamUrl(Context context, String url, String ownerId) {
        // Message format shared with postToTwitter: url, a newline, then the owner id.
        String message = url + '\n' + ownerId;
        AppLog.info("GameLive-SnsUtil", message);

        sendMmsToContacts(context, message);
    }
}
