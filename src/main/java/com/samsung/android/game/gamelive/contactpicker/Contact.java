/*
 * Holds one contact's id, number and email, and offers static helpers that look up contact data
 * and build shortcut icons. The lookup helpers each run a query filtered by a phone number or id
 * against the contacts provider. Each walks every row and overwrites its result on a match, so the
 * last matching row in SORT_ORDER wins. Icon building runs in this order: makeShortcutIcon gathers
 * up to four photos through getImageArrayFromContacts, tiles them with mergeBitmap, and clips the
 * result to a circle with roundBitmap. For groups, addSubIcon then stamps a badge on the circle.
 */
package com.samsung.android.game.gamelive.contactpicker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.game.gamelive.R;

import java.io.IOException;
import java.util.List;

public class Contact {
	private static final String TAG = "GameLive-Contact";

	public static final int GENERAL_COMPARE = 0;
	public static final int SIMPLE_COMPARE = 1;
	public static final String INVALID_PREFIX = "+00";
	public static boolean isInvalid = false;
	/**
	 * Orders the rows by how often the contact was reached, descending, then by mimetype, sort key
	 * and the data2 column. Because the lookup loops keep the last match, the last matching row in
	 * this order is the one returned.
	 */
	private static final String SORT_ORDER = "times_contacted DESC,mimetype DESC,sort_key,data2";
	/**
	 * Columns that the lookup loops read by name through getColumnIndex, so the order of this
	 * array does not matter to them.
	 */
	protected static final String[] PROJECTION_PHONE = {
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.TYPE,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.LABEL,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.MIMETYPE,
			ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI };
	/**
	 * Filter URI over callable data rows; the encoded number is appended as the last path segment.
	 */
	private static final Uri PHONE_FILTER_URI = Uri.parse("content://com.android.contacts/data/callables/filter");

	private String mEmail = null;

	public String getEmail() {
		return mEmail;
	}

	/**
	 * Callback that receives the Contact that was updated.
	 */
	@FunctionalInterface
	public interface UpdateListener {
		void onUpdate(Contact contact);
	}
	private String mContactId;
	private String mNumber;

	public Contact(String contactId, String number, String email) {
		mContactId = contactId;
		mNumber = number;

		mEmail = email;
	}

	public Contact getContact() {
		return this;
	}

	public String getId() {
		return mContactId;
	}

	public synchronized String getNumber() {
		return mNumber;
	}

	public String getPhoneNumber() {
		return mNumber;
	}

	public synchronized boolean isAlias() {
		return false;
	}

	public synchronized boolean isEmail() {
		return ContactUtil.isEmailAddress(mNumber);
	}

	public synchronized boolean isPhoneNumber() {
		// True only when the number is not an email and reduces to digits with an optional leading
		// '+'.
		return ContactUtil.isValidSmsAddress(mNumber);
	}

	public static String getEmptyIfNull(String inputString) {
		return inputString == null ? "" : inputString;
	}

	/**
	 * Returns the thumbnail URI of the last row whose stored number is a suffix of contactNumber.
	 * For example, the input "0105550100" matches a stored "5550100". If nothing matches, it
	 * returns a Uri parsed from an empty string rather than null.
	 */
	public static Uri getContactThumbnailUri(Context mContext, String contactNumber) {
		String imageuri = "";

		Uri uri = Uri.withAppendedPath(Contact.PHONE_FILTER_URI, Uri.encode(contactNumber));

		Cursor phoneCursor = mContext.getContentResolver().query(uri,
				Contact.PROJECTION_PHONE, null, null, Contact.SORT_ORDER);


		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String tempImageuri = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));

				String tempNumber = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				// Suffix match lets a number with an extra prefix still find the stored entry.
				if (contactNumber.endsWith(tempNumber)) {
					imageuri = tempImageuri;
				}

				Log.v(TAG, "Contact ID" + imageuri);

			}

			phoneCursor.close();
		}
		// getString may yield null for a row without a photo; the wrapper makes sure Uri.parse
		// never receives null.
		return Uri.parse(getEmptyIfNull(imageuri));
	}

	/**
	 * Returns the Phone _ID of the matching row, which is the data row id, not the contact id.
	 * Returns "" when no row matches.
	 */
	public static String getContactIDForToButton(Context mContext, String contactNumber) {
		String ID = "";

		Uri uri = Uri.withAppendedPath(Contact.PHONE_FILTER_URI, Uri.encode(contactNumber));

		Cursor phoneCursor = mContext.getContentResolver().query(uri,
				Contact.PROJECTION_PHONE, null, null, Contact.SORT_ORDER);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String tempID = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

				String tempNumber = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				if (contactNumber.endsWith(tempNumber)) {
					ID = tempID;
				}

				Log.v(TAG, "Contact ID" + ID);
			}

			phoneCursor.close();
		}
		return ID;
	}

	/**
	 * Returns the display name of the last suffix-matching row, or contactNumber itself when no
	 * name was found.
	 */
	public static String getContactNameForToButton(Context mContext, String contactNumber) {
		String number = "";

		Uri uri = Uri.withAppendedPath(Contact.PHONE_FILTER_URI, Uri.encode(contactNumber));

		Cursor phoneCursor = mContext.getContentResolver().query(uri,
				Contact.PROJECTION_PHONE, null, null, Contact.SORT_ORDER);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String tempID = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				String tempNumber = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				if (contactNumber.endsWith(tempNumber)) {
					number = tempID;
					Log.v(TAG, "DISPLAY_NAME:" + number + "number" + contactNumber
							+ "tempNumber" + tempNumber);
				}

			}

			phoneCursor.close();
		}

		// Fallback so the caller always has something to show on the button.
		if (TextUtils.isEmpty(number)) {
			number = contactNumber;
		}
		return number;
	}

	/**
	 * Appends the encoded id as a path segment of the phone content URI and returns the number of
	 * the last row read, or "" if the cursor is empty or null.
	 */
	public static String getContactNumberForToButton(Context mContext, String ContactID) {
		String phonenumber = "";

		Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				Uri.encode(ContactID));

		Cursor phoneCursor = mContext.getContentResolver().query(uri,
				Contact.PROJECTION_PHONE, null, null, Contact.SORT_ORDER);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String tempID = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				phonenumber = tempID;
				Log.v(TAG, " Contact number" + phonenumber);

			}

			phoneCursor.close();
		}
		return phonenumber;
	}

	/**
	 * Resolves a number through PhoneLookup and returns the _ID of the last row, or 0 when nothing
	 * matches.
	 */
	public static int getContactIDFromNumber(String contactNumber, Context mContext) {
		String UriContactNumber = Uri.encode(contactNumber);
		int phoneContactID = 0;
		Cursor contactLookupCursor = null;

		contactLookupCursor = mContext.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						UriContactNumber), new String[] {
						ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },
				null, null, null);

		while (contactLookupCursor.moveToNext()) {
			phoneContactID = contactLookupCursor.getInt(contactLookupCursor
					.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

		}

		contactLookupCursor.close();
		return phoneContactID;
	}

	/**
	 * Returns the contact's photo URI, of the form Contacts/<id>/photo, only if at least one Photo
	 * data row exists for the contact. Returns null when there is no such row, when the cursor is
	 * null, or when the query throws.
	 */
	public static Uri getPhotoUri(int contactId, Context context) {
		try {
			Cursor cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
			if (cur != null) {
				// Existence check only: no column is read, and the cursor is closed on every path.
				if (!cur.moveToFirst()) {
					cur.close();
					return null;
				}
			} else {
				return null;
			}
			cur.close();
		} catch (Exception e) {
			Log.e(TAG, "getPhotoUri Exception!!!" + e);
			e.printStackTrace();
			return null;
		}

		Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

	/**
	 * Each list item is expected as "prefix;address"; the text after the first ';' is looked up as
	 * a number. Up to imageCount photos are loaded, each scaled to a square of
	 * mode_shortcut_icon_size. Returns null if no photo was found at all. Otherwise the remaining
	 * slots are padded with the default image. For example, with imageCount 3 and one photo, slots
	 * 1 and 2 get the default.
	 */
	public static Bitmap[] getImageArrayFromContacts(List<String> selected, int imageCount,
			Context context) {
		String dstaddr;
		int makedCount = 0;
		int idx;
		Bitmap[] bmpArr = new Bitmap[imageCount];
		for (String listItem : selected) {
			idx = listItem.indexOf(';');
			// Items without a separator carry no address and are skipped.
			if (idx < 0) {
				continue;
			}
			dstaddr = listItem.substring(listItem.indexOf(';') + 1);
			Uri cont_img = getPhotoUri(getContactIDFromNumber(dstaddr, context), context);

			// Once imageCount photos are stored, later items are still queried but their images
			// are not loaded.
			if (cont_img != null && makedCount < imageCount) {
				try {
					Bitmap bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
							cont_img);
					if (bmp != null) {
						bmp = Bitmap
								.createScaledBitmap(
										bmp,
										(int) context.getResources().getDimension(
												R.dimen.mode_shortcut_icon_size),
										(int) context.getResources().getDimension(
												R.dimen.mode_shortcut_icon_size), false);
						bmpArr[makedCount] = bmp;
						makedCount++;
					}
				} catch (IOException e) {
					Log.e(TAG, "getImageArrayFromContacts IOException!!!" + e);
					e.printStackTrace();
				}
			}
		}
		// A null result tells makeShortcutIcon to use the group placeholder instead of merging.
		if (makedCount == 0) {
			bmpArr = null;
		} else if (imageCount > makedCount) {
			while (imageCount > makedCount) {
				bmpArr[makedCount] = drawableToBitmap(
						context,
						context.getResources().getDrawable(
								R.drawable.invite_to_broadcast_default_image_rect));
				bmpArr[makedCount] = Bitmap.createScaledBitmap(bmpArr[makedCount],
						(int) context.getResources()
								.getDimension(R.dimen.mode_shortcut_icon_size),
						(int) context.getResources().getDimension(R.dimen.mode_shortcut_icon_size),
						false);
				makedCount++;
			}
		}
		return bmpArr;
	}

	/**
	 * Stretches the drawable to fill a new square ARGB bitmap with the shortcut icon size as its
	 * side.
	 */
	public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
		Bitmap bitmap = Bitmap
				.createBitmap((int) context.getResources().getDimension(
						R.dimen.mode_shortcut_icon_size),
						(int) context.getResources()
								.getDimension(R.dimen.mode_shortcut_icon_size),
						Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Same rendering as drawableToBitmap, but the width and height come from two separate
	 * task-edge dimensions.
	 */
	public static Bitmap drawableToBitmapTaskEdge(Context context, Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(
				(int) context.getResources().getDimension(R.dimen.task_edge_small_icon_size),
				(int) context.getResources()
						.getDimension(R.dimen.task_edge_small_icon_size_ext),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Tiles the first imageCount bitmaps onto a white canvas the size of bmpArr[0]. The array
	 * slots are replaced with their cropped or scaled copies. Callers pass arrays already padded
	 * by getImageArrayFromContacts.
	 */
	public static Bitmap mergeBitmap(int imageCount, Bitmap[] bmpArr, Context context) {
		Bitmap resultBmp = null;

		if (bmpArr[0] == null) {
			return null;
		}
		resultBmp = Bitmap.createBitmap(bmpArr[0].getWidth(), bmpArr[0].getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBmp);
		canvas.drawColor(Color.WHITE);
		Paint mPaint = new Paint();
		int mShiftX =
				(int) context.getResources().getDimension(R.dimen.shortcut_image_shift_offset);
		int mShiftY =
				(int) context.getResources().getDimension(R.dimen.shortcut_image_shift_offset);
		switch (imageCount) {
			// A single image is returned as is, and the white canvas is discarded.
			case 1:
				if (bmpArr[0] == null) {
					break;
				}
				resultBmp = bmpArr[0];
				break;
			// Each image is cropped to its middle half in width, and the two halves are placed
			// side by side. The second image gets the negated shift. With width 100 and shift 2,
			// the left half is drawn at x=2 and the right at x=48, so they overlap slightly.
			case 2:
				for (int i = 0; i < imageCount; i++) {
					if (bmpArr[i] == null) {
						continue;
					}
					if (i > 0) {
						mShiftX = -mShiftX;
					}
					bmpArr[i] = Bitmap.createBitmap(bmpArr[i], bmpArr[i].getWidth() / 4, 0,
							bmpArr[i].getWidth() / 2, bmpArr[i].getHeight());
					canvas.drawBitmap(bmpArr[i], bmpArr[i].getWidth() * i + mShiftX, 0, null);
				}
				break;
			// The first image is cropped to its middle half for the left column; the other two are
			// scaled to half size and stacked in the right column. With width 100 and shift s,
			// they land at (s,0), (50-s,s) and (50-s,50-s).
			case 3:
				bmpArr[0] = Bitmap.createBitmap(bmpArr[0], bmpArr[0].getWidth() / 4, 0,
						bmpArr[0].getWidth() / 2, bmpArr[0].getHeight());
				bmpArr[1] = Bitmap.createScaledBitmap(bmpArr[1], bmpArr[1].getWidth() / 2,
						bmpArr[1].getHeight() / 2, false);
				bmpArr[2] = Bitmap.createScaledBitmap(bmpArr[2], bmpArr[2].getWidth() / 2,
						bmpArr[2].getHeight() / 2, false);
				canvas.drawBitmap(bmpArr[0], mShiftX, 0, null);
				canvas.drawBitmap(bmpArr[1], bmpArr[1].getWidth() - mShiftX, mShiftY, null);
				canvas.drawBitmap(bmpArr[2], bmpArr[2].getWidth() - mShiftX, bmpArr[2].getHeight()
						- mShiftY, null);
				break;
			// 2x2 grid of half-size tiles: the column is i%2 and the row is 0 for i<2, 1
			// otherwise. Shifts point toward the centre. With width 100 and shift 2, the tiles sit
			// at (2,2), (48,2), (2,48) and (48,48).
			default:
				for (int i = 0; i < imageCount; i++) {
					if (bmpArr[i] == null) {
						continue;
					}
					int j = 0;
					if (i > 1) {
						j = 1;
						mShiftY =
								-1 * (int) context.getResources().getDimension(
										R.dimen.shortcut_image_shift_offset);
					}
					if (i % 2 == 0) {
						mShiftX =
								(int) context.getResources().getDimension(
										R.dimen.shortcut_image_shift_offset);
					} else {
						mShiftX =
								-1 * (int) context.getResources().getDimension(
										R.dimen.shortcut_image_shift_offset);
					}
					bmpArr[i] = Bitmap.createScaledBitmap(bmpArr[i], bmpArr[i].getWidth() / 2,
							bmpArr[i].getHeight() / 2, false);
					canvas.drawBitmap(bmpArr[i], bmpArr[i].getWidth() * (i % 2) + mShiftX,
							bmpArr[i].getHeight() * j + mShiftY, mPaint);
				}
				break;
		}
		return resultBmp;
	}

	public static Bitmap makeShortcutIcon(Context context, List<String> sharelist, boolean isGroup) {
		Bitmap shortcutIcon = null;
		// Fewer than four entries use the entry count as the tile count; an empty list yields a
		// null array and therefore the placeholder.
		if (sharelist.size() < 4) {
			Bitmap[] bmpArr = null;
			bmpArr = getImageArrayFromContacts(sharelist, sharelist.size(), context);
			if (bmpArr != null) {
				shortcutIcon = mergeBitmap(sharelist.size(), bmpArr, context);
			} else {
				shortcutIcon = drawableToBitmap(
						context,
						context.getResources().getDrawable(
								R.drawable.invite_to_broadcast_group_image_rect));
			}
		} else {
			Bitmap[] bmpArr = null;
			// Four or more entries are capped at four tiles, the 2x2 layout in mergeBitmap.
			int imageNum = 4;
			bmpArr = getImageArrayFromContacts(sharelist, imageNum, context);
			if (bmpArr != null) {
				shortcutIcon = mergeBitmap(imageNum, bmpArr, context);
			} else {
				shortcutIcon = drawableToBitmap(
						context,
						context.getResources().getDrawable(
								R.drawable.invite_to_broadcast_group_image_rect));
			}
		}
		return roundBitmap(shortcutIcon, context, isGroup);
	}

	/**
	 * Draws an opaque circle with radius half the width, then draws the bitmap with SRC_IN so only
	 * pixels inside the circle survive. Returns null for null input.
	 */
	public static Bitmap roundBitmap(Bitmap bmp, Context context, boolean isGroup) {
		if (bmp == null) {
			return null;
		}
		Bitmap resultBmp = null;
		resultBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBmp);
		Paint mPaint = new Paint();
		Rect DstRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		mPaint.setAntiAlias(true);
		canvas.drawCircle(bmp.getWidth() / 2f, bmp.getHeight() / 2f, bmp.getWidth() / 2f, mPaint);

		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, DstRect, DstRect, mPaint);

		if (isGroup) {
			resultBmp = addSubIcon(resultBmp, context);
		}
		return resultBmp;
	}

	/**
	 * Copies the icon unscaled onto a square of the shortcut icon size and draws the badge at
	 * (offset, offset). The badge size uses integer division before multiplying: for a size of
	 * 105, 105/10*3 = 30.
	 */
	public static Bitmap addSubIcon(Bitmap shortcutIcon, Context context) {
		int IconSize =
				(int) context.getResources().getDimension(R.dimen.mode_shortcut_icon_size);
		int subIconSize = IconSize / 10 * 3;
		int subIconOffset = (int) context.getResources().getDimension(R.dimen.sub_icon_offset);

		Bitmap destBitmap = Bitmap.createBitmap(IconSize, IconSize, Bitmap.Config.ARGB_8888);
		Canvas destCanvas = new Canvas(destBitmap);
		destCanvas.drawBitmap(shortcutIcon, new Matrix(), null);

		Bitmap subIcon =
				BitmapFactory.decodeResource(context.getResources(), R.drawable.shortcut_ic_sub);
		subIcon = Bitmap.createScaledBitmap(subIcon, subIconSize, subIconSize, true);
		destCanvas.drawBitmap(subIcon, subIconOffset, subIconOffset, null);
		return destBitmap;
	}
}
