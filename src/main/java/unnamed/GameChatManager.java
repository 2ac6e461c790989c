/*
 * Feeds live chat messages into a ListView and keeps it scrolled to the newest one. Messages
 * arrive through the chat listener and are added on the main thread by a Handler bound to the main
 * looper. A Timer task fires every second and posts to the same handler; it scrolls to the last
 * row unless a finger is down, then trims the list to its newest 50 entries. clearMessages empties
 * the list, stops the timer and unregisters, and startAutoScroll registers again and restarts the
 * timer.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.sec.lvb.manager.model.ChatMessage;
import com.sec.lvb.manager.model.ChatMessageList;

import java.util.Timer;
import java.util.TimerTask;

public class GameChatManager implements View.OnTouchListener, LvbServiceController.ChatMessageListener {

	private ChatMessageAdapter adapter;
	private ListView listView;
	private Timer scrollTimer;
	/**
	 * Written by touch events and read by posted scroll work, both on the main thread.
	 */
	private boolean userTouching = false;
	private Handler handler;
	private Context context;

	public GameChatManager(Context context, ListView listView) {

		AppLog.debug("GameChatManager", "GameChatManager");

		this.context = context;
		this.listView = listView;

		adapter = new ChatMessageAdapter(context);
		this.listView.setAdapter(adapter);

		this.listView.setOnTouchListener(this);

		LvbServiceController.getInstance(context).registerChatMessageListener(this);

		// Uses the main looper so that adapter changes and scrolling run on the UI thread,
		// whichever thread delivers the callbacks.
		handler = new Handler(context.getMainLooper());

	}

	/*
		Do not use
	 */
	@Deprecated
	public ChatMessageAdapter getAdapter() {
		return adapter;
	}

	public void startAutoScroll() {

		LvbServiceController.getInstance(context).registerChatMessageListener(this);

		// Any earlier timer is cancelled first, so only one scroll task runs at a time.
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
		scrollTimer = new Timer();
		// The first run starts at once, then it repeats every 1000 ms.
		scrollTimer.scheduleAtFixedRate(new ChatScrollTask(), 0, 1000);

	}

	/**
	 * Remove all messages from list, and stop taking new ones until startAutoScroll
	 */
	public void clearMessages() {
		adapter.clear();
		// The timer is cancelled but the field is kept; startAutoScroll cancels it again and
		// replaces it.
		if (scrollTimer != null) {
			scrollTimer.cancel();
		}
		LvbServiceController.getInstance(context).unregisterChatMessageListener(this);
	}

	@Override
	public void onChatMessages(ChatMessageList messageList) {

		AppLog.debug("GameChatManager", "onReceiveChatMessages " + messageList.getCount());

		// The whole batch is added in one posted run, followed by a single change notification.
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (ChatMessage message : messageList.getChatMessageList()) {
					adapter.add(message);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			userTouching = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			userTouching = false;
		}

		// Returning false leaves the touch to the ListView, so manual scrolling still works; this
		// method only tracks whether a finger is down.
		return false;
	}

	private class ChatScrollTask extends TimerTask {

		public void run() {
			handler.post(new Runnable() {
				public void run() {
					if (!userTouching) {
						// The list scrolls only when the last row is not already the last visible
						// one.
						if (listView.getLastVisiblePosition() != adapter.getCount() - 1) {
							listView.smoothScrollToPosition(adapter.getCount() - 1);
						}
					}

					// Remove older entries to make sure view is not overloaded
					int toRemoveCount = adapter.getCount() - 50;
					// Example: 57 entries give 7 removals from the head, which keeps the newest
					// 50. At 50 or fewer the count is zero or negative, and nothing is removed.
					for (int i = 0; i < toRemoveCount; i++) {
						adapter.remove(adapter.getItem(0));
					}

				}
			});
		}
	}

}
