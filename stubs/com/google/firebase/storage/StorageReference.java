/*
 * Stand-in for a Firebase Cloud Storage reference (Google's hosted file store; the registry
 * serves no Firebase), on the real Play services Task: an object's path in a bucket. putFile
 * sends the file to the Storage server under the setting gamelive.url.firebasestorage (default
 * Google's) in its REST form (POST v0/b/<bucket>/o?name=<path>); the task completes as the server
 * answers, with the object's download URL.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.RestCall;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(bucket, path.isEmpty() ? name : path + "/" + name);
    }

    public Task<UploadTask.TaskSnapshot> putFile(Uri file) {
        final String objects = System.getProperty("gamelive.url.firebasestorage", "https://firebasestorage.googleapis.com/")
                + "v0/b/" + bucket + "/o";
        RequestBody body = RequestBody.create(MediaType.get("application/octet-stream"), new File(file.getPath()));
        return new RestCall<UploadTask.TaskSnapshot>() {
            @Override
            protected UploadTask.TaskSnapshot answer(JSONObject json) throws JSONException {
                return new UploadTask.TaskSnapshot(Uri.parse(objects + "/" + Uri.encode(path)
                        + "?alt=media&token=" + json.getString("downloadTokens")));
            }
        }.send(new Request.Builder().url(objects + "?uploadType=media&name=" + Uri.encode(path)).post(body).build());
    }
}
