/*
 * Delayed step of the unlink click that asks the owning fragment to show its unlink confirmation
 * dialog.
 */
package unnamed;

class TwitchUnlinkRunnable implements Runnable {

	final TwitchUnlinkClickListener listener;
	TwitchUnlinkRunnable(TwitchUnlinkClickListener owner) {
		listener = owner;
	}
	@Override
	public void run() {
		listener.fragment.showUnlinkDialog();
	}
}
