/*
 * Asks a bound game service for a package's aspect-ratio settings and reports the reply through a
 * callback. On devices DeviceUtil does not recognise, checkMaxAspectRatio skips the service and
 * replies with a JSON object whose wide_screen_real is 1. Otherwise it binds the service when no
 * stub is held, and the connection callback runs the query. The singleton holds the context, the
 * stub and the first live connection, and resetInstance unbinds that connection and drops the
 * singleton.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameModeServiceUtil {
    private static final String getRatioAction = "get_pkg_ratio";
    private static final String setRatioAction = "set_pkg_ratio";
    private static final String packageNameKey = "package_name";

    /**
     * This is the context from the first getInstance call; it is used for every bind and unbind.
     */
    private Context context = null;
    private com.enhance.gameservice.a gameService = null;
    private ServiceConnection connection = null;
    private static GameModeServiceUtil instance;

    /**
     * onResult receives the JSON reply as a string. onError is called when the query fails.
     */
    public static interface AspectRatioCallback {
        public void onResult(String result);
        public void onError();
    }

    private GameModeServiceUtil(Context context) {

        this.context = context;
    }

    /**
     * Once the singleton exists, the context argument of later calls is ignored.
     */
    public synchronized static GameModeServiceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GameModeServiceUtil(context);
        }

        return instance;
    }

    /**
     * Clearing instance makes the next getInstance build a fresh object with no stub or
     * connection.
     */
    public synchronized static void resetInstance() {
        if (instance != null && instance.connection != null) {
            instance.context.unbindService(instance.connection);
            instance.gameService = null;
        }
        instance = null;
    }

    public void checkMaxAspectRatio(final String packageName, final AspectRatioCallback callback) {
        boolean verify = DeviceUtil.isKnownDevice();
        if (!verify) {
            try {
                AppLog.debug("GameModeServiceUtil", "not dream device. send fake full_screen true");
                JSONObject pkgWarpParams = new JSONObject();
                pkgWarpParams.put("wide_screen_real", 1);

                callback.onResult(pkgWarpParams.toString());
            } catch (JSONException ex) {
                AppLog.debug("GameModeServiceUtil", "isMaxPackageAspectEnabled throws  JSONException " + ex);
            }

        } else {
            // Each call makes its own connection, which captures this packageName and callback so
            // the query runs as soon as binding completes.
            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    AppLog.debug("GameModeServiceUtil", "isMaxPackageAspectEnabled onServiceConnected");

                    gameService = com.enhance.gameservice.a.Stub.asInterface(service);

                    queryMaxAspectRatio(packageName, callback);
                    // The first connection is kept so resetInstance can unbind it. Later ones
                    // answer their query and then unbind immediately.
                    if (connection == null) {
                        connection = this;
                    } else {
                        // Another binding already holds the service
                        context.unbindService(this);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    AppLog.debug("GameModeServiceUtil", "isMaxPackageAspectEnabled onServiceDisconnected");

                    // Clearing the stub makes the next check bind again instead of querying.
                    gameService = null;
                    if (connection == this) {
                        connection = null;
                    }
                    context.unbindService(this);
                }
            };


            // With a stub already held, the query runs synchronously on the caller's thread.
            if (gameService == null) {
                bindGameService(serviceConnection);
            } else {
                queryMaxAspectRatio(packageName, callback);
            }
        }
    }


    /**
     * Sends {"package_name": packageName} with the get_pkg_ratio action. A reply without an
     * integer wide_screen_real fails at getInt, and JSON errors, remote errors and a null stub all
     * lead to onError.
     */
    private boolean queryMaxAspectRatio(String packageName, AspectRatioCallback callback) {
        String jsonResponse = "";
        JSONObject json = null;
        boolean successfullyCheckedAspectRatio = false;
        try {
            JSONObject jsonReqAspectRatio = new JSONObject();
            jsonReqAspectRatio.put(packageNameKey, packageName);

            jsonResponse = gameService.request(getRatioAction, jsonReqAspectRatio.toString());

            json = new JSONObject(jsonResponse);
            AppLog.debug("GameModeServiceUtil", "jsonResponse = " + jsonResponse);
            AppLog.debug("GameModeServiceUtil", "isMaxAspectRatio_returnvalue = " + (json.getInt("wide_screen_real") == 1));

            callback.onResult(json.toString());
            successfullyCheckedAspectRatio = true;

        } catch (JSONException ex) {
            callback.onError();
            AppLog.debug("GameModeServiceUtil", "requestIsMaxAspectRatio throws  JSONException " + ex);
        } catch (RemoteException ex) {
            callback.onError();
            AppLog.debug("GameModeServiceUtil", "requestIsMaxAspectRatio throws  RemoteException " + ex);
        } catch (NullPointerException ex) {
            callback.onError();
            AppLog.debug("GameModeServiceUtil", "requestIsMaxAspectRatio throws  NullPointerException " + ex);
        }

        return successfullyCheckedAspectRatio;
    }

    /**
     * The intent's action is the interface's class name, and the intent is limited to the
     * service's package.
     */
    private void bindGameService(ServiceConnection connection) {
        if (gameService == null) {
            // The service is bound through the interface's runtime class name
            Intent intent = new Intent(com.enhance.gameservice.a.class.getName());
            intent.setPackage("com.enhance.gameservice");
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }
}
