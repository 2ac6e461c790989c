/*
 * Contract for chat actions. ChatDataSource implements it to ban a user from sending messages.
 */
package com.velreren.data.source.chat;

import com.velreren.data.result.live.LiveResult;

import rx.Observable;

public interface IChatDataSource {

    Observable<LiveResult<Object>> banSendMsg(long banUserID, int duration);
}
