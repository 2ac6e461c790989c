/*
 * Resolves a message's effective type. System messages are split by ExtraInfo notifyType: 1
 * becomes TYPE_ADMIN_ADD, 2 becomes TYPE_ADMIN_REMOVE, and the new value is also written back into
 * the MessageInfo. Every other type or notifyType passes through unchanged.
 */
package com.velreren.data.chat.message;

public class MessageTypeConverter {

    public static int convertType(MessageInfo info) {

        int messageType = info.getType();

        if (messageType == MessageType.TYPE_SYSTEM) {
            int notifyType = info.getExtraInfo().getNotifyType();

            switch (notifyType) {
                case 1:
                    messageType = MessageType.TYPE_ADMIN_ADD;
                    info.setType(messageType);
                    break;
                case 2:
                    messageType = MessageType.TYPE_ADMIN_REMOVE;
                    info.setType(messageType);
                    break;
                default:
                    break;
            }
        }
        return messageType;
    }
}
