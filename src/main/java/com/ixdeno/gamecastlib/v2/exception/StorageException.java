/*
 * Polls free storage and the output file's size while recording, and asks the manager to stop when
 * either is out of bounds. Each tick compares free space with the metadata's dutyFreeSpace. A
 * shortage on the first tick after construction gets a start-time error code, and a later shortage
 * gets a mid-recording code. The tick then checks the file against a fixed 4 GiB cap. Returning
 * false ends the polling in RecordingException.
 */
package com.ixdeno.gamecastlib.v2.exception;

import android.content.Context;

import com.ixdeno.gamecastlib.GameCastError;
import com.ixdeno.gamecastlib.GameCastUtil;
import com.ixdeno.gamecastlib.ICallback;
import com.ixdeno.gamecastlib.IGameCastMgr;
import com.ixdeno.gamecastlib.logger.SLog;

public class StorageException extends RecordingException {

    public static final long SIZE_KB = 1024L;
    public static final long SIZE_MB = SIZE_KB * SIZE_KB;
    /**
     * 1024 * 1024 * 1024 * 4 = 4294967296 bytes, so SIZE_LIMIT_GB below works out to 4.
     */
    public static final long SIZE_LIMIT = SIZE_MB * SIZE_KB * 4L;
    public static final int SIZE_LIMIT_GB = (int)(SIZE_LIMIT / (SIZE_MB * SIZE_KB));

    public StorageException(IGameCastMgr mgr, Context context, ICallback.GCMetadata metadata) {
        super(mgr, context, metadata);
    }

    @Override
    protected boolean runningMethod() {
        boolean retVal = false;

        // With no destination file the method returns false without touching isFirstTime, which
        // stops the polling.
        if( mMetaData.dstFileName != null ) {
            long freeSpace = GameCastUtil.getAvailableSpaceMB(mMetaData.dstFileName);

            //check enough storage space, optimistic method
            if (freeSpace > mMetaData.dutyFreeSpace) {
                SLog.d(TAG," enough space " + freeSpace);
                retVal = true;
            }
            else if( isFirstTime )
            {
                retVal = false;
                mGameCastMgr._stopRecord(GameCastError.NOT_ENOUGHT_STORAGE_START, true);
            }
            else
            {
                SLog.d(TAG," not enough space " + freeSpace);
                retVal = false;
                mGameCastMgr._stopRecord(GameCastError.NOT_ENOUGHT_STORAGE, true);
            }

            SLog.i(TAG, "freeSpace = " + freeSpace + "; dutyFreeSpace = " + mMetaData.dutyFreeSpace);

            //check the file size
            long fileSize = GameCastUtil.getFileSize(mMetaData.dstFileName);
            SLog.d(TAG,"fileSize = " + fileSize);
            // A size of -1 skips the cap. This check runs whatever the space result was, so one
            // tick can issue two stop calls.
            if( fileSize != -1 && fileSize > SIZE_LIMIT ) {
                SLog.i(TAG, "fileSize limit " + fileSize + " exceeded, stop");
                retVal = false;
                mGameCastMgr._stopRecord(GameCastError.STORAGE_LIMIT_REACHED, true);
            }

            // Cleared only after a tick that had a file name, so any later shortage reports
            // NOT_ENOUGHT_STORAGE instead of the start-time code.
            isFirstTime = false;
        }

        return retVal;
    }
}
