/*
 * Answers permission questions in two ways: hasAllPermissions and getMissingPermissions ask
 * PackageManager about any named package, while getDeniedPermissions checks the calling app itself
 * through checkSelfPermission. createPermissionRationaleView passes the app's own package to
 * getMissingPermissions and shows one row per permission group found missing. It fills each row's
 * icon and text from the two private group lookups. The two fixed permission sets are handed out
 * only as copies, and hasOverlayPermission covers the separate draw-over-other-apps setting.
 */
package com.samsung.android.game.gamelive.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionUtil {
    /**
     * Shared constant; getStorageCameraPermissions returns a clone, so a caller can change its
     * array without touching this one.
     */
    @SuppressWarnings("WeakerAccess")
    protected static final String[] storageCameraPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @SuppressWarnings("WeakerAccess")
    protected static final String[] smsAccountPermissions = {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS
    };

    /**
     * Log tag shared by the AppLog and Log calls in this class.
     */
    private static final String TAG = "GameLive-PermissionUtil";

    /**
     * Method to check whether that all permissions of the passed-in array is granted
     *
     * @param context Context to use
     * @param pkgName Package name
     * @param perms   Permissions to check
     * @return true if granted such as PackageManager.PERMISSION_GRANTED; false otherwise
     */
    public static boolean hasAllPermissions(Context context, String pkgName, String[] perms) {
        // A null context or package name gives false without any check, and an empty perms array
        // passes the loop and gives true. The loop stops at the first PERMISSION_DENIED: {CAMERA,
        // WRITE_EXTERNAL_STORAGE} with CAMERA denied returns false after one check.
        boolean ret = false;
        if (context != null && pkgName != null) {
            PackageManager pm = context.getPackageManager();
            for (String item : perms) {
                if (pm.checkPermission(item, pkgName) == PackageManager.PERMISSION_DENIED) {
                    return ret;
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Method to collect the permissions of the passed-in array that are denied
     *
     * @param context Context to use
     * @param pkgName Package name
     * @param perms   Permissions to check
     * @return A list of missing permissions
     */
    public static String[] getMissingPermissions(Context context, String pkgName, String[] perms) {
        // A null or empty perms array returns null. Otherwise the array has perms.length slots,
        // with denied permissions packed from index 0 in input order and the remaining slots left
        // null. For {CAMERA, RECORD_AUDIO} with only RECORD_AUDIO denied, the result is
        // {RECORD_AUDIO, null}. With a null context or package name every slot stays null.
        String[] missingPermissions = null;
        if (perms != null && perms.length >= 1) {
            missingPermissions = new String[perms.length];
            int index = 0;
            if (context != null && pkgName != null) {
                PackageManager pm = context.getPackageManager();
                for (String item : perms) {
                    if (pm.checkPermission(item, pkgName) == PackageManager.PERMISSION_DENIED) {
                        missingPermissions[index++] = item;
                    }
                }
            }
        }
        return missingPermissions;
    }

    public static String[] getStorageCameraPermissions() {
        return storageCameraPermissions.clone();
    }

    public static String[] getSmsAccountPermissions() {
        return smsAccountPermissions.clone();
    }

    public static boolean hasOverlayPermission(Context context) {
        // Below API 23 (M) the check is skipped and true is returned; from M on, the answer is
        // Settings.canDrawOverlays, with a log line when it is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            AppLog.info(TAG, "No permission to add overlay windows, return");

            return false;
        }

        return true;
    }

    /**
     * Checks the permissions of the app that owns context, not of a named package. Returns an
     * array sized exactly to the denied count, which is empty when all are granted, and logs each
     * denied permission at verbose level.
     */
    public static String[] getDeniedPermissions(Context context, String[] wanted) {
        ArrayList<String> denied = new ArrayList<>();
        for (String perm : wanted) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
                Log.v(TAG, "getDeniedPermissions Denied - " + perm);
            }
        }
        return denied.toArray(new String[0]);
    }

    /**
     * Method to generate view and fill purpose of permissions belong to the passed-in title
     *
     * @param title String to represents title
     * @param context Context to use
     * @param mPermissions Permissions array to set a popup message
     * @return View  generated view to show
     *
     */
    public static View createPermissionRationaleView(String title, Context context, String[] mPermissions){
        // Inflated with no parent, so the caller decides where the view is attached.
        View rationaleView = View.inflate(context, R.layout.dialog_permission_rationale, null);

        String[] missingPermissions = getMissingPermissions(context, context.getPackageName(), mPermissions);
        // Arrays.asList wraps the array, so any trailing null slots from getMissingPermissions are
        // just entries that match none of the permissions tested below.
        List<String> mPermissionsList = missingPermissions != null ? Arrays.asList(missingPermissions) : new ArrayList<String>();
        ((TextView) rationaleView.findViewById(R.id.title_perm_rationale)).setText(title);

        // READ_PHONE_STATE stands for the phone row, both in the contains test and in the icon and
        // description lookups.
        final String permission_group_device_id = Manifest.permission.READ_PHONE_STATE;

        // Each of the six rows below is set explicitly to VISIBLE or GONE, so the result never
        // depends on the layout's default visibility.
        View permFields; // parent (linear) view of icon and text
        if (mPermissionsList.contains(Manifest.permission.GET_ACCOUNTS)) {
            permFields = rationaleView.findViewById(R.id.ll_perm_contacts);
            permFields.setVisibility(View.VISIBLE);
            ((ImageView) rationaleView.findViewById(R.id.iv_perm_contacts)).setImageDrawable(getPermissionGroupIcon(Manifest.permission.GET_ACCOUNTS, context));
            ((TextView) rationaleView.findViewById(R.id.tv_perm_contacts)).setText(getPermissionGroupDescription(Manifest.permission.GET_ACCOUNTS, context));
        } else {
            permFields = rationaleView.findViewById(R.id.ll_perm_contacts);
            permFields.setVisibility(View.GONE);
        }

        // Either storage permission shows the row, but its icon and text always come from
        // WRITE_EXTERNAL_STORAGE's group.
        if (mPermissionsList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || mPermissionsList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permFields = rationaleView.findViewById(R.id.ll_perm_storage);
            permFields.setVisibility(View.VISIBLE);
            ((ImageView) rationaleView.findViewById(R.id.iv_perm_storage)).setImageDrawable(getPermissionGroupIcon(Manifest.permission.WRITE_EXTERNAL_STORAGE, context));
            ((TextView) rationaleView.findViewById(R.id.tv_perm_storage)).setText(getPermissionGroupDescription(Manifest.permission.WRITE_EXTERNAL_STORAGE, context));
        } else {
            permFields = rationaleView.findViewById(R.id.ll_perm_storage);
            permFields.setVisibility(View.GONE);
        }

        if (mPermissionsList.contains(Manifest.permission.RECORD_AUDIO)) {
            permFields = rationaleView.findViewById(R.id.ll_perm_audio);
            permFields.setVisibility(View.VISIBLE);
            ((ImageView) rationaleView.findViewById(R.id.iv_perm_audio)).setImageDrawable(getPermissionGroupIcon(Manifest.permission.RECORD_AUDIO, context));
            ((TextView) rationaleView.findViewById(R.id.tv_perm_audio)).setText(getPermissionGroupDescription(Manifest.permission.RECORD_AUDIO, context));
        } else {
            permFields = rationaleView.findViewById(R.id.ll_perm_audio);
            permFields.setVisibility(View.GONE);
        }

        if (mPermissionsList.contains(Manifest.permission.CAMERA)) {
            permFields = rationaleView.findViewById(R.id.ll_perm_camera);
            permFields.setVisibility(View.VISIBLE);
            ((ImageView) rationaleView.findViewById(R.id.iv_perm_camera)).setImageDrawable(getPermissionGroupIcon(Manifest.permission.CAMERA, context));
            ((TextView) rationaleView.findViewById(R.id.tv_perm_camera)).setText(getPermissionGroupDescription(Manifest.permission.CAMERA, context));
        } else {
            permFields = rationaleView.findViewById(R.id.ll_perm_camera);
            permFields.setVisibility(View.GONE);
        }

        // Any of the three SMS permissions shows the row, and READ_SMS alone supplies its icon and
        // description.
        if (mPermissionsList.contains(Manifest.permission.READ_SMS) || mPermissionsList.contains(Manifest.permission.SEND_SMS) || mPermissionsList.contains(Manifest.permission.RECEIVE_SMS)) {
            permFields = rationaleView.findViewById(R.id.ll_perm_sms);
            permFields.setVisibility(View.VISIBLE);
            ((ImageView) rationaleView.findViewById(R.id.iv_perm_sms)).setImageDrawable(getPermissionGroupIcon(Manifest.permission.READ_SMS, context));
            ((TextView) rationaleView.findViewById(R.id.tv_perm_sms)).setText(getPermissionGroupDescription(Manifest.permission.READ_SMS, context));
        } else {
            permFields = rationaleView.findViewById(R.id.ll_perm_sms);
            permFields.setVisibility(View.GONE);
        }

        if (mPermissionsList.contains(permission_group_device_id)) {
            permFields = rationaleView.findViewById(R.id.ll_perm_phone);
            permFields.setVisibility(View.VISIBLE);
            ((ImageView) rationaleView.findViewById(R.id.iv_perm_phone)).setImageDrawable(getPermissionGroupIcon(permission_group_device_id, context));
            ((TextView) rationaleView.findViewById(R.id.tv_perm_phone)).setText(getPermissionGroupDescription(permission_group_device_id, context));
        } else {
            permFields = rationaleView.findViewById(R.id.ll_perm_phone);
            permFields.setVisibility(View.GONE);
        }

        // A row is shown whenever its permission is missing, even if a lookup returned null; that
        // null is passed to the view as it came back.
        return rationaleView;
    }

    /**
     * Method to get permission group icon bitmap of passed-in permission
     *
     * @param permission String to represents permission
     * @param context Context to use
     * @return Drawable  represented icon bitmap when success; null otherwise
     *
     */
    private static Drawable getPermissionGroupIcon(String permission, Context context) {
        // Three lookups in a row: the permission gives its group name, the group gives an icon
        // resource id, and that id is loaded with the context's theme. A NameNotFoundException at
        // any step is logged and leaves icon null.
        Drawable icon = null;
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            PermissionInfo permInfo = pm.getPermissionInfo(permission, 0);
            PermissionGroupInfo pgrpInfo = pm.getPermissionGroupInfo(permInfo.group, 0);
            // The id is resolved in the "android" package's resources, not in this app's own
            // resources.
            icon = pm.getResourcesForApplication("android").getDrawable(pgrpInfo.icon, context.getTheme());
        } catch (NameNotFoundException e) {
            AppLog.error(TAG, "PackageManager.NameNotFoundException " + e);
        }
        return icon;
    }

    /**
     * Method to get permission group description of passed-in permission
     *
     * @param permission String to represents permission
     * @param context Context to use
     * @return String  represented permission group description when success; null otherwise
     *
     */
    private static String getPermissionGroupDescription(String permission, Context context) {
        // Same lookup chain as getPermissionGroupIcon, returning the group's description, or null
        // when a name isn't found or the group has no description.
        String desc = null;
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            PermissionInfo permInfo = pm.getPermissionInfo(permission, 0);
            PermissionGroupInfo pgrpInfo = pm.getPermissionGroupInfo(permInfo.group, 0);
            CharSequence groupDesc = pgrpInfo.loadDescription(pm);
            desc = groupDesc != null ? groupDesc.toString() : null;
        } catch (NameNotFoundException e) {
            AppLog.error(TAG, "PackageManager.NameNotFoundException " + e);
        }
        return desc;
    }

}
