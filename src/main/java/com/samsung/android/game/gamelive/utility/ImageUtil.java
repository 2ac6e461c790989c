/*
 * Builds intents for picking an image or taking a photo, and manages one fixed temporary image
 * file in the external cache directory, which the camera writes to through a content URI.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ImageUtil {
	public final static Intent createImagePickerIntent() {
		Intent choosePictureIntent = new Intent(
				Intent.ACTION_GET_CONTENT);
		choosePictureIntent.setType("image/*");
		Intent chooseAction = Intent.createChooser(
				choosePictureIntent, null);
		return chooseAction;
	}
	
	public final static Intent createCameraIntent(Context context) {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		
		// This call deletes any old temp file first, so the camera writes a fresh one at the same
		// path.
		Uri imageUri = getTempImageUri(context);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		
		return cameraIntent;
	}
	
	public final static File getTempImageFile(boolean delete, Context context) {
		
		File outputDir = FileSystemUtil.getExternalCacheDirectory(context);
		
		// Every call returns the same path, so a new capture replaces the last one; the file may
		// not exist yet.
		File file = new File(outputDir.getAbsolutePath(), "image_temp.jpg");
		if(delete && file.exists()) {
			try {
				if(!file.delete())
					AppLog.debug("ImageUtil", "getTempImageFile temp file delete failed");
			} catch (java.lang.NullPointerException npe) {
				AppLog.debug("ImageUtil", "getTempImageFile caught NullPointerException in file delete" + npe);
			}
		}
		return file;
	} 
	
	/**
	 * The file behind a picked image: the path of a file URI, or the media store's DATA column of
	 * a content URI; null when the provider names no file.
	 */
	public final static String retrievePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public final static Uri getTempImageUri(Context context) {
		// The authority must match a FileProvider declared for this package, and the file must lie
		// under its configured paths, or getUriForFile throws.
		return FileProvider.getUriForFile(context, 
				"com.samsung.android.game.gamelive.provider",
				ImageUtil.getTempImageFile(true, context));
	}
}
