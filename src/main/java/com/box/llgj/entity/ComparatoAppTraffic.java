/*
 * Orders AppTraffic objects by gprs, largest first, so the daily ranking lists the heaviest apps
 * first; both arguments must be AppTraffic.
 */
package com.box.llgj.entity;

import java.util.Comparator;

public class ComparatoAppTraffic implements Comparator{

	@Override
	public int compare(Object arg0, Object arg1) {
		AppTraffic a0 = (AppTraffic)arg0;
		AppTraffic a1 = (AppTraffic)arg1;
		// Larger gprs sorts first.
		return Float.compare(a1.getGprs(), a0.getGprs());
	}
}
