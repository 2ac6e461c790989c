/*
 * Gson model of a live session, as returned by initLive, initHelper and initChatHelper. It carries
 * the live code, chat room and qipu ids, stream and page URLs, and a ban description with contact.
 */
package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveData implements Serializable {

    @SerializedName("le")
    private String liveCode;
    /**
     * The chat room id arrives here as a string, while ChatDataSource takes its room id as a long.
     */
    @SerializedName("cd")
    private String chatRoomId;
    @SerializedName("qd")
    private String qipuId;
    /**
     * rp holds the PC stream URL, kept apart from the sl stream URL.
     */
    @SerializedName("rp")
    private String pcStreamUrl;
    @SerializedName("sl")
    private String streamUrl;
    @SerializedName("pu")
    private String pageUrl;
    /**
     * dn and ct describe a ban and who to contact about it. Both stay null when absent.
     */
    @SerializedName("dn")
    private String banDescription;
    @SerializedName("ct")
    private String banContact;

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getQipuId() {
        return qipuId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getLiveCode() {
        return liveCode;
    }

    public String getPcStreamUrl() {
        return pcStreamUrl;
    }

    public String getBanContact() {
        return banContact;
    }

    public String getBanDescription() {
        return banDescription;
    }

}
