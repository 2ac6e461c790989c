package com.iqiyi.sdk.android.livechat.message;

import java.util.Date;

/**
 * A daily time window (only hour and minute count) in which messages are accepted.
 */
public class DatePair {

    private Date start;
    private Date end;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
