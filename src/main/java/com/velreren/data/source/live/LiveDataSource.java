/*
 * Builds the live-broadcast tool's HTTP calls, one method per endpoint, each handing back the
 * response as an RxJava Observable. Nearly every method creates a LiveRequest with a path from the
 * constants below and an empty anonymous ResultType subclass that carries the full generic
 * response type for parsing. It then adds its parameters under short keys and returns
 * request.execute(). The IP lookup instead builds an absolute URL and uses a GetRequest, and cover
 * upload returns an error without sending anything. The class keeps no per-instance state, so the
 * calls do not depend on one another's order.
 */
package com.velreren.data.source.live;

import com.iqiyi.sdk.request.ApiRequest;
import com.iqiyi.sdk.request.GetRequest;
import com.iqiyi.sdk.type.ResultType;
import com.velreren.data.request.LiveRequest;
import com.velreren.data.result.AnchorInfo;
import com.velreren.data.result.IPResult;
import com.velreren.data.result.live.CompanyInfo;
import com.velreren.data.result.live.DailyGiftDetail;
import com.velreren.data.result.live.GameLabel;
import com.velreren.data.result.live.GiftInfo;
import com.velreren.data.result.live.IncomeInfo;
import com.velreren.data.result.live.LiveData;
import com.velreren.data.result.live.LiveResult;
import com.velreren.data.result.live.StopLiveData;
import com.velreren.data.result.live.WithdrawInfo;
import com.velreren.data.result.live.WithdrawRecord;

import java.util.List;

import rx.Observable;

public class LiveDataSource implements ILiveDataSource {

    // Relative to the default client's base URL, the live tool API (see com.iqiyi.sdk.http.HttpRequest).
    private static final String API_HOST = "livetool/";

    /**
     * Each path is built once at class load by prefixing API_HOST, so URL_STOP_LIVE becomes
     * "livetool/stop.action". Changing API_HOST moves all of these together, but not the chat room
     * path, which getChatRoomInfo writes out in full.
     */
    private static final String URL_ANCHOR_INFO = API_HOST + "anchorinfo.action";
    /**
     * This is not a path but the system property key that getIPInfo reads to find the base URL of
     * the IP lookup.
     */
    private static final String URL_IP_INFO_KEY = "gamelive.url.iqiyidata";
    private static final String URL_EARN_INFO = API_HOST + "earninfo.action";
    private static final String URL_WITHDRAW_INFO = API_HOST + "withdrawinfo.action";
    private static final String URL_WITHDRAW_RECORDS = API_HOST + "withdrawlist.action";
    private static final String URL_COMPANY_RECORDS = API_HOST + "firmwithdrawlist.action";
    private static final String URL_GIFT_LIST = API_HOST + "dailydetail.action";
    private static final String URL_GIFT_DETAIL = API_HOST + "giftdetail.action";
    private static final String URL_COMPANY_INFO = API_HOST + "firmlist.action";
    private static final String URL_INIT_LIVE = API_HOST + "initial.action";
    private static final String URL_INIT_HELPER = API_HOST + "helperinit.action";
    private static final String URL_INIT_CHAT_HELPER = API_HOST + "helperchat.action";
    private static final String URL_STOP_LIVE = API_HOST + "stop.action";
    private static final String URL_STOP_HELPER = API_HOST + "helperstop.action";
    private static final String URL_UPLOAD_COVER = API_HOST + "uploadCover.action";
    private static final String URL_HELPER_PUBLISH = API_HOST + "helperpublish.action";
    private static final String URL_WITHDRAW = API_HOST + "withdraw.action";
    private static final String URL_BIND_CARD = API_HOST + "bindcard.action";
    private static final String URL_GAME_LABELS = API_HOST + "gamelist.action";

    /**
     * Sends six stream settings under short keys: gameLabel as a number, the rest as strings. The
     * empty anonymous ResultType subclass captures LiveResult<LiveData> at runtime despite
     * erasure, a pattern every request here repeats.
     */
    @Override
    public Observable<LiveResult<LiveData>> initLive(String title, String aspectRatio,
                                                     String userNetwork, String userIp,
                                                     int gameLabel, String bindAnchor) {

        ApiRequest<LiveResult<LiveData>> request = new LiveRequest<>(URL_INIT_LIVE, new ResultType<LiveResult<LiveData>>() {
        });

        request.addParam("le", title);
        request.addParam("ar", aspectRatio);
        request.addParam("ut", userNetwork);
        request.addParam("up", userIp);
        request.addParam("gl", gameLabel);
        request.addParam("af", bindAnchor);

        return request.execute();
    }

    /**
     * Same request shape as initLive but against the helper endpoint and without the "ar" key. The
     * remaining five keys match, so title, network, IP, label and anchor go under the same names.
     */
    @Override
    public Observable<LiveResult<LiveData>> initHelper(String title, String userNetwork, String userIp,
                                                       int gameLabel, String bindAnchor) {

        ApiRequest<LiveResult<LiveData>> request = new LiveRequest<>(URL_INIT_HELPER, new ResultType<LiveResult<LiveData>>() {
        });

        request.addParam("le", title);
        request.addParam("ut", userNetwork);
        request.addParam("up", userIp);
        request.addParam("gl", gameLabel);
        request.addParam("af", bindAnchor);

        return request.execute();
    }

    @Override
    public Observable<LiveResult<LiveData>> initChatHelper() {

        ApiRequest<LiveResult<LiveData>> request = new LiveRequest<>(URL_INIT_CHAT_HELPER, new ResultType<LiveResult<LiveData>>() {
        });

        return request.execute();
    }

    // Cover upload is not implemented: subscribers get an error.
    @Override
    public Observable<LiveResult<Void>> uploadCover() {
        return Observable.error(new UnsupportedOperationException("cover upload is not implemented"));
    }

    @Override
    public Observable<LiveResult<Void>> helperPublish() {

        ApiRequest<LiveResult<Void>> request = new LiveRequest<>(URL_HELPER_PUBLISH, new ResultType<LiveResult<Void>>() {
        });

        return request.execute();
    }

    @Override
    public Observable<LiveResult<Void>> stopHelper() {

        ApiRequest<LiveResult<Void>> request = new LiveRequest<>(URL_STOP_HELPER, new ResultType<LiveResult<Void>>() {
        });

        return request.execute();
    }

    /**
     * The stop reason is sent as an int under "rn". The reply carries StopLiveData, unlike
     * stopHelper, whose reply type is Void.
     */
    @Override
    public Observable<LiveResult<StopLiveData>> stopLive(int reason) {

        ApiRequest<LiveResult<StopLiveData>> request = new LiveRequest<>(URL_STOP_LIVE, new ResultType<LiveResult<StopLiveData>>() {
        });

        request.addParam("rn", reason);

        return request.execute();
    }

    @Override
    public Observable<LiveResult<List<GameLabel>>> getGameLabels() {

        ApiRequest<LiveResult<List<GameLabel>>> request = new LiveRequest<>(URL_GAME_LABELS, new ResultType<LiveResult<List<GameLabel>>>() {
        });

        return request.execute();
    }


    @Override
    public Observable<LiveResult<AnchorInfo>> getAnchorInfo() {

        ApiRequest<LiveResult<AnchorInfo>> request = new LiveRequest<>(URL_ANCHOR_INFO, new ResultType<LiveResult<AnchorInfo>>() {
        });

        return request.execute();
    }

    /**
     * This call bypasses LiveRequest. Its base comes from the system property named by
     * URL_IP_INFO_KEY, with a built-in default when the property is unset. The file name is
     * appended with no separator added, so a configured base must end with a slash. The result is
     * a bare IPResult, not wrapped in LiveResult.
     */
    @Override
    public Observable<IPResult> getIPInfo() {

        String url = System.getProperty(URL_IP_INFO_KEY, "http://data-api.example/") + "v.f4v";
        ApiRequest<IPResult> request = new GetRequest<>(url, new ResultType<IPResult>() {
        });

        return request.execute();
    }

    @Override
    public Observable<LiveResult<IncomeInfo>> getIncomeInfo() {

        ApiRequest<LiveResult<IncomeInfo>> request = new LiveRequest<>(URL_EARN_INFO, new ResultType<LiveResult<IncomeInfo>>() {
        });

        return request.execute();
    }

    @Override
    public Observable<LiveResult<WithdrawInfo>> getWithdrawInfo() {

        ApiRequest<LiveResult<WithdrawInfo>> request = new LiveRequest<>(URL_WITHDRAW_INFO, new ResultType<LiveResult<WithdrawInfo>>() {
        });

        return request.execute();
    }

    /**
     * Both card fields go to addParam exactly as given; this method checks neither for null or
     * format.
     */
    @Override
    public Observable<LiveResult<Void>> bindBankCard(String cardNumber, String bankAddress) {

        ApiRequest<LiveResult<Void>> request = new LiveRequest<>(URL_BIND_CARD, new ResultType<LiveResult<Void>>() {
        });

        request.addParam("cr", cardNumber);
        request.addParam("be", bankAddress);

        return request.execute();
    }

    /**
     * The amount is sent as a double, so a value such as 12.5 keeps its fraction; this method does
     * no rounding or range check.
     */
    @Override
    public Observable<LiveResult<Void>> withdraw(double count) {

        ApiRequest<LiveResult<Void>> request = new LiveRequest<>(URL_WITHDRAW, new ResultType<LiveResult<Void>>() {
        });

        request.addParam("ch", count);

        return request.execute();
    }

    /**
     * anchorId and type are always sent. The page number and size are optional: when null, the
     * "pe" and "rw" keys are left out rather than sent empty. The list calls below repeat this
     * paging pair.
     */
    @Override
    public Observable<LiveResult<List<WithdrawRecord>>> getWithdrawRecords(String anchorId, int type, Integer pageNumber, Integer pageSize) {

        ApiRequest<LiveResult<List<WithdrawRecord>>> request = new LiveRequest<>(URL_WITHDRAW_RECORDS, new ResultType<LiveResult<List<WithdrawRecord>>>() {
        });

        request.addParam("ad", anchorId);
        request.addParam("ap", type);

        if (pageNumber != null) {
            request.addParam("pe", pageNumber);
        }

        if (pageSize != null) {
            request.addParam("rw", pageSize);
        }

        return request.execute();
    }

    /**
     * Takes no anchor id, so with both arguments null the request carries no parameters of its
     * own.
     */
    @Override
    public Observable<LiveResult<List<WithdrawRecord>>> getCompanySettlementRecords(Integer pageNumber, Integer pageSize) {

        ApiRequest<LiveResult<List<WithdrawRecord>>> request = new LiveRequest<>(URL_COMPANY_RECORDS, new ResultType<LiveResult<List<WithdrawRecord>>>() {
        });

        if (pageNumber != null) {
            request.addParam("pe", pageNumber);
        }

        if (pageSize != null) {
            request.addParam("rw", pageSize);
        }

        return request.execute();
    }

    /**
     * Here queryDate is optional too, so the gift list can be fetched without a date.
     */
    @Override
    public Observable<LiveResult<List<GiftInfo>>> getGiftList(String anchorId, String queryDate, Integer page, Integer rows) {

        ApiRequest<LiveResult<List<GiftInfo>>> request = new LiveRequest<>(URL_GIFT_LIST, new ResultType<LiveResult<List<GiftInfo>>>() {
        });

        request.addParam("ad", anchorId);

        if (queryDate != null) {
            request.addParam("qe", queryDate);
        }

        if (page != null) {
            request.addParam("pe", page);
        }

        if (rows != null) {
            request.addParam("rw", rows);
        }

        return request.execute();
    }

    /**
     * Unlike getGiftList, the date is added even when null. giftType must be non-null, since its
     * getValue() is called directly and would throw NullPointerException. Only that value, not the
     * enum constant, goes under "te".
     */
    @Override
    public Observable<LiveResult<List<DailyGiftDetail>>> getGiftDailyDetail(String anchorId, String queryDate, GiftType giftType, Integer pageNumber, Integer pageSize) {

        ApiRequest<LiveResult<List<DailyGiftDetail>>> request = new LiveRequest<>(URL_GIFT_DETAIL, new ResultType<LiveResult<List<DailyGiftDetail>>>() {
        });

        request.addParam("ad", anchorId);
        request.addParam("qe", queryDate);
        request.addParam("te", giftType.getValue());

        if (pageNumber != null) {
            request.addParam("pe", pageNumber);
        }

        if (pageSize != null) {
            request.addParam("rw", pageSize);
        }

        return request.execute();
    }

    @Override
    public Observable<LiveResult<CompanyInfo>> getCompanyInfo(Integer pageNumber, Integer pageSize) {

        ApiRequest<LiveResult<CompanyInfo>> request = new LiveRequest<>(URL_COMPANY_INFO, new ResultType<LiveResult<CompanyInfo>>() {
        });

        if (pageNumber != null) {
            request.addParam("pe", pageNumber);
        }

        if (pageSize != null) {
            request.addParam("rw", pageSize);
        }

        return request.execute();
    }

    /**
     * The path is a literal outside API_HOST, so it stays "chat/info.action" if that prefix
     * changes. The room id is sent as a long under "cd".
     */
    @Override
    public Observable<LiveResult<Integer>> getChatRoomInfo(long chatroomId) {

        ApiRequest<LiveResult<Integer>> request = new LiveRequest<>("chat/info.action", new ResultType<LiveResult<Integer>>() {
        });

        request.addParam("cd", chatroomId);

        return request.execute();
    }

}
