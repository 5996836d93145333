/*
 * Maps the app_traffic SQLite table for a content provider. The constructor binds the table name
 * and URI path, and createTable and createIndex build the schema. The delete, insert, query and
 * update overrides pass the provider's selection arguments straight to SQLiteDatabase on that
 * table. Each schema method catches its own exception and reports success as a boolean instead of
 * throwing, so the caller decides what a false result means.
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

/**
 * 
 * 包：com.box.llgj.android.dao.table <br>
 * 描述：应用流量表 <br>
 */
public class AppTrafficTable extends BaseTable {
	
	private final String tag = "AppTrafficTable";
	/**
	 * URI path this table answers to; the constructor assigns it to the inherited uriPaths.
	 */
	private final static String[] tableNames = {"box.app_traffic"};

	public AppTrafficTable(BaseProvider t) {
		super(t);
		// Every CRUD method below reads this inherited field, so it has to match the name used in
		// createTable.
		tableName = "app_traffic";
		uriPaths = tableNames;
	}

	@Override
	public int delete(SQLiteDatabase db, Context context, int id, Uri url, String selection, String[] selectionArgs) {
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
		// Wraps the bare row id as a one-segment Uri, or -1 when SQLiteDatabase.insert fails; the
		// passed url plays no part in it.
		return Uri.parse(String.valueOf(rowID));
	}

	@Override
	public Cursor query(SQLiteDatabase db, Context context, int id, Uri url,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(tableName,projection,selection,selectionArgs,null,null,sortOrder);
	}

	@Override
	public int update(SQLiteDatabase db, Context context, int id, Uri url,
			ContentValues initialValues, String selection, String[] selectionArgs) {

		return db.update(tableName, initialValues, selection, selectionArgs);
	}

	@Override
	public boolean createTable(SQLiteDatabase db, Context context) {

		boolean isSuccess = false;
		try {
			StringBuilder sb = new StringBuilder();
			// IF NOT EXISTS makes a repeat call a no-op that still returns true; counter columns
			// default to 0 and the type flags to '0'.
			sb.append("CREATE TABLE  IF NOT EXISTS app_traffic (_id INTEGER primary key autoincrement, ")
			.append(" app_uid VARCHAR(50) NOT NULL ,")
			.append("app_name VARCHAR(100) NOT NULL ,")
			.append("app_label VARCHAR(100) NOT NULL ,")
			.append("traffic_date VARCHAR(50) NOT NULL ,")
			.append("traffic_gprs INTEGER NOT NULL DEFAULT 0 ,")
			.append("traffic_gprs_type VARCHAR(2) NOT NULL DEFAULT '0' ,")
			.append("traffic_wifi INTEGER NOT NULL DEFAULT 0 ,")
			.append("traffic_last_gprs INTEGER NOT NULL DEFAULT 0 ,")
			.append("traffic_last_wifi INTEGER NOT NULL DEFAULT 0 ,")
			.append("traffic_wifi_type VARCHAR(2) NOT NULL DEFAULT '0' ")
			.append(");");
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
			// The index covers traffic_date. Without IF NOT EXISTS, a second call on the same
			// database throws, the try catches it and the method returns false.
			sb.append("CREATE INDEX app_traffic_app_uid_index ON app_traffic(traffic_date);");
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
		// Reports that no upgrade step ran.
		return false;
	}

	@Override
	public boolean initTableData(SQLiteDatabase d, Context c) {
		return false;
	}
	
	/**
	 * 描述：应用流量列定义 <br>
	 */
	public static class AppTrafficColumns implements BaseColumns {
		
		/**
		 * Passing this array as a projection fixes the cursor indices by its order, which puts
		 * traffic_wifi_type before the two traffic_last columns, unlike the CREATE statement.
		 */
		public static final String[] projection = {
			_ID,
			"app_uid",
			"app_name",
			"app_label",
			"traffic_date",
			"traffic_gprs",
			"traffic_gprs_type",
			"traffic_wifi",
			"traffic_wifi_type",
			"traffic_last_gprs",
			"traffic_last_wifi"
		};	
	}
}
