/*
 * Keeps Java-serialised objects in one process-wide DiskLruCache in the app's files directory,
 * capped at 20971520 bytes (20 MiB) with one value per key. init must run once with a real Context
 * before use. putObject re-calls init with the stored context, which does nothing while that is
 * null, and getObject and removeObject only check the field. A getObject that meets an
 * incompatible serialised class wipes and reopens the whole cache through recreateCache.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import com.jakewharton.disklrucache.DiskLruCache;

public final class ObjectCache {

    private static final String TAG = "GameLive-CacheManager";
    /**
     * Shared by every method; it is null until init succeeds and again after delete.
     */
    private static DiskLruCache cache;
    private static Context context;

    public static synchronized void init(Context context) {
        try {
            if (cache == null && context != null) {
                AppLog.debug(TAG, " init");
                ObjectCache.context = context;
                // App version 1 and one value slot per key, so each object lives in stream index
                // 0.
                cache = DiskLruCache.open(ObjectCache.context.getFilesDir(), 1, 1, 20971520L);
            }
        } catch (IOException e) {
            AppLog.error(TAG, "init Exception=" + e);
        }
    }

    public static synchronized void delete() {
        try {
            if (cache != null) {
                AppLog.debug(TAG, " delete");
                // Removes every stored entry, and nulling the field lets a later init open a new
                // cache.
                cache.delete();
                cache = null;
            }
        } catch (Exception e) {
            AppLog.error(TAG, "delete Exception=" + e);
        }
    }

    /**
     * Serialises the object with ObjectOutputStream into slot 0. A non-Serializable object makes
     * writeObject throw NotSerializableException, an IOException that is logged before the edit is
     * aborted.
     */
    public static <T> void putObject(String key, T object) {
        init(context);

        if (cache == null || cache.isClosed()) {
            return;
        }

        DiskLruCache.Editor editor = null;
        OutputStream out = null;
        ObjectOutputStream objectOut = null;
        try {
            // edit returns null while another edit of the same key is in progress; the write is
            // then skipped silently.
            editor = cache.edit(key);
            if (editor != null) {
                out = editor.newOutputStream(0);
                objectOut = new ObjectOutputStream(out);
                objectOut.writeObject(object);
                objectOut.flush();
                editor.commit();
                // Flushing after commit writes the journal so the entry is recorded on disk.
                cache.flush();
            }
        } catch (IOException | IllegalStateException e) {
            AppLog.error(TAG, "putObject Exception=" + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                AppLog.error(TAG, "putObject Exception2=" + e);
            }

            try {
                if (objectOut != null) {
                    objectOut.close();
                }
            } catch (IOException e) {
                AppLog.error(TAG, "putObject Exception3=" + e);
            }

            if (editor != null) {
                // Rolls back the edit if commit was never reached, releasing the key for later
                // edits.
                editor.abortUnlessCommitted();
            }
        }
    }

    /**
     * Returns null for a null key, an unopened cache, a missing entry or a read error. The cast to
     * T is unchecked, so a wrong T surfaces as a ClassCastException at the caller.
     */
    public static <T> T getObject(String key) {
        if (key == null) {
            return null;
        }

        if(cache == null || cache.isClosed()) {
            return null;
        }

        Object result = null;
        DiskLruCache.Snapshot snapshot = null;
        ObjectInputStream objectIn = null;

        try {
            snapshot = cache.get(key);
            if (snapshot == null) {
                AppLog.error(TAG, ">>>>> SNAPSHOT IS NULL :'" + key + "'");
                return null;
            } else {
                objectIn = new ObjectInputStream(snapshot.getInputStream(0));
                result = objectIn.readObject();
            }
        } catch (InvalidClassException | ClassCastException e) {
            AppLog.error(TAG, "InvalidClassException or ClassCastException " + e);
            // A class change since the object was written makes its data unreadable, so every
            // entry is dropped, not only this key.
            recreateCache();
        } catch (IOException | ClassNotFoundException e) {
            AppLog.error(TAG, "IOException or ClassNotFoundException " + e);
        } finally {
            try {
                if (objectIn != null) {
                    objectIn.close();
                }
            } catch (IOException e) {
                AppLog.error(TAG, "getObject Exception=" + e);
            }

            if (snapshot != null) {
                snapshot.close();
            }
        }

        return (T) result;
    }

    public static void recreateCache() {
        AppLog.debug(TAG, " recreateCache");
        delete();
        init(context);
    }

    public static void removeObject(String key) {
        try {
            if (cache == null || cache.isClosed()) {
                AppLog.error(TAG, "Key not found!!!");
            } else {
                // false means the key is absent or currently being edited.
                boolean isremoved = cache.remove(key);
                if (isremoved) {
                    AppLog.debug(TAG, "Object to remove found in cache.");
                } else {
                    AppLog.error(TAG, "Key not found!!!");
                }
            }
        } catch (IOException e) {
            AppLog.error(TAG, "removeObject Exception=" + e);
        }
    }
}
