/*
 * Lets the user build a list of SMS recipients, each kept as a "contactId;number" string, and
 * shows each one as a removable chip. Recipients come from typed text through
 * addRecipientFromEditor, or from the launch-time list and the external contacts picker through
 * parseContactPickerResult. Both paths add strings to recipients and chips to toButtons, and
 * layoutToButtons then wraps the chips into rows. Adding from a list and saving both wait on SMS
 * and account runtime permissions. The way a missing permission is requested (system popup,
 * rationale dialog or settings dialog) comes from a stored request type that is updated after each
 * denial. Save hands the list to PreferenceHelper and finishes; cancel and back finish without it.
 */
package com.samsung.android.game.gamelive.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.contactpicker.ContactChip;
import com.samsung.android.game.gamelive.contactpicker.ContactLookup;
import com.samsung.android.game.gamelive.contactpicker.ContactUtil;
import com.samsung.android.game.gamelive.contactpicker.NumberValidator;
import com.samsung.android.game.gamelive.contactpicker.RecipientsAdapter;
import com.samsung.android.game.gamelive.contactpicker.RecipientsEditor;
import com.samsung.android.game.gamelive.contactpicker.ToButtonLayout;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.PermissionUtil;
import com.samsung.android.game.gamelive.utility.PreferenceHelper;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.UiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import unnamed.AnalyticsEvents;

public class ContactPickerActivity extends Activity {

    private final String LOG_TAG = "GameLive-ContactPickerActivity";

    private LinearLayout recipientsField;
    private TextView cancelText, saveText;
    private LinearLayout cancelLayout, saveLayout;
    private View customCancelSaveView;
    private RecipientsEditor recipientsEditor;
    private ToButtonLayout toButtonLayout;
    /**
     * Chips keyed by the id each one got from nextButtonId when created. The sorted map makes
     * layoutToButtons place them in the order they were added, and removeToButton deletes them by
     * the same key. The map is created on the first add.
     */
    private SortedMap<Integer, ContactChip> toButtons;
    /**
     * Result list, with one "contactId;number" string per chosen recipient, sent as the "result"
     * extra on save. An exact string match refuses duplicates before anything is added.
     */
    private ArrayList<String> recipients = new ArrayList<String>();
    /**
     * Collects the entries added while parsing the launch-time list, that is, with fromContacts
     * true.
     */
    private List<String> newRecipients = new ArrayList<String>();
    private float density;
    private ImageButton btnAddRecipient = null;
    private ImageButton addRecipientButton = null;
    private Bitmap avatarBitmap = null;
    private boolean shouldRelayout = true;
    /**
     * Next chip key. Every add passes it to the chip and to the map, then increments it, so keys
     * are never reused, even after removals.
     */
    private int nextButtonId = 0;
    private Context context = null;
    private Toast toast = null;
    /**
     * Read from the launching intent; when true, onDestroy does not show the pre-stream panel.
     */
    private boolean fromSettings = false;
    /**
     * True from onCreate until the finish broadcast arrives. While it is true and fromSettings is
     * false, onDestroy shows the pre-stream panel.
     */
    private boolean pickerLaunched = false;
    /**
     * Package the picker intent resolved to, which is on the ignored-package list while the picker
     * is open; null when the intent could not be resolved.
     */
    private String activePackage;
    private SettingsManager permissionManager;
    /**
     * Copy of the permission set last passed to checkAndRequestPermissions. The runtime request,
     * the post-denial check and both dialogs' permission lists read it.
     */
    private String[] permissions;
    private AlertDialog alertDialog;
    private TextView sendSmsHint;
    /**
     * Type of the dialog showAlertDialog is currently showing, or null. It stops the same type
     * from being shown twice and is saved across recreation.
     */
    private Constants.ALERT_DIALOGS activeAlertDialog = null;
    /**
     * Launch-time numbers held back because permissions were missing. The save click parses them
     * once permissions are held and clears this field first.
     */
    private List<String> pendingNumbers = null;
    /**
     * Registered in onCreate through LocalBroadcastManager and unregistered in onDestroy. On the
     * finish action it ends any picker started with request code 1001, clears pickerLaunched so
     * onDestroy skips the pre-stream panel, and finishes.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction().equals("com.samsung.android.game.gamelive.FINISH_ACTIVITY")) {
                AppLog.debug(LOG_TAG, "BroadcastReceiver onReceive, finish");
                finishActivity(1001);
                pickerLaunched = false;
                finish();
            }
        }
    };
    /**
     * Receives chip removal messages, reading msg.what as the toButtons key of the chip to drop.
     * Each chip's removal animation is given this handler in createRecipientChip.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            removeToButton(msg.what);
        }
    };
    private final String contactsPackage = "com.android.contacts";
    private final String samsungContactsPackage = "com.samsung.android.contacts";

    private AlertDialog validationDialog = null;
    private AlertDialog infoDialog = null;

    /**
     * Shared by the four clickable views bound in initViews; any other id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                Log.v(LOG_TAG, "v is null");
                return;
            }

            switch (v.getId()) {
                case R.id.btn_add_recipient:
                    addRecipientFromEditor();
                    break;
                case R.id.add_recipient_button:
                    launchContactPicker();
                    AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5057);
                    break;
                case R.id.cancel_layout:
                    finish();
                    AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5056);
                    break;
                case R.id.save_layout:
                    // Save re-checks the same permission set that parseContactPickerResult checks.
                    // If any permission is missing, the request flow starts and the screen stays
                    // open, so the user can save again after granting.
                    String[] permissions = PermissionUtil.getSmsAccountPermissions();
                    permissions = PermissionUtil.getDeniedPermissions(context, permissions);

                    if (checkAndRequestPermissions(permissions)) {
                        // Numbers from the launch intent that were held back for lack of
                        // permission are added now, before the result intent is built, so they are
                        // part of it.
                        if (pendingNumbers != null) {
                            List<String> pending = pendingNumbers;
                            pendingNumbers = null;
                            parseContactPickerResult(pending, true);
                        }
                        // The recipients list goes under "result", and forwardResult passes the
                        // intent to PreferenceHelper.
                        Intent intent = new Intent();
                        intent.putExtra("result", recipients);
                        forwardResult(intent);
                        finish();
                    }
                    AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5055);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes a result intent to PreferenceHelper only when it carries extras; a null intent or one
     * without extras is dropped.
     */
    private void forwardResult(Intent intent) {

        if ((intent != null) && (intent.getExtras() != null)) {
            PreferenceHelper.handleContactPickerResult(this, intent);
        }
    }

    /**
     * Closes the cursor held by the editor's current adapter, if there is one. initViews calls it
     * just before installing a new adapter.
     */
    private void refreshRecipients(RecipientsEditor to) {
        RecipientsAdapter recipAdapter;

        if (to != null) {
            recipAdapter = (RecipientsAdapter) to.getAdapter();
            if (recipAdapter != null) {
                recipAdapter.closeCursor();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back is consumed on key-up and finishes without forwarding any result; every other key gets
     * the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean consumed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                consumed = true;
                finish();
                break;

            default:
                consumed = super.onKeyUp(keyCode, event);
        }

        return consumed;
    }

    /**
     * The steps run in this order. First it stops listening for the finish broadcast. It shows the
     * pre-stream panel only when the screen was not opened from settings and no finish broadcast
     * arrived. It closes a showing permission dialog so its window does not outlive the activity.
     * Last, it removes the picker packages from the ignored list in case no picker result came
     * back.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);

        if (!fromSettings && pickerLaunched) {
            GameLiveUtil.showPreStreamPanelIfGame(ContactPickerActivity.this);
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        revokePackageAccess();
        super.onDestroy();
    }

    /**
     * Rebuilds the chip layer and places each chip left to right in map order, starting a new row
     * when the next chip would reach the right margin. It returns early while the chip layout is
     * absent or hidden; in the shown paths that also means toButtons has not been created yet.
     * isEditorFocused gives the editor focus first.
     */
    private void layoutToButtons(boolean isEditorFocused) {
        density = getResources().getDisplayMetrics().density;
        int availableWidth = 0;
        int toButtonWidth = 0;
        int curLeft = 0;
        int curTop = 0;
        int position = 0;
        // Sizes are given in dp and scaled to pixels for the screen density. Height and the
        // vertical space set the step from one row to the next, and the other values set
        // horizontal widths.
        final int height = UiUtil.roundScaled(density, 37);
        final int edgeSpace = UiUtil.roundScaled(density, 1.5f);
        final int removeIconWidth = UiUtil.roundScaled(density, 32);
        final int marginWidth = UiUtil.roundScaled(density, 7);
        final int horizontalPadding = UiUtil.roundScaled(density, 8 * 2); // padding on each side of the button text
        final int cutThreshold = UiUtil.roundScaled(density, 10);
        final int toButtonLayoutVSpace = UiUtil.roundScaled(density, 5);
        final int toAdjLength = UiUtil.roundScaled(density, 6);
        int toButtonLengthWithRemoveIcon = 0;
        boolean wideThanWindow = false;
        int textLengthInPixel = 0;
        int buttonLength = 0;

        if ((toButtonLayout == null) || (toButtonLayout.getVisibility() != View.VISIBLE)) {
            return;
        }

        if (recipientsEditor != null) {
            if (isEditorFocused) {
                recipientsEditor.requestFocus();
            }

            // While the editor is focused, it is asked to lay out again 400 ms later, after this
            // pass has rebuilt the chip layer.
            if (shouldRelayout) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if ((recipientsEditor != null) && recipientsEditor.isFocused()) {
                            recipientsEditor.requestLayout();
                        }
                    }
                }, 400);
            }
        }

        // Clears the previous placement, so every chip is added again from scratch.
        toButtonLayout.recreateButtonLayer();

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // Worked example with pixel values width 1080, edgeSpace 3, horizontalPadding 32,
        // removeIconWidth 64 and marginWidth 14. Then buttonPadding = 3*2 + 32*2 = 70, and
        // availableWidth = 1080 - 70 - 28 - 64 = 918, the widest text a chip may show.
        final int buttonPadding = (edgeSpace * 2) + (horizontalPadding * 2);
        position = marginWidth;
        availableWidth = width - buttonPadding - marginWidth * 2 -
                removeIconWidth;

        Iterator values = toButtons.values().iterator();

        while (values.hasNext()) {
            ContactChip button = (ContactChip) values.next();

            // A chip with empty text gets the contact's display name for its number, and keeps
            // that name for later layouts.
            String contactSipAddress = button.getText().toString();
            if ("".equals(contactSipAddress)) {
                contactSipAddress = ContactLookup.findDisplayName(this,
                        button.getNumber());
                button.setText(contactSipAddress);
            }

            textLengthInPixel = measureTextWidth(contactSipAddress,
                    button.getPaint());
            Log.v(LOG_TAG, "[LIVE] paint()" + textLengthInPixel);
            wideThanWindow = false;

            // Text wider than availableWidth is clamped to it, and the chip then takes the full
            // row width instead of its own.
            if (textLengthInPixel > availableWidth) {
                wideThanWindow = true;
                textLengthInPixel = availableWidth;
            }

            // With the numbers above, a 200 px text gives toButtonWidth = 200 + 70 + 64 = 334, so
            // the first chip, starting at position 14, ends at curLeft 348.
            toButtonWidth = textLengthInPixel + buttonPadding;
            toButtonWidth += removeIconWidth;
            curLeft = position + toButtonWidth;

            // if there is no room in the current line for toButton, then place it
            // on the next line
            if (wideThanWindow == false) {
                // Wrap test, with toAdjLength 12. Chips two and three start at 360 and 706 and end
                // at 694 and 1040, both below 1080 - 14 = 1066. The fourth would end at 1052 + 334
                // = 1386, so it moves to x 14 on a row lower by one height plus two vertical
                // spaces.
                if ((position > 0) && (curLeft >= (width - marginWidth))) {
                    curLeft = marginWidth + toButtonWidth;
                    curTop += toButtonLayoutVSpace * 2 + height;
                    position = marginWidth;
                }

                buttonLength = toButtonWidth;
                toButtonLengthWithRemoveIcon = buttonLength;

                Log.v(LOG_TAG, "[LIVE] paint toButtonLengthWithRemoveIcon()" + toButtonLengthWithRemoveIcon);

                // Right-to-left locales mirror the x position: a 334 px chip at position 14 is
                // placed at 1080 - 334 - 14 = 732.
                if (ContactUtil.isLocaleRTL()) {
                    toButtonLayout.addButton(button, buttonLength, width - buttonLength
                                    - position,
                            curTop);
                } else {
                    toButtonLayout.addButton(button, buttonLength, position, curTop);
                }
            } else {
                // A clamped chip wraps only when it would pass the full width, and its end is
                // pulled back by cutThreshold. It is drawn from margin to margin, 1080 - 28 = 1052
                // px in the example.
                if ((position > 0) && (curLeft >= width)) {
                    curLeft = marginWidth + toButtonWidth - cutThreshold;
                    curTop += toButtonLayoutVSpace * 2 + height;
                    position = marginWidth;
                }

                buttonLength = width - (marginWidth * 2);

                toButtonLayout.addButton(button, buttonLength, position, curTop);
            }

            // The next chip starts toAdjLength past the end of this one.
            position = curLeft + toAdjLength;
        }
    }

    /**
     * Builds the dialog and stores it in validationDialog on every call, but shows it only while
     * the activity is not finishing. Touching outside the dialog does not close it.
     */
    public void showInvalidNumberDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.DREAM_GLS_TPOP_RECIPIENTS_NUMBER_NOT_VALID).setMessage(
                R.string.DREAM_GLS_TPOP_RECIPIENTS_NUMBER_NOT_VALID).setPositiveButton(
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        validationDialog = builder.create();

        if (!isFinishing()) {
            validationDialog.setCanceledOnTouchOutside(false);
            validationDialog.show();
        }
    }

    /**
     * The chip's id is the current nextButtonId, so callers must store the chip under that key
     * before incrementing. Tapping its remove icon drops the recipient string at once. The map
     * entry is removed only when the handler receives that id.
     */
    private ContactChip createRecipientChip(String TAG, String number) {
        final ContactChip chip = new ContactChip(this);
        chip.setUp(this, nextButtonId, TAG, number, true);
        chip.getRemoveIcon().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chip.animateRemoval(handler);
                removeRecipient(chip.getTAG());
            }
        });

        return chip;
    }

    /**
     * Starts the contacts picker for multiple phone numbers, passing the current recipient count
     * and the cap from getMaxRecipients. The resolved package goes on the ignored list before the
     * start, and it is taken off again if the start fails. The result arrives in onActivityResult
     * under request code 1001.
     */
    public void launchContactPicker() {
        Log.v(LOG_TAG, "[LIVE] doLaunchContactPicker()");

        Intent pickContacts = new Intent("intent.action.INTERACTION_TOPMENU");
        pickContacts.putExtra("additional", "phone-multi");
        pickContacts.putExtra("existingRecipientCount", recipients.size());
        pickContacts.putExtra("maxRecipientCount", getMaxRecipients());
        pickContacts.putExtra("FromMMS", true);

        ComponentName cn = pickContacts.resolveActivity(getPackageManager());
        AppLog.debug(LOG_TAG, "doLaunchContactPicker cn=" + cn);

        try {
            grantPackageAccess(cn != null ? cn.getPackageName() : null);
            startActivityForResult(pickContacts, 1001);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(LOG_TAG, "Activity was disabled!!" + activityNotFoundException);
            revokePackageAccess();
        }
    }

    /**
     * When the intent did not resolve, the picker's package is unknown, so both known contacts
     * packages are ignored instead.
     */
    private void grantPackageAccess(String resolvedPackage) {
        activePackage = resolvedPackage;

        if (activePackage != null) {
            GameLiveUtil.addIgnoredPackage(activePackage);
        } else {
            GameLiveUtil.addIgnoredPackage(contactsPackage);
            GameLiveUtil.addIgnoredPackage(samsungContactsPackage);
        }
    }

    /**
     * Removes every package that either branch of grantPackageAccess could have added;
     * activePackage itself keeps its value.
     */
    private void revokePackageAccess() {
        if (activePackage != null) {
            GameLiveUtil.removeIgnoredPackage(activePackage);
        }
        GameLiveUtil.removeIgnoredPackage(contactsPackage);
        GameLiveUtil.removeIgnoredPackage(samsungContactsPackage);
    }

    /**
     * Adds each entry of the form "id;number". The part after the first ';' is taken as the
     * number, and its contact id is looked up again. For "7;5551234" the stored string is the
     * fresh id followed by ";5551234". Entries without ';' are skipped, and an exact duplicate
     * shows a toast. Chips are added without layout and then placed by a single layoutToButtons
     * call. fromContacts is true for the launch-time list.
     */
    public void parseContactPickerResult(List<String> selectedNumbers, boolean fromContacts) {
        String[] permissions;
        String contactName;

        permissions = PermissionUtil.getSmsAccountPermissions();
        permissions = PermissionUtil.getDeniedPermissions(context, permissions);

        // Nothing is added unless all SMS/account permissions are already held; otherwise the list
        // is not added now (the launch list is kept for save) and the request flow starts. The
        // check runs even for a null list, so the flow can start at launch.
        if (!checkAndRequestPermissions(permissions)) {
            AppLog.error(LOG_TAG, "Need to revoke permission");
            if (fromContacts) {
                pendingNumbers = selectedNumbers;
            }
        } else {
            Log.v(LOG_TAG, "[LIVE] doParseContactPickerResult() - " + "selectedNumbers = " +
                    selectedNumbers);
            if (selectedNumbers != null) {

                for (String selectedNumber : selectedNumbers) {
                    int startPos = selectedNumber.indexOf(';');

                    if (startPos >= 0) {
                        String selectedNumberOnly = selectedNumber.substring(startPos + 1);
                        String contactID = ContactLookup.findContactId(this, selectedNumberOnly);
                        contactName = contactID + ";" + selectedNumberOnly;

                        if (!recipients.contains(contactName)) {
                            recipients.add(contactName);

                            if (fromContacts) {
                                newRecipients.add(contactName);
                            }

                            addRecipient(contactName, selectedNumberOnly, false);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.DREAM_GLS_TPOP_YOUVE_ALREADY_ADDED_THIS_RECIPIENT),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // One layout pass for the whole batch, run even when no entry was added.
                layoutToButtons(false);
                Log.v(LOG_TAG, "[LIVE] doParseContactPickerResult() - " + recipients + " " +
                        "numbers is added");
            }
        }
    }

    /**
     * Recipient cap, checked for typed additions and also sent to the picker as its maximum.
     */
    private int getMaxRecipients() {
        return 30;
    }

    /**
     * Casts the float from Paint.measureText to int, which drops the fraction.
     */
    private int measureTextWidth(String text, Paint paint) {
        int ret = 0;

        ret = (int) paint.measureText(text);

        return ret;
    }

    /**
     * Hides the empty-list hint on every call. The ViewStub is inflated only the first time,
     * because an inflated stub replaces itself and cannot be found by its id again.
     */
    private ToButtonLayout ensureToButtonLayout() {
        //Hide hint
        sendSmsHint.setVisibility(View.GONE);

        if (toButtonLayout == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.to_button_layout_stub);
            toButtonLayout = (ToButtonLayout) stub.inflate();
            toButtonLayout.setVisibility(View.VISIBLE);
        }

        return toButtonLayout;
    }

    /**
     * Must run after setContentView and before any chip is added. It puts the cancel/save view in
     * the action bar, binds the shared click listener, and installs the suggestion adapter that
     * every typed change queries.
     */
    public void initViews() {
        getActionBar().setDisplayShowCustomEnabled(true);

        customCancelSaveView = getLayoutInflater().inflate(
                R.layout.custom_cancel_save, null);
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(customCancelSaveView);
        // Add the custom view to the action bar
        actionBar.setCustomView(customCancelSaveView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // The custom view's parent is cast to a Toolbar so that its content insets can be set to
        // zero.
        Toolbar toolbar = (Toolbar) customCancelSaveView.getParent();

        toolbar.setContentInsetsAbsolute(0, 0);

        final RecipientsAdapter recipAdapter = new RecipientsAdapter(this);

        if (recipientsField == null) {
            recipientsField = (LinearLayout) findViewById(R.id.recipients_field);
        }

        //Create button
        btnAddRecipient = (ImageButton) findViewById(R.id.btn_add_recipient);
        btnAddRecipient.setOnClickListener(clickListener);

        addRecipientButton = (ImageButton) findViewById(R.id.add_recipient_button);
        addRecipientButton.setOnClickListener(clickListener);

        recipientsEditor = (RecipientsEditor) findViewById(R.id.recipients_editor_to);
        recipientsEditor.setImeOptions(
                EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        recipientsEditor.setPicker(this);
        setRecipientsEditorSpace(65.0f);
        recipientsEditor.setDropDownAnchor(recipientsField.getId());
        recipientsEditor.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // In landscape the suggestion drop-down is raised by 6 dp; onConfigurationChanged repeats
        // this choice when the orientation changes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int offset = -UiUtil
                    .roundScaled(getResources().getDisplayMetrics().density, 6);
            recipientsEditor.setDropDownVerticalOffset(offset);
        } else {
            recipientsEditor.setDropDownVerticalOffset(0);
        }

        recipientsEditor.setDropDownBackgroundResource(R.color.recipient_background_color);
        recipientsEditor.setTextColor(getResources().getColor(R.color.recipient_text_color));
        recipientsEditor.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change runs the adapter's query on the current text; addRecipientFromEditor
                // later reads the adapter's result count.
                recipAdapter.runQueryOnBackgroundThread(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With text in the focused editor, the add button shows so the text can be
                // committed; otherwise the picker button shows. Only one of the two is visible at
                // a time.
                if (s.toString().length() > 0 && recipientsEditor.isFocused()) {
                    if (null != btnAddRecipient) {
                        btnAddRecipient.setVisibility(View.VISIBLE);
                    }

                    if (null != addRecipientButton) {
                        addRecipientButton.setVisibility(View.GONE);
                    }
                } else {
                    if (null != btnAddRecipient) {
                        btnAddRecipient.setVisibility(View.GONE);
                    }

                    if (null != addRecipientButton) {
                        addRecipientButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        sendSmsHint = (TextView) findViewById(R.id.send_sms_hint);
        saveText = (TextView) findViewById(R.id.save);
        saveLayout = (LinearLayout) findViewById(R.id.save_layout);
        saveLayout.setOnClickListener(clickListener);

        cancelText = (TextView) findViewById(R.id.cancel);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
        cancelLayout.setOnClickListener(clickListener);

        saveLayout.setBackgroundResource(R.drawable.ripple_effect_close_button);
        cancelLayout.setBackgroundResource(R.drawable.ripple_effect_close_button);
        // The old adapter's cursor is closed before the new adapter takes its place.
        refreshRecipients(recipientsEditor);
        recipientsEditor.setAdapter(recipAdapter);
    }

    /**
     * Any return from the picker takes the ignored packages off the list, even a cancel with no
     * data. Only results with extras are parsed, with fromContacts false, so nothing is held back
     * if permissions are missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug(LOG_TAG, "onActivityResult " + "requestCode=" + requestCode +
                ", resultCode" + resultCode);

        if (requestCode == 1001) {
            revokePackageAccess();
        }

        if ((requestCode == 1001) && (data != null) && (data.getExtras() != null)) {
            List<String> result = data.getExtras().getStringArrayList("result");
            parseContactPickerResult(result, false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(LOG_TAG, "onConfigurationChanged: " + newConfig);

        super.onConfigurationChanged(newConfig);

        if (recipientsEditor != null) {
            if (recipientsEditor.getErrorFlag()) {
                recipientsEditor.setError(null);
            }
            recipientsEditor.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int orientation = newConfig.orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        if (recipientsEditor != null) {
            if (isLandscape) {
                int offset = -UiUtil.roundScaled(getResources().getDisplayMetrics().density, 6);
                recipientsEditor.setDropDownVerticalOffset(offset);
            } else {
                recipientsEditor.setDropDownVerticalOffset(0);
            }
        }

        if ((toButtonLayout != null) && toButtonLayout.hasFocus()) {
            layoutToButtons(true);
        } else {
            layoutToButtons(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        List<String> newlyAddedNumbers = null;
        super.onCreate(savedInstanceState);
        AppLog.debug(LOG_TAG, "onCreate");
        setContentView(R.layout.activity_camera_contact_picker);

        density = getResources().getDisplayMetrics().density;
        context = this;

        permissionManager = SettingsManager.getInstance(context);
        // Cleared only by the finish broadcast.
        pickerLaunched = true;
        activePackage = null;

        IntentFilter intentFilter;

        intentFilter = new IntentFilter("com.samsung.android.game.gamelive.FINISH_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);

        Intent intent = getIntent();
        if (intent != null) {
            fromSettings = intent.getBooleanExtra("com.samsung.android.game.gamelive.settings", false);
        }
        initViews();

        if (intent != null) {
            newlyAddedNumbers = intent.getStringArrayListExtra("existingContactList");
            Log.v(LOG_TAG, " already existingNumbers list " + newlyAddedNumbers);
        }

        // The hint is hidden up front; ensureToButtonLayout also hides it once chips are added.
        if (null != newlyAddedNumbers && !newlyAddedNumbers.isEmpty()) {
            sendSmsHint.setVisibility(View.GONE);
        }

        parseContactPickerResult(newlyAddedNumbers, true);
    }

    /**
     * Saves only the type of a showing permission dialog, by enum name, so that
     * onRestoreInstanceState can rebuild it. The recipient list and chips are not saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            if ((alertDialog != null) && alertDialog.isShowing()) {
                if (activeAlertDialog != null) {
                    outState.putString("SAVED_STATE_ACTIVE_ALERT_DIALOG", activeAlertDialog.name());
                }
            }
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the saved dialog again. activeAlertDialog starts null in a new instance, so the
     * same-type guard in showAlertDialog does not block it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        AppLog.debug(LOG_TAG, "onRestoreInstanceState");

        if (savedInstanceState.containsKey("SAVED_STATE_ACTIVE_ALERT_DIALOG")) {
            showAlertDialog(Constants.ALERT_DIALOGS.valueOf(savedInstanceState.getString(
                    "SAVED_STATE_ACTIVE_ALERT_DIALOG")));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Gives the save and cancel texts a highlight colour when UiUtil.isButtonBackgroundShown
        // returns true.
        if (UiUtil.isButtonBackgroundShown(this)) {
            saveText.setBackgroundColor(getResources().getColor(R.color.invite_done_button_highlight));
            cancelText.setBackgroundColor(getResources().getColor(R.color.invite_done_button_highlight));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Commits the editor text. Spaces, parentheses and dashes are removed first, so "(555)
     * 123-4567" becomes "5551234567". The contact id is looked up from the raw text, before
     * stripping.
     */
    public void addRecipientFromEditor() {

        int size;
        String contactID;
        String selectedNumber;
        String selectedNumberOnly;
        boolean hasNonDialable = false;
        selectedNumber = recipientsEditor.getText().toString();
        contactID = ContactLookup.findContactId(this, selectedNumber);
        String strippedText = selectedNumber.replace(" ", "");
        strippedText = strippedText.replace("(", "");
        strippedText = strippedText.replace(")", "");
        strippedText = strippedText.replace("-", "");
        selectedNumberOnly = strippedText;

        RecipientsAdapter adapter = (RecipientsAdapter) recipientsEditor.getAdapter();
        hasNonDialable = NumberValidator.hasNonDialableChars(selectedNumberOnly);

        // More than one suggestion together with characters that can't be dialed makes the text
        // ambiguous. The stripped text is put back with the cursor at its end, and the user is
        // asked to pick from the list.
        if (adapter.getResultCount() > 1 && hasNonDialable) {
            recipientsEditor.requestFocus();
            recipientsEditor.setText(selectedNumberOnly.toString());
            recipientsEditor.setSelection(recipientsEditor.length());

            Toast.makeText(getApplicationContext(), getString(R.string.DREAM_GLS_TPOP_SELECT_RECIPIENTS_FROM_LIST),
                    Toast.LENGTH_SHORT).show();
        } else {
            // A non-empty contact id replaces the typed text with that contact's number. Without
            // one, the stripped text must be dialable, at least three characters long and a valid
            // SMS address. Otherwise the invalid-number dialog shows and nothing is added; "12",
            // for example, fails on length.
            if (!"".equals(contactID)) {
                selectedNumberOnly = ContactLookup.lookupPhoneNumber(this, contactID);
            } else {
                if (!hasNonDialable && !"".equals(selectedNumberOnly) && selectedNumberOnly.length() >= 3 &&
                        ContactUtil.isValidSmsAddress(selectedNumberOnly)) {
                } else {
                    showInvalidNumberDialog(this);
                    return;
                }
            }

            // Built in the same "id;number" form as picker entries, so a duplicate is detected
            // only when both parts match.
            String contactName = contactID + ";" + selectedNumberOnly;

            if (recipients.contains(contactName)) {
                Toast.makeText(getApplicationContext(), getString(R.string.DREAM_GLS_TPOP_YOUVE_ALREADY_ADDED_THIS_RECIPIENT),
                        Toast.LENGTH_SHORT).show();
            } else {
                size = recipients.size();

                // Once the list holds 30 entries, the add is refused with a toast.
                if (size >= getMaxRecipients()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.DREAM_GLS_TPOP_CANT_ADD_MORE_THAN_PD_RECIPIENTS, getMaxRecipients()), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Log.v(LOG_TAG, "pushContactList listitem" + contactName);
                    recipients.add(contactName);
                    // Inflates the chip area on the first add. It must come before
                    // layoutToButtons, which returns early while the area is missing.
                    ensureToButtonLayout();

                    ContactChip button = createRecipientChip(contactName, selectedNumberOnly);

                    if (this.toButtons == null) {
                        this.toButtons = new TreeMap<Integer, ContactChip>();
                    }

                    this.toButtons.put(nextButtonId, button);
                    layoutToButtons(false);

                    // Incremented only after the chip has been stored under the current id.
                    nextButtonId++;

                    // Clearing the editor fires the text watcher, which brings back the picker
                    // button.
                    recipientsEditor.setText("");
                }
            }
        }
    }

    /**
     * Chip-adding step for parsed lists. It does not touch recipients, which the caller updates
     * first. Passing relayout false lets a batch be placed by one later layout call.
     */
    private void addRecipient(String contactName, String selectedNumberOnly, boolean relayout) {
        ContactChip button = null;
        ensureToButtonLayout();
        button = createRecipientChip(contactName, selectedNumberOnly);
        if (this.toButtons == null) {
            this.toButtons = new TreeMap<Integer, ContactChip>();
        }

        this.toButtons.put(nextButtonId, button);

        if (relayout) {
            Log.v(LOG_TAG, "pushContactListFromContacts");
            layoutToButtons(false);
        }

        nextButtonId++;

        recipientsEditor.setText("");
    }

    /**
     * Drops the chip by its id and lays the rest out again. The recipient string was already
     * removed when the remove icon was tapped.
     */
    private void removeToButton(int toButtonId) {
        Log.d(LOG_TAG, "RemoveToButton(), toButtonId = " + toButtonId);
        this.toButtons.remove(Integer.valueOf(toButtonId));
        layoutToButtons(false);
    }

    /**
     * Sets the editor's bottom padding to the scaled value and its bottom margin to the same
     * amount, negated. The padding is thus added inside the editor without growing the space it
     * takes in its parent.
     */
    private void setRecipientsEditorSpace(float spacings) {
        int intSpacing;

        if (recipientsEditor != null) {
            Log.v(LOG_TAG, "setRecipientsEditorSpace:" + spacings);
            float density = getResources().getDisplayMetrics().density;
            intSpacing = UiUtil.roundScaled(density, spacings);
            recipientsEditor.setPaddingRelative(0, 0, 0, intSpacing);

            LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams)
                    recipientsEditor.getLayoutParams();
            pm.bottomMargin = -1 * intSpacing;
        }
    }

    /**
     * Removes only the first exact match. When the list ends up empty, the hint shows again.
     */
    protected void removeRecipient(String name) {
        if ((null != this.recipients) && this.recipients.contains(name)) {
            this.recipients.remove(this.recipients.indexOf(name));
        }

        if (null == this.recipients || this.recipients.isEmpty()) {
            //Show hint
            sendSmsHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For request 102, if any permission in the last checked set is still missing, the denied ones
     * are collected and used to choose how the next request is made. Nothing is retried here; the
     * next attempt comes from a later user action such as tapping save.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        AppLog.debug(LOG_TAG, "onRequestPermissionsResult " +
                ",requestCode=" + requestCode +
                ", permissions=" + Arrays.toString(permissions) +
                ", grantResults=" + Arrays.toString(grantResults));

        switch (requestCode) {
            case 102:
                if (!PermissionUtil.hasAllPermissions(getApplicationContext(),
                        getPackageName(), this.permissions)) {
                    AppLog.info(LOG_TAG, "Some permissions not granted");
                    List<String> deniedPermissions = new ArrayList<String>();
                    String permission;
                    // Walks both arrays in step, since grantResults[i] is the result for
                    // permissions[i].
                    for (int i = 0; i < permissions.length; i++) {
                        permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            deniedPermissions.add(permission);
                        }
                    }

                    if (!deniedPermissions.isEmpty()) {
                        handleDeniedPermissions(deniedPermissions);
                    }
                }
                break;
            default:
                AppLog.error(LOG_TAG, "Invalid request!!!");
        }
    }

    /**
     * Returns true only when every permission in the array is already held. Otherwise it starts
     * one step, chosen by the stored request type: the system popup, the rationale dialog, or the
     * dialog that leads to app settings. In that case it returns false.
     */
    public boolean checkAndRequestPermissions(String[] permissions) {
        boolean granted = true;
        // Stored as a copy, for the later request and for the dialogs.
        this.permissions = permissions.clone();

        if (!PermissionUtil.hasAllPermissions(getApplicationContext(),
                getApplicationContext().getPackageName(), this.permissions)) {
            SettingsManager.PermissionRequestType requestType = permissionManager.getPermissionRequestType();

            granted = false;
            switch (requestType) {
                case NORMAL_RUNTIME_POPUP:
                    requestContactsPermissions();
                    break;
                case GOTO_APP_SETTINGS:
                    showAlertDialog(Constants.ALERT_DIALOGS.SETTINGS_APPINFO);
                    break;
                case SHOW_RATIONALE:
                    showAlertDialog(Constants.ALERT_DIALOGS.RATIONALE_REQUEST);
                    break;
                default:
                    AppLog.error(LOG_TAG, "checkAndRequestRunTimePermissions invalid case");
                    break;
            }
        }

        return granted;
    }

    private void requestContactsPermissions() {
        AppLog.info(LOG_TAG, "requestPermissions GET_ACCOUNTS");
        ActivityCompat.requestPermissions(this, this.permissions,
                102);
    }

    /**
     * If any denied permission has no rationale to show, the next request goes straight to app
     * settings. Otherwise the next request first shows the rationale dialog.
     */
    private void handleDeniedPermissions(List<String> deniedPermissions) {
        boolean isSetNeverAskAgain = false;
        for (String permission : deniedPermissions) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                isSetNeverAskAgain = true;
                break;
            }
        }

        if (isSetNeverAskAgain) {
            permissionManager.setPermissionRequestType(SettingsManager.PermissionRequestType.GOTO_APP_SETTINGS);
        } else {
            permissionManager.setPermissionRequestType(SettingsManager.PermissionRequestType.SHOW_RATIONALE);
        }
    }


    /**
     * Keeps one permission dialog at a time. A request for the type already active is ignored, and
     * a dialog of a different type replaces the one showing.
     */
    private void showAlertDialog(Constants.ALERT_DIALOGS type) {
        // prevent the same dialog to be shown several times.
        if ((activeAlertDialog != null) && (activeAlertDialog == type)) {
            return;
        }

        if ((alertDialog != null) && (alertDialog.isShowing())) {
            alertDialog.dismiss();
        }

        AppLog.debug(LOG_TAG, "showAlertDialog type=" + type);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.gamelive_dialog);
        builder.setNegativeButton(getString(R.string.DREAM_GLS_BUTTON_CANCEL_10),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppLog.debug(LOG_TAG, "AlertDialog cancelled");
                        dialog.cancel();
                        activeAlertDialog = null;
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                AppLog.debug(LOG_TAG, "AlertDialog dimissed");
                // A newer dialog that replaced this one keeps its type.
                if (dialog == alertDialog) {
                    activeAlertDialog = null;
                }
            }
        });

        // OK on the rationale dialog runs the system permission request, and OK on the settings
        // dialog opens this app's details screen in system settings. Both dialogs list
        // this.permissions.
        switch (type) {
            case RATIONALE_REQUEST:
                builder.setView(PermissionUtil.createPermissionRationaleView(
                        getString(R.string.DREAM_GLS_POP_YOU_NEED_TO_ALLOW_THESE_PERMISSIONS_TO_USE_GAME_LIVE),
                        this, this.permissions)).setCancelable(true)
                        .setPositiveButton(getString(R.string.DREAM_GLS_BUTTON_OK_10),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        requestContactsPermissions();
                                        dialog.cancel();
                                        activeAlertDialog = null;
                                    }
                                });
                break;
            case SETTINGS_APPINFO:
                builder.setView(PermissionUtil.createPermissionRationaleView(
                        getString(R.string.DREAM_GLS_POP_ALLOW_THE_FOLLOWING_PERMISSIONS_IN_SETTINGS_C),
                        this, this.permissions)).setCancelable(true)
                        .setPositiveButton(
                                getString(R.string.DREAM_GLS_BUTTON_OK_10),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        Intent settingsIntent = new Intent();
                                        settingsIntent
                                                .setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(settingsIntent);
                                        dialog.cancel();
                                        activeAlertDialog = null;
                                    }
                                });
                break;
            default:
                AppLog.error(LOG_TAG, "Invalid info!!!");
                break;
        }

        alertDialog = builder.create();
        activeAlertDialog = type;
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.drawable_rounded_dialog);
        alertDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(alertDialog.getWindow().getAttributes());

        // The width is set to 280 dp after show, once the dialog window's attributes are in place.
        int dialogWidth = UiUtil.dpToPx(this, 280.0);
        params.width = dialogWidth;
        alertDialog.getWindow().setAttributes(params);
    }

}
