/*
 * Asks the home launcher, by broadcast, to add a home-screen shortcut that starts this app under
 * its name and launcher icon; the work runs on a new background thread.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.samsung.android.game.gamelive.R;

public class ShortcutUtil {
	
	public static void createShortcut(final Context context) {
		 new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	installShortcut(context.getApplicationContext());
	            }
	        }).start();
	}
	
	private static void installShortcut(Context context) {
		// The package needs a launchable activity, because getLaunchIntentForPackage returns null
		// otherwise.
		Intent shortcutIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.DREAM_GLS_HEADER_GAME_LIVE));
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
        		context.getApplicationContext(), 
        		R.drawable.app_launcher);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // Setting the "duplicate" extra to false asks the launcher not to add a second shortcut
        // when one already exists.
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);      
	}
	
}
