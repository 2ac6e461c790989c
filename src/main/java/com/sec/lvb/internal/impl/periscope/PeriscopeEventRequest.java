package com.sec.lvb.internal.impl.periscope;

import java.io.Serializable;

/**
 * The title and projection ("360" for a spherical video) of a new Periscope broadcast.
 */
class PeriscopeEventRequest implements Serializable {
    private String mBroadcastTitle;
    private String mProjectionType;

    public String getBroadcastTitle() {
        return mBroadcastTitle;
    }

    public void setBroadcastTitle(String broadcastTitle) {
        mBroadcastTitle = broadcastTitle;
    }

    public String getProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(String projectionType) {
        mProjectionType = projectionType;
    }
}
