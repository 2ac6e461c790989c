package com.sec.lvb.manager;

import android.content.Context;
import android.util.Log;

import com.sec.lvb.internal.Util;
import com.sec.lvb.internal.impl.facebook.FacebookServiceManager;
import com.sec.lvb.internal.impl.iqiyi.IqiyiServiceManager;
import com.sec.lvb.internal.impl.periscope.PeriscopeServiceManager;
import com.sec.lvb.internal.impl.samsungvr.SamsungvrServiceManager;
import com.sec.lvb.internal.impl.twitch.TwitchServiceManager;
import com.sec.lvb.internal.impl.youtube.YoutubeServiceManager;

/**
 * Factory class for LVBManager Singleton classes.
 * 
 */
public final class LVBManagerFactory {
    
    /**
     * Tag built through Util.getLogTag for the Log.d calls below.
     */
    private static final String TAG = Util.getLogTag(LVBManagerFactory.class);

    /**
     * Factory to get the ILVBManager instance of the service requested.
     * 
     * @param serviceType Service identifier
     * @param context
     * @param selectedAccount
     * @param secretToken
     * @param appKey
     * @return ILVBManager instance of the service requested
     * 
     */
    public static ILVBManager getServiceManager(int serviceType,
            Context context, String selectedAccount, String secretToken,
            String appKey) {

       // accountToken is passed as null. Only Periscope reads it, so this overload fits Samsung
       // VR, the one service that reads secretToken and appKey.
       return getServiceManager(serviceType, context, selectedAccount, null,
                secretToken, appKey, true);
    }

    /**
     * Factory to get the ILVBManager instance of the service requested.
     * 
     * @param serviceType Service identifier
     * @param context
     * @param selectedAccount
     * @param accountToken
     * @return ILVBManager instance of the service requested
     * 
     */
    public static ILVBManager getServiceManager(int serviceType,
            Context context, String selectedAccount, String accountToken) {

        // Only Periscope reads accountToken. secretToken and appKey, read only by Samsung VR, are
        // null here.
        return getServiceManager(serviceType, context, selectedAccount,
                accountToken, null, null, true);
    }

    /**
     * Factory to get the ILVBManager instance of the service requested.
     * 
     * @param serviceType Service identifier
     * @param context
     * @param selectedAccount
     * @return ILVBManager instance of the service requested
     * 
     */
    public static ILVBManager getServiceManager(int serviceType,
            Context context, String selectedAccount) {

        // With every token null, this form suits YouTube, Twitch, Facebook and SERVICE_IQIYI,
        // which take only context and account.
        return getServiceManager(serviceType, context, selectedAccount, null,
                null, null, true);
    }

    /**
     * Factory to get the ILVBManager instance of the service requested.
     * 
     * @param serviceType Service identifier
     * @param context
     * @param selectedAccount
     * @param accountToken
     * @param secretToken
     * @param appKey
     * @return ILVBManager instance of the service requested
     * 
     */
    public static ILVBManager getServiceManager(int serviceType,
            Context context, String selectedAccount, String accountToken,
            String secretToken, String appKey) {

        // Every shorter overload ends up here with isMsca set to true.
        return getServiceManager(serviceType, context, selectedAccount,
                accountToken, secretToken, appKey, true);
    }

    /**
     * Factory to get the ILVBManager instance of the service requested.
     * 
     * @param serviceType Service identifier
     * @param context
     * @param selectedAccount
     * @param accountToken
     * @param secretToken
     * @param appKey
     * @param isMsca flag passed to the YouTube service manager
     * @return ILVBManager instance of the service requested
     * 
     */

    public static ILVBManager getServiceManager(int serviceType,
            Context context, String selectedAccount, String accountToken,
            String secretToken, String appKey, boolean isMsca) {
        // Stays null for an unknown serviceType. No exception is thrown, so callers must check the
        // result.
        ILVBManager serviceManager = null;
        Log.d(TAG, "LVB Framework version " + ILVBManager.VERSION);
        switch (serviceType) {
        case ILVBManager.SERVICE_YOUTUBE:
        	// isMsca is read only for YouTube; the other services ignore it.
        	serviceManager = YoutubeServiceManager.getInstance(context, selectedAccount, isMsca);
            break;
        case ILVBManager.SERVICE_TWITCH:
            serviceManager = TwitchServiceManager.getInstance(context,
                    selectedAccount);
            break;
        case ILVBManager.SERVICE_FACEBOOK:
            serviceManager = FacebookServiceManager.getInstance(context,
                    selectedAccount);
            break;
        case ILVBManager.SERVICE_SAMSUNGVR:
            serviceManager = SamsungvrServiceManager.getInstance(context,
                    selectedAccount, secretToken, appKey);
            break;

        case ILVBManager.SERVICE_PERISCOPE:
            serviceManager = PeriscopeServiceManager.getInstance(context,
                    selectedAccount, accountToken);
            break;
        case ILVBManager.SERVICE_IQIYI:
            serviceManager = IqiyiServiceManager.getInstance(context,
                    selectedAccount);
            break;
        default:
            Log.d(TAG, "Service Not Supported");
            break;

        }
        return serviceManager;
    }

    /**
     * Prevent instantiation of factory class.
     */
    private LVBManagerFactory() {
    }
}
