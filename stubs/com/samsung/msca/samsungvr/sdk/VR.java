/*
 * Stand-in for the Samsung VR SDK's VR entry point (a vendor SDK that no registry serves): only
 * the members the project calls, answered by the Samsung VR server (see Rest).
 */
package com.samsung.msca.samsungvr.sdk;

import android.os.Handler;

import java.io.IOException;

import org.json.JSONObject;

public final class VR {

    public interface Result {

        interface BaseCallback {
            void onFailure(Object closure, int status);

            void onCancelled(Object closure);

            void onException(Object closure, Exception e);
        }

        interface SimpleCallback extends BaseCallback {
            void onSuccess(Object closure);
        }

        interface GetUserBySessionToken extends BaseCallback {
            void onSuccess(Object closure, User user);
        }
    }

    private VR() {
    }

    public static void getUserBySessionToken(final String sessionToken, final Result.GetUserBySessionToken callback,
            Handler handler, final Object closure) {
        Rest.async("GET", "/user", sessionToken, null, handler, new Rest.Answer() {
            @Override
            public void onAnswer(int status, JSONObject body) {
                if (status < 400 && body != null) {
                    callback.onSuccess(closure, new User(body));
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

    /** The user with the given id, as the server knows it; null when it cannot be read. */
    public static User getUserById(String userId) {
        try {
            JSONObject body = Rest.call("GET", "/user/" + userId, null, null);
            return body != null ? new User(body) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** For the UILib stand-in: the Samsung VR server the SDK talks to. */
    public static void setServer(String serverUrl) {
        Rest.sBaseUrl = serverUrl;
    }

    /** For the UILib stand-in: signs in as the account the server offers; null on failure. */
    public static User login() {
        try {
            JSONObject body = Rest.call("POST", "/login", null, null);
            return body != null ? new User(body) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Answers a callback that only tells success from failure. */
    static Rest.Answer simple(final Result.SimpleCallback callback, final Object closure) {
        return new Rest.Answer() {
            @Override
            public void onAnswer(int status, JSONObject body) {
                if (status < 400) {
                    callback.onSuccess(closure);
                } else {
                    callback.onFailure(closure, status);
                }
            }

            @Override
            public void onException(Exception e) {
                callback.onException(closure, e);
            }
        };
    }
}
