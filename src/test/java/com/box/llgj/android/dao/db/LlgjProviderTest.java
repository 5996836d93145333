/*
 * Checks that TrafficDetailDao stores and reads daily traffic rows through the manifest's content
 * provider. It also checks that a table create on a closed database returns false instead of
 * throwing.
 */
package com.box.llgj.android.dao.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.box.llgj.android.dao.table.NoticeTable;
import com.box.llgj.android.dao.traffic.TrafficDetailDao;
import com.box.llgj.android.entity.TrafficDetail;

/** B13: the provider declared in the manifest serves traffic details to TrafficDetailDao through the resolver. */
@RunWith(RobolectricTestRunner.class)
public class LlgjProviderTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Builds one day's detail; the date is a yyyyMMdd number, so a string prefix such as 202403
	 * selects a month.
	 */
	private static TrafficDetail day(long date, float gprs) {
		TrafficDetail d = new TrafficDetail();
		d.setDate(date);
		d.setGprsValue(gprs);
		d.setGprsStr(gprs + "M");
		d.setWifiStr("0M");
		return d;
	}

	@Test
	public void bulkInsertAndQueryByMonth() {
		TrafficDetailDao dao = new TrafficDetailDao(app);
		// All three days are new, so all three are inserted.
		assertEquals(3, dao.insertNewDetails(Arrays.asList(day(20240301, 1.5f), day(20240302, 3), day(20240401, 2))));
		List<TrafficDetail> march = dao.queryByDatePrefix("202403");
		assertEquals(2, march.size());
		// Rows come back in date order: the first of March comes first.
		assertEquals(1.5f, march.get(0).getGprsValue(), 0);
		assertEquals("3.0M", march.get(1).getGprsStr());
		// a day already stored is not stored again
		assertEquals(0, dao.insertNewDetails(Arrays.asList(day(20240302, 9))));
		// The month still holds two rows, so the refused day was not added as a second row.
		assertEquals(2, dao.queryByDatePrefix("202403").size());
	}

	@Test
	public void tableCreateFailureReportsFalse() {
		// An in-memory database that is closed before use makes the create fail.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.close();
		assertFalse(new NoticeTable(null).createTable(db, app));
	}
}
