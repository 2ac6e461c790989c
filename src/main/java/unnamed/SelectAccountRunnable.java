/*
 * Runs the sign-in step posted by AccountClickListener. It creates a manager on the fragment,
 * shows progress and asks the manager to select an account with the host activity. If no manager
 * is obtained or the sign-in screen cannot start, the user sees a toast instead.
 */
package unnamed;

import android.content.ActivityNotFoundException;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;

class SelectAccountRunnable
    implements Runnable
{
    /**
     * The fragment is reached through this listener to use its package-private manager and
     * helpers.
     */
    final AccountClickListener accountListener;

    SelectAccountRunnable(AccountClickListener accountclicklistener)
    {
        accountListener = accountclicklistener;
    }

    public void run()
    {
        try
        {
            AppLog.debug("GameLive-FacebookChannelFragment", "onCLick Account");
            accountListener.fragment.initLVBServiceManager();
            if(accountListener.fragment.lvbManager !=null)
            {
                accountListener.fragment.showProgress();
                // Progress stays visible until onReceiveEventStatus posts hideProgress.
                accountListener.fragment.lvbManager.selectAccount(null, accountListener.fragment.getHostActivity());
            } else
            {
                GameLiveUtil.showToast(accountListener.fragment.getActivity(), accountListener.fragment.getString(R.string.DREAM_GLS_TPOP_COULDNT_SIGN_IN_TRY_AGAIN));
            }
        }
        catch (ActivityNotFoundException activitynotfoundexception)
        {
            // Thrown when no activity can handle the sign-in request; the user gets the same toast
            // as for a missing manager.
            AppLog.error("GameLive-FacebookChannelFragment", (new StringBuilder()).append("ActivityNotFoundException ")
                    .append(activitynotfoundexception).toString());
            GameLiveUtil.showToast(accountListener.fragment.getActivity(), accountListener.fragment.getString(R.string.DREAM_GLS_TPOP_COULDNT_SIGN_IN_TRY_AGAIN));
        }
    }
}
