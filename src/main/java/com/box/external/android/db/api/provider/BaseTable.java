/*
 * Contract for one table. DatabaseHelper calls createTable, createIndex and initTableData on first
 * creation and upgradeTable on a version change, and BaseProvider forwards query, insert, update,
 * delete and getType with the index of the matched uriPaths entry, so one table can tell several
 * URI shapes apart. For example, with uriPaths {"items", "item"} a URI whose first segment is item
 * arrives with id 1.
 */
package com.box.external.android.db.api.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One table of a BaseProvider, reached through the URI paths in uriPaths.
 */
public abstract class BaseTable {
	protected String tableName;
	protected String[] uriPaths;

	public BaseTable(BaseProvider provider) {
	}

	public abstract boolean createTable(SQLiteDatabase db, Context context);

	public abstract boolean createIndex(SQLiteDatabase db, Context context);

	public abstract boolean upgradeTable(SQLiteDatabase db, Context context);

	public abstract boolean initTableData(SQLiteDatabase db, Context context);

	public abstract int delete(SQLiteDatabase db, Context context, int id, Uri url, String selection, String[] selectionArgs);

	public abstract String getType(int id);

	public abstract Uri insert(SQLiteDatabase db, Context context, int id, Uri url, ContentValues initialValues);

	public abstract Cursor query(SQLiteDatabase db, Context context, int id, Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder);

	public abstract int update(SQLiteDatabase db, Context context, int id, Uri url, ContentValues initialValues, String selection,
			String[] selectionArgs);
}
