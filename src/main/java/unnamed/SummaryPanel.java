/*
 * Builds and shows a full-screen overlay that summarises a finished live stream: its title,
 * counts, duration, start time, server icon and thumbnail, the local recording's size, and
 * controls to save, delete, share or open it. show2 inflates the layout for the current
 * orientation once through createView, fills it from the ServiceManager stream info in
 * populateViews, adds it to the WindowManager and registers a local delete receiver. hide undoes
 * these steps and clears contentView. Deleting goes from the delete icon to a confirmation dialog,
 * then to a synchronous local broadcast that this panel's own receiver handles. A background
 * ScreenshotLoader fills the thumbnail when the screenshot is not ready at first.
 */
package unnamed;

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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.toolkit.ToolkitSatelite;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.BitmapUtil;
import com.samsung.android.game.gamelive.utility.BuildInfo;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.NotificationBodyText;
import com.samsung.android.game.gamelive.utility.PackageUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.TimeUtil;

import java.io.File;
import java.text.DecimalFormat;

/**
 * SummaryPanel provides a static view which displays thumbnails and other
 * information about the stream after it has been stopped.
 *
 */
public class SummaryPanel extends OrientationTracker {
    // Class Constants
    private String logTag = "SummaryPanel";
    /**
     * Class part of componentName, whose flattened form becomes the overlay window title in show2.
     */
    private String panelName = "SummaryPanel";
    private Context context;
    /**
     * Floating-view manager through which the delete dialog and this panel are added and removed,
     * by title string or view id.
     */
    private FloatingViewManager gameLiveManager;
    private View contentView;
    /**
     * Row holding the video size; bound in createView and made visible only when a local recording
     * file exists.
     */
    private LinearLayout videoDetailsBar;

    private ImageView thumbnailView;
    private ImageView deleteView;
    private Button okButton;
    private CheckBox autoSaveCheckBox;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Arguments for the delete confirmation dialog, rebuilt on every populateViews and reused when
     * the dialog is re-shown after an orientation change.
     */
    private Bundle dialogArgs;
    /**
     * Also serves as the key under which gameLiveManager tracks the delete dialog, so getView,
     * removeDialogView and the dialog callbacks all find it by this string.
     */
    private String windowTitle;
    private ComponentName componentName;
    /**
     * At most one loader is kept: a running one is cancelled before a new one starts, and again in
     * hide.
     */
    private ScreenshotLoader screenshotLoader;
    private SettingsManager utility;
    private ServiceManager appState;

    /**
     * Only fetches shared singletons and services; no view exists until show2 calls createView.
     */
    public SummaryPanel(Context context) {
        super(context);
        // Initialize class objects
        this.gameLiveManager =  FloatingViewManager.getInstance(context);
        this.context = context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.utility = SettingsManager.getInstance(this.context);
        this.componentName = new ComponentName(this.context.getPackageName(), this.panelName);
        this.appState = ServiceManager.getInstance(context);
    }

    /**
     * Fills the views with the stream info and adds UI listeners for the views.
     */
    private void populateViews() {
        // Must run after createView, because it writes into contentView and into videoDetailsBar
        // bound there; dialogArgs is only ready after this method has run.
        VideoInfo streamInfo = this.appState.getStreamInfo();
        Button okBtn = (Button) this.contentView.findViewById(R.id.summary_panel_ok);
        okBtn.setOnClickListener(new OkClickListener());

        //set title
        TextView title = (TextView) this.contentView
                .findViewById(R.id.mystream_title);
        String titleString = streamInfo.getTitle();
        // A null or empty stream title is replaced by text built from the foreground app's name.
        if (titleString == null || titleString.length() <= 0) {
            String packageName = this.appState.getForegroundPackage();
            String appName = PackageUtil.getApplicationName(this.context, packageName);
            titleString  = NotificationBodyText.getPssLiveStreamText(this.context, appName);
        }
        title.setText(titleString);

        //Hide Share row
        this.contentView.findViewById(R.id.mystreams_share).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.mystream_title_share_divider).setVisibility(View.GONE);

        // set view , likes and comments count
        TextView likeCount = (TextView) this.contentView
                .findViewById(R.id.mystream_likecount);
        TextView viewCount = (TextView) this.contentView
                .findViewById(R.id.mystream_viewcount);
        TextView commentsCount = (TextView) this.contentView
                .findViewById(R.id.mystream_commentcount);
        likeCount.setText(CountFormat.formatCount(streamInfo.getLikeCount()));
        viewCount.setText(CountFormat.formatCount(streamInfo.getViewCount()));
        commentsCount.setText(CountFormat.formatCount(streamInfo
                .getCommentsCount()));


        View likeView = this.contentView.findViewById(R.id.mystream_rl_likes);
        View likeViewDummy = this.contentView.findViewById(R.id.mystream_rl_likes_dummy);
        // For the TWITCH server the likes block is removed and an invisible placeholder takes up
        // its space, so the other count views keep their spacing; other servers show the real
        // block.
        if (streamInfo.getServer() == Constants.STREAM_SERVER.TWITCH) {
            likeView.setVisibility(View.GONE);
            likeViewDummy.setVisibility(View.INVISIBLE);
        } else {
            likeView.setVisibility(View.VISIBLE);
            likeViewDummy.setVisibility(View.GONE);
        }

        //set duration
        TextView duration = (TextView) this.contentView.findViewById(R.id.mystream_thumbnail_duration);
        duration.setText(TimeUtil.formatDuration(streamInfo.getDuration()));

        //set start time relative to now
        TextView relativeTime = (TextView) this.contentView.findViewById(R.id.mystream_start_time);
        relativeTime.setText(TimeUtil.formatRelativeTime(context, streamInfo.getStartTime()));

        this.deleteView = (ImageView)this.contentView.findViewById(R.id.summary_panel_delete_video);
        this.deleteView.setOnClickListener(new DeleteClickListener());

        //messages
        TextView infoText = (TextView) this.contentView.findViewById(R.id.summary_panel_info);
        TextView shareText = (TextView) this.contentView.findViewById(R.id.summary_panel_share);
        Constants.STREAM_SERVER streamServer = streamInfo.getServer();
        // The info and share texts are filled only when the server is known; otherwise they keep
        // whatever the layout provides.
        if (streamServer != null) {
            // Set the stream text used for this session
            infoText.setText(context.getResources().
                    getString(R.string.DREAM_GLS_BODY_IT_MIGHT_TAKE_SOME_TIME_FOR_YOUR_LIVE_STREAM_TO_APPEAR_ON_PS, streamServer.name()));

            // Make the Share text clickable
            SpannableString ss = new SpannableString(context.getResources().
                    getString(R.string.DREAM_GLS_BODY_SHARE_A_LINK_TO_YOUR_VIDEO));
            // The span covers the whole string, so a tap anywhere on it runs ShareLinkSpan;
            // LinkMovementMethod is what routes taps to a ClickableSpan.
            ss.setSpan(new ShareLinkSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shareText.setMovementMethod(LinkMovementMethod.getInstance());
            shareText.setText(ss);
        }

        //delete pop up
        this.dialogArgs = new Bundle();
        this.windowTitle = context.getString(R.string.DREAM_GLS_BUTTON_GAME_LIVE_15);
        this.dialogArgs.putString("WINDOW_TITLE", windowTitle);
        this.dialogArgs.putString("DIALOG_TYPE", NoticeDialogView.NoticeType.ALERT_DIALOG.name());
        this.dialogArgs.putString("TITLE", windowTitle);
        this.dialogArgs.putString("CONTENT", context.getString(R.string.DREAM_GLS_POP_DELETE_THIS_VIDEO_Q));
        this.dialogArgs.putString("OK_TEXT", context.getString(android.R.string.yes));
        this.dialogArgs.putString("CANCEL_TEXT", context.getString(android.R.string.no));

        //screenShot
        ImageView thumbnailView = (ImageView)this.contentView.findViewById(R.id.mystreams_thumbnail);
        // These tags travel with the view that ThumbnailClickListener passes to
        // GameLiveUtil.openStreamFromThumbnail.
        thumbnailView.setTag(R.id.TAG_STREAM_URL, streamInfo.getUrl());
        thumbnailView.setTag(R.id.TAG_STREAM_LOCAL_VIDEO, streamInfo.getLocalFileLocation());

        if (streamServer != null) {
            thumbnailView.setTag(R.id.TAG_STREAM_SERVER, streamServer.toString());
        }

        thumbnailView.setTag(R.id.TAG_IS_URL_ALIVE, streamInfo.getIsUrlAlive());
        Bitmap screenShot = appState.getScreenshot();

        // A screenshot that is already available is scaled and centre-cropped to the thumbnail
        // size at once. Otherwise a ScreenshotLoader polls for it, replacing any loader still
        // running from an earlier call.
        if(screenShot != null) {
            AppLog.info(this.logTag, "screenShot available, loaded");
            Point  p = BitmapUtil.getThumbnailSize(this.context);
            Bitmap b =  ThumbnailUtils.extractThumbnail(screenShot, p.x, p.y);
            thumbnailView.setImageBitmap(b);
        }
        else {
            AppLog.info(this.logTag, "screenShot is null, start  ImageLoader");
            if(this.screenshotLoader !=null && this.screenshotLoader.getStatus() != AsyncTask.Status.FINISHED) {
                this.screenshotLoader.cancel(true);
            }
            this.screenshotLoader = new ScreenshotLoader();
            this.screenshotLoader.execute(thumbnailView);
        }
        
        //Show Video Size
        TextView videoSize = (TextView) this.contentView.findViewById(R.id.summary_panel_video_size_id);
        try {
            // The size row is hidden when there is no path, when the path is the NO_FILE_PATH
            // marker, or when the file no longer exists. A NullPointerException here, for example
            // when createView never bound videoDetailsBar, is only logged.
            if (streamInfo.getLocalFileLocation() == null || streamInfo.getLocalFileLocation().equals(Constants.NO_FILE_PATH)) {
                videoDetailsBar.setVisibility(View.INVISIBLE);
            } else {
                File videoFile = new File(streamInfo.getLocalFileLocation());
                if (videoFile.exists()) {
                    videoSize.setText(formatSize(videoFile.length()));
                    videoDetailsBar.setVisibility(View.VISIBLE);
                } else {
                    videoDetailsBar.setVisibility(View.INVISIBLE);
                }
            }
        } catch (NullPointerException e){
            AppLog.debug(logTag,"exception caught" + e );

        }

    }

    /**
     * Public method to refresh the panel if it is already present
     */
    public void refreshView() {
        // Repopulates only while the panel is on screen; a panel that is hidden or was never shown
        // is left for show2 to fill.
        AppLog.debug("SummaryPanel", "refreshView");
        if(contentView!=null && windowManager!=null && contentView.isShown()) {
            AppLog.debug("SummaryPanel","refreshing");
            populateViews();
            contentView.invalidate();
        }
    }
    /**
     * Helper method - formats bytes into relevant size units.
     * @param v size in bytes.
     * @return String denoting formatted size.
     */
    private String formatSize(long v) {
        // Picks the unit as floor(log base 1024 of v). For 1536, log10(1536)/log10(1024) ≈ 1.06
        // gives group 1, 1536/1024 = 1.5, so the result is "1.5 kB"; 500 gives group 0 and "500
        // B". Zero or negative input returns "0" before the logarithm is taken.
        if (v <= 0)
            return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(v) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(v/ Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    /**
     * Method that creates view for a summary panel. Creates view based on it's current orientation
     */
    private void createView() {
        // The layout depends on the orientation at creation time, so after a rotation contentView
        // has to be cleared for this method to inflate the matching layout.
        if(detectOrientation().equals(Constants.ORIENTATION.PORTRAIT)) {
            this.contentView = View.inflate(context, R.layout.layout_summary_panel_portrait, null);
        } else {
            this.contentView = View.inflate(context, R.layout.layout_summary_panel_land, null);
        }
        // The listeners, videoDetailsBar, the checkbox and the thumbnail are bound only when the
        // stream has a server; for any server not in the switch, the icon keeps the layout's
        // default.
        if(this.contentView != null && this.appState.getStreamInfo().getServer() != null) {
            ImageView streamServerIcon = (ImageView) this.contentView.findViewById(R.id.mystreams_streamserver_icon);
            Constants.STREAM_SERVER streamServer = this.appState.getStreamInfo().getServer();
            switch (streamServer) {
                case YOUTUBE:
                    streamServerIcon.setImageResource(R.drawable.youtube_blackbg);
                    break;
                case TWITCH:
                    streamServerIcon.setImageResource(R.drawable.twitch_blackbg);
                    break;
                case IQIYI:
                    streamServerIcon.setImageResource(R.drawable.iqiyi_blackbg);
                    break;
                case FACEBOOK:
                    streamServerIcon.setImageResource(R.drawable.facebook_blackbg);
                    break;
            }
            this.okButton = (Button) this.contentView.findViewById(R.id.summary_panel_ok);
            this.okButton.setOnClickListener(new OkClickListener());
            this.videoDetailsBar = (LinearLayout) this.contentView.findViewById(R.id.summary_panel_video_details_bar);
            this.autoSaveCheckBox = (CheckBox) this.contentView.findViewById(R.id.summary_panel_autosave_button);
            this.autoSaveCheckBox.setOnClickListener(new AutoSaveClickListener());
            // Passing init=true lets a disabled autosave setting hide the size row on first
            // display.
            updateAutoSaveState(true);
            this.thumbnailView = (ImageView)this.contentView.findViewById(R.id.mystreams_thumbnail);
            this.thumbnailView.setOnClickListener(new ThumbnailClickListener());
            this.contentView.setOnKeyListener(new BackKeyListener());
        }
    }
    /**
     * Updating the checkBox state.
     * @param init, specifies whether its a first time update.
     */
    private void updateAutoSaveState(Boolean init){

        // With autosave off, only the label is set, and the size row is hidden on the first call
        // only; when the user switches autosave off, the row stays as it is and the CheckBox's own
        // click handling unticks the box.
        if (!AppPrefs.isAutosave(context)) {
            autoSaveCheckBox.setText(context.getText(R.string.DREAM_GLS_OPT_SAVE_TO_PHONE));
            if(init)
                hideVideoSize();
        }
        else {
            // With autosave on, the box is ticked and any recording path is handed to
            // MediaScannerConnection.scanFile (both folder and file) and sent as an
            // ACTION_MEDIA_SCANNER_SCAN_FILE broadcast, so the file gets indexed as media.
            autoSaveCheckBox.setChecked(true);
            autoSaveCheckBox.setText(context.getText(R.string.DREAM_GLS_OPT_SAVE_TO_PHONE));
            /********** Code to show saved file in media gallery******/
            String filePath = LvbServiceController.getInstance(context).getRecordingPath();
            if (filePath != null) {
                File file = new File(filePath);
                MediaScannerConnection.scanFile(context, new String[]{file.getParent(), file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // nothing to do once scanning has finished
                    }
                });

                Uri fileUri = Uri.fromFile(file);
                Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                context.sendBroadcast(broadcastIntent);
            }
        }
    }
    /**
     * Hide the video size .
     */
    private void hideVideoSize(){
        videoDetailsBar.setVisibility(View.INVISIBLE);
    }
    /**
     * Public method to show the summary panel.
     */
    public void show2() {
        // Create the view during first show
        if(this.contentView == null) {
            // hide and onOrientationChanged both set contentView to null, so the first show after
            // either of them inflates a fresh layout.
            createView();
        }

        // Show the view only if it sucessfully created otherwise attempting to
        // show a view which is not present will result in crash
        if (this.contentView != null && this.windowManager != null && !this.contentView.isShown()) {
            // populateViews runs on every show, so the counts, thumbnail and dialog arguments
            // reflect the stream info at that moment.
            populateViews();
            // Full-screen overlay; FLAG_DIM_BEHIND with dimAmount 0 dims nothing by default, while
            // the BUTTON3 button type adds extension flags and raises the dim to 0.1.
            this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    PixelFormat.TRANSLUCENT);
            this.layoutParams.dimAmount = 0.0f;
            if(ServiceManager.getInstance(this.context).getButtonType() == ToolkitSatelite.BUTTON_SIZE.BUTTON3) {
                WindowFlagsCompat.addExtensionFlags(layoutParams, WindowFlagsCompat.fallbackFlag);
                layoutParams.dimAmount = 0.1f;
            }
            this.layoutParams.gravity = Gravity.CENTER;
            this.layoutParams.setTitle(this.componentName.flattenToString());
            // After the view is added, it fades in, the back-key listener is reattached and the
            // delete receiver is registered; hide reverses the registration only when the view is
            // shown.
            this.windowManager.addView(this.contentView, this.layoutParams);
            fadeView(this.contentView, 0, 1, null);
            this.contentView.setOnKeyListener(new BackKeyListener());
            registerDeleteReceiver();
        }
    }

    /**
     * Public method to remove the summary panel from view.
     */
    public void hide() {
        // Closes the delete dialog if it is open and stops any pending thumbnail load; the panel
        // itself is detached only while it is shown.
        if (this.gameLiveManager!=null && this.gameLiveManager.getView(this.windowTitle) != null) {
            this.gameLiveManager.removeDialogView(this.windowTitle);
        }
        if(this.screenshotLoader != null && this.screenshotLoader.getStatus() != AsyncTask.Status.FINISHED) {
            this.screenshotLoader.cancel(true);
            this.screenshotLoader = null;
        }
        if (this.windowManager != null && this.contentView != null && this.contentView.isShown()) {
            // The delete receiver registered in show2 is removed here, so a delete confirmation
            // only reaches deleteReceiver while the panel is shown.
            unregisterListener();
            unregisterDeleteReceiver();
            fadeView(this.contentView, 1, 0, 50L, null);
            this.windowManager.removeView(this.contentView);
            this.contentView = null;
        }
    }

    public View getView() {
        return this.contentView;
    }

    /**
     * Public method to Return the view id of the panel
     */
    public Constants.VIEW_ID getViewId() {
        // Fixed id under which gameLiveManager removes and re-adds this panel in
        // onOrientationChanged.
        return Constants.VIEW_ID.STREAM_SUMMARY_PANEL;
    }

    /**
     * Public method to recreate the view, whenever the orientation changes
     */
    @Override
    public void onOrientationChanged(Constants.ORIENTATION orientation) {
        // needs to be relocated in case of orientation change
        boolean isProgressDialogShown = false;
        // Remembers whether the delete dialog was open and removes it. The panel is then removed,
        // contentView is cleared so the layout is inflated afresh, and the manager is asked to add
        // the panel again. Finally the dialog is re-opened from the saved dialogArgs.
        if(gameLiveManager.getView(this.windowTitle)!=null ){
            isProgressDialogShown = true;
            gameLiveManager.removeDialogView(this.windowTitle);
        }
        gameLiveManager.removeView(getViewId());
        this.contentView = null;
        gameLiveManager.addView(getViewId());
        if(isProgressDialogShown){
            showDeleteDialog();
        }
        return;
    }

    /**
     * Shows the confirmation dialog when delete is clicked
     */
    private void showDeleteDialog() {
        // Both buttons close the dialog by windowTitle. Confirm first sends the synchronous delete
        // broadcast, so the file is deleted before the dialog goes away.
        FloatingViewManager.getInstance(this.context).addDialogView( this.dialogArgs,
                new NoticeDialogView.DialogListener() {
                    @Override
                    public void onConfirm(View view) {
                        sendDeleteBroadcast();
                        FloatingViewManager.getInstance(SummaryPanel.this.context).removeDialogView(SummaryPanel.this.windowTitle);
                    }
                    @Override
                    public void onCancel(View view) {
                        FloatingViewManager.getInstance(SummaryPanel.this.context).removeDialogView(SummaryPanel.this.windowTitle);
                    }
                });
    }

    /**
     * Delete message received from the dialogue box
     */
    private  BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Deletes the local recording and shows a toast only when the file existed and was
            // removed; the size row is hidden in every case, including when the file was already
            // missing.
            String action = intent.getAction();
            if( action.equals("SUMMARY_PANEL_DELETE_VIDEO_CLICK")){
                VideoInfo streamInfo = SummaryPanel.this.appState.getStreamInfo();
                File f_dev = new File(streamInfo.getLocalFileLocation());
                if(f_dev.exists() && f_dev.delete()){
                    Toast.makeText(SummaryPanel.this.context, R.string.DREAM_GLS_TPOP_VIDEO_DELETED_FROM_PHONE, Toast.LENGTH_SHORT).show();
                }
                hideVideoSize();
            }
        }
    };

    /**
     * Register the broadcast receiver
     */

    private void registerDeleteReceiver(){
        // LocalBroadcastManager delivers the delete action only within this app's process.
        android.support.v4.content.LocalBroadcastManager.getInstance(this.context).registerReceiver(this.deleteReceiver, new IntentFilter("SUMMARY_PANEL_DELETE_VIDEO_CLICK"));
    }

    /**
     * UnRegister the broadcast receiver
     */
    private void unregisterDeleteReceiver(){
        android.support.v4.content.LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.deleteReceiver);
    }
    /**
     * Broadcasts the delete request
     */
    private void sendDeleteBroadcast() {
        Intent deleteIntent = new Intent("SUMMARY_PANEL_DELETE_VIDEO_CLICK");
        // sendBroadcastSync runs the matching receivers before returning; here that is
        // deleteReceiver, when the panel is shown.
        android.support.v4.content.LocalBroadcastManager.getInstance(this.context).sendBroadcastSync(deleteIntent);
    }

    /**
     * Ok button click listener. It removes all views and stop the service
     */
    private class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes every floating view and stops the service, then logs the eventId7004
            // analytics value under "701".
            SummaryPanel.this.gameLiveManager.removeAllViews();
            ServiceManager.getInstance(SummaryPanel.this.context).stopService();
            AnalyticsEvents.logEventWithValue("701", AnalyticsEvents.eventId7004);
        }
    }

    /**
     * Thumbnail click listener. It removes all views, stops the service and opens the stream
     */
    private class ThumbnailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The views are removed and the service stopped before the stream is opened; the tags
            // set on this ImageView in populateViews identify what to open.
            SummaryPanel.this.gameLiveManager.removeAllViews();
            ServiceManager.getInstance(SummaryPanel.this.context).stopService();
            if (v instanceof ImageView) {
                GameLiveUtil.openStreamFromThumbnail(SummaryPanel.this.context, (ImageView) v);
            }
        }
    }
    /**
     * Listener for Share Link text. It removes all views. After that
     * it calls main activity with Share link
     */
    private class ShareLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            // The views are removed before the intent is built, so if the intent is null, the
            // overlays are already gone and no activity starts.
            SummaryPanel.this.gameLiveManager.removeAllViews();

            Intent mainActivityIntent = GameLiveUtil.createMainActivityIntent(SummaryPanel.this.context);
            if (mainActivityIntent == null) {
                AppLog.error("SummaryPanel", "null intent received");
                return;
            }

            // Insert a flag to re-direct to share link
            mainActivityIntent.setAction("INTENT_ACTION_SHARE_LINK");

            SummaryPanel.this.context.startActivity(mainActivityIntent);
            AnalyticsEvents.logEventWithValue("701", AnalyticsEvents.eventId7003);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps ClickableSpan's default link styling except the underline.
            super.updateDrawState(ds);
            //// Remove default stylings
            ds.setUnderlineText(false);
        }
    }
    /**
     * Class used for Auto Save check box of Summary panel.
     * Updates Autosave setting.
     */
    private class AutoSaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v){
            // The stored preference is flipped first, so updateAutoSaveState reads the new value;
            // init=false leaves the size row as it is.
            AppPrefs.setAutosave(SummaryPanel.this.context, !AppPrefs.isAutosave(SummaryPanel.this.context));
            updateAutoSaveState(false);
            AnalyticsEvents.logEventWithValue("701", AnalyticsEvents.eventId7001);
        }
    }
    /**
     * Class used to ask for deleting the file on click of delete button
     */
    private class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only opens the confirmation dialog; the file is deleted later by deleteReceiver if
            // the user confirms.
            showDeleteDialog();
            AnalyticsEvents.logEventWithValue("701", AnalyticsEvents.eventId7002);
        }
    }

    /**
     * Key listener that consumes the release of the back key
     */
    private class BackKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consumes the back key's ACTION_UP so it goes no further, while ACTION_DOWN is not
            // consumed. A key whose code equals BuildInfo.getBuildNumber() is consumed the same
            // way; exceptions from that lookup are logged and the key is passed on.
            if (((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))) {
                return true;
            }
            else
                try {
                    if (event.getKeyCode() == BuildInfo.getBuildNumber())
                        if (event.getAction() == KeyEvent.ACTION_UP)
                            return true;
                } catch (NoSuchFieldException e) {
                    AppLog.error(SummaryPanel.this.logTag, "NoSuchFieldException occured!!! " + e.getMessage());
                } catch (IllegalAccessException e) {
                    AppLog.error(SummaryPanel.this.logTag, "IllegalAccessException occured!!! " + e.getMessage());
                }
            return false;
        }
    }

    /**
     * Asynctask used to get the thumbnail.
     */
    private class ScreenshotLoader extends AsyncTask<ImageView, Void, Void> {
        /**
         * Set on the background thread and read in onPostExecute on the main thread.
         */
        private ImageView targetView = null;
        @Override
        protected Void doInBackground(ImageView... imageViews) {

            // Polls every 100 ms for about one second, stopping early once a screenshot exists or
            // appState is null. An interruption, such as one from cancel(true), is logged and
            // polling continues until the second has passed.
            long startTime = System.currentTimeMillis();
            this.targetView = imageViews[0];
            // Wait up to a second for the screenshot to become available
            while (System.currentTimeMillis() - startTime < 1000) {
                try {
                    Thread.sleep(100);
                    if(SummaryPanel.this.appState != null && SummaryPanel.this.appState.getScreenshot() == null) {
                        continue;
                    }
                } catch (InterruptedException ie) {
                    AppLog.error(SummaryPanel.this.logTag, "InterruptedException  occured!!! " + ie.getMessage());
                    continue;
                }
                break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask skips onPostExecute for a cancelled task, so a loader cancelled by hide or
            // by a later populateViews never sets the image.
            showScreenshot(result);
        }

        protected void showScreenshot(Void result) {
            // The screenshot is fetched again here; if it is still null after the wait, the
            // thumbnail keeps the layout's image.
            if (this.targetView != null && SummaryPanel.this.appState != null && SummaryPanel.this.appState.getScreenshot() != null && SummaryPanel.this.context != null) {
                AppLog.info(SummaryPanel.this.logTag, "Screenshot loaded");
                Point  p = BitmapUtil.getThumbnailSize(SummaryPanel.this.context);
                Bitmap b =  ThumbnailUtils.extractThumbnail(SummaryPanel.this.appState.getScreenshot(), p.x, p.y);
                this.targetView.setImageBitmap(b);
            }
        }
    }
}
