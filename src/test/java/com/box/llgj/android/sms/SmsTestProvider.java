// Test stand-in for the platform's SMS store (content://sms), which Robolectric lacks: an in-memory table; an insert notifies observers as a received SMS does.
package com.box.llgj.android.sms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

public class SmsTestProvider extends ContentProvider {
	private SQLiteDatabase db;

	/** An SMS received from this sender. */
	public static void receive(String from, String body, long date) {
		ContentValues v = new ContentValues();
		// Type 1 is the inbox (received) message type in Android's SMS columns.
		v.put("type", 1);
		v.put("address", from);
		v.put("body", body);
		v.put("date", date);
		// Going through the resolver rather than the table directly makes insert fire notifyChange
		// on SmsColumns.CONTENT_URI, which is what wakes the observer.
		RuntimeEnvironment.getApplication().getContentResolver().insert(SmsColumns.CONTENT_URI, v);
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that lives only as long as this provider
		// instance, so each setupContentProvider call starts with an empty table.
		db = SQLiteDatabase.create(null);
		// thread_id, read and protocol are never set by receive and stay null in every row.
		db.execSQL("create table sms(_id integer primary key, type int, address text, body text, date long, thread_id int, read int, protocol int)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The uri is ignored: every query reads the same table, with no grouping.
		return db.query("sms", projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("sms", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Updates and deletes change nothing and report zero rows, so rows only ever accumulate.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
