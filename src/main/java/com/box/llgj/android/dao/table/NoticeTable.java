/*
 * Maps the notice table for a content provider. The constructor binds the table name and URI path,
 * and createTable and createIndex build the schema. The CRUD overrides pass selection arguments
 * unchanged to SQLiteDatabase on the notice table. Schema methods swallow their exceptions and
 * signal failure only through a false return.
 */
package com.box.llgj.android.dao.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.box.external.android.db.api.provider.BaseProvider;
import com.box.external.android.db.api.provider.BaseTable;
import com.box.util.Logger;

public class NoticeTable extends BaseTable {
	private final String tag = "NoticeTable";
	private final static String[] tableNames = { "box.notice" };
	
	public NoticeTable(BaseProvider t) {
		super(t);
		tableName = "notice";
		uriPaths = tableNames;
	}

	@Override
	public boolean createTable(SQLiteDatabase db, Context context) {
		boolean isSuccess = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(
					"CREATE TABLE IF NOT EXISTS notice(_id INTEGER primary key autoincrement,push_id INTEGER,content TEXT,flow_code TEXT,").append(
					"jump_url TEXT,flow_name TEXT,flow_type Integer,flow_date TEXT,flow_yy TEXT,").append(
					"flow_sy TEXT,type Integer,time DEFAULT (datetime('now','localtime')),read Integer default 0);");
			db.execSQL(sb.toString());
			isSuccess = true;
		} catch (Exception e) {
			Logger.logInfo(tag, tableName, e);
		}
		return isSuccess;
	}


	@Override
	public boolean createIndex(SQLiteDatabase db, Context context) {
		boolean isSuccess = false;
		try {
			StringBuilder sb = new StringBuilder();
			// Indexes _id. Without IF NOT EXISTS, a second run throws inside the try and the
			// method returns false.
			sb.append("CREATE INDEX notice__id_index ON notice(_id);");
			Logger.logInfo(tag,sb.toString());
			db.execSQL(sb.toString());
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	@Override
	public boolean upgradeTable(SQLiteDatabase d, Context c) {
		return false;
	}

	@Override
	public boolean initTableData(SQLiteDatabase d, Context c) {
		return false;
	}

	
	@Override
	public int delete(SQLiteDatabase db, Context context, int id, Uri url,
			String selection, String[] selectionArgs) {

		return db.delete(tableName, selection, selectionArgs);
	}

	@Override
	public String getType(int id) {
		return null; 
	}

	@Override
	public Uri insert(SQLiteDatabase db, Context context, int id, Uri url,
			ContentValues initialValues) {
		long rowID = db.insert(tableName, null, initialValues);
		// Returns the new row id as a bare Uri, for example a Uri reading 5 for row 5, or -1 if
		// the insert failed.
		return Uri.parse(String.valueOf(rowID));
	}

	@Override
	public Cursor query(SQLiteDatabase db, Context context, int id, Uri url,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(tableName, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public int update(SQLiteDatabase db, Context context, int id, Uri url,
			ContentValues initialValues, String selection, String[] selectionArgs) {
		return  db.update(tableName, initialValues, selection,
				selectionArgs);
	}

	public static class NoticeColumns implements BaseColumns {

		/**
		 * Cursor columns follow this array's order, not the CREATE order; for example, read comes
		 * at index 2.
		 */
		public static final String[] projection = { _ID, "push_id", "read", "content", "flow_code", "jump_url", "time", "type",
				"flow_name", "flow_type", "flow_date", "flow_yy", "flow_sy"};
		
	}
}
