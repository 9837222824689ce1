package com.rensara.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path of an image picked from the gallery.
 */
public class GalleryBitmapPath {

	public static String getPath(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file: URI already names the path, so it is returned without a content resolver query.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// A null cursor, no row or any exception all end in a null result.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			LogUtils.e("GalleryBitmapPath", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static String getLowerVersionPath(Activity activity, int requestCode, int resultCode, Uri uri) {
		return getPath(activity, uri);
	}
}
