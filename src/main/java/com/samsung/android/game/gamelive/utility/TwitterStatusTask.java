/*
 * Posts a tweet with twitter4j in the background, but only when a stored preference enables it. It
 * builds the client from consumer credentials in string resources and an OAuth token saved in
 * shared preferences. doInBackground passes the first execute argument to postTweet, which runs on
 * the worker thread and posts success or failure toasts to the main looper. onPostExecute forwards
 * the result, which is always null, to onTweetPosted, an empty hook that subclasses can override.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.game.gamelive.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import unnamed.DefaultsCompat;

public class TwitterStatusTask extends AsyncTask {

    protected Context context;

    public TwitterStatusTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Expects execute() with the tweet text as its first argument.
        return postTweet((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object s) {
        onTweetPosted((String) s);
    }

    protected String postTweet(String... params) {

        Log.d("GameLive-UpdateTwitterStatus", "Tweet Text > " + params[0]);
        String statusText = params[0];
        String consumerSecret = this.context.getString(R.string.MIDS_GLS_TWITTER_APISECRET);
        String consumerKey = this.context.getString(R.string.MIDS_GLS_TWITTER_APIKEY);
        SharedPreferences prefs = this.context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE);

        // Posting is skipped unless the preference is explicitly true. In that case, null is
        // returned before any network call or toast.
        boolean twitterPostIsOn = prefs.getBoolean("pref_twitter_post_is_on", false);
        if (twitterPostIsOn == false)
            return null;

        // The handler is bound to the main looper so the toasts below run on the main thread
        // rather than on the AsyncTask worker.
        final Handler handler = new Handler(this.context.getMainLooper());

        try {
            ConfigurationBuilder configurationBuilder = SnsUtil.twitterConfiguration(consumerKey, consumerSecret);

            // Empty strings are the defaults when no token is stored. They aren't checked here
            // before the client is built.
            String key = prefs.getString("oauth_token", "");
            String secret = prefs.getString("oauth_token_secret", "");
            AccessToken accessToken = new AccessToken(key, secret);

            Configuration configuration = configurationBuilder.build();
            TwitterFactory twitterFactory = new TwitterFactory(configuration);
            Twitter twitter = twitterFactory.getInstance(accessToken);

            Log.d("GameLive-UpdateTwitterStatus", "Status text > " + statusText);
            // This network call runs on the worker thread. Only TwitterException is caught, so any
            // other runtime exception leaves doInBackground uncaught.
            twitter4j.Status status = twitter.updateStatus(statusText);

            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(TwitterStatusTask.this.context, R.string.DREAM_GLS_TPOP_STREAM_SHARED_ON_TWITTER,
                            DefaultsCompat.defaultDelayMillis).show();
                }
            });

            Log.d("GameLive-UpdateTwitterStatus", "Status response > " + status.getText());
        } catch (TwitterException e) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(TwitterStatusTask.this.context, R.string.DREAM_GLS_TPOP_CANT_SHARE_STREAM_ON_TWITTER,
                            DefaultsCompat.defaultDelayMillis).show();
                }
            });

            Log.d("GameLive-UpdateTwitterStatus", " Twitter Update Error " + e.getMessage());
        }
        // Both paths return null, so onTweetPosted always receives null.
        return null;
    }

    /**
     * Called on the main thread from onPostExecute. It does nothing unless a subclass overrides
     * it.
     */
    protected void onTweetPosted(String statusResponse) {

    }
}
