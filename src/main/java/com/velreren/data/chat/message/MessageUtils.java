/*
 * Collects messages of the requested types from a ParseTool map into a new list, following the
 * types array order; absent types add nothing, and repeated types add duplicates.
 */
package com.velreren.data.chat.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageUtils {

    public static List<MessageInfo> getDesiredMessages(Map<Integer, List<MessageInfo>> messages, int[] types) {

        List<MessageInfo> infos = new ArrayList<>();

        for (int i = 0; i < types.length; i++) {
            List<MessageInfo> messageInfos = messages.get(types[i]);

            if (messageInfos != null) {
                infos.addAll(messageInfos);
            }
        }

        return infos;
    }
}
