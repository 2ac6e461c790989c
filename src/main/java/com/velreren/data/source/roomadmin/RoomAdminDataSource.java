/*
 * Implements the room administrator calls over HTTP through one shared, eagerly created instance.
 * Each method builds a LiveRequest for a livetool path and adds the room id and, where needed, the
 * target admin. It then attaches the common keys from addBasicParams before execute() returns the
 * Observable. The two addAdmin overloads hit the same endpoint and differ only in naming the new
 * admin by nickname under "fe" or by uid under "fd".
 */
package com.velreren.data.source.roomadmin;

import com.iqiyi.sdk.request.ApiRequest;
import com.iqiyi.sdk.type.ResultType;
import com.velreren.data.request.LiveRequest;
import com.velreren.data.result.RoomAdmin;
import com.velreren.data.result.live.LiveResult;

import java.util.List;

import rx.Observable;

public class RoomAdminDataSource implements IRoomAdminDataSource {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one object, which holds no request state.
     */
    private static RoomAdminDataSource _INSTANCE = new RoomAdminDataSource();

    public static RoomAdminDataSource getInstance() {
        return _INSTANCE;
    }

    /**
     * Puts the same five keys on every request this class builds, so a key added here reaches all
     * four operations.
     */
    private void addBasicParams(ApiRequest request) {

        request.addParam("vn", "");
        request.addParam("pm", "");
        request.addParam("te", "");
        request.addParam("nt", "");
        request.addParam("ua", "");
    }

    @Override
    public Observable<LiveResult<List<RoomAdmin>>> listAdmins(long roomID) {

        ApiRequest<LiveResult<List<RoomAdmin>>> request = new LiveRequest<>("livetool/rgl.action", new ResultType<LiveResult<List<RoomAdmin>>>() {
        });

        request.addParam("rd", roomID);

        addBasicParams(request);

        return request.execute();
    }

    @Override
    public Observable<LiveResult<Object>> removeAdmin(long roomID, long adminUID) {

        ApiRequest<LiveResult<Object>> request = new LiveRequest<>("livetool/rgd.action", new ResultType<LiveResult<Object>>() {
        });

        request.addParam("rd", roomID);
        request.addParam("fd", adminUID);

        addBasicParams(request);

        return request.execute();
    }

    @Override
    public Observable<LiveResult<RoomAdmin>> addAdmin(long roomID, String adminNickname) {

        ApiRequest<LiveResult<RoomAdmin>> request = new LiveRequest<>("livetool/rga.action", new ResultType<LiveResult<RoomAdmin>>() {
        });

        request.addParam("rd", roomID);
        request.addParam("fe", adminNickname);

        addBasicParams(request);

        return request.execute();
    }

    @Override
    public Observable<LiveResult<RoomAdmin>> addAdmin(long roomID, long adminUID) {

        ApiRequest<LiveResult<RoomAdmin>> request = new LiveRequest<>("livetool/rga.action", new ResultType<LiveResult<RoomAdmin>>() {
        });

        request.addParam("rd", roomID);
        request.addParam("fd", adminUID);

        addBasicParams(request);

        return request.execute();
    }
}
