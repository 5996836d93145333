/*
 * Checks the splash screen's ad path against the test backend. A first launch with an empty ad
 * table shows the default picture while the ad is fetched and stored in llgj.db, and a later
 * launch loads the stored image. splash() drives each launch and waits until the activity is
 * finishing. cached() reads the first stored AdBean from the same database file the launch writes
 * to. The other two tests seed the table before launching, once with a broken schema and once with
 * ads outside their time window.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.AdBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/** B16: the splash ad fetched from the backend is cached through DbUtils and shown between its start and end. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityAdTest {
	@Rule
	public Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Opened on the database file the splash uses, so rows saved here are what the activity reads
	 * and rows it writes show up in cached().
	 */
	private final DbUtils db = DbUtils.create(app, "llgj.db");

	/** Launches the splash screen, waits for its hand-over to the next screen, returns the ad view. */
	private ImageView splash() {
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Waiting for isFinishing means the timed hand-over has happened; the returned view still
		// belongs to that finishing activity.
		Backend.await(a::isFinishing);
		return (ImageView) a.findViewById(R.id.start_app_iv);
	}

	private AdBean cached() {
		try {
			return db.findFirst(Selector.from(AdBean.class));
		} catch (DbException e) {
			// A DbException fails the test at once instead of reading as "nothing cached", which
			// would leave the await on cached() != null polling until it gives up.
			throw new AssertionError(e);
		}
	}

	@Test
	public void cachedAdShowsOnNextStart() throws Exception {
		db.deleteAll(AdBean.class);
		// Resetting the last fetch time makes this launch request the ad; the third test sets it
		// to now instead.
		AppPreferences.getInstance(app).setLastGetAdvHttpTime(-1);
		// Nothing is stored yet, so the first launch keeps the loadpic resource and the ad only
		// arrives afterwards.
		assertEquals(R.drawable.loadpic, shadowOf(splash().getDrawable()).getCreatedFromResId());
		Backend.await(() -> cached() != null);
		assertEquals(backend.server.url() + "/img/ad1.png", cached().getANDROID_TPDZ());
		// JSSJ holds the end time as epoch milliseconds, parsed here from the yyyy-MM-dd HH:mm:ss
		// form in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-12-31 23:59:59").getTime(), cached().getJSSJ());
		ImageView iv = splash();
		Backend.await(() -> iv.getDrawable() instanceof BitmapDrawable);
		// A BitmapDrawable 8 pixels wide shows that the stored image address was downloaded and
		// decoded, not just that the placeholder changed.
		assertEquals(8, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	/** An ad table the query can't read (an older schema) still leads on from the splash. */
	@Test
	public void unreadableAdTableStillLeavesSplash() {
		SQLiteDatabase old = app.openOrCreateDatabase("llgj.db", 0, null);
		// Replacing the table with a one-column schema makes the AdBean query fail; splash()
		// returning at all shows the activity still reaches isFinishing.
		old.execSQL("DROP TABLE IF EXISTS " + DbUtils.getTableName(AdBean.class));
		old.execSQL("CREATE TABLE " + DbUtils.getTableName(AdBean.class) + " (id INTEGER)");
		old.close();
		splash();
	}

	@Test
	public void adOutsideItsTimesIsNotShown() throws Exception {
		long now = System.currentTimeMillis();
		AdBean early = new AdBean(), late = new AdBean();
		// 3600000 ms is one hour: early starts in one hour and ends in two, and late ended an hour
		// ago, so neither window contains now.
		early.setKSSJ(now + 3600000);
		early.setJSSJ(now + 7200000);
		late.setKSSJ(now - 7200000);
		late.setJSSJ(now - 3600000);
		early.setANDROID_TPDZ(backend.server.url() + "/img/early.png");
		late.setANDROID_TPDZ(backend.server.url() + "/img/late.png");
		db.deleteAll(AdBean.class);
		db.saveAll(Arrays.asList(early, late));
		// The fetch time is set to now so this launch works from the two seeded rows.
		AppPreferences.getInstance(app).setLastGetAdvHttpTime(now);
		assertEquals(R.drawable.loadpic, shadowOf(splash().getDrawable()).getCreatedFromResId());
	}
}
