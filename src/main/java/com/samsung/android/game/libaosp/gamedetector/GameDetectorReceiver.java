/*
 * Turns package-added and boot-completed broadcasts into work for MainIntentService, but only on
 * devices whose build manufacturer differs from one fixed string. On a matching device every
 * broadcast is only logged. The "type" and "packageName" extras put on the service intent are the
 * values MainIntentService switches on.
 */
package com.samsung.android.game.libaosp.gamedetector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import unnamed.PackageDatabaseHelper;
import unnamed.GameLog;

public class GameDetectorReceiver extends BroadcastReceiver {
    private final static String tag = GameDetectorReceiver.class.getSimpleName();
    private static final String manufacturer = Build.MANUFACTURER;


    /**
     * Compares Build.MANUFACTURER, read once when the class loads, with an exact case-sensitive
     * match; context is not used.
     */
    public boolean isManufacturerMatched(Context context) {
        return manufacturer.equals("samsung");
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        GameLog.logInfo(tag, "action : " + action);

        // Matching manufacturer - nothing to do here
        if (isManufacturerMatched(context)) {
            GameLog.logInfo(tag, "Vendor Device!, exit from here... ");
            return;
        }

        // process only devices of other manufacturers
        GameLog.logInfo(tag, "manufacturer is not matched. Non Vendor Device! ");

        Intent serviceintent = new Intent(context, MainIntentService.class);
        switch (action) {

            // Update games list by applying changed package name
            case Intent.ACTION_PACKAGE_ADDED:
                // The data URI of a package broadcast has the form package:<name>, so its
                // scheme-specific part is the package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                // An update of a package already stored in the database is ignored. A replacing
                // install of a package with no stored row falls through and is handled as a new
                // one.
                if (replacing) {
                    if (PackageDatabaseHelper.getInstance(context).getPackageData(packageName) != null) {
                        GameLog.logInfo(tag, "replacing. ignore");
                        break;
                    }
                }

                serviceintent.putExtra("type", 0);
                serviceintent.putExtra("packageName", packageName);

                context.startService(serviceintent);

                break;

            case Intent.ACTION_BOOT_COMPLETED:
                // request an update of all packages.
                serviceintent.putExtra("type", 99);

                context.startService(serviceintent);
                break;

            default:
                break;
        }

    }

}
