/*
 * A mutable bean for one live chat line: id, text, sender name, picture URL, publish time and an
 * int type. Every field starts null or 0 and is filled through setters. The class does not parse
 * or check any of them.
 */
package com.sec.lvb.manager.model;

/**
 * One live chat line as a channel service reports it.
 */
public class ChatMessage {
    private String id;
    private String textMessage;
    private String profileName;
    private String profileImgUrl;
    /**
     * Kept as the string the service sent, not parsed into a time.
     */
    private String publishTime;
    /**
     * Stays 0 until set; this class gives its values no meaning.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
