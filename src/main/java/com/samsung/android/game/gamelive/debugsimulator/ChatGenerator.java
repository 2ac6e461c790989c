/*
 * Produces fake chat traffic for testing on its own thread. Every three seconds it builds a list
 * of random messages, each pairing a random user name with a random text from fixed arrays, and
 * hands it to the controller's chat message callback. Interrupting the thread ends the loop and
 * drops the controller reference.
 */
package com.samsung.android.game.gamelive.debugsimulator;

import com.samsung.android.game.gamelive.LvbServiceController;
import com.ixdeno.gamecastlib.logger.SLog;
import com.sec.lvb.manager.model.ChatMessage;
import com.sec.lvb.manager.model.ChatMessageList;

import java.security.SecureRandom;
import java.util.Arrays;

public class ChatGenerator extends Thread
{
    private static final String TAG = "GameLiveService-ChatGenerator";
    private static final int CALLBACK_INTERVAL_MS = 3000;

    private LvbServiceController mLVBServiceController;
    private SecureRandom mRandListcount;
    private SecureRandom mRandUserName;
    private SecureRandom mRandMessage;

    /**
     * Upper bound, exclusive, on how many messages one batch holds.
     */
    private int LIST_SIZE = 5;
    private int USERNAME_SIZE = 5;
    private int MESSAGE_SIZE = 5;

    private String[] userNames = {"IceWiz", "ElectroWiz", "Bandit","Sparky","Archer","Witch"};
    private String[] messages = {
            "We will now upgrade your brain, please wait….Searching….searching…still searching….sorry,NO BRAIN found…!"
                    + " We will now upgrade your brain, please wait….Searching….searching…still searching….sorry,NO BRAIN found…!",
            "Out of my mind. Back in five minutes.",
            "Born Free. . . . .Taxed to Death.",
            "Save Water, Drink Beer!",
            "Ive been using Google for 10 years and I have no idea who uses the Im Feeling Lucky button",
            "Shut up!",
            "The quick brown fox jumps over the lazy dog!@#$%^*(){}:?><~`,./;'[]=-1234567890",
            "!@#$%^*(){}:?><~`,./;'[]=-1234567890"
                    + "The quick brown fox jumps over the lazy dog"
    };

    ChatGenerator(LvbServiceController lvbServiceController)
    {
        SLog.d(TAG, "instantiate");
        mLVBServiceController = lvbServiceController;
        LIST_SIZE = 5;
        // Sizes come from the arrays, so adding entries to either array is picked up with no other
        // change: six names and eight messages here.
        USERNAME_SIZE = Arrays.asList(userNames).size();
        MESSAGE_SIZE = Arrays.asList(messages).size();
        mRandListcount = new SecureRandom();
        mRandUserName = new SecureRandom();
        mRandMessage = new SecureRandom();
    }

    public void run()
    {
        SLog.d(TAG, "start thread");
        while(true)
        {
            // Null only after an interrupt, so sending stops once the thread is told to stop.
            if(mLVBServiceController != null)
            {
                mLVBServiceController.onReceiveChatMessages(getNextChatMsgList());
            }
            try
            {
                // An interrupt that comes during the callback leaves the thread's interrupt flag
                // set, so this sleep throws at once and the loop still ends.
                sleep(CALLBACK_INTERVAL_MS);
            }
            catch (InterruptedException e)
            {
                SLog.d(TAG, "ChatGenerator interrupted" + e);
                // Drop the controller reference once the thread stops.
                mLVBServiceController = null;
                return;
            }
        }
    }

    private ChatMessageList getNextChatMsgList()
    {
        // nextInt(5) yields 0 to 4, so a batch can be empty and holds at most four messages.
        int listSize = mRandListcount.nextInt(LIST_SIZE);
        ChatMessageList messageList = new ChatMessageList();
        for(int i = 0; i < listSize ; i++)
        {
            ChatMessage chatMessage = new ChatMessage();
            // Names and messages are drawn independently, so the same pair can repeat within one
            // batch.
            chatMessage.setProfileName(userNames[mRandUserName.nextInt(USERNAME_SIZE)]);
            chatMessage.setTextMessage(messages[mRandMessage.nextInt(MESSAGE_SIZE)]);
            messageList.addChatMessage(chatMessage);
        }
        return messageList;
    }
}
