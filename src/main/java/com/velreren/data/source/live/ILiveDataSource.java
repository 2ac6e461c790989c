/*
 * Declares the live-streaming data operations, each returning an Observable. They cover starting
 * and stopping live and helper sessions, anchor and room info, IP lookup, withdrawals and bank
 * binding, income and gift statistics, game labels, and family earnings. Every result except
 * getIPInfo comes wrapped in LiveResult, and getIPInfo returns IPResult directly. Paged queries
 * take page and rows as boxed Integer.
 */
package com.velreren.data.source.live;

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

/**
 * getGiftDailyDetail takes a GiftType to choose the currency. The status codes for
 * getWithdrawRecords are the constants declared in WithdrawRecord.
 */
public interface ILiveDataSource {
    /**
     * 申请直播
     */
    Observable<LiveResult<LiveData>> initLive(String tags, String pic, String game, String desc, int gameId,
            String hightvTag);

    /**
     * Returns a LiveResult with a Void payload, so callers get only the outcome.
     */
    Observable<LiveResult<Void>> helperPublish();

    /**
     * 停止直播
     */
    Observable<LiveResult<StopLiveData>> stopLive(int quality);

    /**
     * 获取主播信息
     */
    Observable<LiveResult<AnchorInfo>> getAnchorInfo();

    /**
     * 获取直播间信息
     *
     * @param rid room id
     */
    Observable<LiveResult<Integer>> getChatRoomInfo(long rid);

    /**
     * 申请直播守护
     */
    Observable<LiveResult<LiveData>> initHelper(String anchorID, String tags, String desc, int quality, String email);

    /**
     * Takes no arguments, unlike initHelper, yet returns the same LiveData model.
     */
    Observable<LiveResult<LiveData>> initChatHelper();

    /**
     * 停止守护
     */
    Observable<LiveResult<Void>> stopHelper();

    /**
     * 获取IP地址信息
     */
    Observable<IPResult> getIPInfo();

    /**
     * 提现
     *
     * @param withdraw 提现额度
     */
    Observable<LiveResult<Void>> withdraw(double withdraw);

    /**
     * Declares no parameters and returns a LiveResult with a Void payload.
     */
    Observable<LiveResult<Void>> uploadCover();

    /**
     * 获取提现信息
     */
    Observable<LiveResult<WithdrawInfo>> getWithdrawInfo();

    /**
     * 绑定银行卡
     *
     * @param realName 银行卡姓名
     * @param cardNumber 银行卡号
     */
    Observable<LiveResult<Void>> bindBankCard(String realName, String cardNumber);

    /**
     * 收益信息
     */
    Observable<LiveResult<IncomeInfo>> getIncomeInfo();

    /**
     * 礼物每日统计概览
     *
     * @param startTime 起始时间
     * @param endTime 结束时间
     */
    Observable<LiveResult<List<GiftInfo>>> getGiftList(String startTime, String endTime, Integer page,
            Integer rows);

    /**
     * 礼物每日详情
     *
     * @param startTime 起始时间
     * @param endTime 结束时间
     */
    Observable<LiveResult<List<DailyGiftDetail>>> getGiftDailyDetail(String startTime, String endTime,
            GiftType type, Integer page, Integer rows);

    /**
     * 提现记录
     *
     * @param status 提现状态
     */
    Observable<LiveResult<List<WithdrawRecord>>> getWithdrawRecords(String orderBy, int status, Integer page,
            Integer rows);

    /**
     * 获得游戏标签
     */
    Observable<LiveResult<List<GameLabel>>> getGameLabels();

    /**
     * 家族收益信息查询
     */
    Observable<LiveResult<CompanyInfo>> getCompanyInfo(Integer page, Integer rows);

    /**
     * 家族结算记录
     */
    Observable<LiveResult<List<WithdrawRecord>>> getCompanySettlementRecords(Integer page,
            Integer rows);
}
