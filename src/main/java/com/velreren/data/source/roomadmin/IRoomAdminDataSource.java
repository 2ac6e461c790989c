/*
 * Declares the room administrator operations (list, remove, and add by nickname or by numeric
 * uid), each answering through a LiveResult Observable.
 */
package com.velreren.data.source.roomadmin;

import com.velreren.data.result.RoomAdmin;
import com.velreren.data.result.live.LiveResult;

import java.util.List;

import rx.Observable;

public interface IRoomAdminDataSource {

    Observable<LiveResult<List<RoomAdmin>>> listAdmins(long roomId);

    Observable<LiveResult<Object>> removeAdmin(long roomId, long adminUid);

    Observable<LiveResult<RoomAdmin>> addAdmin(long roomId, String adminNickname);

    Observable<LiveResult<RoomAdmin>> addAdmin(long roomId, long adminUid);
}
