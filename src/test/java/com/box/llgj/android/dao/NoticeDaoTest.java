/*
 * Exercises NoticeDao against the app's SQLite store under Robolectric. The test starts from an
 * empty store, parses a JSON batch of three notices with Notice.jsonArrayTolist and inserts it,
 * then updates read state, reads raw rows through the content resolver and deletes. The single
 * test depends on step order, since each count assumes the writes made before it.
 */
package com.box.llgj.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.box.llgj.android.entity.Notice;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeDaoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void roundTripThroughProviderDatabase() throws Exception {
		NoticeDao dao = NoticeDao.getInstance(app);
		// A fresh Robolectric application has no notices, so the max push id starts at 0.
		assertEquals(0, dao.getMaxPushId());
		dao.insertNotices(Notice.jsonArrayTolist(new JSONArray("[{PUSH_ID:7,CONTENT:'甲',TYPE:15,FLOW_CODE:'YJ20',FLOW_TYPE:5,"
				+ "FLOW_NAME:'夜间包',FLOW_DATE:'2014-03-12 10:00:00',FLOW_YY:'1',FLOW_SY:'2'},"
				+ "{PUSH_ID:9,CONTENT:'乙',TYPE:23,JUMP_URL:\"/a?b='c'\"},{PUSH_ID:3,CONTENT:'旧'}]"), 3));
		// The max is taken over all stored rows, so it is 9, not 3, the push id inserted last.
		assertEquals(9, dao.getMaxPushId());
		assertEquals(2, dao.countUnread());
		List<Notice> all = dao.queryNotices(2);
		// Row order isn't asserted, so the flow notice is picked by its push id from the first two
		// rows.
		Notice flow = all.get(0).getPushId() == 7 ? all.get(0) : all.get(1);
		assertEquals("YJ20", flow.getFlowCode());
		assertEquals(5, flow.getFlowType());
		assertEquals("2014-03-12 10:00:00", flow.getFlowDate());
		assertEquals("2", flow.getFlowSy());
		assertNotNull(flow.getTime());
		// One notice is marked read by its row id and the other by its jump URL; the URL holds
		// single quotes, so the lookup is checked against quoting.
		dao.updateReadState(flow.getId(), 1);
		dao.markReadByUrl("/a?b='c'");
		assertEquals(0, dao.countUnread());
		assertEquals(2, dao.queryNotices(1).size());
		// 同一个库：内容提供者读得到
		Cursor c = app.getContentResolver().query(Uri.parse("content://com.box.llgj.PROVIDER_AUTHORITY/box.notice"),
				null, null, null, null);
		// The provider URI sees the same rows the DAO wrote, which shows both use one database.
		assertEquals(2, c.getCount());
		c.close();
		// deleteNotices takes a comma-separated id list, and the extra 0 shows an id without a row
		// is tolerated; only the flow notice leaves the listed set.
		dao.deleteNotices(flow.getId() + ",0");
		assertEquals(1, dao.queryNotices(2).size());
	}
}
