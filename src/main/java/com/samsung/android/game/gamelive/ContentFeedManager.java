/*
 * Stores video, game and search feed records in a local repository and sends the database file to
 * Firebase Storage. Each save method inserts one record and only logs when the insert fails.
 * syncContentFeed starts a Remote Config fetch, then checks the enable_firebase_db flag: the flag
 * chooses between uploading the database file and clearing the tables at once. Both branches end
 * in clearTables, which empties the feed tables and stores the current time under
 * CONTENT_FEED_UPLOAD_TIME in shared preferences.
 */
package com.samsung.android.game.gamelive;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.FileSystemUtil;
import com.samsung.android.game.gamelive.utility.SharedPrefUtil;

import unnamed.BookmarkRepository;
import unnamed.FeedItem;
import unnamed.SearchCriteria;
import unnamed.SearchResult2;

public class ContentFeedManager {
    private static final String TAG = "ContentFeedManager";
    private static final String FIREBASE_STORAGE_URL = "gs://YOUR_PROJECT_ID.appspot.com/";
    private static final String CONTENT_FEED_UPLOAD_TIME = "CONTENT_FEED_UPLOAD_TIME";
    /**
     * The singleton is created lazily and keeps the first Context it receives; later calls ignore
     * their argument.
     */
    private static ContentFeedManager instance = null;
    private Context context;
    private BookmarkRepository feedStore;

    private ContentFeedManager(Context context) {
        feedStore = null;
        this.context = context;
        // The repository is fetched once, and every save and clear method shares it.
        feedStore = BookmarkRepository.getInstance(this.context);
    }

    public static ContentFeedManager getInstance(Context context) {
        // The null check and creation run under the class lock, so concurrent first calls create
        // only one instance.
        synchronized (ContentFeedManager.class) {
            if (instance == null) {
                instance = new ContentFeedManager(context);
            }
        }
        return instance;
    }

    public void saveVideoFeed(SearchResult2 videoFeedData) {
        if (!feedStore.addVideoFeedData(videoFeedData)) {
            AppLog.info(TAG, "Error inserting VideoFeed DB entry");
        }
        // This debug log runs whether or not the insert succeeded; the same holds for the other
        // two save methods.
        AppLog.debug(TAG, "save VideoFeed ValuesToDatabase: " + videoFeedData.toString());
    }

    public void saveGameFeed(FeedItem gameFeedData) {
        if (!feedStore.addGameFeedData(gameFeedData)) {
            AppLog.info(TAG, "Error inserting GameFeed DB entry");
        }
        AppLog.debug(TAG, "save GameFeed ValuesToDatabase: " + gameFeedData.toString());
    }

    public void saveSearchFeed(SearchCriteria searchFeedData) {
        if (!feedStore.addSearchFeedData(searchFeedData)) {
            AppLog.info(TAG, "Error inserting SearchFeed DB entry");
        }
        AppLog.debug(TAG, "save SearchFeed ValuesToDatabase: " + searchFeedData.toString());
    }

    public void syncContentFeed() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // These defaults give getBoolean a value before any fetched config has been activated.
        remoteConfig.setDefaults(R.xml.remote_config_dafaults);
        // The fetch runs asynchronously and its listener fires later, so the flag check below
        // reads values that were active before this call. A failed fetch also clears the tables
        // and resets the upload time.
        remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    AppLog.debug(TAG, "Firebase Remote Config Fetch Task Successful");
                    remoteConfig.activateFetched();
                } else {
                    AppLog.debug(TAG, "Firebase Remote Config Fetch Task Not Successful");
                    clearTables();
                }
            }
        });

        // This reads the last activated value, or the default from the XML if nothing has been
        // activated yet.
        if (remoteConfig.getBoolean("enable_firebase_db")) {
            AppLog.debug(TAG, "Upload Data to firebase");
            uploadDatabase();
        } else {
            AppLog.debug(TAG, "Do Not Upload Data to firebase");
            clearTables();
        }
    }

    private void uploadDatabase() {

        StorageReference storageRoot = FirebaseStorage.getInstance(FIREBASE_STORAGE_URL).getReference();

        // The local file is the app database named gamelive_database, resolved through the app's
        // database directory.
        Uri file = Uri.fromFile(context.getDatabasePath("gamelive_database"));
        // The remote object name sits under databases/ and is built from the local file name by
        // FileSystemUtil.
        String path = "databases/" + FileSystemUtil.buildFileName(file.getLastPathSegment());
        // Both the failure and success listeners call clearTables, so local records are dropped
        // whether or not the upload succeeded.
        storageRoot.child(path).putFile(file).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                AppLog.debug(TAG, "onFailure: " + exception.toString());
                clearTables();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                AppLog.debug(TAG, "Successfully uploaded data, downloadUrl: " + taskSnapshot.getDownloadUrl());
                clearTables();
            }
        });
    }

    public void clearTables() {
        AppLog.debug(TAG, "clearContentFeedTables");
        feedStore.clearContentFeedTables();

        // The stored time is refreshed on every clear, including after a failed upload or fetch,
        // so it marks the last clearing.
        long uploadTime = System.currentTimeMillis();
        setUploadTime(uploadTime);
    }

    public void setUploadTime(long uploadTime) {
        SharedPrefUtil.setLongPreference(context, CONTENT_FEED_UPLOAD_TIME, uploadTime);
    }

    public long getUploadTime() {
        return SharedPrefUtil.getLongPreference(context, CONTENT_FEED_UPLOAD_TIME);
    }
}
