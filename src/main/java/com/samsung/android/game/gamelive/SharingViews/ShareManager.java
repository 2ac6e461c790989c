package com.samsung.android.game.gamelive.SharingViews;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.game.gamelive.LvbServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
* The ShareManager class manages all sharing options the user can independently decide whether
* to share or not.
*
*/
public final class ShareManager implements LvbServiceController.StreamStatusListener {
    /**
     * All state is static. mShareList is created only by the constructor, so getInstance must run
     * before populateShareModes or addShareMode.
     */
    private static volatile ShareManager mManager = null;
    private static volatile LvbServiceController mLVBServiceController;
    private static volatile List<ShareButton> mShareList;
    private static Context mContext;
    private String mStreamLink;

    /**
     * Handles creation of the singleton.
     */
    private ShareManager()
    {
        mShareList = new ArrayList<ShareButton>();
    }

    /**
     * Populate list of objects to monitor
     */
    public static void populateShareModes(List<ShareButton> modes){
        // The given list replaces the current one as is, without the duplicate check that
        // addShareMode does. A null list throws.
        if(!mShareList.isEmpty())
            mShareList.clear();

        mShareList.addAll(modes);
    }

    /**
     *  Add new share object if not already existing
     *  @param mode to be added
     */
    public static void addShareMode(ShareButton mode){
        if(mode != null){
            // View does not override equals, so this is an identity check.
            if(!mShareList.contains(mode)){
                mShareList.add(mode);
            }
        }
    }

    /***
     * Singleton manager for sharing modes
     * @param context application context
     * @return current instance
     */
    public synchronized static ShareManager getInstance(Context context) {
        if (mManager == null) {
            // The context is kept only from the first call; later contexts are ignored until
            // deleteInstance.
            mContext = context;
            mManager = new ShareManager();
        }
        return mManager;
    }

    /***
     * Delete instance of Singleton
     */
    public static void deleteInstance()
    {
        // The list is static, so clearing it empties the list read by any instance that is still
        // referenced.
        mManager = null;
        if(mShareList != null) {
            mShareList.clear();
        }
    }

    /**
     * Registeres listeners for sharing manager
     * We need stream updates: {@link LvbServiceController.StreamStatusListener#onEventCreated(String, String)}
     * {@link LvbServiceController.StreamStatusListener#onStreamActive2()}
     */
    public void registerListner()
    {
        mLVBServiceController = LvbServiceController.getInstance(mContext);
        mLVBServiceController.registerStatusChangeListener(this);
    }

    /**
     * Returns unmodifiable list of modes
     * @return unmodifiable list of modes
     */
    public List<ShareButton> getShareList(){
        // This is a read-only view of the live list, so later clears and additions show through
        // it.
        return Collections.unmodifiableList(mShareList);
    }


    /**
     * Manages reposting of live broadcast URL to specified streaming sharing type.
     * Should be called once it is active.
     */
    private void postMessages()
    {
        // mStreamLink is null if onEventCreated has not run first.
        for(ShareButton mode : mShareList)
        {
            mode.share(mStreamLink);
        }
        // Each button posts once per fill; another onStreamActive2 posts nothing until the list is
        // filled again.
        mShareList.clear();

    }


    @Override
    public void onEventCreated(String rtmpUploadUrl, String liveWatchUrl) {
        //Needed for post message.
        mStreamLink = liveWatchUrl;
    }

    @Override
    public void onError(int errorType) {
    }

    @Override
    public void onEventStarted() { }

    @Override
    public boolean onCreateEventFail(int errorType, Bundle extras, boolean isUserNotified) {
        return false;

    }

    @Override
    public void onEventEnded() { }

    @Override
    public void onStreamActive2() {
        //stream is live, post the queued share messages
        postMessages();
    }

    public void clearList() {
        if(mShareList!=null)
           mShareList.clear();
    }
}
