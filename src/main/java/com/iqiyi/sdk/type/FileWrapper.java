/*
 * Pairs a File with a media type string; both are set only in the constructor and are exposed
 * through getters.
 */
package com.iqiyi.sdk.type;

import java.io.File;

public class FileWrapper {

    private File   mFile;
    private String mMediaType;

    public FileWrapper(String mediaType, File file) {
        this.mMediaType = mediaType;
        this.mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public String getMediaType() {
        return mMediaType;
    }
}
