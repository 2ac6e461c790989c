/*
 * Holds atoken, snstype, ouid and uname of one bound third-party account; only setters are
 * declared.
 */
package com.iqiyi.passportsdk.model;

/**
 * A third-party (SNS) account bound to the passport user.
 */
public class SNSBindInfo {
    private String atoken;
    private int snstype;
    private String ouid;
    private String uname;

    public void setAtoken(String atoken) {
        this.atoken = atoken;
    }

    public void setSnstype(int snstype) {
        this.snstype = snstype;
    }

    public void setOuid(String ouid) {
        this.ouid = ouid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
