/*
 * Reads and writes rows of the "appstore" table, turning each row into a FreeApp and back through
 * FreeApp's conversion helpers. The single-row lookups go through the inherited queryOrdered and
 * return the first match or null. insertAll tags every app with a type and page number, and
 * queryPage later reads back one slice of such a batch. The single instance is created lazily by
 * getInstance with the first context it receives.
 */
package com.box.llgj.db.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.box.common.util.Logger;
import com.box.llgj.db.BaseSQLiteDao;
import com.box.llgj.db.table.AppStoreTable;
import com.box.llgj.entity.FreeApp;

import java.util.ArrayList;
import java.util.List;

public class AppStoreDao extends BaseSQLiteDao {
	
	/**
	 * Shared by every caller once created; later getInstance calls return it whatever context they
	 * pass.
	 */
	private static AppStoreDao instance=null;
	@SuppressLint("Registered") 
	public static AppStoreDao getInstance(Context context){
		if(instance==null)
			instance=new AppStoreDao(context);
		return instance;
	}
	
	private AppStoreDao(Context context){
		super(context);
	}
	
	/**
	 * 根据Id获取APP
	 */
	public FreeApp findById(int id){
		// The int id is passed as its decimal string, since selection arguments are strings.
		List<ContentValues> list=queryOrdered("appstore", AppStoreTable.Columns.ALL_COLUMNS,
				"_id=?", new String[]{id+""}, null,null);
		if(list!=null&&list.size()>0){
			// If several rows match, only the first row returned is converted and the rest are
			// ignored; no match gives null.
			return FreeApp.contentValuesToFreeApp(list.get(0));
		}
		return null;
	}
	
	public FreeApp findByAppId(String id){
		List<ContentValues> list=queryOrdered("appstore", AppStoreTable.Columns.ALL_COLUMNS,
				"app_id=?", new String[]{id}, null,null);
		if(list!=null&&list.size()>0){
			return FreeApp.contentValuesToFreeApp(list.get(0));
		}
		return null;
	}
	
	/**
	 * Only the app_content column of the row whose _id matches is changed, and updateRows' result
	 * is passed straight back.
	 */
	public int updateContent(int id,String content){
		String[] whereArgs={String.valueOf(id)};
		String conditions = "_id =?";
		ContentValues values=new ContentValues();
		values.put("app_content", content);
		return updateRows("appstore", values, conditions, whereArgs);
	}
	
	public FreeApp findByDownUrl(String url){
		List<ContentValues> list=queryOrdered("appstore", AppStoreTable.Columns.ALL_COLUMNS,
				"down_url=?", new String[]{url}, null,null);
		if(list!=null&&list.size()>0){
			return FreeApp.contentValuesToFreeApp(list.get(0));
		}
		return null;
	}
	
	/**
	 * Every app in the list gets the same type and page, so queryPage can select this batch again
	 * with that pair; the list must not be null.
	 */
	public long insertAll(List<FreeApp> list,String type,int page){
		List<ContentValues> cvs = new ArrayList<ContentValues>();
		for (int i = 0; i < list.size(); i++) {
			cvs.add(FreeApp.freeAppToContentValues(list.get(i),type,page));
		}
		return insertRows("appstore", cvs);
	}
	
	/**
	 * 分页查询
	 * @param offset 起始偏移
	 * @param limit 每页显示多少条
	 */
	public List<FreeApp> queryPage(String type,int page,int offset,int limit){
		List<FreeApp> freeList = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String[] whereArgs={type,page+""};

		// Limit and offset ride on the ORDER BY argument, so the SQL ends "ORDER BY app_id desc
		// limit L offset O"; for example limit 20 and offset 40 return the 41st to 60th rows by
		// descending app_id.
		String orderBy = "app_id desc "+
				" limit "+limit+" offset "+offset;
		db = getDatabase(false);
		try{
			cursor = db.query("appstore", AppStoreTable.Columns.ALL_COLUMNS,
					"type = ? and page=?",
					whereArgs, null, null, orderBy);

			// The row count only presizes the result list.
			int count = cursor.getCount();
	    	freeList=new ArrayList<FreeApp>(count);
	    	
	    	while (cursor.moveToNext()) {
	    		ContentValues rowValues = new ContentValues();
	    		DatabaseUtils.cursorRowToContentValues(cursor, rowValues);
	    		freeList.add(FreeApp.contentValuesToFreeApp(rowValues));
	    	}
		}catch(Exception e){
			// After an exception the method returns null if it failed before the list was created,
			// or else the rows read so far.
			Logger.log(TAG, e.getMessage(), e);
		}finally{
			// Both the cursor and the handle from getDatabase are closed here, on success or
			// failure.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return freeList;
	}
}
