/*
 * Routes every content-provider call to one registered table, chosen by the first path segment of
 * the URI. onCreate builds the schema, lets the subclass register its tables, then makes the
 * helper, and that order matters. The helper's onCreate and onUpgrade walk schema.tables when the
 * database is first opened, which SQLiteOpenHelper does lazily on the first getReadableDatabase or
 * getWritableDatabase call. Each table then receives the database, the context, the index of the
 * matched path and the URI, and does the actual SQL work.
 */
package com.box.external.android.db.api.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;

/**
 * Content provider over the tables registered in its schema. The id passed to a table is the
 * index of the matched path in its uriPaths.
 */
public abstract class BaseProvider extends ContentProvider {
	protected static final String TAG = "BaseProvider";
	/**
	 * Read in onCreate, so a subclass needing a newer version must set it before then, for example
	 * in its field initializer. A higher value makes SQLiteOpenHelper call onUpgrade on the next
	 * open.
	 */
	protected int databaseVersion = 1;
	protected ProviderSchema schema;
	protected DatabaseHelper dbHelper;

	protected abstract void registerTables(ProviderSchema schema);

	@Override
	public boolean onCreate() {
		schema = new ProviderSchema(getContext().getPackageName() + ".PROVIDER_AUTHORITY", databaseVersion);
		registerTables(schema);
		dbHelper = new DatabaseHelper(getContext(), schema.databaseName, schema.databaseVersion);
		return true;
	}

	public class DatabaseHelper extends SQLiteOpenHelper {
		private final Context context;

		public DatabaseHelper(Context context, String name, int version) {
			super(context, name, null, version);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table is created, indexed and seeded before the next one starts, in
			// registration order.
			for (BaseTable t : schema.tables) {
				t.createTable(db, context);
				t.createIndex(db, context);
				t.initTableData(db, context);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table is asked to upgrade whatever oldVersion and newVersion are, so each
			// table decides for itself what to change.
			for (BaseTable t : schema.tables) {
				t.upgradeTable(db, context);
			}
		}
	}

	/**
	 * The URI needs at least one path segment. If two tables list the same path, the one
	 * registered first wins.
	 */
	private BaseTable tableFor(Uri uri) {
		String path = uri.getPathSegments().get(0);
		for (BaseTable t : schema.tables) {
			if (Arrays.asList(t.uriPaths).contains(path))
				return t;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private int idFor(BaseTable t, Uri uri) {
		return Arrays.asList(t.uriPaths).indexOf(uri.getPathSegments().get(0));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		BaseTable t = tableFor(uri);
		return t.query(dbHelper.getReadableDatabase(), getContext(), idFor(t, uri), uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		BaseTable t = tableFor(uri);
		return t.getType(idFor(t, uri));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		BaseTable t = tableFor(uri);
		return t.insert(dbHelper.getWritableDatabase(), getContext(), idFor(t, uri), uri, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		BaseTable t = tableFor(uri);
		return t.delete(dbHelper.getWritableDatabase(), getContext(), idFor(t, uri), uri, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		BaseTable t = tableFor(uri);
		return t.update(dbHelper.getWritableDatabase(), getContext(), idFor(t, uri), uri, values, selection, selectionArgs);
	}
}
