/*
 * Orders AppTraffic items by getGprs, largest first, so a sort puts the highest GPRS usage at the
 * front.
 */
package com.box.llgj.android.entity.compara;

import com.box.llgj.android.entity.AppTraffic;

import java.util.Comparator;

/**
 * 流量排序比较器
 */
public class ComparatoAppTraffic implements Comparator {

	@Override
	public int compare(Object app1, Object app2) {
		float t1 = ((AppTraffic) app1).getGprs();
		float t2 = ((AppTraffic) app2).getGprs();
		// Sorts by gprs in descending order.
		return Float.compare(t2, t1);
	}

}
