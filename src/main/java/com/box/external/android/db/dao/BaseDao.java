/*
 * Base for DAOs that read through the ContentResolver taken from the given context, with a shared
 * error logger and a null-tolerant cursor close suited to finally blocks.
 */
package com.box.external.android.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.box.util.Logger;

/**
 * Data access through the content resolver.
 */
public class BaseDao {
	protected ContentResolver resolver;

	public BaseDao(Context context) {
		resolver = context.getContentResolver();
	}

	protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Only logs the message and stack; nothing is rethrown.
	 */
	protected void handleException(Exception e) {
		Logger.logError("BaseDao", e.getMessage(), e);
	}

	protected void closeCursor(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}
}
