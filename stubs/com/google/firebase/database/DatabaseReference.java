/*
 * Stand-in for a Firebase Realtime Database reference (the registry serves no Firebase): a
 * location read once over REST. The listener is called on the reading thread, not the main
 * thread, and always gets onDataChange: a location that can't be read gives a null value, as an
 * empty one does, so callers that wait for the answer never wait forever.
 */
package com.google.firebase.database;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final String url;

    DatabaseReference(String url) {
        this.url = url.replaceAll("/+$", "");
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(url + "/" + path);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object value = null;
                try (InputStream in = new URL(url + ".json").openStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    value = toValue(new JSONTokener(body.toString("UTF-8")).nextValue());
                } catch (IOException | JSONException e) {
                    Log.w("DatabaseReference", "read " + url + ": " + e);
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        }, "firebase-read").start();
    }

    /** JSON as the client hands it out: objects as maps, arrays as lists, null as null. */
    private static Object toValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    @Override
    public String toString() {
        return url;
    }
}
