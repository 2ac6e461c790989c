/*
 * Supplies auto-complete suggestions for a recipient field from the contacts provider and turns a
 * chosen row into annotated text. The framework calls runQueryOnBackgroundThread with the typed
 * text. performFiltering queries the callables filter URI and may put a synthetic row with keypad
 * letters converted to digits in front. It also records the query strings, the result count and
 * the match flag. bindView hands this adapter to each RecipientFilterItem view, which can read
 * that state back through the getters. convertToString reads the selected row by column index, so
 * PROJECTION's order is relied upon throughout.
 */
package com.samsung.android.game.gamelive.contactpicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.AppLog;

import java.util.regex.Pattern;

public class RecipientsAdapter extends CursorAdapter {
    /**
     * Positions here are read by index in convertToString and must line up with the synthetic row
     * built in performFiltering.
     */
    protected static final String[] PROJECTION = { "_id", // 0
            "contact_id", // 1
            "data2", // 2 type
            "data1", // 3 number
            "data3", // 4 label
            "display_name", // 5
            "mimetype", // 6
            "photo_thumb_uri" // 7
    };
    private static final Uri FILTER_URI = Uri.parse("content://"
            + ContactsContract.AUTHORITY + "/data/callables/filter");
    private final ContentResolver contentResolver;
    private String queryPattern;
    private String rawQuery;
    final private Context context;
    private char[] delimiters;
    /**
     * Holds at most 30 entries keyed by URI, created per adapter and exposed through
     * getPhotoCache.
     */
    private LruCache<Uri, byte[]> photoCache = null;
    private String lowerQuery;
    /**
     * Provider row count plus one after a non-null query, otherwise zero.
     */
    private int count = 0;
    private boolean hasMatches;

    public RecipientsAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        contentResolver = context.getContentResolver();
        photoCache = new LruCache<Uri, byte[]>(30);
    }

    public RecipientsAdapter(Context context) {
        this(context, null, false);
    }

    public LruCache<Uri, byte[]> getPhotoCache() {
        return photoCache;
    }

    public void setHasMatches(boolean hasMatches) {
        this.hasMatches = hasMatches;
    }
    public String getLowerQuery(){
    	return lowerQuery;
    }
    public void setDelimiters(char[] value) {
        // Stores a copy, and getDelimiters returns another copy, so neither side can change the
        // other's array.
        this.delimiters = value.clone();
    }
    public char[] getDelimiters() {
        if (this.delimiters != null)
            return this.delimiters.clone();
        else
            return null;
    }
    public String getQueryPattern() {
    	return queryPattern;
    }
    public String getRawQuery() {
        return rawQuery;
    }
	public int getResultCount() {
		return count;
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(
        		R.layout.recipient_filter_item, parent, false);
    }
	/**
	 * {@inheritDoc} Builds the annotated text for an auto-complete selection.
	 */
	@Override
	public final CharSequence convertToString(Cursor cursor) {
		String numberLabel = null;
		// Indexes follow PROJECTION: 6 mimetype, 5 display_name, 2 type, 4 label, 3 number.
		String mimeType = cursor.getString(6);
		String label;
		String data;
		int type;
		String recipientName = cursor.getString(5);
		type = cursor.getInt(2);
		numberLabel = cursor.getString(4);
			if (null == cursor.getString(3)) {
				data = "";
			} else {
				data = cursor.getString(3).trim();
			}
		label = "";
		// Only email and phone rows get a platform type label; other mimetypes, including the
		// synthetic "recipients_translated" row, keep an empty label.
		if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
			label = CommonDataKinds.Email.getTypeLabel(
					context.getResources(), type, numberLabel).toString();
       }
		else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE
					.equals(mimeType)) {

			label = CommonDataKinds.Phone.getTypeLabel(
					context.getResources(), type, numberLabel).toString();
		}
		// A row with an empty number converts to "", so selecting it inserts no text.
		if (data.length() != 0) {
			// If there is no recipient name, we use the number for
			// both the display
			// name and the number.
			recipientName = recipientName == null ? "" : recipientName
					.replace(", ", " ").replace(",", " ");
			// The chip text is the number. Each annotation spans all of it, so readers fetch the
			// values by key: "name", "person_id", "label" and "number".
			SpannableString chipText = new SpannableString(data);
			int end = chipText.length();
				if (!TextUtils.isEmpty(recipientName)) {
					chipText.setSpan(new Annotation("name", recipientName), 0,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					chipText.setSpan(new Annotation("name", data), 0, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			
			// The synthetic row stores -1 here, so its chip carries person_id "-1".
			String contactId = cursor
					.getString(1);
			chipText.setSpan(new Annotation("person_id", contactId), 0, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			chipText.setSpan(new Annotation("label", label.toString()), 0,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			chipText.setSpan(new Annotation("number", data), 0, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return chipText;
		} else
			return "";
	}

	@Override
    public final void bindView(View view, Context context, Cursor cursor) {
		AppLog.debug("GameLive-RecipientsAdapter", "bindView");
        if (view == null) {
            return;
        }
        // Only RecipientFilterItem views are bound. Each one receives this adapter before bind, so
        // it can read the query state.
        if (view instanceof RecipientFilterItem) {
            RecipientFilterItem v = (RecipientFilterItem) view;
            v.setAdapter(this);
            v.bind(context, cursor);
			AppLog.debug("GameLive-RecipientsAdapter", "bind complete()");
        }
    }
	 @Override
     public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
         // performFiltering ignores its second argument.
         return performFiltering(constraint, 0);
     }

     public Cursor performFiltering(CharSequence constraint, int Ignored) {
         String constStr = null;
         Cursor normal = null;
         Cursor cursor = null;

         if (constraint != null && constraint.length() != 0) {
             // Stores lowercase, regex-quoted and raw forms of the whole constraint. The
             // 500-character cap below applies only to the phone check and the synthetic row; the
             // provider query uses the full constraint.
             String query = constraint.toString().toLowerCase();
             queryPattern = Pattern.quote(query);
             rawQuery = constraint.toString();
             this.lowerQuery = query;

             constStr = constraint.toString();
             int limit = 500;
             
             if(limit < constStr.length()){
            	 constStr = constStr.substring(0, limit);
             }
             
             String phone = "";
             
             // Input made only of digits, letters and dial symbols has its keypad letters turned
             // into digits: "1-800-FLOWERS" becomes "1-800-3569377". If conversion changes
             // nothing, phone stays empty and no synthetic row is added.
             if(false ==isPhoneNumber(constStr)){
            	 phone = "";
             } else {
            	 phone = PhoneNumberUtils
                         .convertKeypadLettersToDigits(constStr);
            	 String compare = constStr;
            	 if(phone.equals(compare)){
            		 phone ="";
            	 }else{
            		 phone = phone.trim();
            	 }
             }
             Uri contentUri = Uri.withAppendedPath(FILTER_URI,
                     Uri.encode(constraint.toString()));

             normal = contentResolver.query(contentUri, PROJECTION, null, null,
             		  "times_contacted DESC,mimetype DESC,sort_key,data2");
             
 			if(normal != null){
                // The extra one counts a slot for the synthetic row, whether or not that row is
                // added.
                count = normal.getCount() + 1 ;  
    			AppLog.debug("GameLive-RecipientsAdapter","runQuery,results=" +  normal.getCount() + ",const len=" + constraint.length());
 			} else {
 				count = 0;
 			}
 			
 			MatrixCursor translated;
 			// The synthetic row comes first, then the provider rows, and hasMatches is set even
 			// when the provider returned none.
 			if(phone.length() > 0 ){
                Object[] data = new Object[] {
                		-1, // _id
                		-1L, // contact_id
                		0, // type
                        phone, // Phone number
                        "\u00A0", // label
                        constStr, // display_name
                        "recipients_translated",
                        ""
                };
             translated = new MatrixCursor(PROJECTION, 1);
             translated.addRow(data);
 		
  				hasMatches = true;
 				cursor = new MergeCursor(new Cursor[] { translated, normal });
 				
 			} else {
 				// Zero provider rows close the cursor and give a null result with no matches;
 				// otherwise the provider cursor is returned as is.
 				if (normal != null && normal.getCount() == 0) {
 					normal.close();
 					count = 0;
 					hasMatches = false;
 				} else{
 					hasMatches = true;
 					cursor = normal;
 				}
 			}
 			return cursor;
         }
         AppLog.debug("GameLive-RecipientsAdapter", "runQuery:exit by no constraints");
         hasMatches = false;
         // A null or empty constraint gives no cursor.
         return null;
     }
     private boolean isPhoneNumber(CharSequence src) {
         final int length = src.length();
         for (int i = 0; i < length; i++) {
             char c = src.charAt(i); 
             
             // Letters pass so that keypad words count as numbers. Any other character, including
             // non-ASCII, rejects the input.
             if ((c >= '0' && c <= '9') || c == ' ' || c == '-' || c == '(' || c == ')'
                 || c == '.' || c == '+' || c == '#' || c == '*'
                 || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') ) {
                 continue;
             }
             return false;
         }
         return true;
     }
     public void closeCursor(){
            // Closes the adapter's current cursor without replacing it on the adapter.
            Cursor cursor = this.getCursor();
     
            if (cursor != null) {
                cursor.close();
            }
     
     }
}
