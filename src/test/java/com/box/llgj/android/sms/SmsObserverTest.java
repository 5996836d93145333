package com.box.llgj.android.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.OrderConfirmActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache2.AppPreferences;
import com.box.llgj.android.entity.PackageRefuel;

/** B12: the order screen's observer fills in the buy code from the carrier's SMS received after the request. */
@RunWith(RobolectricTestRunner.class)
public class SmsObserverTest {
	private static final String PHONE = "18900000001";
	@Rule
	public Backend backend = new Backend();

	/** Test infrastructure: the phone's SMS store ("content://sms"), which Robolectric lacks. */
	public static class SmsStore extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY, type INT, address TEXT, body TEXT, date INT, thread_id INT, read INT, protocol INT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("sms", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			Uri row = ContentUris.withAppendedId(uri, db.insert("sms", null, values));
			getContext().getContentResolver().notifyChange(uri, null);
			return row;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Opens the order screen, which asks the backend for a buy code; returns the code field. */
	private EditText requestCode() throws Exception {
		// the observers' static high-water mark: this test's store numbers its rows from 1
		Field last = SmsObserver.class.getDeclaredField("lastSmsId");
		last.setAccessible(true);
		last.set(null, 0);
		Robolectric.buildContentProvider(SmsStore.class).create("sms");
		AppPreferences spu = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
		spu.saveLogin(RuntimeEnvironment.getApplication(), PHONE);
		spu.setNeedVerificationCode(true);
		spu.setVerificationSmsTime(0L);
		PackageRefuel p = new PackageRefuel();
		p.setDiscountId("6");
		p.setDiscountCoding("LLB10");
		p.setDiscountPrice("10");
		ArrayList<PackageRefuel> list = new ArrayList<>();
		list.add(p);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
				.putExtra("orderList", list).putExtra("type", "6");
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class, i).setup().get();
		Backend.await(() -> ((ApplicationEx) a.getApplication()).smsObserver != null);
		return (EditText) a.findViewById(R.id.v_code_et);
	}

	private static void sms(String from, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("type", 1);
		v.put("address", from);
		v.put("body", body);
		v.put("date", date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(SmsColumns.CONTENT_URI, v);
	}

	@Test
	public void carrierSmsFillsBuyCode() throws Exception {
		EditText code = requestCode();
		sms("10006", "您的验证码为" + backend.server.buyCode(PHONE) + "，请勿泄露。", System.currentTimeMillis());
		Backend.await(() -> code.getText().length() > 0);
		assertEquals(backend.server.buyCode(PHONE), code.getText().toString());
	}

	@Test
	public void olderOrForeignSmsIsIgnored() throws Exception {
		EditText code = requestCode();
		sms("10006", "验证码111111", System.currentTimeMillis() - 60000);
		sms("10010", "验证码222222", System.currentTimeMillis());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", code.getText().toString());
	}
}
