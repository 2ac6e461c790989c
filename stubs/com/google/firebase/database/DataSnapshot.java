/*
 * Stand-in for a Firebase Realtime Database snapshot (the registry serves no Firebase): the value
 * read at a location.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** A Map for an object, a List for an array, a String, Number or Boolean, or null. */
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "DataSnapshot { value = " + value + " }";
    }
}
