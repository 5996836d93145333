/*
 * Holds the BigDecimal multipliers used in traffic calculations, one for each named category, plus
 * unit constants. All of them are static and final, so they are shared and never change.
 */
package com.box.llgj.android.helper;

import java.math.BigDecimal;

/**
 * 计算用的系数常量
 * 
 */
public class TrafficConstants {
	/**
	 * valueOf(double) uses the double's canonical string form, so the value keeps exactly the
	 * written digits rather than a binary approximation.
	 */
	public static final BigDecimal browseFactor = BigDecimal.valueOf(17.04188);

	public static final BigDecimal videoFactor = BigDecimal.valueOf(0.4084);

	public static final BigDecimal appFactor = BigDecimal.valueOf(1.0);

	public static final BigDecimal musicFactor = BigDecimal.valueOf(0.238);

	public static final BigDecimal newsFactor = BigDecimal.valueOf(0.90144);

	public static final BigDecimal mapFactor = BigDecimal.valueOf(2.9956);

	public static final BigDecimal wechatFactor = BigDecimal.valueOf(204.30796);

	public static final BigDecimal weiboFactor = BigDecimal.valueOf(33.11625);

	public static final BigDecimal qqFactor = BigDecimal.valueOf(35.16068);

	public static final BigDecimal novelFactor = BigDecimal.valueOf(4.9801);

	public static final BigDecimal MINUTES_PER_HOUR = BigDecimal.valueOf(60.0);

	/** 20480 = 20*1024 */
	public static final BigDecimal BYTES_20K = BigDecimal.valueOf(20480);

	public static final BigDecimal factorM = BigDecimal.valueOf(0.15555);
	public static final BigDecimal factorN = BigDecimal.valueOf(0.89999);

}
