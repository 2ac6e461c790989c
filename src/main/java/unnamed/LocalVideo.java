/*
 * Describes a locally recorded video by package name, duration, start time and file path, all set
 * once through the constructor and read through getters.
 */
package unnamed;

import java.io.Serializable;

public class LocalVideo implements Serializable {
    private String pkgName = null;
    private long duration = 0;
    private String startTime = null;
    private String localFileLocation = null;

    /**
     * Leaves the strings null and the duration 0, and the getters return these unchanged.
     */
    public LocalVideo() {
        super();
    }

    public LocalVideo(String pkgName, long duration, String startTime,
                                 String localFileLocation) {
        super();
        this.pkgName = pkgName;
        this.duration = duration;
        this.startTime = startTime;
        this.localFileLocation = localFileLocation;
    }

    /**
     * Prints every field, showing "null" for strings that were never set.
     */
    @Override
    public String toString() {
        return "pkgName=" + pkgName + ", duration=" + duration + ", startTime=" + startTime
                + ", localFileLocation=" + localFileLocation;
    }

    public String getPkgName() {
        return pkgName;
    }

    public long getDuration() {
        return duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getLocalFileLocation() {
        return localFileLocation;
    }
}
