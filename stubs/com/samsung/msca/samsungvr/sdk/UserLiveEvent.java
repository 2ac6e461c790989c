/*
 * Stand-in for the Samsung VR SDK's UserLiveEvent (a vendor SDK that no registry serves):
 * only the members the project calls.
 */
package com.samsung.msca.samsungvr.sdk;

public interface UserLiveEvent {

    interface Result {

        /** Callbacks of one HTTP segment upload; the tag is the caller's closure. */
        interface UploadSegmentAsBytes {
            void onSuccess(Object closure);

            void onFailure(Object closure, int status);

            void onCancelled(Object closure);

            void onException(Object closure, Exception e);

            void onProgress(Object closure, float progressPercent, long complete, long max);

            void onProgress(Object closure, long complete);

            void onSegmentUploadComplete(Object closure, long segmentId);
        }
    }
}
