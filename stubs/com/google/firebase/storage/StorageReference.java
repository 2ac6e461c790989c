/*
 * Stand-in for a Firebase Cloud Storage reference (Google's hosted file store; the registry
 * serves no Firebase), on the real Play services Task: no storage server here, so an upload is
 * written to the log and completes with the object's address as its download URL.
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {

    private final String url;

    StorageReference(String url) {
        this.url = url;
    }

    public StorageReference child(String path) {
        return new StorageReference(url.endsWith("/") ? url + path : url + "/" + path);
    }

    public Task<UploadTask.TaskSnapshot> putFile(Uri file) {
        Log.i("FirebaseStorage", "upload " + file + " to " + url);
        return Tasks.forResult(new UploadTask.TaskSnapshot(Uri.parse(url)));
    }
}
