/*
 * Drives the contact picker against a stub contacts provider with two phone rows. A name prefix
 * and a part of a number are typed into the recipient field, and the matching suggestion is
 * clicked in its drop-down. An invalid number that raises an alert and a typed valid number
 * follow, and the saved list and message count are checked. The settings singleton is cleared
 * after the test so a later test builds its own.
 */
package com.samsung.android.game.gamelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.contactpicker.RecipientsEditor;
import com.samsung.android.game.gamelive.utility.PermissionUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerActivityTest {

    /** The phone's contacts: the data rows of the contacts provider that the picker reads. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds eight values that addRow copies in order, so the picker's projection must
         * have eight columns or MatrixCursor throws; index 0 is the id saved before the ';', index
         * 3 the number and index 5 the name.
         */
        private static final Object[][] PHONES = {
                {11, 1L, 2, "5550100", "", "Alice Archer", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ""},
                {12, 2L, 2, "5550199", "", "Bob Baker", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ""},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        /** data/callables/filter/q: rows whose name has a word starting with q or whose number holds q; data/phones/id. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The last path segment is the key: a filter text or a row id, lowercased so a name
            // search ignores case.
            List<String> path = uri.getPathSegments();
            String key = path.get(path.size() - 1).toLowerCase(Locale.ROOT);
            MatrixCursor rows = new MatrixCursor(projection);
            for (Object[] phone : PHONES) {
                // Segment 1 of "phones" means a lookup by id; otherwise a space is put before the
                // name so "ali" matches the start of a word in " alice archer", and an all-digit
                // key also matches inside a number, e.g. "0199" in "5550199".
                boolean match = path.get(1).equals("phones") ? key.equals(String.valueOf(phone[0]))
                        : (" " + ((String) phone[5]).toLowerCase(Locale.ROOT)).contains(" " + key)
                        || key.matches("[0-9]+") && ((String) phone[3]).contains(key);
                if (match) {
                    rows.addRow(phone);
                }
            }
            // With no match the cursor is empty, not null.
            return rows;
        }

        /**
         * The stub answers only queries: type, insert, delete and update do nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Polls up to 200 times, each a 10 ms sleep for the worker thread and 10 ms of main looper
     * time, and returns the adapter even if still empty; the caller's assertion reports that case.
     */
    private static ListAdapter suggestions(RecipientsEditor editor, String typed) throws InterruptedException {
        editor.requestFocus();
        editor.setText(typed);
        // the suggestions are filtered on a worker thread and handed to the main looper
        for (int i = 0; i < 200 && editor.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // (the host here never lays the window out, so the drop-down is opened as a shown window would)
        editor.showDropDown();
        return editor.getAdapter();
    }

    /** Types into the recipient field and picks the suggestion with the contact's name. */
    private static void choose(RecipientsEditor editor, String typed, String name) throws InterruptedException {
        ListAdapter found = suggestions(editor, typed);
        // Keeps the last row whose column 5 (the name) equals the name; -1 remains when none does.
        int row = -1;
        for (int i = 0; i < found.getCount(); i++) {
            if (name.equals(((Cursor) found.getItem(i)).getString(5))) {
                row = i;
            }
        }
        assertTrue(name + " among the suggestions for " + typed, row >= 0);
        // a tap on the suggestion's row in the drop-down
        ((ListPopupWindow) ReflectionHelpers.getField(editor, "mPopup")).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings singleton keeps the application of the test that made it. */
    @After
    public void newProcess() {
        // Clearing the static instance forces the next use to build a SettingsManager for its own
        // application.
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
    }

    @Test
    public void findsContactsByNameAndNumberRejectsAnInvalidNumberAndSavesTheChosen() throws Exception {
        // Registering under ContactsContract.AUTHORITY routes the picker's contact queries to the
        // stub.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getSmsAccountPermissions());
        // opened from the stream settings' Messages row
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactPickerActivity.class)
                .putExtra("com.samsung.android.game.gamelive.settings", true)
                .putStringArrayListExtra("existingContactList", AppPrefs.getSharePickerList(RuntimeEnvironment.getApplication()));
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, intent)
                .setup().get();
        RecipientsEditor editor = picker.findViewById(R.id.recipients_editor_to);

        // "ali" finds Alice only by name, and "0199" finds Bob only by number.
        choose(editor, "ali", "Alice Archer");
        choose(editor, "0199", "Bob Baker");

        // "1-2" is expected to be rejected with the not-valid alert.
        editor.setText("1-2");
        picker.findViewById(R.id.btn_add_recipient).performClick();
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(invalid.isShowing());
        assertEquals(picker.getString(R.string.DREAM_GLS_TPOP_RECIPIENTS_NUMBER_NOT_VALID), shadowOf(invalid).getTitle());
        invalid.dismiss();

        editor.setText("(555) 123-4567");
        picker.findViewById(R.id.btn_add_recipient).performClick();
        picker.findViewById(R.id.save_layout).performClick();
        assertTrue(picker.isFinishing());
        // Picked contacts are saved as "id;number" in the order added; the typed number has no id
        // and keeps only its digits, so "(555) 123-4567" becomes ";5551234567".
        assertEquals(Arrays.asList("11;5550100", "12;5550199", ";5551234567"),
                AppPrefs.getSharePickerList(RuntimeEnvironment.getApplication()));
        assertEquals(3, AppPrefs.getMessageCount(RuntimeEnvironment.getApplication()));
    }
}
