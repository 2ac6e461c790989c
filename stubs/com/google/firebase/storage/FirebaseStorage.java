/*
 * Stand-in for Firebase Cloud Storage (Google's hosted file store; the registry serves no
 * Firebase): a bucket named by its gs:// address, see StorageReference.
 */
package com.google.firebase.storage;

import android.net.Uri;

public class FirebaseStorage {

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    /** The bucket of a gs://<bucket>/ address. */
    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(Uri.parse(url).getAuthority());
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }
}
