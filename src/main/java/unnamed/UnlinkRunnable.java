/*
 * Deferred step of the unlink tap, posted by UnlinkClickListener, that opens the fragment's unlink
 * confirmation dialog.
 */
package unnamed;

class UnlinkRunnable
    implements Runnable
{
    final UnlinkClickListener clickListener;

    UnlinkRunnable(UnlinkClickListener unlinkclicklistener)
    {
        clickListener = unlinkclicklistener;
    }

    public void run()
    {
        clickListener.fragment.showFacebookUnlinkDialog();
    }
}
