// Stand-in for xUtils' DbUtils: a small SQLite ORM, one table per entity class, one column per instance field.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private final SQLiteDatabase db;
	private boolean allowTransaction;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	// One instance per database file.
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null) {
			dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, dbUtils);
		}
		return dbUtils;
	}

	public void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	public static String getTableName(Class<?> entityType) {
		// The name always comes from the class name with dots as underscores; a @Table annotation
		// naming the table is not read, unlike in xUtils.
		return entityType.getName().replace('.', '_');
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector + " LIMIT 1", selector);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector.toString(), selector);
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			createTable(entityType);
			db.execSQL("DELETE FROM " + getTableName(entityType));
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (allowTransaction) db.beginTransaction();
		try {
			for (Object entity : entities) {
				createTable(entity.getClass());
				List<String> names = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				for (Field f : columns(entity.getClass())) {
					if (f.isAnnotationPresent(Id.class)) continue;
					names.add(f.getName());
					values.add(f.get(entity));
				}
				db.execSQL("INSERT INTO " + getTableName(entity.getClass()) + " (" + TextUtils.join(",", names) + ") VALUES ("
						+ TextUtils.join(",", Collections.nCopies(names.size(), "?")) + ")", values.toArray());
			}
			if (allowTransaction) db.setTransactionSuccessful();
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		} finally {
			if (allowTransaction) db.endTransaction();
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(String sql, Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		List<T> list = new ArrayList<T>();
		try {
			createTable(type);
			Cursor cursor = db.rawQuery(sql, selector.getArgs());
			try {
				while (cursor.moveToNext()) {
					Object entity = type.getDeclaredConstructor().newInstance();
					for (Field f : columns(type)) {
						int i = cursor.getColumnIndexOrThrow(f.getName());
						Class<?> t = f.getType();
						// Only int, long and String fields are read back; xUtils converts more
						// types, such as boolean, double and Date, through its column converters.
						f.set(entity, t == int.class ? (Object) cursor.getInt(i) : t == long.class ? (Object) cursor.getLong(i) : cursor.getString(i));
					}
					list.add((T) entity);
				}
			} finally {
				cursor.close();
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return list;
	}

	// int and long fields are INTEGER columns, the rest TEXT (the entity has no other field types).
	private void createTable(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(type)).append(" (");
		for (Field f : columns(type)) {
			Class<?> t = f.getType();
			sql.append(f.getName()).append(f.isAnnotationPresent(Id.class) ? " INTEGER PRIMARY KEY AUTOINCREMENT,"
					: t == int.class || t == long.class ? " INTEGER," : " TEXT,");
		}
		sql.setCharAt(sql.length() - 1, ')');
		db.execSQL(sql.toString());
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}
}
