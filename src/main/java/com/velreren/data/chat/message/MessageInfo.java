/*
 * Plain data holder that Gson fills from one element of the chat message JSON array parsed by
 * ParseTool. Each field is bound to a short JSON key through @SerializedName, so the Java names
 * can change freely but the key strings must match what is sent. The nested ExtraInfo carries the
 * object under "ex". Fields start at zero or null, and those values remain for any key absent from
 * the JSON.
 */
package com.velreren.data.chat.message;

import com.google.gson.annotations.SerializedName;

public class MessageInfo {

    /**
     * Bound to key "id"; stays 0 when the key is missing, so 0 cannot tell an absent id from a
     * real zero.
     */
    @SerializedName("id")
    private long mId = 0;

    /**
     * Bound to key "pr" and kept as a long with default 0.
     */
    @SerializedName("pr")
    private long mPr = 0;

    /**
     * Bound to key "u"; ExtraInfo holds its own user id under "uid", and the two are filled
     * independently.
     */
    @SerializedName("u")
    private long mUserId = 0;

    /**
     * Keys "nk" and "ic" hold text; when absent they stay null rather than empty, so readers must
     * check for null.
     */
    @SerializedName("nk")
    private String mNickName = null;

    @SerializedName("ic")
    private String mIconUrl = null;

    /**
     * Bound to key "r"; ExtraInfo has its own room value under "rd", parsed independently of this
     * one.
     */
    @SerializedName("r")
    private long mRoomId = 0;

    /**
     * Bound to key "t" and compared against MessageType constants. ParseTool groups messages by
     * this value after MessageTypeConverter, which may overwrite it for a system message. Example:
     * t=2 with notifyType 1 ends up stored as 10001.
     */
    @SerializedName("t")
    private int mType = 0;

    /**
     * Bound to key "st"; neither MessageTypeConverter nor ParseTool consults it.
     */
    @SerializedName("st")
    private int mSubType = 0;

    /**
     * Bound to key "ct"; kept as raw text with no further parsing.
     */
    @SerializedName("ct")
    private String mContent = null;

    /**
     * Bound to key "ex"; null when the JSON has no such object.
     */
    @SerializedName("ex")
    private ExtraInfo mExtraInfo = null;

    /**
     * Bound to key "ts" as a plain long; the Timestamp deserializer in JSONUtils applies only to
     * java.sql.Timestamp fields, so no seconds-to-milliseconds scaling happens here.
     */
    @SerializedName("ts")
    private long mTimeStamp = 0;

    /**
     * Static nested class, so Gson can build it without an enclosing MessageInfo instance. As in
     * the outer class, any missing key leaves its field at the zero or null default.
     */
    public static class ExtraInfo {

        /**
         * Keys here are mixed: some are full words such as "nickname" and "uid", others are two or
         * three letters, and each must match the sent JSON exactly.
         */
        @SerializedName("nickname")
        private String mNickName = null;

        @SerializedName("icon")
        private String mIconUrl = null;

        @SerializedName("uid")
        private long mUserId = 0;

        @SerializedName("userType")
        private int mUserType = 0;

        /**
         * Consulted only when the outer "t" is TYPE_SYSTEM; it stays 0 when absent, and 0 leaves
         * the type unchanged.
         */
        @SerializedName("notifyType")
        private int mNotifyType = 0;

        @SerializedName("ge")
        private String mGiftName = null;

        /**
         * The only field here without the m prefix; its accessors are getCombo and setCombo.
         */
        @SerializedName("co")
        private int combo = 0;

        @SerializedName("dh")
        private String mGiftIcon = null;

        @SerializedName("se")
        private int mShowTime = 0;

        @SerializedName("gd")
        private long mGiftId = 0;

        @SerializedName("gl")
        private int mLevel = 0;

        @SerializedName("de")
        private int mOverlapTime = 0;

        @SerializedName("ae")
        private String mAnchorName = null;

        @SerializedName("rd")
        private long mRoomId = 0;

        @SerializedName("bg")
        private int mBanner = 0;

        @SerializedName("cd")
        private long mChestId = 0;

        @SerializedName("fe")
        private long mChestRemainTime = 0;

        /**
         * Bound to key "as" as a double, the only floating-point field, so fractional JSON numbers
         * keep their decimals.
         */
        @SerializedName("as")
        private double mAnchorIncome = 0;

        @SerializedName("me")
        private int mIncomeType = 0;

        @SerializedName("qd")
        private long mQipuId = 0;

        @SerializedName("fse")
        private String mGiftEffectDownloadUrl = null;

        @SerializedName("gr")
        private int mGiftAmount = 0;

        @SerializedName("userLevel")
        private int mUserLevel = 0;

        public int getUserLevel() {
            return mUserLevel;
        }

        public void setUserLevel(int userLevel) {
            this.mUserLevel = userLevel;
        }

        public int getGiftAmount() {
            return mGiftAmount;
        }

        public void setGiftAmount(int giftAmount) {
            this.mGiftAmount = giftAmount;
        }

        public String getGiftEffectDownloadUrl() {
            return mGiftEffectDownloadUrl;
        }

        public void setGiftEffectDownloadUrl(String giftEffectDownloadUrl) {
            this.mGiftEffectDownloadUrl = giftEffectDownloadUrl;
        }

        public long getGiftId() {
            return mGiftId;
        }

        public void setGiftId(long giftId) {
            this.mGiftId = giftId;
        }

        public String getGiftIcon() {
            return mGiftIcon;
        }

        public void setGiftIcon(String giftIcon) {
            this.mGiftIcon = giftIcon;
        }

        public String getGiftName() {
            return mGiftName;
        }

        public void setGiftName(String giftName) {
            this.mGiftName = giftName;
        }

        public int getCombo() {
            return combo;
        }

        public void setCombo(int combo) {
            this.combo = combo;
        }

        public int getShowTime() {
            return mShowTime;
        }

        public void setShowTime(int showTime) {
            this.mShowTime = showTime;
        }

        public int getLevel() {
            return mLevel;
        }

        public void setLevel(int level) {
            this.mLevel = level;
        }

        public int getOverlapTime() {
            return mOverlapTime;
        }

        public void setOverlapTime(int overlapTime) {
            this.mOverlapTime = overlapTime;
        }

        public String getAnchorName() {
            return mAnchorName;
        }

        public void setAnchorName(String anchorName) {
            this.mAnchorName = anchorName;
        }

        public long getRoomId() {
            return mRoomId;
        }

        public void setRoomId(long roomId) {
            this.mRoomId = roomId;
        }

        public int getBanner() {
            return mBanner;
        }

        public void setBanner(int banner) {
            this.mBanner = banner;
        }

        public long getChestId() {
            return mChestId;
        }

        public void setChestId(long chestId) {
            this.mChestId = chestId;
        }

        public long getChestRemainTime() {
            return mChestRemainTime;
        }

        public void setChestRemainTime(long chestRemainTime) {
            this.mChestRemainTime = chestRemainTime;
        }

        public double getAnchorIncome() {
            return mAnchorIncome;
        }

        public void setAnchorIncome(double anchorIncome) {
            this.mAnchorIncome = anchorIncome;
        }

        public int getIncomeType() {
            return mIncomeType;
        }

        public void setIncomeType(int incomeType) {
            this.mIncomeType = incomeType;
        }

        public long getQipuId() {
            return mQipuId;
        }

        public void setQipuId(long qipuId) {
            this.mQipuId = qipuId;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public String getIconUrl() {
            return mIconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.mIconUrl = iconUrl;
        }

        public long getUserId() {
            return mUserId;
        }

        public void setUserId(long userId) {
            this.mUserId = userId;
        }

        public int getUserType() {
            return mUserType;
        }

        public void setUserType(int userType) {
            this.mUserType = userType;
        }

        public int getNotifyType() {
            return mNotifyType;
        }

        public void setNotifyType(int notifyType) {
            this.mNotifyType = notifyType;
        }
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getPr() {
        return mPr;
    }

    public void setPr(long pr) {
        this.mPr = pr;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public long getRoomId() {
        return mRoomId;
    }

    public void setRoomId(long roomId) {
        this.mRoomId = roomId;
    }

    public int getType() {
        return mType;
    }

    /**
     * MessageTypeConverter calls this to store the remapped type, so after ParseTool runs, getType
     * returns the converted value rather than the raw "t".
     */
    public void setType(int type) {
        this.mType = type;
    }

    public int getSubType() {
        return mSubType;
    }

    public void setSubType(int subType) {
        this.mSubType = subType;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * Returns null when the message had no "ex" object.
     */
    public ExtraInfo getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }
}
