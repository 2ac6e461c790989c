/*
 * Stand-in for Firebase Remote Config (Google's hosted settings; the registry serves no Firebase),
 * on the real Play services Task. fetch() asks the Remote Config server under the setting
 * gamelive.url.firebaseconfig (default Google's) for the project's values and keeps them;
 * activateFetched() makes them the values read. Until then the defaults given as an XML resource
 * (<defaultsMap> of <entry> with <key> and <value>) stand.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.RestCall;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FirebaseRemoteConfig {

    /** The project that the app's Firebase addresses name. */
    private static final String PROJECT = "YOUR_PROJECT_ID";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaults(int resourceId) {
        try (XmlResourceParser xml = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String key = null;
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(xml.getName())) {
                    key = xml.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(xml.getName())) {
                    defaults.put(key, xml.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w("FirebaseRemoteConfig", "defaults resource " + resourceId + ": " + e);
        }
    }

    /** Completes on the server's answer; the values it brings wait for activateFetched(). */
    public Task<Void> fetch() {
        String url = System.getProperty("gamelive.url.firebaseconfig", "https://firebaseremoteconfig.googleapis.com/")
                + "v1/projects/" + PROJECT + "/namespaces/firebase:fetch";
        RequestBody body = RequestBody.create(MediaType.get("application/json"), "{}");
        return new RestCall<Void>() {
            @Override
            protected Void answer(JSONObject json) throws JSONException {
                JSONObject entries = json.has("entries") ? json.getJSONObject("entries") : new JSONObject();
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, entries.getString(key));
                }
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = values;
                }
                return null;
            }
        }.send(new Request.Builder().url(url).post(body).build());
    }

    /** The last fetched values become the active ones; false when there were none. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    /** The active value, else the default; true as Firebase reads it (1, true, t, yes, y, on). */
    public synchronized boolean getBoolean(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value != null && value.matches("(?i)1|true|t|yes|y|on");
    }
}
