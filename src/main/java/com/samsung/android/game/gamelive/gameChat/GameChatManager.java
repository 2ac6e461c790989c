package com.samsung.android.game.gamelive.gameChat;

import android.content.Context;
import android.os.Handler;
import android.widget.ListView;

import com.samsung.android.game.gamelive.LvbServiceController;
import com.ixdeno.gamecastlib.logger.SLog;
import com.sec.lvb.manager.model.ChatMessage;
import com.sec.lvb.manager.model.ChatMessageList;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles auto-scroll function for Game Chat
 */
public class GameChatManager implements LvbServiceController.ChatMessageListener {

    private static final String TAG = "GameChatManager";
    /**
     * Scroll period in milliseconds.
     */
    private static final int TIMER_SCROLL_INTERVAL = 1000;
    /**
     * The oldest messages beyond this many are dropped on each timer tick.
     */
    private static final int LISTVIEW_SHOWN_ITEMS_RETAIN_COUNT = 50;

    private ChatElementAdapter mChatAdapter;
    private Context mContext;
    private Handler mMainHandler;
    private ListView mListView;
    private Timer mTimer;

    /**
     * GameChatManager constructor, this initializes mChatAdapter(ChatElementAdapter) and registers to LvbServiceController for chat messages
     * @param context The core context of this class
     * @param listView The ListView that shows the chat elements
     */
    public GameChatManager(final Context context, final ListView listView) {
        SLog.d(TAG,"GameChatManager");
        mContext = context;
        mListView = listView;
        mChatAdapter = new ChatElementAdapter(mContext);
        mListView.setAdapter(mChatAdapter);

        LvbServiceController lvbService = LvbServiceController.getInstance(mContext);
        lvbService.registerChatMessageListener(this);
        // All adapter and ListView changes are posted to this main-looper handler, because
        // listener callbacks and Timer tasks run on other threads.
        mMainHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Returns the Adapter for ListView that contains chat elements.
     */
    @Deprecated
    public ChatElementAdapter getAdapter() {
        return mChatAdapter;
    }


    /**
     *  Starts the timer that periodically scrolls the list, restarting it if it is already running.
     */
    public void start() {
        // Any running timer is cancelled first, so repeated start() calls never leave two timers
        // scrolling the list.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // The first tick runs at once, then every 1000 ms. A fixed-rate timer runs delayed ticks
        // back to back to catch up.
        mTimer.scheduleAtFixedRate(new ViewScrollTimerTask(), 0, TIMER_SCROLL_INTERVAL);
    }

    /**
     * Calling stop() removes all the elements from the list adapter (ChatElementAdapter), and cancels timer.
     *
     * FIXME :
     *      * Instead of canceling the timer, this could just pause by setting a boolean flag
     */
    public void stop() {
        mChatAdapter.clear();
        mTimer.cancel();
    }

    /**
     * Called by LvbServiceController when chat messages are received.
     * @param chatList the received chat messages, each with user name and message text.
     */
    @Override
    public void onChatMessages(final ChatMessageList chatList) {
        SLog.d(TAG,"onChatMessages " + chatList.getCount());
        // Messages are appended on the main thread in the order received, followed by one notify
        // for the whole batch.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatMessage message : chatList.getChatMessageList()) {
                    mChatAdapter.add(message);
                }
                mChatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * This TimerTask posts to the main handler, scrolls the ListView to its end and drops the oldest items beyond the retain count
     */
    private class ViewScrollTimerTask extends TimerTask {
        @Override
        public void run(){
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolling happens before trimming, so the target is the count before old
                    // items are removed.
                    mListView.smoothScrollToPosition(mChatAdapter.getCount());
                    // With 58 items the difference is 8 and the first 8 are removed. At 50 or
                    // fewer it is zero or negative, and the loop does nothing.
                    int retainedListSizeDiff = mChatAdapter.getCount() - LISTVIEW_SHOWN_ITEMS_RETAIN_COUNT;
                    // New messages are appended at the end, so removing index 0 repeatedly drops
                    // the oldest first.
                    for (int index = 0; index < retainedListSizeDiff; index++)
                        mChatAdapter.remove(mChatAdapter.getItem(0));
                }
            });
        }
    }
}
