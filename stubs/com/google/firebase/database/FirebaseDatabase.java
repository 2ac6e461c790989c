/*
 * Stand-in for the Firebase Realtime Database client (Google's hosted JSON tree; the registry
 * serves no Firebase): references are URLs, read once over the database's REST interface
 * (GET <url>.json), so any server that answers that form serves it.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The reference of a full database URL, e.g. https://<project>.firebaseio.com/some/path. */
    public DatabaseReference getReferenceFromUrl(String url) {
        return new DatabaseReference(url);
    }
}
