/*
 * Fills one suggestion row in bind from the cursor's current row. The title is the name, or the
 * number when there is no name, passed through highlight, which bolds the first match of the
 * adapter's lowercase query. The subtitle gets a type label in front only for phone rows. The
 * picture comes from loadPhoto, which reads the thumbnail URI through the content resolver and
 * stores the bytes in the adapter's photo cache. Without those bytes a letter tile is shown
 * instead. setAdapter has to run before bind for highlighting and caching to work; with no adapter
 * both are skipped.
 */
package com.samsung.android.game.gamelive.contactpicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * One suggestion row of the recipient editor: the contact's photo (or a letter tile), the name
 * with the typed text in bold, and the number with its type label. Rows come from
 * RecipientsAdapter's cursor (columns in RecipientsAdapter.PROJECTION order).
 */
public class RecipientFilterItem extends LinearLayout {
    /**
     * Supplies the lowercase query and the photo cache; while null, rows are neither highlighted
     * nor cached.
     */
    private RecipientsAdapter adapter;

    public RecipientFilterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(RecipientsAdapter adapter) {
        this.adapter = adapter;
    }

    public void bind(Context context, Cursor cursor) {
        String number = cursor.getString(3);
        String name = cursor.getString(5);
        if (TextUtils.isEmpty(name)) {
            name = number;
        }
        ((TextView) findViewById(R.id.title)).setText(highlight(name));

        String label = "";
        // Only rows whose MIME type column equals the phone item type get a label; getTypeLabel
        // takes the type from column 2 and a custom label from column 4.
        if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(6))) {
            label = CommonDataKinds.Phone.getTypeLabel(context.getResources(), cursor.getInt(2), cursor.getString(4)) + " ";
        }
        ((TextView) findViewById(R.id.sub_title)).setText(label + (number == null ? "" : number));

        ImageView photo = (ImageView) findViewById(R.id.image);
        byte[] photoBytes = loadPhoto(context, cursor.getString(7));
        if (photoBytes != null) {
            photo.setImageBitmap(BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length));
        } else {
            LetterTileDrawable tile = new LetterTileDrawable(context);
            // Column 1 is read as a long and narrowed to int for the tile's second argument; an
            // empty title passes a null letter.
            tile.setLetterAndColor(TextUtils.isEmpty(name) ? null : name, (int) cursor.getLong(1));
            photo.setImageDrawable(tile);
        }
    }

    /** The first match of the typed text (case-insensitive) in bold. */
    private CharSequence highlight(String text) {
        String query = adapter == null ? null : adapter.getLowerQuery();
        if (text == null || TextUtils.isEmpty(query)) {
            return text;
        }
        // With text "Alice Smith" and query "smi", start is 6 and characters 6 to 9 become bold.
        int start = text.toLowerCase().indexOf(query);
        if (start < 0) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        result.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /** Photo bytes of the thumbnail URI, kept in the adapter's photo cache; null without a photo. */
    private byte[] loadPhoto(Context context, String photoUri) {
        if (TextUtils.isEmpty(photoUri)) {
            return null;
        }
        Uri uri = Uri.parse(photoUri);
        // On a cache miss the whole stream is read and stored under the parsed Uri, so later binds
        // of the same photo skip the resolver.
        byte[] bytes = adapter == null ? null : adapter.getPhotoCache().get(uri);
        if (bytes == null) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                bytes = out.toByteArray();
                if (adapter != null) {
                    adapter.getPhotoCache().put(uri, bytes);
                }
            } catch (Exception e) {
                return null;
            }
        }
        return bytes;
    }
}
