/*
 * A dialog that lets the user pick which group, or their own timeline, a stream goes to. The
 * constructor builds the layout with a hidden list and a visible progress bar. show() obtains a
 * service manager, registers this dialog as its listener and requests the groups; the callback
 * posts updateDialog to the constructing thread, which fills the list, saves an entry-to-name map
 * and checks the previously stored channel. OK stores the checked entry as the stream channel and
 * passes it to selectAccount, and dismiss releases the manager. setSelectedGroup calls made before
 * the list is visible are remembered in pendingGroup and applied once the groups arrive.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGroupChooserDialog extends Dialog implements
    DialogInterface.OnKeyListener, View.OnClickListener, ILVBManagerListener {

    private final String logTag = "FacebookGroupChooserDialog";
    private Activity activity;

    /**
     * Bound to the looper of the thread that constructed the dialog, so updateDialog runs there,
     * whichever thread delivers the manager callback.
     */
    private Handler  handler;
    private FacebookGroupAdapter groupAdapter;
    private ListView groupListView;
    private ILVBManager lvbManager;
    private ProgressBar progressBar;
    private SettingsManager accountManager;
    /**
     * Name passed to setSelectedGroup while the list was not yet visible. The groups callback
     * applies it after updateDialog unless a later call already found the list visible.
     */
    private String  pendingGroup;
    /**
     * Set true only when setSelectedGroup ran against a visible list, even if the name was not
     * found there. This tells the groups callback to skip pendingGroup.
     */
    private boolean selectionApplied;

    public FacebookGroupChooserDialog(Context context , Activity activity) {
        super(context,R.style.gamelive_dialog);
        this.activity = activity;
        handler = new Handler(Looper.myLooper());
        accountManager = SettingsManager.getInstance(context);
        initDialog();
    }

    @Override
    public void show() {
        super.show();

        AppLog.debug(logTag, "show");

        // The group list is requested asynchronously; the result arrives in onReceiveEventStatus.
        this.lvbManager = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_FACEBOOK, activity,
            "YOUR_FACEBOOK_APP_ID");
        // The listener is registered before the request so that the STATUS_GET_FACEBOOK_GROUPS
        // result reaches this dialog.
        lvbManager.setListener(this);
        lvbManager.getInfoAsync(ILVBManager.PARAM_FACEBOOK_GROUPS , null);
        setOnKeyListener(this);
    }

    @Override
    public void dismiss() {
        AppLog.debug(logTag, "dismiss");
        // Released before super.dismiss(). Later callbacks and forwardActivityResult then see null and
        // do nothing.
        if (lvbManager != null) {
            lvbManager.release();
            lvbManager = null;
        }
        super.dismiss();
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {

        AppLog.debug(logTag, "onActivityResult: requestCode=" + requestCode
            + ", resultCode=" + resultCode);

        // Only request codes the manager recognises are forwarded, so results belonging to other
        // flows of the host activity are ignored here.
        if (lvbManager != null && lvbManager.isLVBManagerRequestCode(requestCode)) {
            lvbManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initDialog() {
        AppLog.debug(logTag, "initDialog ");

        Bundle b = new Bundle();
        b.putString("TITLE", getContext().getString(R.string.DREAM_GLS_PHEADER_SHARE_ON));
        b.putString("WINDOW_TITLE", "Facebook_Channel_Shareon");
        b.putString("DIALOG_TYPE", NoticeDialogView.NoticeType.SHAREON_FACEBOOK.name());
        b.putString("OK_TEXT", getContext().getString(R.string.DREAM_GLS_BUTTON_OK_10));
        b.putString("CANCEL_TEXT", getContext().getString(R.string.DREAM_GLS_BUTTON_CANCEL_10));

        // Configure the dialog
        NoticeDialogView dialogView = new NoticeDialogView(getContext(), b);
        dialogView.inflateView();
        setCancelable(true);
        setContentView(dialogView.getView());
        android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        // The dialog is 85% of the screen width, so a 1080 px wide screen gives 918 px.
        params.width = (int) (0.85 * GameLiveUtil.getScreenSize(getContext()).x);
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        Button okButton = (Button) dialogView.getView().findViewById(R.id.twitch_notice_ok);
        Button cancelButton = (Button) dialogView.getView().findViewById(R.id.twitch_notice_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dialogView.getView().findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
        dialogView.getView().findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) dialogView.getView().findViewById(com.sec.lvb.R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        // Group
        groupListView = (ListView) dialogView.getView().findViewById(R.id.grplistview);
        groupListView.clearChoices();
        groupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The list stays GONE until updateDialog runs. getSelectedGroup, setSelectedGroup and the
        // OK button all treat a non-visible list as not loaded yet.
        groupListView.setVisibility(View.GONE);
        if (groupAdapter == null) {
            groupAdapter = new FacebookGroupAdapter(getContext());
        }
        // The list stays empty until the groups arrive.
        groupAdapter.clear();
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single-choice mode the ListView has already checked the tapped row before
                // this listener runs, so this keeps that state. notifyDataSetChanged redraws the
                // rows so that the previously checked row's radio button clears.
                groupListView.setItemChecked(position, groupListView.isItemChecked(position));
                groupAdapter.notifyDataSetChanged();
            }
        });
    }

    private void updateDialog(Bundle arg) {
        List<String> groups = null;

        if(arg != null){
            // If the bundle or its "fbGroupList" key is missing, the list falls back to empty, so
            // only the own-timeline row is shown.
            groups = arg.getStringArrayList("fbGroupList");
            AppLog.debug(logTag, "updateDialog bundle_lvb-"+ arg);
        }

        if(groups == null)
            groups = new ArrayList<String>();

        AppLog.debug(logTag, "updateDialog groups-"+ groups);
        JSONObject grpnameid = new JSONObject();
        try {
            for(String group :groups ) {
                // Each key is the full entry and each value is its name part, so "123-Chess" maps
                // to "Chess". The map is stored before "Own_Timeline" is added, so it never
                // contains that row.
                grpnameid.put(group, group.substring(group.indexOf("-") + 1));
            }
            accountManager.setStreamChannelMap(Constants.STREAM_SERVER.FACEBOOK, grpnameid);
        } catch (JSONException e) {
            AppLog.debug(logTag, "updateDialog jsonException " + e);
            // Returning here skips filling the adapter, so the progress bar stays visible and the
            // list stays hidden.
            return;
        }
        // The adapter draws row 0 with the timeline label whatever this string is, and getItemId
        // gives it id 0.
        groups.add(0,"Own_Timeline");  // add to top
        AppLog.debug(logTag, "updateDialog groups2-"+ groups);

        groupAdapter.clear();
        groupAdapter.addAll(groups);
        progressBar.setVisibility(View.GONE);
        groupListView.setVisibility(View.VISIBLE);
        String selectedGroup = accountManager.getStreamChannel(Constants.STREAM_SERVER.FACEBOOK);
        AppLog.debug(logTag, "initDialog selectedGroup=" + selectedGroup);
        if (selectedGroup != null && groups.contains(selectedGroup)) {
            int position = 0;
            // Finds the index of the stored channel. For example, "456-Art" in ["Own_Timeline",
            // "123-Chess", "456-Art"] gives position 2.
            for (String group : groups) {
                if (group != null && group.equals(selectedGroup)) {
                    break;
                }
                position++;
            }

            groupListView.setSelection(position);
            groupListView.setItemChecked(position, true);
            AppLog.debug(logTag, "initDialog setSelection=" + position);
        } else {
            // When no channel is stored, or the stored one is no longer among the groups, the
            // own-timeline row is checked and the stored channel is cleared.
            groupListView.setSelection(0);
            groupListView.setItemChecked(0, true);
            accountManager.setStreamChannel(Constants.STREAM_SERVER.FACEBOOK, null);
        }
    }


    public String getSelectedGroup() {

        // Returns an empty string until the groups have loaded and the list is visible.
        if (groupListView == null || groupListView.getAdapter() == null || groupListView.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Once the list is visible, updateDialog has already checked one row, so a checked
        // position exists.
        int position = groupListView.getCheckedItemPosition();
        String selectedItem = (String) groupListView.getAdapter().getItem(position);
        AppLog.debug(logTag, "getSelectedGroup position=" + position + ", selectedItem=" + selectedItem);
        return selectedItem;

    }

    /**
     * Programmatically select the group with the given name.
     * If the list is not shown yet, the name is kept and applied once the groups arrive.
     */
    public boolean setSelectedGroup(String groupname) {
        AppLog.debug(logTag, "setSelectedGroup groupname=" + groupname);

        // Cleared on every call, so a name from an earlier call that matched a visible list does
        // not block a newer pending one.
        selectionApplied = false;
        // A null name is also stored as pending, and applying it later just stores null again and
        // returns false.
        if (groupname == null || groupListView == null || groupListView.getAdapter() == null || groupListView.getVisibility() != View.VISIBLE) {
            pendingGroup = groupname;
            return false;
        }
        selectionApplied = true;

        int count = groupListView.getAdapter().getCount();
        int posistion = -1;
        for (int i=0; i<count;i++) {
            // The comparison is against the full "id-name" entry, not just the name. Row 0 matches
            // only "Own_Timeline".
            if (((String) groupListView.getAdapter().getItem(i)).equals(groupname)) {
                posistion = i;
                break;
            }
        }

        if (posistion != -1) {

            AppLog.debug(logTag, "setSelectedGroup setSelection position_groupname=" + posistion);
            groupListView.setSelection(posistion);
            groupListView.setItemChecked(posistion, true);
        } else {
            // A name not found in the list leaves the checked row unchanged. selectionApplied
            // stays true, so no pending name is applied later.
            return false;
        }
        return true;
    }



    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.twitch_notice_cancel:
               dismiss();
               AnalyticsEvents.logEventWithValue("501",AnalyticsEvents.eventId5041);
               break;
            case R.id.twitch_notice_ok:
                if (groupListView == null || groupListView.getAdapter() == null || groupListView.getVisibility() != View.VISIBLE) {
                    // list not loaded yet, nothing to select
                } else {
                    int position = groupListView.getCheckedItemPosition();
                    String selectedItem = (String) groupListView.getAdapter().getItem(position);
                    AppLog.debug(logTag, "ok click position=" + position + ", selectedItem=" + selectedItem);
                    // A null entry and the own-timeline row both store a null channel, which
                    // updateDialog then maps back to row 0.
                    if (selectedItem != null && !selectedItem.equals("Own_Timeline")) {
                        accountManager.setStreamChannel(Constants.STREAM_SERVER.FACEBOOK, selectedItem);
                        AnalyticsEvents.logEventWithValue("501",AnalyticsEvents.eventId5039);
                    }else{
                        accountManager.setStreamChannel(Constants.STREAM_SERVER.FACEBOOK,null);
                        AnalyticsEvents.logEventWithValue("501",AnalyticsEvents.eventId5038);
                    }
                    // The full entry string is passed on, so row 0 passes "Own_Timeline".
                    lvbManager.selectAccount(selectedItem);
                }
                // Both branches dismiss, which releases the manager. selectAccount therefore has
                // to be called before this point.
                dismiss();
                AnalyticsEvents.logEventWithValue("501",AnalyticsEvents.eventId5040);
                break;
        }
    }

    @Override
    public void onReceiveEventStatus(int eventCategory, int state, final Bundle data) {

        AppLog.debug(logTag, "onReceiveEventStatus category=" + eventCategory + ", errorCode=" + state);

        switch (eventCategory) {
            case ILVBManager.STATUS_GET_FACEBOOK_GROUPS:
                // Success and failure take the same path. A failed request normally carries no
                // list, so the dialog shows only the own-timeline row.
                if(state == ILVBManager.SUCCESS){
                    AppLog.debug(logTag, "STATUS_GET_FACEBOOK_GROUPS Success");
                }else{
                    AppLog.debug(logTag, "STATUS_GET_FACEBOOK_GROUPS Fail");
                }
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        updateDialog(data);
                        // Runs after updateDialog has made the list visible, so a pending name
                        // overrides the stored-channel choice made there.
                        if(!selectionApplied) setSelectedGroup(pendingGroup);  // apply pending selection
                    }
                };
                handler.post(run);
                break;
        }
    }


    @Override
    public void onReceiveChatMessages(ChatMessageList arg0) {
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP dismisses once per back press. Returning false leaves the key
        // event to the dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (this.isShowing()) {
                dismiss();
            }
        }
        return false;
    }
}
