/*
 * Stand-in for a Firebase Cloud Storage upload (Google's hosted file store; the registry serves
 * no Firebase): only the result snapshot that the callers read.
 */
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask {

    public static class TaskSnapshot {
        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
