/*
 * Data-access base that builds a provider config whose authority is the package name plus
 * ".PROVIDER_AUTHORITY", registers the tables from LlgjProvider and creates its own database
 * helper. Each synchronized query or write gets a database through getDatabase, runs one operation
 * and closes the cursor and database in finally. Failures are logged and turn into a null list or
 * a zero count, never an exception to the caller.
 */
package com.box.llgj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.box.common.util.Logger;
import com.box.external.android.db.api.provider.BaseProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BaseSQLiteDao extends LlgjProvider {

    final Lock lock = new ReentrantLock();
    private Context context;

    public BaseSQLiteDao(Context context) {
        String authority = context.getPackageName()
                + ".PROVIDER_AUTHORITY";
        config = new com.box.external.android.db.api.provider.ProviderConfig(authority, databaseName);
        // Fills the config with the table definitions before the helper is created from its name
        // and version.
        registerTables(config);
        this.context = context;
        dbHelper = new BaseProvider.DatabaseHelper(context,
                config.databaseName, config.databaseVersion);
    }

    /**
     * The lock guards the lazy creation of the helper; on a failed open the error is logged and
     * null is returned.
     */
    protected SQLiteDatabase getDatabase(boolean readOnly) {
        Lock lock = this.lock;
        lock.lock();
        SQLiteDatabase db = null;
        try {
            if (dbHelper == null) {
                dbHelper = new BaseProvider.DatabaseHelper(
                        context, config.databaseName, config.databaseVersion);
            }
            db = readOnly ? dbHelper.getReadableDatabase() : dbHelper
                    .getWritableDatabase();

        } catch (Exception e) {
            Logger.logError(tag, e.getMessage(), e);
        } finally {
            lock.unlock();
        }
        return db;
    }


    protected synchronized List<ContentValues> queryOrdered(String tabeName,
                                                            String[] projection, String selection,
                                                            String[] selectionArgs, String sorderBy, String limit) {
        // If this is null, the query call throws inside the try, which is logged and leads to a
        // null result.
        SQLiteDatabase database = getDatabase(true);
        Cursor cursor = null;
        List<ContentValues> result = null;
        try {
            cursor = database.query(tabeName, projection, selection,
                    selectionArgs, null, null, sorderBy,limit);
            // Pre-sized to the row count; each row is copied into its own ContentValues before the
            // cursor is closed.
            result = new ArrayList<ContentValues>(cursor.getCount());
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                result.add(values);
            }

        } catch (Exception e) {
            Logger.logError(tag, e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
            // Closing the database after every call means the next call opens it again through the
            // helper.
            if (database != null)
                database.close();
        }

        // Null means the query failed, while an empty list means it matched no rows.
        return result;

    }

    protected synchronized List<ContentValues> queryGrouped(String tabeName,
                                                            String[] projection, String selection,
                                                            String[] selectionArgs,String sorderBy ,String groupBy, String limit) {
        SQLiteDatabase database = getDatabase(true);
        Cursor cursor = null;
        List<ContentValues> result = null;
        try {
            // Same as queryOrdered but with a GROUP BY clause; no HAVING clause is passed.
            cursor = database.query(tabeName, projection, selection,
                    selectionArgs, groupBy, null, sorderBy, limit);
            result = new ArrayList<ContentValues>(cursor.getCount());
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                result.add(values);
            }

        } catch (Exception e) {
            Logger.logError(tag, e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.close();
        }

        return result;

    }

    protected synchronized int deleteRows(String table, String whereClause,
                                          String[] whereArgs) {
        int count = 0;
        SQLiteDatabase database = getDatabase(false);
        try {
            // Returns the number of rows deleted, or 0 when the delete fails.
            count = database.delete(table, whereClause, whereArgs);

        } catch (Exception e) {
            Logger.logError(tag, e.getMessage(), e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return count;
    }

    protected synchronized int updateRows(String table, ContentValues values,
                                          String whereClause, String[] whereArgs) {
        int count = 0;
        SQLiteDatabase database = getDatabase(false);
        try {
            // Returns the number of rows changed, or 0 when the update fails.
            count = database.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            Logger.logError(tag, e.getMessage(), e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return count;
    }

    protected synchronized long insertRows(String table,
                                           List<ContentValues> allRows) {
        SQLiteDatabase db = getDatabase(false);
        long insertIds = 0;
        try {
            for (ContentValues values : allRows) {
                // Adds up the row IDs that insert returns, not a count; e.g. IDs 5 and 6 give 11,
                // and a failed row adds -1.
                insertIds += db.insert(table, null, values);
            }
        } catch (Exception e) {
            Logger.logError(tag, e.getMessage(), e);

        } finally {
            if (db != null) {
                db.close();
            }

        }
        return insertIds;
    }

}
