/*
 * Abstract fragment that defines the callbacks a consent host receives and the view-ready,
 * view-closed and proceed checks each subclass supplies.
 */
package unnamed;

public abstract class ConsentFragment extends BaseFragment {

    public interface ConsentListener {

        public void onAgreeChanged(boolean isAgree);

        public void onShortcutChanged(boolean isShortcut);

        public void onCancel();

        public void showNetworkError(boolean show);
    }

	public abstract void onViewReady();

	public abstract void onViewClosed();

    public abstract boolean canProceed();
}
