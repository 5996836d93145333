/*
 * Forwards byte counters from TrafficStatsReader and formats amounts for display, either as a
 * value and unit pair or as one string. Flow amounts are scaled by 1024 into K, M or G. Time
 * amounts are minutes, turned into hours from 60 up. roundUpDown is a BigDecimal rounding mode,
 * and traffic must be non-null because it is unboxed.
 */
package com.box.llgj.android.traffic;

import android.annotation.TargetApi;
import android.os.Build;

import java.math.BigDecimal;

@TargetApi(Build.VERSION_CODES.FROYO)
public class TrafficFormatter {
    /**
     * Pass-throughs to TrafficStatsReader, which returns 0 when a read fails.
     */
    public static long getTotalRxBytes() {
        return TrafficStatsReader.getTotalRxBytes();
    }

    public static long getTotalTxBytes() {
        return TrafficStatsReader.getTotalTxBytes();
    }

    public static long getUidRxBytes(int uid) {
        return TrafficStatsReader.getUidRxBytes(uid);
    }

    public static long getUidTxBytes(int uid) {
        return TrafficStatsReader.getUidTxBytes(uid);
    }

	public static String[] formatTraffic(int unit, Float traffic, int scale, boolean onlyMb, int roundUpDown) {
		// Unit 1 is flow and unit 2 is time. Unit 0 counts as flow only for a positive amount, and
		// every other case shows the placeholder.
		if(unit == 1 || (traffic.floatValue()>0 && unit == 0)) {
			return formatFlow(traffic, scale,onlyMb, roundUpDown);
		} else if(unit == 2) {
			return formatTime(traffic, scale, onlyMb, roundUpDown);
		} else {
			return new String[]{"--", "M"};
		}
	}
	
	public static String formatTrafficText(int unit, Float traffic, int scale, boolean onlyMb, int roundUpDown) {
		if(unit == 1 || (traffic.floatValue()>0 && unit ==0)) {
			return formatFlowText(traffic, scale,onlyMb, roundUpDown);
		} else if(unit == 2) {
			return formatTimeText(traffic, scale, onlyMb, roundUpDown);
		} else {
			return "--";
		}
	}
	
	private static String[] formatFlow(Float traffic, int scale, boolean onlyMb, int roundUpDown) {
		// Amounts above 10240000 lose their decimals whatever scale is asked for.
		if(traffic > 10240000 && scale > 0) {
			scale = 0;
		}
		String[] ret = new String[2];
		if(traffic.floatValue() == 0) {
			ret[0] = "0";
			ret[1] = "M";
		} else if (onlyMb) {
			BigDecimal mb = new BigDecimal(1024);
			// stripTrailingZeros followed by toPlainString drops padding without scientific form,
			// e.g. 10.00 gives 10, not 1E+1.
			ret[0] = new BigDecimal(traffic.floatValue()).divide(mb, scale, roundUpDown).stripTrailingZeros().toPlainString();
			ret[1] = "M";
		} else {
			BigDecimal flow = new BigDecimal(traffic.floatValue());
			BigDecimal unit = new BigDecimal(1024);
			// With scale 2, 1536 becomes 1.50 and prints as 1.5 M, while 2097152 becomes 2048.00
			// and then 2 G. Below 1024 the value is truncated to whole K, e.g. 1023.9 gives 1023.
			if (flow.compareTo(unit) >= 0) {
				flow = flow.divide(unit, scale, roundUpDown); // 转换为MB
				if((flow.compareTo(unit) >= 0)) {
					ret[0] = flow.divide(unit, scale, roundUpDown).stripTrailingZeros().toPlainString();
					ret[1] = "G";
				} else {
					ret[0] = flow.stripTrailingZeros().toPlainString();
					ret[1] = "M";
				}
			} else {
				ret[0] = flow.intValue() + "";
				ret[1] = "K";
			}
		}
		return ret;
	}
	
	/**
	 * Same branching as formatFlow, with the unit appended to the number.
	 */
	private static String formatFlowText(Float traffic, int scale, boolean onlyMb, int roundUpDown) {
		if(traffic > 10240000 && scale > 0) {
			scale = 0;
		}
		String ret = "";
		if(traffic.floatValue() == 0) {
			ret =  "0M";
		} else if (onlyMb) {
			BigDecimal mb = new BigDecimal(1024);
			ret = new BigDecimal(traffic.floatValue()).divide(mb, scale, roundUpDown).stripTrailingZeros().toPlainString()+"M";
		} else {
			BigDecimal flow = new BigDecimal(traffic.floatValue());
			BigDecimal unit = new BigDecimal(1024);
			if (flow.compareTo(unit) >= 0) {
				flow = flow.divide(unit, scale, roundUpDown); // 转换为MB
				if((flow.compareTo(unit) >= 0)) {
					ret = flow.divide(unit, scale, roundUpDown).stripTrailingZeros().toPlainString()+"G";
				} else {
					ret = flow.stripTrailingZeros().toPlainString()+"M";
				}
			} else {
				ret = flow.intValue() + "K";
			}
		}
		return ret;
	}
	
	// 上面是流量，下面是时间
	private static String[] formatTime(Float traffic, int scale, boolean onlyMb, int roundUpDown) {
		String[] ret = new String[2];
		if(traffic.floatValue() == 0) {
			ret[0] = "0";
			ret[1] = "分钟";
		} else if (onlyMb) {
			BigDecimal mb = new BigDecimal(1);
			// With onlyMb, dividing by 1 at scale 0 only rounds the minutes to a whole number with
			// the given mode.
			ret[0] = new BigDecimal(traffic.floatValue()).divide(mb, 0, roundUpDown).stripTrailingZeros().toPlainString();
			ret[1] = "分钟";
		} else {
			BigDecimal flow = new BigDecimal(traffic.floatValue());
			BigDecimal unit = new BigDecimal(60);
			if (flow.compareTo(unit) >= 0) {
				// From 60 minutes up, hours are rounded to whole numbers: 90 gives 2 under
				// ROUND_HALF_UP and 1 under ROUND_DOWN. Below 60 the minutes are truncated.
				flow = flow.divide(unit, 0, roundUpDown); // 转换为小时
				ret[0] = flow.stripTrailingZeros().toPlainString();
				ret[1] = "小时";
			} else {
				ret[0] = flow.intValue() + "";
				ret[1] = "分钟";
			}
		}
		return ret;
	}
	
	/**
	 * Same branching as formatTime, returning one string with the unit appended.
	 */
	private static String formatTimeText(Float traffic, int scale, boolean onlyMb, int roundUpDown) {
		String ret = "";
		if(traffic.floatValue() == 0) {
			ret =  "0分钟";
		} else if (onlyMb) {
			BigDecimal mb = new BigDecimal(1);
			ret = new BigDecimal(traffic.floatValue()).divide(mb, 0, roundUpDown).stripTrailingZeros().toPlainString()+"分钟";
		} else {
			BigDecimal flow = new BigDecimal(traffic.floatValue());
			BigDecimal unit = new BigDecimal(60);
			if (flow.compareTo(unit) >= 0) {
				flow = flow.divide(unit, 0, roundUpDown); // 转换为小时
				ret = flow.stripTrailingZeros().toPlainString()+"小时";
			} else {
				ret = flow.intValue() + "分钟";
			}
		}
		return ret;
	}
}
