/*
 * Stand-in for Firebase Cloud Storage (Google's hosted file store; the registry serves no
 * Firebase): a bucket named by its gs:// address, see StorageReference.
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private final String bucketUrl;

    private FirebaseStorage(String bucketUrl) {
        this.bucketUrl = bucketUrl;
    }

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(url);
    }

    public StorageReference getReference() {
        return new StorageReference(bucketUrl);
    }
}
