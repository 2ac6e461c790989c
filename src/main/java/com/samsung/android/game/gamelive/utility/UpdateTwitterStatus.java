/*
 * Tweets a status text in the background with twitter4j, but only when the user's Twitter posting
 * preference is on. doInBackground builds a client from the app's consumer key and secret, which
 * come from string resources, and the OAuth token pair saved in shared preferences. It then sends
 * the update as a blocking call on the worker thread. Success or failure is shown in toasts posted
 * to the main thread through a Handler; the task always returns null and onPostExecute does
 * nothing.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.libwrapper.ToastWrapper;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class UpdateTwitterStatus extends AsyncTask<String, String, String> {
    private static final String TAG = "GameLive-UpdateTwitterStatus";
    protected Context mActivityContext;

    public UpdateTwitterStatus(Context context) {
        mActivityContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args) {

        Log.d(TAG, "Tweet Text > " + args[0]);
        // Only the first argument is used, as the tweet text; any further arguments are ignored.
        String status = args[0];
        final Twitter twitter;
        ConfigurationBuilder builder;
        Configuration configuration;
        final String ApiSecret, ApiKey;

        ApiSecret = mActivityContext.getString(R.string.MIDS_GLS_TWITTER_APISECRET);
        ApiKey = mActivityContext.getString(R.string.MIDS_GLS_TWITTER_APIKEY);

        SharedPreferences mSharedPreferences = mActivityContext.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE);
        // The toggle defaults to false, so if the preference was never stored the task returns
        // before any network work or toast.
        boolean bTwitterIsOn = mSharedPreferences.getBoolean("pref_twitter_post_is_on", false);
        if (!bTwitterIsOn) { return null; }

        // Toasts must be shown from the main looper, so results from this worker thread are posted
        // through a Handler bound to it.
        final Handler handler = new Handler(mActivityContext.getMainLooper());

        try {
            builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(ApiKey);
            builder.setOAuthConsumerSecret(ApiSecret);


            // The stored OAuth token pair makes the tweet act for the user's account, together
            // with the app's consumer credentials set on the builder.
            final String access_token = mSharedPreferences.getString("oauth_token", "");
            final String access_token_secret = mSharedPreferences.getString("oauth_token_secret", "");
            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            configuration = builder.build();

            TwitterFactory factory = new TwitterFactory(configuration);
            twitter = factory.getInstance(accessToken);
            twitter4j.Status st;


            Log.d(TAG, "Status text > " + status);
            // This is a blocking network call; a TwitterException skips the success toast and the
            // response log and goes to the failure branch.
            st = twitter.updateStatus(status);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivityContext,R.string.DREAM_GLS_TPOP_STREAM_SHARED_ON_TWITTER, ToastWrapper.LENGTH_LONG_DOUBLE).show();
                }
            });

            Log.d(TAG, "Status response > " + st.getText());

        } catch (TwitterException e1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivityContext,R.string.DREAM_GLS_TPOP_CANT_SHARE_STREAM_ON_TWITTER, ToastWrapper.LENGTH_LONG_DOUBLE).show();
                }
            });

            Log.d(TAG, " Twitter Update Error " + e1.getMessage());
        }

        return null;
    }


    /**
     * Nothing is done here because doInBackground already posts its own toasts and always returns
     * null.
     */
    @Override
    protected void onPostExecute(String file_url) {}
}
