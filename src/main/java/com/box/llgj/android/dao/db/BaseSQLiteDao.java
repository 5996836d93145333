/*
 * Gives subclasses query, grouped query, delete, update, batch insert, raw SQL and single-long
 * helpers over a SQLite database built from the provider's registered tables. Each helper gets a
 * database from openDatabase, runs one operation, then closes its cursor, statement and database
 * in finally, so no connection outlives a call. The helpers synchronize on the instance, while
 * openDatabase also takes its own lock. Failures are logged, not thrown: callers get an empty
 * list, zero, or a partial sum instead.
 */
package com.box.llgj.android.dao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.box.external.android.db.api.provider.BaseProvider;
import com.box.external.android.db.api.provider.ProviderSchema;
import com.box.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 基本的数据操作类，主要数据库连接的创建以及connection的关闭和增删改查操作
 */
public class BaseSQLiteDao extends LlgjProvider{
    /**
     * Separate from the monitor used by the synchronized helpers; it guards only helper creation
     * and opening inside openDatabase.
     */
    final Lock lock = new ReentrantLock();
    public Context context;
    public BaseSQLiteDao(Context context){
        super();
        // The schema must come first because the helper below takes its database name and version
        // from it; the authority is the package name plus .PROVIDER_AUTHORITY.
        schema = new ProviderSchema(context.getPackageName() + ".PROVIDER_AUTHORITY", databaseVersion);
        registerTables(schema);
        this.context = context;
        dbHelper = new BaseProvider.DatabaseHelper(context, schema.databaseName, schema.databaseVersion);
    }
    
    /**
     * Rebuilds the helper if it is null, then opens a readable or writable database; any exception
     * is logged and null is returned, so callers must cope with a null database.
     */
    protected SQLiteDatabase openDatabase(boolean readOnly) {
        SQLiteDatabase db = null;
        lock.lock();
        try {
            if(dbHelper == null){
                dbHelper = new BaseProvider.DatabaseHelper(context, schema.databaseName, schema.databaseVersion);
            }
            if (readOnly) {
                db = dbHelper.getReadableDatabase();
            } else {
                db = dbHelper.getWritableDatabase();
            }
        } catch(Exception e) {
            Logger.logError(TAG, e.getMessage(), e);
        } finally {
            lock.unlock();
        }
        return db;
    }
    /**
     * 根据条件查询数据库
     * @param tableName
     * @param columns
     * @param whereClause
     * @param selectionArgs
     * @param orderBy
     * @param limit
     * @return
     */
    protected synchronized List<ContentValues> query(String tableName, String[] columns, String whereClause, String[] selectionArgs, String orderBy, String limit) {
        // If db is null, the query call below throws, the catch logs it, and an empty list is
        // returned.
        SQLiteDatabase db = openDatabase(true);
        List<ContentValues> list =new ArrayList<ContentValues>();
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, columns, whereClause, selectionArgs, null, null, orderBy, limit);
            
            while (cursor.moveToNext()) {
                ContentValues map = new ContentValues();
                // Non-blob columns are copied as strings, so readers parse numbers themselves, as
                // AppTraffic.contentValuesToAppTraffic does.
                DatabaseUtils.cursorRowToContentValues(cursor, map);
                list.add(map);
            }
        } catch(Exception e) {
            Logger.logError(TAG, e.getMessage(), e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if (db != null) {
                // The database is closed after every call; the next call reopens it through
                // openDatabase.
                db.close();
            }
        }
        return list;
    }
    
    /**
     * Same as query but passes groupBy to SQLite; having is always null.
     */
    protected synchronized List<ContentValues> queryWithGroup(String tableName, String[] columns, String whereClause, String[] selectionArgs, String orderBy,
            String groupBy, String limit) {
        SQLiteDatabase db = openDatabase(true);
        List<ContentValues> list =new ArrayList<ContentValues>();
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, columns, whereClause, selectionArgs, groupBy, null, orderBy, limit);
            
            while (cursor.moveToNext()) {
                ContentValues map = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, map);
                list.add(map);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage(), e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
    
    
    
    /**
     * 根据条件删除数据库数据
     * @param tableName
     * @param whereClause
     * @param selectionArgs
     * @return
     */
    protected synchronized int delete(String tableName, String whereClause, String[] selectionArgs) {
        int records = 0;
        SQLiteDatabase db = openDatabase(false);
        try {
            // Number of rows removed; stays 0 if opening or deleting fails.
            records = db.delete(tableName, whereClause, selectionArgs);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage(), e);
        } finally{
            if (db !=null ){
                db.close();
            }
        }
        return records;
    }
    /**
     * 
     * @param tableName 表名
     * @param cv 设定的内容
     * @param whereClause
     * @param whereArgs
     * @return
     */
    protected synchronized int update(String tableName, ContentValues cv, String whereClause, String[] whereArgs) {
        int records = 0;
        SQLiteDatabase db = openDatabase(false);
        try {
            records = db.update(tableName, cv, whereClause, whereArgs);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage(), e);
        } finally{
            if (db !=null ){
                db.close();
            }
        }
        return records;
    }
    /**
     * 插入List集合中的数据
     * @param tableName
     * @param list
     * @return
     */
    protected synchronized long insert(String tableName, List<ContentValues> list) {
        // The result is a sum of row ids, not a count: rows given ids 5 and 6 return 11, and a row
        // SQLite rejects adds -1. No transaction wraps the loop, so rows inserted before an
        // exception stay in the table.
        long record = 0;
        SQLiteDatabase db = openDatabase(false);
        try{
            for(ContentValues map : list) {
                record += db.insert(tableName, null, map);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage(), e);
        } finally{
            if (db !=null ){
                db.close();
            }
        }
        return record;
    }
    /**
     * @param sql
     */
    protected synchronized void execSql(String sql) {
        SQLiteDatabase db = openDatabase(false);
        try {
            // Errors, including a null db, are only logged; the caller gets no signal.
            db.execSQL(sql);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage(), e);
        } finally{
            if (db !=null ){
                db.close();
            }
        }
    }
    /**
     * Returns the first column of the first row. With no rows, simpleQueryForLong throws and 0 is
     * returned, so 0 may mean a real zero or no result.
     */
    protected synchronized long queryForLong(String sql) {
        SQLiteDatabase db = openDatabase(true);
        long returnValue = 0;
        SQLiteStatement statement = null;
        try{
            statement = db.compileStatement(sql);
            returnValue = statement.simpleQueryForLong();
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage(), e);
        } finally{
            if (statement != null) {
                statement.close();
            }
            if (db !=null ){
                db.close();
            }
        }
        return returnValue;
    }
}
