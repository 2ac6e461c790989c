/*
 * Stand-in for a Firebase Realtime Database error (the registry serves no Firebase); the
 * stand-in reference never cancels a read, so none is made.
 */
package com.google.firebase.database;

public class DatabaseError {
}
