/*
 * Exercises the monthly usage detail screen against the test backend. open launches the activity
 * for the currently bound number. rows counts the adapter's entries and treats a missing adapter
 * as zero, so awaits can poll before the first load. The first test checks the current month's
 * per-day rows, the request and the total, then paging back a month, then a second screen that
 * cannot reach the server. The second test checks the six-month window the arrows allow.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.dao.traffic.TrafficDetailDao;

@RunWith(RobolectricTestRunner.class)
public class TrafficUsedDetailActivityTest {
	@Rule
	public Backend backend = new Backend();

	private TrafficUsedDetailActivity open() {
		return Robolectric.buildActivity(TrafficUsedDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TrafficUsedDetailActivity.class)).setup().get();
	}

	private static int rows(TrafficUsedDetailActivity a) {
		ListView list = a.findViewById(R.id.listView);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Hot grid 0: the month's days from the stand-in, per-day rows and the total; the previous month; stored days shown while the service is out of reach. */
	@Test
	public void showsMonthDetailStoredDaysAndPreviousMonth() throws Exception {
		Subscriber.bind("18900000001");
		YearMonth now = YearMonth.now();
		String month = now.format(DateTimeFormatter.ofPattern("yyyyMM"));
		TrafficUsedDetailActivity a = open();
		// One row per day elapsed this month: on the 12th the list holds 12 rows.
		Backend.await(() -> rows(a) == LocalDate.now().getDayOfMonth());
		assertTrue(backend.server.requests().contains("POST /llgjdse/sql/execute.shtml khd_app_getTrafficMonthAll [\"18900000001\",\"" + month + "\"]"));
		ListView list = a.findViewById(R.id.listView);
		View day1 = list.getAdapter().getView(0, null, list);
		// substring(4) drops the four-digit year from the yyyyMM key, so the first row reads that
		// two-digit month followed by -01.
		assertEquals(month.substring(4) + "-01", ((TextView) day1.findViewById(R.id.detail_item_time)).getText());
		assertTrue(((TextView) day1.findViewById(R.id.detail_item_gprs)).getText().toString().matches("[\\d.]+M"));
		assertTrue(((TextView) day1.findViewById(R.id.detail_item_wifi)).getText().toString().matches("[\\d.]+M"));
		assertTrue(((TextView) a.findViewById(R.id.month_used)).getText().toString().matches("本月2G/3G已使用[\\d.]+M"));
		// Every row shown was also written to the local detail table under the month prefix, which
		// the unreachable-server case below depends on.
		assertEquals(rows(a), new TrafficDetailDao(a).queryByDatePrefix(month).size());

		a.findViewById(R.id.left).performClick();
		assertEquals(now.minusMonths(1).format(DateTimeFormatter.ofPattern("MM")) + "月详单",
				((TextView) a.findViewById(R.id.month)).getText());
		// A past month lists all of its days, not just those up to today's date.
		Backend.await(() -> rows(a) == now.minusMonths(1).lengthOfMonth());

		// Pointing llgj.server at a closed local port makes the next screen's query fail; that
		// screen must still list the stored days and show a toast.
		System.setProperty("llgj.server", "http://127.0.0.1:9");
		TrafficUsedDetailActivity offline = open();
		Backend.await(() -> rows(offline) == LocalDate.now().getDayOfMonth() && ShadowToast.getTextOfLatestToast() != null);
	}

	/** Only six months back and nothing after the current month: refused with a message, month unchanged. */
	@Test
	public void refusesMonthsOutsideSix() throws Exception {
		Subscriber.bind("18900000001");
		TrafficUsedDetailActivity a = open();
		TextView month = a.findViewById(R.id.month);
		String current = month.getText().toString();
		// Going right from the current month would pass it, so the move is refused with the toast
		// and the title stays as it was.
		a.findViewById(R.id.right).performClick();
		assertEquals("只能查看六个月的数据", ShadowToast.getTextOfLatestToast());
		assertEquals(current, month.getText().toString());
		// Each of the six steps back is allowed and loads that month's full day count, for example
		// 29 rows for a leap-year February.
		for (int i = 1; i <= 6; i++) {
			a.findViewById(R.id.left).performClick();
			int days = YearMonth.now().minusMonths(i).lengthOfMonth();
			Backend.await(() -> rows(a) == days);
		}
		ShadowToast.reset();
		String sixBack = month.getText().toString();
		// A seventh step back is refused, leaving the title on the month six before now.
		a.findViewById(R.id.left).performClick();
		assertEquals("只能查看六个月的数据", ShadowToast.getTextOfLatestToast());
		assertEquals(sixBack, month.getText().toString());
		assertEquals(YearMonth.now().minusMonths(6).format(DateTimeFormatter.ofPattern("MM")) + "月详单", sixBack);
	}
}
