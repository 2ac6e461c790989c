/*
 * Stand-in for the Firebase Realtime Database value listener (the registry serves no Firebase).
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
