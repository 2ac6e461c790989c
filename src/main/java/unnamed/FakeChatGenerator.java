/*
 * Produces random placeholder chat traffic on its own thread and pushes it to a
 * LvbServiceController. The constructor stores the receiver and sizes the name and text pools. run
 * then loops, calling generateMessages and handing each batch to onReceiveChatMessages, and sleeps
 * between batches. Interrupting the thread ends the loop and drops the receiver reference.
 */
package unnamed;

import com.sec.lvb.manager.model.ChatMessage;
import com.sec.lvb.manager.model.ChatMessageList;
import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.utility.AppLog;

import java.security.SecureRandom;
import java.util.Arrays;

public class FakeChatGenerator extends Thread {
    private static final String TAG = "GameLiveService-ChatGenerator";

    private static final int DEFAULT_MAX_MESSAGES = 5;
    /**
     * Pause after each batch, so batches arrive roughly every 3000 ms plus the time the receiver
     * callback takes.
     */
    private static final long TIME_INTERVAL_BETWEEN_CHAT_MESSAGE_IN_MILLISECONDS = 3000L;

    /**
     * Exclusive upper bound passed to nextInt, so a batch holds 0 to 4 messages.
     */
    private int maxMessages = DEFAULT_MAX_MESSAGES;
    /**
     * Both counts are overwritten in the constructor with the array lengths, 6 names and 8 texts,
     * and those are the bounds used when picking indices.
     */
    private int profileNameCount = 5;
    private int textMessageCount = 5;

    private String[] profileNames = {"IceWiz", "ElectroWiz", "Bandit", "Sparky", "Archer", "Witch"};
    private String[] messageTexts = {
            "We will now upgrade your brain, please wait….Searching….searching…still searching….sorry,NO BRAIN found…! We will now upgrade your brain, please wait….Searching….searching…still searching….sorry,NO BRAIN found…!",
            "Out of my mind. Back in five minutes.",
            "Born Free. . . . .Taxed to Death.",
            "Save Water, Drink Beer!",
            "Ive been using Google for 10 years and I have no idea who uses the Im Feeling Lucky button",
            "Shut up!",
            "The quick brown fox jumps over the lazy dog!@#$%^*(){}:?><~`,./;\'[]=-1234567890",
            "!@#$%^*(){}:?><~`,./;\'[]=-1234567890The quick brown fox jumps over the lazy dog"
    };

    private LvbServiceController listener;

    /**
     * Three separate generators, one each for batch size, name index and text index.
     */
    private SecureRandom countRandom, nameRandom, textRandom;

    FakeChatGenerator(LvbServiceController listener) {
        AppLog.debug(TAG, "instantiate");

        this.listener = listener;

        maxMessages = DEFAULT_MAX_MESSAGES;

        profileNameCount = Arrays.asList(profileNames).size();
        textMessageCount = Arrays.asList(messageTexts).size();
        countRandom = new SecureRandom();
        nameRandom = new SecureRandom();
        textRandom = new SecureRandom();
    }

    @Override
    public void run() {
        AppLog.debug(TAG, "start thread");

        // The only exit from this loop is the interrupt handled below.
        while (true) {
            if (listener != null) {
                listener.onReceiveChatMessages(generateMessages());
            }

            try {
                Thread.sleep(TIME_INTERVAL_BETWEEN_CHAT_MESSAGE_IN_MILLISECONDS);
            } catch (InterruptedException e) {
                AppLog.debug(TAG, "ChatGenerator interrupted" + e);
                listener = null;
                // Catching InterruptedException clears the thread's interrupt status, so it is set
                // again for any code that checks it.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    private ChatMessageList generateMessages() {
        // nextInt(5) returns 0 to 4, so a batch may be empty and an empty list is still delivered
        // to the receiver.
        int messageCount = countRandom.nextInt(maxMessages);
        ChatMessageList messages = new ChatMessageList();

        for (int i = 0; i < messageCount; i++) {
            ChatMessage message = new ChatMessage();
            // Each index is drawn from 0 to count minus 1, so nextInt(6) can pick any of the six
            // names.
            message.setProfileName(profileNames[nameRandom.nextInt(profileNameCount)]);
            message.setTextMessage(messageTexts[textRandom.nextInt(textMessageCount)]);
            messages.addChatMessage(message);
        }
        return messages;
    }


}
