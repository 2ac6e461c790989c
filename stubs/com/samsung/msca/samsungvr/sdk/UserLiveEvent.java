/*
 * Stand-in for the Samsung VR SDK's UserLiveEvent (a vendor SDK that no registry serves): a live
 * event of a user as the Samsung VR server describes it, its changes and the upload of its
 * segments over HTTP; only the members the project calls.
 */
package com.samsung.msca.samsungvr.sdk;

import android.os.Handler;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserLiveEvent {

    public enum Source {
        RTMP, SEGMENTED_TS
    }

    public enum State {
        UNKNOWN, LIVE_CREATED, LIVE_CONNECTED, LIVE_ACTIVE, LIVE_FINISHED_ARCHIVED
    }

    public enum FinishAction {
        ARCHIVE
    }

    /** The project names no stream quality of its own; it only passes on one it is given. */
    public enum StreamQuality {
    }

    public interface Result {

        interface QueryLiveEvent extends VR.Result.BaseCallback {
            void onSuccess(Object closure, UserLiveEvent event);
        }

        interface Finish extends VR.Result.SimpleCallback {
        }

        interface DeleteLiveEvent extends VR.Result.SimpleCallback {
        }

        interface SetPermission extends VR.Result.SimpleCallback {
        }

        /** Callbacks of one HTTP segment upload; the closure is the caller's tag. */
        interface UploadSegmentAsBytes extends VR.Result.SimpleCallback {
            void onProgress(Object closure, float progressPercent, long complete, long max);

            void onProgress(Object closure, long complete);

            /** The upload is done; the number is how long it took in ms. */
            void onSegmentUploadComplete(Object closure, long segmentId);
        }
    }

    private final User mUser;
    private volatile JSONObject mData;
    private final Map<Object, HttpURLConnection> mUploads = new ConcurrentHashMap<Object, HttpURLConnection>();

    UserLiveEvent(User user, JSONObject data) {
        mUser = user;
        mData = data;
    }

    public String getId() {
        return mData.optString("id", null);
    }

    public String getTitle() {
        return mData.optString("title", null);
    }

    public String getDescription() {
        return mData.optString("description", null);
    }

    public String getProducerUrl() {
        return mData.optString("producer_url", null);
    }

    public String getViewUrl() {
        return mData.optString("view_url", null);
    }

    public State getState() {
        try {
            return State.valueOf(mData.optString("state", "UNKNOWN"));
        } catch (IllegalArgumentException e) {
            return State.UNKNOWN;
        }
    }

    public boolean hasTakenDown() {
        return mData.optBoolean("taken_down", false);
    }

    public long getViewerCount() {
        return mData.optLong("viewer_count", 0);
    }

    public UserVideo.Reactions getReactions() {
        return new UserVideo.Reactions(mData.optJSONObject("reactions"));
    }

    public void query(final Result.QueryLiveEvent callback, Handler handler, final Object closure) {
        final UserLiveEvent event = this;
        Rest.async("GET", path(), mUser.getSessionToken(), null, handler, new Rest.Answer() {
            @Override
            public void onAnswer(int status, JSONObject body) {
                if (status < 400 && body != null) {
                    mData = body;
                    callback.onSuccess(closure, event);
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

    public boolean finish(FinishAction action, Result.Finish callback, Handler handler, Object closure) {
        return change("POST", path() + "/finish", fields("action", action), callback, handler, closure);
    }

    public boolean delete(Result.DeleteLiveEvent callback, Handler handler, Object closure) {
        return change("DELETE", path(), null, callback, handler, closure);
    }

    public boolean setPermission(UserVideo.Permission permission, Result.SetPermission callback, Handler handler,
            Object closure) {
        return change("POST", path(), fields("permission", permission), callback, handler, closure);
    }

    public boolean setTitle(String title, VR.Result.SimpleCallback callback, Handler handler, Object closure) {
        return change("POST", path(), fields("title", title), callback, handler, closure);
    }

    public boolean setDescription(String description, VR.Result.SimpleCallback callback, Handler handler,
            Object closure) {
        return change("POST", path(), fields("description", description), callback, handler, closure);
    }

    public boolean updateLiveEvent(String title, String description, UserVideo.Permission permission,
            VR.Result.SimpleCallback callback, Handler handler, Object closure) {
        return change("POST", path(), fields("title", title, "description", description, "permission", permission),
                callback, handler, closure);
    }

    /** Uploads one segment of the stream; cancelUploadSegment with the same closure stops it. */
    public void uploadSegmentAsBytes(final byte[] segment, final Result.UploadSegmentAsBytes callback,
            final Handler handler, final Object closure) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    HttpURLConnection connection = Rest.open("POST", path() + "/segment", mUser.getSessionToken());
                    mUploads.put(closure, connection);
                    final int status = (Integer) Rest.exchange(connection, segment)[0];
                    final long took = System.currentTimeMillis() - start;
                    Rest.deliver(handler, new Runnable() {
                        @Override
                        public void run() {
                            if (status < 400) {
                                callback.onProgress(closure, 100f, segment.length, segment.length);
                                callback.onSegmentUploadComplete(closure, took);
                                callback.onSuccess(closure);
                            } else {
                                callback.onFailure(closure, status);
                            }
                        }
                    });
                } catch (final Exception e) {
                    final boolean cancelled = !mUploads.containsKey(closure);
                    Rest.deliver(handler, new Runnable() {
                        @Override
                        public void run() {
                            if (cancelled) {
                                callback.onCancelled(closure);
                            } else {
                                callback.onException(closure, e);
                            }
                        }
                    });
                } finally {
                    mUploads.remove(closure);
                }
            }
        }, "samsungvr-upload").start();
    }

    public boolean cancelUploadSegment(Object closure) {
        HttpURLConnection connection = mUploads.remove(closure);
        if (connection != null) {
            connection.disconnect();
        }
        return connection != null;
    }

    private String path() {
        return "/live_event/" + getId();
    }

    private boolean change(String method, String path, JSONObject body, VR.Result.SimpleCallback callback,
            Handler handler, Object closure) {
        if (body == null && !"DELETE".equals(method)) {
            return false;
        }
        Rest.async(method, path, mUser.getSessionToken(), body, handler, VR.simple(callback, closure));
        return true;
    }

    private static JSONObject fields(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    body.put((String) pairs[i], pairs[i + 1].toString());
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return body;
    }
}
