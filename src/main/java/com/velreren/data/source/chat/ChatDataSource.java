/*
 * Builds chat-room requests bound to one room id given at construction. banSendMsg creates a
 * LiveRequest, adds the banned user and the duration, then adds the room id through
 * addBasicParams, and returns the Observable from execute.
 */
package com.velreren.data.source.chat;

import com.iqiyi.sdk.request.ApiRequest;
import com.iqiyi.sdk.type.ResultType;
import com.velreren.data.request.LiveRequest;
import com.velreren.data.result.live.LiveResult;

import rx.Observable;

public class ChatDataSource implements IChatDataSource {
    private long mRoomID;

    public ChatDataSource(long roomID) {
        mRoomID = roomID;
    }

    private void addBasicParams(ApiRequest request) {
        // Tags the request with this source's room id under key rd.
        request.addParam("rd", mRoomID);
    }

    @Override
    public Observable<LiveResult<Object>> banSendMsg(long banUserID, int duration) {
        String url = "http://live.game.iqiyi.com/chat/ban.action";
        // The anonymous ResultType subclass keeps the generic type LiveResult<Object> so the
        // response can be parsed into it.
        ApiRequest<LiveResult<Object>> request =
                new LiveRequest<LiveResult<Object>>(url, new ResultType<LiveResult<Object>>() {
                });
        request.addParam("bd", banUserID);
        request.addParam("dn", duration);
        addBasicParams(request);
        return request.execute();
    }
}
