/*
 * Shows an end-of-stream summary as a full-screen floating overlay with the stream's title, like,
 * view and comment counts, duration, thumbnail and saved file size, plus controls for auto-save,
 * delete, share, thumbnail and OK. addViewToWindow inflates the layout for the current orientation
 * only when mView is null, fills it from the service manager's stream data in populateView, and
 * then adds it to the WindowManager and registers a local delete receiver. Confirming the delete
 * dialog sends a synchronous local broadcast, and that receiver deletes the local video and hides
 * the details bar. removeView closes the dialog, cancels the thumbnail loader, unregisters
 * listeners and detaches the window, setting mView to null so the next add inflates a new layout.
 * onOrientationChanged relies on this to rebuild the panel and reopen the dialog if it was
 * showing.
 */
package com.samsung.android.game.gamelive.floatingviews;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.bigdata.BigData;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.database.MyStreamData;
import com.samsung.android.game.gamelive.model.SettingData;
import com.samsung.android.game.gamelive.toolkit.ToolkitSatelite;
import com.samsung.android.game.gamelive.utility.BitmapUtil;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.KeyAllowUtil;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.Util;
import com.samsung.android.game.libwrapper.DrawerParamsWrapper;

import java.io.File;
import java.text.DecimalFormat;

public class SummaryPanel extends AbstractView {

    private String TAG = SummaryPanel.class.getSimpleName();
    private Context mContext;
    private WindowManager mWindowManager;
    private View mView;
    private ComponentName panelComponent;
    /**
     * Combined with the package name into panelComponent, whose flattened form becomes the overlay
     * window title.
     */
    private String componentString = "SummaryPanel";
    /**
     * Assigned only in inflateView when the stream server is known; populateView and hideView
     * dereference it.
     */
    private LinearLayout mDetailsBar;
    private Button mOkButton;
    private FloatingViewManager mFloatingViewManager;
    private CheckBox mAutoSaveButton;
    private SettingsManager mSharePref;
    private ScreenShotLoader mImageLoader;
    private WindowManager.LayoutParams mLayoutParams;
    private ServiceManager mServiceManager;
    private ImageView mDeleteView, mThumbnailView;
    /**
     * Built in populateView and handed to the dialog manager; mKeyDialog is both the dialog's
     * title and the key used to look it up or remove it, so it stays null until populateView runs.
     */
    private Bundle mData;
    private String mKeyDialog;

    /**
     * Only caches the context and singletons; no view exists until addViewToWindow inflates one.
     */
    public SummaryPanel(Context context) {
        super(context);
        mFloatingViewManager = FloatingViewManager.getInstance(context);
        mContext = context;
        mWindowManager = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        mSharePref = SettingsManager.getInstance(mContext);
        panelComponent = new ComponentName(mContext.getPackageName(), componentString);
        mServiceManager = ServiceManager.getInstance(context);
    }

    /**
     * Requires mView to be inflated; reads the current stream data from ServiceManager and writes
     * it into the views, so calling it again refreshes the content.
     */
    private void populateView() {

        MyStreamData data = mServiceManager.getMyStreamData();
        // This local shadows the field of the same name but finds the same button, so the OK
        // listener is simply attached again.
        Button mOkButton = (Button) mView.findViewById(R.id.summary_panel_ok);
        mOkButton.setOnClickListener(new onOkButtonClick());

        // Streams Title
        TextView title = (TextView) mView.findViewById(R.id.mystream_title);
        String gameTitle = data.title;
        // A null or empty stream title falls back to a default title built from the foreground
        // game's application name.
        if(gameTitle == null || gameTitle.length() <= 0) {
            gameTitle = Util.getApplicationNameFromPackage(this.mContext, mServiceManager.getForegroundGamePackage());
            gameTitle = Util.getDefaultStreamTitle(this.mContext, gameTitle);
        }
        title.setText(gameTitle);

        // Likes, Views, comments
        TextView mLikes = (TextView) mView.findViewById(R.id.mystream_likecount);
        TextView mViews = (TextView) mView.findViewById(R.id.mystream_viewcount);
        TextView mComments = (TextView) mView.findViewById(R.id.mystream_commentcount);
        // Portrait layouts get labelled format strings, while landscape shows bare shortened
        // numbers.
        if(getCurrentOrientation() == Constants.ORIENTATION.PORTRAIT) {
            mLikes.setText(mContext.getString(R.string.DREAM_GLS_NPBODY_PD_LIKES, Util.shortenStats(data.likeCount)));
            mViews.setText(mContext.getString(R.string.DREAM_GLS_NPBODY_PD_VIEWS, Util.shortenStats(data.viewCount)));
            mComments.setText(mContext.getString(R.string.DREAM_GLS_NPBODY_PD_COMMENTS, Util.shortenStats(data.commentsCount)));
        } else {
            mLikes.setText(Util.shortenStats(data.likeCount));
            mViews.setText(Util.shortenStats(data.viewCount));
            mComments.setText(Util.shortenStats(data.commentsCount));
        }

        View view_rl_likes = mView.findViewById(R.id.mystream_rl_likes);
        View view_rl_likes_dummy = mView.findViewById(R.id.mystream_rl_likes_dummy);

        // Twitch streams hide the likes row, and the dummy is made INVISIBLE rather than GONE
        // because an invisible view still takes layout space.
        if(data.server == Constants.STREAM_SERVER.TWITCH) {
            view_rl_likes.setVisibility(View.GONE);
            view_rl_likes_dummy.setVisibility(View.INVISIBLE);
        } else {
            view_rl_likes.setVisibility(View.VISIBLE);
            view_rl_likes_dummy.setVisibility(View.GONE);
        }

        TextView mDuration = (TextView) mView.findViewById(R.id.mystream_duration);
        String duration = Util.convertTimeToString(data.duration);
        mDuration.setText(mContext.getString(R.string.MIDS_GLS_NPBODY_PD_DURATION, duration));

        mDeleteView = (ImageView) mView.findViewById(R.id.summary_panel_delete_video);
        mDeleteView.setOnClickListener(new onDeleteClick());

        // General Info on the popup
        TextView summaryInfo = (TextView) mView.findViewById(R.id.summary_panel_info);
        TextView generalInfo = (TextView) mView.findViewById(R.id.summary_panel_share);
        Constants.STREAM_SERVER channelName = data.server;
        // With no server set, both info texts keep whatever the layout defines.
        if (channelName != null) {
            summaryInfo.setText(mContext.getResources().getString(R.string.DREAM_GLS_BODY_IT_MIGHT_TAKE_SOME_TIME_FOR_STREAMS_TO_APPEAR_ON, channelName.name()));
            SpannableString linkableString = new SpannableString(mContext.getResources().getString(R.string.DREAM_GLS_BODY_SHARE_A_LINK_TO_YOUR_VIDEO));
            // The whole share sentence is one clickable span; without LinkMovementMethod, taps on
            // the span would not reach onShareButtonClick.
            linkableString.setSpan(new onShareButtonClick(), 0, linkableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            generalInfo.setMovementMethod(LinkMovementMethod.getInstance());
            generalInfo.setText(linkableString);
        }

        // Setup Parameters for delete dialog
        mData = new Bundle();
        // The same string serves as the dialog's window title, its heading and its lookup key.
        mKeyDialog = mContext.getString(R.string.DREAM_GLS_BUTTON_GAME_LIVE_15);
        mData.putString("WINDOW_TITLE",
                mKeyDialog);
        mData.putString("DIALOG_TYPE", DialogView.Dialogs.ALERT_DIALOG.name());
        mData.putString("TITLE", mKeyDialog);
        mData.putString("CONTENT", mContext.getString(R.string.DREAM_GLS_POP_DELETE_THIS_VIDEO_Q));
        mData.putString("OK_TEXT", mContext.getString(android.R.string.yes));
        mData.putString("CANCEL_TEXT", mContext.getString(android.R.string.no));

        //Thumbnail image
        ImageView im = (ImageView) mView.findViewById(R.id.mystreams_thumbnail);
        // These tags carry the stream's URL, local file, server and URL state, so the thumbnail
        // click handler can act using only the ImageView it receives.
        im.setTag(R.id.TAG_STREAM_URL, data.url);
        im.setTag(R.id.TAG_STREAM_LOCAL_VIDEO, data.localFileLocation);
        im.setTag(R.id.TAG_STREAM_SERVER, data.server.toString());
        im.setTag(R.id.TAG_IS_URL_ALIVE, data.isUrlAlive);

        // If a screenshot is ready, it is cropped and scaled to the thumbnail size at once;
        // otherwise an unfinished earlier loader is cancelled so that only the newest one sets the
        // image.
        Bitmap screenShot = mServiceManager.getScreenShot();
        if (screenShot != null) {
            SLog.i(TAG,"screenShot available, loaded");
            Point size = BitmapUtil.getMyStreamBitmapSize(mContext);
            screenShot = ThumbnailUtils.extractThumbnail(screenShot,size.x,size.y);
            im.setImageBitmap(screenShot);
        } else {
            SLog.i(TAG,"screenShot is null, start  ImageLoader");
            if (mImageLoader != null && (mImageLoader.getStatus() != AsyncTask.Status.FINISHED)) {
                mImageLoader.cancel(true);
            }
            mImageLoader = new ScreenShotLoader();
            mImageLoader.execute(im);
        }

        // Get File size
        TextView videoSize = (TextView) mView.findViewById(R.id.summary_panel_video_size_id);
        try {
            // The size is shown only for an existing local file other than the fixed
            // VirtualDisplay.mp4 path; the early return keeps the bar visible, and every other
            // case hides it.
            if ((data.localFileLocation != null) &&
                    (!data.localFileLocation.equals("/storage/emulated/0/VirtualDisplay.mp4"))) {
                File f = new File(data.localFileLocation);
                if (f.exists()) {
                    String fileSize = getReadableFileSize(f.length());
                    videoSize.setText(fileSize);
                    mDetailsBar.setVisibility(View.VISIBLE);
                    return;
                }
            }
            mDetailsBar.setVisibility(View.INVISIBLE);
        }catch(NullPointerException e)
        {
            // The exception is only logged, and the bar keeps whatever visibility it already had.
            SLog.d(TAG, "exception caught"+e);
        }
    }

    /**
     * Repopulates only a view that exists but is not currently shown; a panel already on screen is
     * left unchanged.
     */
    public void refreshView() {
        SLog.d("SummaryPanel","refreshView");
        if(mView != null && mWindowManager != null && !mView.isShown()) {
            SLog.d("SummaryPanel","refreshing");
            populateView();
            mView.invalidate();
        }
    }

    /**
     * Polls in the background for up to one second, in 100 ms steps, until ServiceManager has a
     * screenshot, then sets the thumbnail on the UI thread if one arrived.
     */
    private class ScreenShotLoader extends AsyncTask<ImageView, Void, Void> {
        ImageView mImageView = null;
        @Override
        protected Void doInBackground(ImageView... iv) {
            long currentTime = System.currentTimeMillis();
            mImageView = iv[0];
            // Wait up to one second for the screenshot to become available
            while ((System.currentTimeMillis() - currentTime) < 1000) {
                try {
                    Thread.sleep(100);
                    // Keeps waiting while the screenshot is missing and stops early once it
                    // appears. An interrupt from cancel(true) is caught, so the loop still runs
                    // until the second has passed.
                    if((mServiceManager != null) && (mServiceManager.getScreenShot() == null))
                        continue;
                    else
                        break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If the second ran out with no screenshot, the thumbnail keeps its layout image; a
            // cancelled task skips onPostExecute altogether.
            if (mImageView != null && mServiceManager != null && mServiceManager.getScreenShot() != null && mContext != null) {
                SLog.i(TAG,"Screenshot loaded");
                Point size = BitmapUtil.getMyStreamBitmapSize(mContext);
                Bitmap screenShot = mServiceManager.getScreenShot();
                screenShot = ThumbnailUtils.extractThumbnail(screenShot,size.x,size.y);
                mImageView.setImageBitmap(screenShot);
            }
        }
    }

    /**
     * Picks the 1024-based unit from the logarithm. For example, 5,242,880 bytes gives 2.23,
     * truncated to 2, and 5242880/1048576 formats as "5 MB"; 1536 bytes gives 1, and 1.5 formats
     * as "1.5 kB". Zero or negative sizes return "0".
     */
    private String getReadableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * Chooses the portrait or landscape layout, then sets the server icon and wires every control.
     * This wiring happens only when the stream has a server, so without one the control fields
     * stay null.
     */
    private void inflateView() {
        if (getCurrentOrientation().equals(Constants.ORIENTATION.PORTRAIT)) {
            mView = View.inflate(mContext, R.layout.layout_summary_panel_portrait, null);
        } else {
            mView = View.inflate(mContext, R.layout.layout_summary_panel_land, null);
        }

        if (mView != null && mServiceManager.getMyStreamData().server != null) {
            ImageView summary_stream_server = (ImageView) mView.findViewById(R.id.mystreams_streamserver_icon);
            switch(mServiceManager.getMyStreamData().server) {
                case YOUTUBE:
                    summary_stream_server.setImageResource(R.drawable.youtube_blackbg);
                    break;
                case TWITCH:
                    summary_stream_server.setImageResource(R.drawable.twitch_blackbg);
                    break;
                case IQIYI:
                    summary_stream_server.setImageResource(R.drawable.iqiyi_blackbg);
                    break;
                case FACEBOOK:
                    summary_stream_server.setImageResource(R.drawable.facebook_blackbg);
                    break;
                default:
                    break;
            }

            mOkButton = (Button) mView.findViewById(R.id.summary_panel_ok);
            mOkButton.setOnClickListener(new onOkButtonClick());
            mDetailsBar = (LinearLayout) mView.findViewById(R.id.summary_panel_video_details_bar);
            mAutoSaveButton = (CheckBox) mView.findViewById(R.id.summary_panel_autosave_button);
            // Saving is disabled and dimmed to 37% opacity on devices that cannot save video
            // locally.
            mAutoSaveButton.setEnabled(DeviceUtil.isVideoSaveToDeviceSupported());
            mAutoSaveButton.setAlpha(DeviceUtil.isVideoSaveToDeviceSupported() ?
                    1f : 0.37f);
            mAutoSaveButton.setOnClickListener(new onAutoSaveClick());
            setUpAutoSaveButton(true);
            mThumbnailView = (ImageView) mView.findViewById(R.id.mystreams_thumbnail);
            mThumbnailView.setOnClickListener(new onThumbnailClick());
            mView.setOnKeyListener(new handleKeys());
        }
    }

    /**
     * When auto-save is off, this labels the checkbox; on first setup it also hides the details
     * bar and logs. When it is on, the box is checked and the recorded file and its folder are
     * sent to the media scanner, so the video shows up in media apps.
     */
    private void setUpAutoSaveButton(Boolean initSetup) {
        if (!SettingData.getAutoSaveState(mContext)) {
            mAutoSaveButton.setText(mContext.getText(R.string.DREAM_GLS_OPT_SAVE_TO_PHONE));
            if(initSetup) {
                hideView();
                BigData.sendSALog("004", BigData.SA_EV_SUMMARY_PANEL_TURN_ON_AUTOSAVE, "001");
            }
        } else {
            mAutoSaveButton.setChecked(true);
            mAutoSaveButton.setText(mContext.getText(R.string.DREAM_GLS_OPT_SAVE_TO_PHONE));
            String filePath = LvbServiceController.getInstance(mContext).getFilePath();
            if (filePath != null) {
                File mFile = new File(filePath);
                // Scans both the parent directory and the file itself; the completion callback
                // does nothing.
                MediaScannerConnection.scanFile(mContext, new String[]{mFile.getParent(), mFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                // Also broadcasts the legacy scan-file intent for the same file.
                Uri mediaScanIntentUri = Uri.fromFile(mFile);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaScanIntentUri);
                mContext.sendBroadcast(mediaScanIntent);
                BigData.sendSALog("004", BigData.SA_EV_SUMMARY_PANEL_TURN_OFF_AUTOSAVE, "001");
            }
        }
    }

    private void hideView() {
        mDetailsBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Because removeView sets mView to null, each re-add inflates a new layout that matches the
     * current orientation.
     */
    @Override
    public void addViewToWindow() {
        if (mView == null) {
            inflateView();
        }
        if (mView != null && mWindowManager != null && !mView.isShown()) {
            populateView();
            // Full-screen translucent TYPE_PHONE overlay; FLAG_DIM_BEHIND with dimAmount 0 means
            // no visible dim unless the BUTTON3 case below turns on blur at 0.1.
            mLayoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    PixelFormat.TRANSLUCENT);

            mLayoutParams.dimAmount = 0.0f;
            if (ServiceManager.getInstance(mContext).getButtonType() == ToolkitSatelite.BUTTON_SIZE.BUTTON3) {
                DrawerParamsWrapper.addExtensionFlags(mLayoutParams, DrawerParamsWrapper.EXTENSION_FLAG_CHANGE_DIM_EFFECT_TO_BLUR);
                mLayoutParams.dimAmount = 0.1f;
            }

            mLayoutParams.gravity = Gravity.CENTER;
            mLayoutParams.setTitle(panelComponent.flattenToString());
            mWindowManager.addView(mView, mLayoutParams);
            // Fades the panel in from transparent to opaque.
            animateAlpha(mView, 0f, 1f, null);
            mView.setOnKeyListener(new handleKeys());
            // Pairs with unregisterDeleteVideoListener in removeView, so the receiver is
            // registered only while the panel is attached.
            registerDeleteVideoListener();
        }
    }

    /**
     * Closes the delete dialog and stops an unfinished thumbnail loader before detaching, so
     * neither outlives the panel. The window is removed only if the view is currently shown.
     */
    @Override
    public void removeView() {
        if (mFloatingViewManager != null && mFloatingViewManager.getDialogView(mKeyDialog) != null) {
            mFloatingViewManager.removeDialogView(mKeyDialog);
        }
        if (mImageLoader != null && (mImageLoader.getStatus() != AsyncTask.Status.FINISHED)) {
            mImageLoader.cancel(true);
            mImageLoader = null;
        }
        if (mWindowManager != null && mView != null &&
                mView.isShown()) {
            unregisterOrientationListener();
            unregisterDeleteVideoListener();
            animateAlpha(mView, 1f, 0f, 50L, null);
            mWindowManager.removeView(mView);
            mView = null;
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public Constants.VIEW_ID getViewId() {
        return Constants.VIEW_ID.STREAM_SUMMARY_PANEL;
    }

    /**
     * Remembers whether the delete dialog was open, removes the panel through FloatingViewManager,
     * and clears mView so the re-add inflates the layout for the new orientation. It then reopens
     * the dialog.
     */
    @Override
    public void onOrientationChanged(Constants.ORIENTATION orientation) {
        boolean wasDialogActive = false;
        if (mFloatingViewManager.getDialogView(mKeyDialog) != null) {
            wasDialogActive = true;
            mFloatingViewManager.removeDialogView(mKeyDialog);
        }
        mFloatingViewManager.removeView(getViewId());
        mView = null;
        mFloatingViewManager.addView(getViewId());
        if (wasDialogActive) {
            showDeleteDialog();
        }
    }

    /**
     * OK deletes the video through the local broadcast and then closes the dialog; Cancel only
     * closes it.
     */
    private void showDeleteDialog() {
        FloatingViewManager.getInstance(mContext).addDialogView(mData, new DialogView.EventCallback() {
            @Override
            public void onClickOK(View rootView) {
                sendBroadcastToDeleteVIdeo();
                FloatingViewManager.getInstance(mContext).removeDialogView(mKeyDialog);
            }

            @Override
            public void onCancel(View rootView) {
                FloatingViewManager.getInstance(mContext).removeDialogView(mKeyDialog);
            }
        });
    }

    /**
     * On the delete action, this deletes the stream's local file if it exists and shows a toast.
     * The details bar is hidden whether or not the file was found.
     */
    BroadcastReceiver mDeleteVideoListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SUMMARY_PANEL_DELETE_VIDEO_CLICK")) {
                MyStreamData data = mServiceManager.getMyStreamData();
                File _mBackup = new File(data.localFileLocation);
                if (_mBackup.exists()) {
                    Toast.makeText(mContext, R.string.DREAM_GLS_TPOP_VIDEO_DELETED_FROM_PHONE, Toast.LENGTH_SHORT).show();
                    _mBackup.delete();
                }
                hideView();
            }
        }
    };

    private void registerDeleteVideoListener() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mDeleteVideoListener,
                new IntentFilter("SUMMARY_PANEL_DELETE_VIDEO_CLICK"));
    }

    private void unregisterDeleteVideoListener() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDeleteVideoListener);
    }

    private void sendBroadcastToDeleteVIdeo() {
        Intent i = new Intent("SUMMARY_PANEL_DELETE_VIDEO_CLICK");
        // sendBroadcastSync runs the receiver on the calling thread before returning, so the file
        // is already gone when the dialog is removed.
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(i);
    }

    /**
     * Logs the event, closes every floating view and stops the service, which ends the whole
     * summary flow.
     */
    private class onOkButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            BigData.sendSALog("004", BigData.SA_EV_SUMMARY_PANEL_TURN_OK, "001");
            mFloatingViewManager.removeAllViews();
            ServiceManager.getInstance(mContext).stopService();
        }
    }

    /**
     * Closes all floating views and opens the main activity with the share-link action; if no
     * intent is available, it only logs an error.
     */
    private class onShareButtonClick extends ClickableSpan {
        @Override
        public void onClick(View v) {
            mFloatingViewManager.removeAllViews();
            Intent i = Util.getIntentForMainTransAct(mContext);
            if(i == null) {
                SLog.e(TAG, "null intent received");
            } else {
                i.setAction("INTENT_ACTION_SHARE_LINK");
                mContext.startActivity(i);
                BigData.sendSALog("004", BigData.SA_EV_SUMMARY_PANEL_TURN_SHARE_VIA, "001");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the link's colour from the default span style but drops the underline.
            ds.setUnderlineText(false);
        }
    }

    private class onDeleteClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDeleteDialog();
        }
    }

    private class onAutoSaveClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Flips the stored auto-save setting, then refreshes the button with initSetup false,
            // so turning it off neither hides the bar nor logs.
            SettingData.setAutoSaveState(mContext, !SettingData.getAutoSaveState(mContext));
            setUpAutoSaveButton(false);
        }
    }

    private class onThumbnailClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes the panel and stops the service before handing the tagged thumbnail to Util
            // for the follow-up action.
            mFloatingViewManager.removeAllViews();
            ServiceManager.getInstance(mContext).stopService();
            if (v instanceof ImageView) {
                Util.actionOnThumbnailClick(mContext, (ImageView) v);
                BigData.sendSALog("004", BigData.SA_EV_SUMMARY_PANEL_THUMBNAIL, "001");
            }
        }
    }

    /**
     * Consumes the BACK key release and the app-switch key release so neither dismisses the
     * overlay. Every other event returns false, as do reflection failures while reading the
     * app-switch key code, which are only logged.
     */
    private class handleKeys implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (!((event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP))) {
                try {
                    if(event.getKeyCode() == KeyAllowUtil.getAppSwitchKeyCode()) {
                        if(event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                    }
                } catch (NoSuchFieldException e) {
                    SLog.i(TAG, " NoSuchFieldException " + e);
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    SLog.i(TAG, " IllegalAccessException " + e);
                    e.printStackTrace();
                }
                return false;
            }
            return true;
        }
    }
}
