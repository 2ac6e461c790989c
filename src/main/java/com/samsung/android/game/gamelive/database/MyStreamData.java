/*
 * Holds one stream record as public mutable fields that DatabaseHelper maps to and from the table
 * columns one to one. A record can be filled field by field after the empty constructor or all at
 * once with the full constructor, which the helper uses when reading rows back.
 */
package com.samsung.android.game.gamelive.database;

import com.samsung.android.game.gamelive.constant.Constants;

public class MyStreamData
{
    public Constants.STREAM_SERVER server = null;
    public String title = null;
    public String description = null;
    public String shareMsg = null;
    public String url = null;
    /**
     * Stored in an INTEGER column; defaults to 1 when the empty constructor is used.
     */
    public int isUrlAlive = 1;
    public String pkgName = null;
    public long duration = 0;
    /**
     * Serves as the record's identity in the database: insert, update and delete all match on it.
     */
    public String startTime = null;
    public long viewCount = 0;
    public long likeCount = 0;
    public long commentsCount = 0;
    public String localFileLocation = null;

    public MyStreamData() {}

    /**
     * The create_time argument fills startTime, and gamePkg fills pkgName.
     */
    public MyStreamData(Constants.STREAM_SERVER server, String title,
            String description, String shareMsg, String url, int isUrlAlive,
            String gamePkg, long duration, String create_time, long viewCount,
            long likeCount, long commentsCount, String localFileLocation)
    {
        super();

        this.server = server;
        this.title = title;
        this.description = description;
        this.shareMsg = shareMsg;
        this.url = url;
        this.isUrlAlive = isUrlAlive;
        this.pkgName = gamePkg;
        this.duration = duration;
        this.startTime = create_time;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.commentsCount = commentsCount;
        this.localFileLocation = localFileLocation;
    }

    /**
     * Used in the helper's debug log line before an insert; null fields print as "null".
     */
    public String toString()
    {
        String ret = "";
        ret += "server=" + server + ", title=" + title
                + ", description=" + description + ", shareMsg=" + shareMsg
                + ", url=" + url + ", pkgName=" + pkgName + ", duration="
                + duration + ", startTime=" + startTime + ", viewCount="
                + viewCount + ", likeCount=" + likeCount + ", commentsCount="
                + commentsCount + ", localFileLocation=" + localFileLocation
                + ", isUrlAlive=" + isUrlAlive;
        return ret;
    }
}
