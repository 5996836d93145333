/*
 * Maps the traffic_detail table, which stores a date key with a text and a numeric value for each
 * of two traffic kinds. TrafficDetailDao reaches it through a content URI whose last segment is
 * this table's URI path. The constructor binds the table name that every CRUD override uses. The
 * schema methods catch their own failures and return false.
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
 * 描述：流量详单表 <br>
 */
public class TrafficDetailTable extends BaseTable {
	
	private final String tag = "TrafficDetailTable";
	/**
	 * Same string as the last path segment of the content URI that TrafficDetailDao queries.
	 */
	private final static String[] tableNames = {"box.traffic_detail"};

	public TrafficDetailTable(BaseProvider t) {
		super(t);
		tableName = "traffic_detail";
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
			// The VARCHAR type gives traffic_date TEXT affinity, so the long the DAO stores is
			// kept as text, which lets the DAO's string equality and LIKE prefix search match it.
			sb.append("CREATE TABLE  IF NOT EXISTS traffic_detail (_id INTEGER primary key autoincrement, ")
			.append(" traffic_date VARCHAR(50) NOT NULL ,")
			.append("traffic_flow_VALUE Integer,")
			.append("traffic_wifi_VALUE Integer,")
			.append("traffic_flow VARCHAR(500),")
			.append("traffic_wifi  VARCHAR(500)")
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
			// Serves the equality lookup in hasDate. A second call throws without IF NOT EXISTS,
			// and the method then returns false.
			sb.append("CREATE INDEX traffic_detail_traffic_date_index ON traffic_detail(traffic_date);");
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
	
	/**
	 * 描述：流量详情列定义 <br>
	 */
	public static class TrafficDetailColumns implements BaseColumns {
		
		/**
		 * Leaves out _id, so a cursor built from this array has five columns; the DAO looks each
		 * one up by name.
		 */
		public static final String[] projection = {
				"traffic_date",
				"traffic_flow",
				"traffic_wifi",
				"traffic_flow_VALUE",
				"traffic_wifi_VALUE",
		};	
	}
}
