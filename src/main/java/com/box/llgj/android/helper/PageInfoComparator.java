/*
 * Orders NewTrafficePageInfo objects ascending by the natural order of their V_SORT values.
 * Elements of any other type fail the cast with ClassCastException.
 */
package com.box.llgj.android.helper;

import com.box.llgj.android.entity.NewTrafficePageInfo;

import java.util.Comparator;

public class PageInfoComparator implements Comparator<Object> {
	@Override
	public int compare(Object lhs, Object rhs) {
		NewTrafficePageInfo pageInfo1 = (NewTrafficePageInfo) lhs;
		NewTrafficePageInfo pageInfo2 = (NewTrafficePageInfo) rhs;
		return pageInfo1.getV_SORT().compareTo(pageInfo2.getV_SORT());
	}

}
