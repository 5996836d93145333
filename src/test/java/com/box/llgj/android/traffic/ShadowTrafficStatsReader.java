// Test shadow: the device's /proc counters, fed from Robolectric's TrafficStats (mobile totals) and a per-uid map.
package com.box.llgj.android.traffic;

import android.net.TrafficStats;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Use with {@code @Config(shadows = ShadowTrafficStatsReader.class)}; the per-uid map is emptied after each test (Statics). */
@Implements(TrafficStatsReader.class)
public class ShadowTrafficStatsReader {
	/**
	 * Received bytes per uid, filled by tests. A uid missing from the map reads as 0.
	 */
	public static final Map<Integer, Long> uidBytes = new HashMap<>();

	@Implementation
	protected static long getTotalRxBytes() {
		// Totals come from the mobile counters of Robolectric's TrafficStats, so tests set mobile
		// rx/tx there to move them.
		return TrafficStats.getMobileRxBytes();
	}

	@Implementation
	protected static long getTotalTxBytes() {
		return TrafficStats.getMobileTxBytes();
	}

	@Implementation
	protected static long getUidRxBytes(int uid) {
		return uidBytes.getOrDefault(uid, 0L);
	}

	@Implementation
	protected static long getUidTxBytes(int uid) {
		// Sent bytes per uid are always 0, so a uid's traffic here equals its uidBytes entry.
		return 0;
	}
}
