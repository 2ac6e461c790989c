/*
 * Stand-in for the Samsung VR SDK's User (a vendor SDK that no registry serves): a signed-in user
 * as the Samsung VR server describes it; only the members the project calls.
 */
package com.samsung.msca.samsungvr.sdk;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public final class User {

    public interface Result {
        interface CreateLiveEvent extends VR.Result.BaseCallback {
            void onSuccess(Object closure, UserLiveEvent event);
        }
    }

    private final JSONObject mData;

    User(JSONObject data) {
        mData = data;
    }

    public String getUserId() {
        return mData.optString("id", null);
    }

    public String getName() {
        return mData.optString("name", null);
    }

    public String getEmail() {
        return mData.optString("email", null);
    }

    public String getProfilePicLightUrl() {
        return mData.optString("profile_pic_light_url", null);
    }

    public String getSessionToken() {
        return mData.optString("session_token", null);
    }

    public int getUploadCredits() {
        return mData.optInt("upload_credits", 0);
    }

    /**
     * Creates a live event of this user. The location and thumbnail arguments are not used by the
     * project and not sent.
     */
    public void createLiveEvent(String title, String description, UserVideo.Permission permission,
            UserLiveEvent.Source source, UserVideo.VideoStereoscopyType videoStereoscopyType, Object location,
            UserVideo.G360CameraMetadata cameraMetadata, Object thumbnail, UserLiveEvent.StreamQuality streamQuality,
            final Result.CreateLiveEvent callback, Handler handler, final Object closure) {
        JSONObject body = new JSONObject();
        try {
            body.put("title", title).put("description", description).put("permission", permission)
                    .put("source", source).put("stereoscopic_type", videoStereoscopyType)
                    .put("stream_quality", streamQuality);
        } catch (JSONException e) {
            callback.onException(closure, e);
            return;
        }
        final User user = this;
        Rest.async("POST", "/user/" + getUserId() + "/live_event", getSessionToken(), body, handler,
                new Rest.Answer() {
                    @Override
                    public void onAnswer(int status, JSONObject event) {
                        if (status < 400 && event != null) {
                            callback.onSuccess(closure, new UserLiveEvent(user, event));
                        } else {
                            callback.onFailure(closure, status);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        callback.onException(closure, e);
                    }
                });
    }
}
