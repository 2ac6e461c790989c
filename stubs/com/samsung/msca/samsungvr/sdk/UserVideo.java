/*
 * Stand-in for the Samsung VR SDK's UserVideo (a vendor SDK that no registry serves): the video
 * settings and reactions the project uses.
 */
package com.samsung.msca.samsungvr.sdk;

import java.io.Serializable;

import org.json.JSONObject;

public final class UserVideo {

    public enum Permission {
        PRIVATE, UNLISTED, PUBLIC
    }

    public enum VideoStereoscopyType {
        DEFAULT, MONOSCOPIC, TOP_BOTTOM_STEREOSCOPIC, LEFT_RIGHT_STEREOSCOPIC, DUAL_FISHEYE, EXPERIMENTAL
    }

    /** Camera metadata of a 360 video, passed on as given. */
    public static class G360CameraMetadata implements Serializable {
    }

    /** The reaction counts of a video. */
    public static final class Reactions {
        private final JSONObject mCounts;

        Reactions(JSONObject counts) {
            mCounts = counts != null ? counts : new JSONObject();
        }

        public long getHappy() {
            return mCounts.optLong("happy");
        }

        public long getWow() {
            return mCounts.optLong("wow");
        }

        public long getAngry() {
            return mCounts.optLong("angry");
        }

        public long getSad() {
            return mCounts.optLong("sad");
        }

        public long getScared() {
            return mCounts.optLong("scared");
        }

        public long getSick() {
            return mCounts.optLong("sick");
        }
    }

    private UserVideo() {
    }
}
