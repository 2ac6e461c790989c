/*
 * Integer codes for MessageInfo types: most match the raw "t" key, while the 10001 and 10002 admin
 * codes are assigned by MessageTypeConverter from system messages.
 */
package com.velreren.data.chat.message;

public class MessageType {

    public static final int TYPE_CUSTOM        = -1;
    public static final int TYPE_GIFT          = 1;
    public static final int TYPE_SYSTEM        = 2;
    public static final int TYPE_ENTRANCE      = 3;
    public static final int TYPE_BAN           = 4;
    public static final int TYPE_VISITOR_COUNT = 11;

    public static final int TYPE_ADMIN_ADD    = 10001;
    public static final int TYPE_ADMIN_REMOVE = 10002;

    public static final int TYPE_CHAT = 51;

}
