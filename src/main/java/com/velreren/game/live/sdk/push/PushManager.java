package com.velreren.game.live.sdk.push;

import android.content.Context;

import com.iqiyi.sdk.android.livechat.Utils;
import com.velreren.data.chat.ChatRoomManager;
import com.velreren.data.result.AnchorInfo;
import com.velreren.data.result.IPResult;
import com.velreren.data.result.RecordOrientation;
import com.velreren.data.result.live.GameLabel;
import com.velreren.data.result.live.LiveData;
import com.velreren.data.result.live.LiveResult;
import com.velreren.data.result.live.StopLiveData;
import com.velreren.data.source.live.ILiveDataSource;
import com.velreren.data.source.live.LiveDataSource;
import com.velreren.game.live.sdk.GameLiveSDK;
import com.velreren.game.live.sdk.util.GameLiveCallback;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Starts and stops the signed-in anchor's live on the live tool API, and reads what goes with it
 * (anchor, share page, game labels, audience).
 */
public class PushManager {

    private static final int STOP_REASON_ANCHOR = 0;
    private static final PushManager sInstance = new PushManager();

    private final ILiveDataSource mSource = new LiveDataSource();
    private String mTitle;
    private int mGameLabel;
    private RecordOrientation mOrientation = RecordOrientation.VERTICAL;
    private String mAnnouncement;
    private LiveInfo mLiveInfo;

    public static PushManager getInstance() {
        return sInstance;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setGameLabel(int gameLabel) {
        mGameLabel = gameLabel;
    }

    public void setOrientation(RecordOrientation orientation) {
        mOrientation = orientation;
    }

    /** Kept for the live room; the live tool API takes no announcement when a live starts. */
    public void setAnnouncement(String announcement) {
        mAnnouncement = announcement;
    }

    /**
     * Starts a live with the title, game label and orientation set before, sending the device's
     * network kind and public address.
     */
    public void startBroadcast(GameLiveCallback<LiveInfo> callback) {
        final Context context = GameLiveSDK.getContext();
        Observable<LiveResult<LiveData>> start = mSource.getIPInfo().flatMap(
                new Func1<IPResult, Observable<LiveResult<LiveData>>>() {
                    @Override
                    public Observable<LiveResult<LiveData>> call(IPResult ip) {
                        return mSource.initLive(mTitle, mOrientation.getAspectRatio(),
                                String.valueOf(Utils.getNetType(context)), ip == null ? "" : ip.getIp(), mGameLabel, "");
                    }
                });
        deliver(start, new Func1<LiveData, LiveInfo>() {
            @Override
            public LiveInfo call(LiveData data) {
                mLiveInfo = new LiveInfo(data);
                return mLiveInfo;
            }
        }, callback);
    }

    /** Stops the live and leaves its chat room. */
    public void stopBroadcast(GameLiveCallback<StopLiveData> callback) {
        mLiveInfo = null;
        ChatRoomManager.getInstance().disconnectChatRoom(GameLiveSDK.getContext());
        deliver(mSource.stopLive(STOP_REASON_ANCHOR), new Func1<StopLiveData, StopLiveData>() {
            @Override
            public StopLiveData call(StopLiveData data) {
                return data;
            }
        }, callback);
    }

    public void getAnchorInfo(GameLiveCallback<LiveAnchorInfo> callback) {
        deliver(mSource.getAnchorInfo(), new Func1<AnchorInfo, LiveAnchorInfo>() {
            @Override
            public LiveAnchorInfo call(AnchorInfo info) {
                return new LiveAnchorInfo(info);
            }
        }, callback);
    }

    /** The page of the anchor's room; roomId must be that room. */
    public void getShareInfo(final long roomId, final GameLiveCallback<ShareInfo> callback) {
        deliver(mSource.getAnchorInfo(), new Func1<AnchorInfo, ShareInfo>() {
            @Override
            public ShareInfo call(AnchorInfo info) {
                return info.getRoomId() == roomId ? new ShareInfo(info.getPageUrl()) : null;
            }
        }, callback);
    }

    public void getGameLabelList(GameLiveCallback<List<GameLabel>> callback) {
        deliver(mSource.getGameLabels(), new Func1<List<GameLabel>, List<GameLabel>>() {
            @Override
            public List<GameLabel> call(List<GameLabel> labels) {
                return labels;
            }
        }, callback);
    }

    /** Viewers now in the chat room of the live started last. */
    public void getAudienceNumber(GameLiveCallback<Integer> callback) {
        LiveInfo live = mLiveInfo;
        if (live == null) {
            callback.onError(-1, "no live started");
            return;
        }
        deliver(mSource.getChatRoomInfo(live.getChatRoomId()), new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer audience) {
                return audience;
            }
        }, callback);
    }

    /**
     * Hands the envelope's data, as result makes it, to the callback; an error code, an unreadable
     * answer, a null result or a failed call go to onError.
     */
    private static <T, R> void deliver(Observable<LiveResult<T>> call, final Func1<T, R> result,
                                       final GameLiveCallback<R> callback) {
        call.subscribe(new Subscriber<LiveResult<T>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(-1, String.valueOf(e));
            }

            @Override
            public void onNext(LiveResult<T> liveResult) {
                if (liveResult == null) {
                    callback.onError(-1, "unreadable answer");
                } else if (liveResult.getCode() != LiveResult.CODE_SUCCESS) {
                    callback.onError(liveResult.getCode(), liveResult.getErrorMessage());
                } else {
                    R value = result.call(liveResult.getData());
                    if (value == null) {
                        callback.onError(-1, "no such data");
                    } else {
                        callback.onSuccess(value);
                    }
                }
            }
        });
    }
}
