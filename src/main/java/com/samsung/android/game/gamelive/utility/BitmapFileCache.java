package com.samsung.android.game.gamelive.utility;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public final class BitmapFileCache
{
    /** the folder where the cached files are stored */
    private File cacheDir;
    /**
     * Created once by getInstance, so the first caller's context fixes the cache folder for the
     * whole process.
     */
    private static BitmapFileCache instance = null;
    /** the maximum allowed cache size */
    private final long maxSize = 1024 * 1024 * 13;
    /** the minimum amount of free space on the device */
    private final long minFreeSpace = 1024 * 1024 * 2;
    /** a list of all cached files by hash */
    private final ArrayList<String> fileNames;

    /** the maximum number of cache files */
    private long maxEntries;

    private BitmapFileCache(Context context)
    {
        // create a new list to store all cache file names
        this.fileNames = new ArrayList<String>();

        // create an initial maximum of 50 entries
        this.maxEntries = 50;

        // store the cache in the "chche" folder inside the app files directory
        this.cacheDir = new File(context.getFilesDir(), "chche");

        // create the cache directory if it does not exist yet
        if (!cacheDir.exists())
        {
            // The folder must exist before trimExistingFiles lists it; if creation fails,
            // listFiles returns null and the scan does nothing.
            cacheDir.mkdirs();
        }

        // set the maximum number of cache entries
        setMaxEntries(1000);

        // scan the directory for the first time
        trimExistingFiles();
    }

    /**
     * This method is used to return the instance object
     * @param context application context to get the cache directory.
     * @return single instance as {@link BitmapFileCache}
     */
    public static synchronized BitmapFileCache getInstance(Context context)
    {
        if (instance == null)
        {
            // The constructor's setMaxEntries(1000) replaces the initial 50.
            instance = new BitmapFileCache(context);
        }

        return instance;
    }

    public void setMaxEntries(long entries)
    {
        this.maxEntries = entries;

        AppLog.info("GameLive-BitmapFileCache","FileCache will use up to " + this.maxEntries);
    }

    public File getFile(String input)
    {
        // the thumbnail and icon files shall not be deleted
        boolean keepFile = false;

        // Names starting with thumb_ or icon_ are used as given and never tracked, so they are
        // never evicted. Any other name becomes its String hash, which may be negative, such as
        // "-1234".
        String fileName;

        // synchronize access to this specific cache object
        synchronized (fileNames)
        {
            // check if the received file shall be kept for good
            if (input.startsWith("thumb_") || input.startsWith("icon_"))
            {
                // set the keep file flag to true
                keepFile = true;

                // use the received name as it is
                fileName = input;
            }
            else
            {
                // use the hash of the received name as the file name
                fileName = String.valueOf(input.hashCode());
            }

            // only files that are not kept for good are tracked in the cache list
            if (!keepFile)
            {
                // check if the current file is already present in the cache list
                if (!fileNames.contains(fileName))
                {
                    // check if the number of files in the cache folder is
                    // already above the maximum allowed or the free space is too low
                    if ((fileNames.size() > this.maxEntries || cacheDir.getFreeSpace() < minFreeSpace)
                            && !fileNames.isEmpty())
                    {
                        // remove the oldest file name from the list
                        String toBeDeleted = fileNames.remove(0);
                        // At most one file is evicted per new name. Eviction starts once the list
                        // holds more than maxEntries names, or free space drops below 2 MiB
                        // (2,097,152 bytes). Index 0 is the earliest name added, counting the
                        // startup scan.
                        try
                        {
                            // delete it from the device
                            if (new File(cacheDir, toBeDeleted).delete())
                            {
                                AppLog.debug("GameLive-BitmapFileCache","Success Deleted " + toBeDeleted);
                            }
                        }
                        catch (NullPointerException e)
                        {
                            AppLog.error("GameLive-BitmapFileCache","getFile " + e);
                        }
                    }

                    // add the current file to the cache list
                    fileNames.add(fileName);
                }
            }

            // return the cache file object
            return new File(cacheDir, fileName);
        }
    }

    /**
     * This method is used to remove the files from cache directory
     */
    private void trimExistingFiles()
    {
        // synchronize access to this specific cache object
        synchronized (fileNames)
        {
            // list all files inside the cache directory
            File[] files = cacheDir.listFiles();

            // check if the cache directory contains any files
            if (files != null)
            {
                // initialize the cache size to 0 bytes
                long mCacheSize = 0;

                // iterate through all of the files in the cache directory
                for (File file : files)
                {
                    // the image files in directory that shall be validated
                    boolean keepFile = false;

                    // Files are processed in listFiles order, which is unspecified, so which files
                    // exceed the limit depends on that order.
                    String fileName = file.getName();
                    // check if the received file shall be kept for good
                    if (fileName.startsWith("thumb_") || fileName.startsWith("icon_"))
                    {
                        // set the keep file flag to true
                        keepFile = true;
                    }

                    // check, if the current file shall be kept for good
                    if (!keepFile)
                    {
                        // increase the cache size by the file size on the device
                        mCacheSize += file.length();

                        // check if the current cache size is already above the maximum allowed
                        if (mCacheSize > this.maxSize)
                        {
                            // maxSize is 13 MiB (13,631,488 bytes). A file that would push the
                            // running total past it is deleted and its size taken back out, so
                            // later smaller files can still be kept.
                            AppLog.info("GameLive-BitmapFileCache","FileCache mMaxSize:" + this.maxSize + " mCacheSize:" + mCacheSize);
                            // set the current size back by the current file size
                            mCacheSize -= file.length();

                            // delete the file at once if not needed anymore
                            if (file.delete())
                            {
                                AppLog.debug("GameLive-BitmapFileCache","Success Deleted ");
                            }
                        }
                        else
                        {
                            // add the current file to the list
                            fileNames.add(file.getName());
                        }
                    }
                }
            }
        }
    }
}
