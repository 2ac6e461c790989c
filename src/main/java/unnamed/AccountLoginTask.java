/*
 * Runs the account-selection step for the settings screen. It gets the SERVICE_IQIYI service
 * manager from the factory, then marks a login as in progress and starts account selection. If the
 * selection activity is not found, the in-progress flag is reset.
 */
package unnamed;

import android.content.ActivityNotFoundException;

import com.samsung.android.game.gamelive.activity.IQiyiAccountSelectActivity;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.LVBManagerFactory;

class AccountLoginTask implements Runnable {

    final IqiyiAccountClickListener listener;

    AccountLoginTask(IqiyiAccountClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            AppLog.info("IqiyiFragment", "mAccount come");
            ILVBManager serviceManager = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_IQIYI, listener.fragment.getActivity().getApplicationContext(), "");
            if (serviceManager != null) {
                AppLog.info("IqiyiFragment", "mAccount come in ");
                IQiyiAccountSelectActivity.getInstance(listener.fragment.context);
                IQiyiAccountSelectActivity.setLoginInProgress(true);
                // The fragment is registered before selectAccount is called, so status events from
                // the selection reach its onReceiveEventStatus.
                serviceManager.setListener(listener.fragment);
                serviceManager.selectAccount(null);
            }
        } catch (ActivityNotFoundException e) {
            AppLog.info("IqiyiFragment", "account selection activity not found: " + e);
            IQiyiAccountSelectActivity.setLoginInProgress(false);

        }
    }
}
