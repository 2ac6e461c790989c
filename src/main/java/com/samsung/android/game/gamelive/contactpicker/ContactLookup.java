/*
 * Looks up contacts-provider data rows for a phone number and returns one column from a matching
 * row. Each static method encodes the number into a content URI and queries it with PROJECTION and
 * the same sort order. It then walks every row and closes the cursor before returning; a null
 * cursor leaves the empty-string default. The first two methods query the callables filter URI and
 * keep the last row whose number is a suffix of the input. The third queries the phone data URI
 * and keeps the last row's number.
 */
package com.samsung.android.game.gamelive.contactpicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

public class ContactLookup {
	  protected static final String[] PROJECTION = { "_id",  // 0
	        "contact_id", // 1
	        "data2", // 2 type
	        "data1", // 3 number
	        "data3", // 4 label
	        "display_name", // 5
	        "mimetype", // 6
	        "photo_thumb_uri" // 7
	};
	private static final Uri FILTER_URI = Uri.parse("content://" + ContactsContract.AUTHORITY + "/data/callables/filter");
	
	public static String findContactId(Context cxt, String phoneNumber){
		   Uri contentUri = Uri.withAppendedPath(FILTER_URI, Uri.encode(phoneNumber));
		   Cursor normal = cxt.getContentResolver().query(contentUri, PROJECTION, null, null,
	             		  "times_contacted DESC,mimetype DESC,sort_key,data2");
		String Number = "";
		if(normal != null){
			   if (normal.moveToFirst()) {
					do{					
						String temp_nam = normal.getString(normal.getColumnIndex("_id"));
						String temp_number = normal.getString(normal.getColumnIndex("data1"));
						// Suffix test: input "0212345678" matches a stored "12345678". Later
						// matching rows overwrite earlier ones, so the last match in sort order
						// wins.
						if (phoneNumber.endsWith(temp_number)) {
							Number = temp_nam;
						}
						Log.v("GameLive-Contact", "Contact ID"+Number);
					}while(normal.moveToNext());
			   }
			   normal.close();
		}
		return Number;
	}
	
	public static String findDisplayName(Context cxt, String phoneNumber) {
		Uri contentUri = Uri.withAppendedPath(FILTER_URI, Uri.encode(phoneNumber));
		Cursor normal = cxt.getContentResolver().query(contentUri, PROJECTION, null, null,
		"times_contacted DESC,mimetype DESC,sort_key,data2");
		String Name = "";
		if(normal != null){
		   if (normal.moveToFirst()) {
				do{
					String temp_nam = normal.getString(normal.getColumnIndex("display_name"));
					String temp_number = normal.getString(normal.getColumnIndex("data1"));
					if (phoneNumber.endsWith(temp_number)) {
						Name = temp_nam;
						Log.v("GameLive-Contact", "DISPLAY_NAME:"+Name+"number"+phoneNumber+"tempNumber"+temp_number);
					}
				}while(normal.moveToNext());
		   }
		   normal.close();
		}
		// Falls back to the input number, so callers get display text even when nothing matched.
		if(TextUtils.isEmpty(Name)){
			Name = phoneNumber;
		}
		return Name;
	}
	
	public static String lookupPhoneNumber(Context cxt, String phoneNumber){
		Uri contentUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, Uri.encode(phoneNumber));
		Cursor normal = cxt.getContentResolver().query(contentUri, PROJECTION, null, null,
	             		                        "times_contacted DESC,mimetype DESC,sort_key,data2");
		String Number = "";
		if(normal != null){
			   if (normal.moveToFirst()) {
					do{					
						String temp_number = normal.getString(normal.getColumnIndex("data1"));
						// Every row overwrites the result, so this returns the number from the
						// last row in sort order, or "" when there are no rows.
						Number = temp_number;
						Log.v("GameLive-Contact", " Contact number"+Number);
					}while(normal.moveToNext());	
			   }
			   normal.close();
		}
		return Number;

	}
}
