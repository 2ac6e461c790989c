/*
 * Parses a JSON array of chat messages and groups them by the effective type from
 * MessageTypeConverter, keeping array order within each list. Null or empty content yields an
 * empty map; malformed JSON throws from Gson.
 */
package com.velreren.data.chat.message;

import com.iqiyi.sdk.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseTool {

    public static Map<Integer, List<MessageInfo>> json2MessageMap(String content) {

        Map<Integer, List<MessageInfo>> map = new HashMap<Integer, List<MessageInfo>>();
        MessageInfo[] infos = JSONUtils.parseJSONObject(content, MessageInfo[].class);

        // empty or null content parses to null
        if (infos == null) {
            return map;
        }

        for (MessageInfo info : infos) {

            // Converting first makes admin notices land under 10001 or 10002 rather than under
            // TYPE_SYSTEM.
            int messageType = MessageTypeConverter.convertType(info);
            List<MessageInfo> list = map.get(messageType);

            if (list == null) {
                list = new ArrayList<MessageInfo>();
                map.put(messageType, list);
            }
            list.add(info);
        }

        return map;
    }
}
