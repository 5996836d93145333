/*
 * Holds one shared, mutable static list of NewTrafficePageInfo pages that any code can read or
 * change.
 */
package com.box.llgj.android.cache;

import com.box.llgj.android.entity.NewTrafficePageInfo;

import java.util.ArrayList;
import java.util.List;

public class PageInfoCache {

    public static List<NewTrafficePageInfo> pages = new ArrayList<NewTrafficePageInfo>();

}
