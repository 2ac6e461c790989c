/*
 * Keeps a secure setting flag and the enabled state of the game home package in agreement, and
 * reports whether that package is enabled. get lazily creates one shared instance holding the
 * application context and a bitmap icon cache built with a 3000 ms timeout. Enabling or disabling
 * writes the secure flag first, then the package manager state. Reading treats the package state
 * as authoritative and rewrites the secure flag when the two differ. A separate helper scans the
 * launcher favorites for a shortcut whose intent mentions the package.
 */
package com.samsung.android.game.gamelive.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.android.game.gamelive.utility.PackageUtil;
import com.ixdeno.gamecastlib.logger.SLog;

public class SettingUtil {
    private static final String TAG = "GameLive-SettingUtil";
    private final long TIMEOUT = 3000;
    private static SettingUtil mInstance;
    private final Context mContext;
    private final BitmapIconCache mBitmapCache;

    /**
     * Constructor, normally reached through the {@link #get} method.
     */
    public SettingUtil(Context context) {
        // Holding the application context keeps the shared instance from tying itself to the
        // lifetime of the caller's activity.
        mContext = context.getApplicationContext();
        mBitmapCache = new BitmapIconCache(context, TIMEOUT);
    }

    /**
     * Gets an instance of this helper class.
     */
    public static synchronized SettingUtil get(Context context) {
        // Only the first caller's context is used; later calls get the existing instance and their
        // argument is ignored.
        if (mInstance == null) {
            mInstance = new SettingUtil(context);
        }
        return mInstance;
    }

    public boolean isSettingSecureEnabled(){
        // A missing setting falls back to 0, so the flag reads as false until a 1 has been
        // written.
        return Settings.Secure.getInt(mContext.getContentResolver(), "game_home_enable", 0) == 1;
    }

    public void setSettingSecureEnabled(boolean isEnable) {
        SLog.e(TAG, "setSettingSecureEnabled() start");
        Settings.Secure.putInt(mContext.getContentResolver(), "game_home_enable", isEnable ? 1:0);
        SLog.e(TAG, "setSettingSecureEnabled() end");
    }

    public int isApplicationEnabledInt() {
        // Returns -1 when the context is null or the package is not installed, a value that
        // matches none of the enabled states checked in isApplicationEnabled.
        if(mContext != null && PackageUtil.isPackageInstalled(mContext, "com.samsung.android.game.gamehome")) {
        PackageManager pm = mContext.getPackageManager();
        return pm.getApplicationEnabledSetting("com.samsung.android.game.gamehome");
        }
        else
            return -1;
    }
    // All packages are initially in an enabled state.
    // DEFAULT == ENABLED
    private void setApplicationEnabled(boolean isEnable) {
        SLog.e(TAG, "setApplicationEnabled()");
        SLog.e(TAG, ">>>>> Enable / Disable App : " + isEnable);
        PackageManager pm = mContext.getPackageManager();
        // Always writes an explicit ENABLED or DISABLED state rather than DEFAULT.
        pm.setApplicationEnabledSetting("com.samsung.android.game.gamehome",
                isEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                0);
        SLog.e(TAG, "setApplicationEnabled()");
    }

    private static boolean checkShortcutAlreadyExists(Context context){
        ContentResolver cr = context.getContentResolver();
        Uri favoritesUri = Uri.parse("content://com.sec.android.app.launcher.settings/favorites?notify=false");
        // The query can yield a null cursor, in which case no shortcut is reported.
        Cursor c = cr.query(favoritesUri, null, null, null, null);

        if (c != null) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                String intent = c.getString(c.getColumnIndex("intent"));
                if (intent != null && !intent.isEmpty()) {
                    // A plain substring match on the stored intent text; the first matching row
                    // closes the cursor and ends the scan.
                    if (intent.indexOf("com.samsung.android.game.gamehome") >= 0) {
                        c.close();
                        return true;
                    }
                }
                c.moveToNext();
            }
            c.close();
        }
        return false;
    }

    private Bitmap getAppIconBitmap() {
        return mBitmapCache.getAppIcon();
    }

    public void updateGameHomeEnabled(boolean isEnable) {
        SLog.e(TAG, "updateGameHomeEnabled() " + isEnable);
        // The secure flag is written before the package state, so the flag changes even if the
        // package manager call then throws.
        setSettingSecureEnabled(isEnable);
        setApplicationEnabled(isEnable);
        if(isEnable) {
            Thread thr = new Thread(new Runnable() {
                @Override
                public void run() {
                    try { Thread.sleep(500); }
                    catch (InterruptedException e) { e.printStackTrace(); }
                }
            });
            thr.start();
        }
    }

    public void setGameHomeEnabled(boolean isEnable) {
        updateGameHomeEnabled(isEnable);
    }

    private boolean isApplicationEnabled() {
        boolean result = false;
        int settingVal = isApplicationEnabledInt();
        // DEFAULT counts as enabled because packages start out enabled; DISABLED, -1 and any other
        // state give false.
        if (settingVal == PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
            SLog.e(TAG, "disabled");
        }else if (settingVal == PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
            SLog.e(TAG, "enabled");
            result = true;
        }else if (settingVal == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT){
            SLog.e(TAG, "default");
            result = true;
        }
        return result;
    }

    public boolean isGameHomeEnableSync() {
        boolean re0 = isSettingSecureEnabled();
        boolean re1 = isApplicationEnabled();
        SLog.e(TAG, "isGameHomeEnableSync() " + re0 + " " + re1);
        // if setting status is not same with setting secure value, sync to the value
        if(re0 != re1) {
            setSettingSecureEnabled(re1);
        }
        return re1;
    }
}
