/*
 * Static helpers a data and call-time monitor can call independently: an email format check, start
 * and stop of the background services, and several mappings from a remaining percentage (0 to 100)
 * to what the user sees. getDataUsageMessage picks a day-of-month band from the current clock,
 * then a remaining-percentage range inside that band, so the same percentage can produce different
 * text early and late in the month. isUsageDepleted and getUsageLevel reduce the same percentage
 * to a flag or a three-step level. getRoundPercent turns a float percentage into the whole number
 * that is displayed.
 */
package com.box.llgj.android.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.box.util.DateUtils;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.service.FloatWindowService;
import com.box.llgj.android.service.MonitoringService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static methods and no fields, so no state is shared between calls.
 */
public class TrafficUtils {

	/**
	 * 验证是否是合法的邮箱地址
	 */
	public static boolean isValidEmail(final String str) {
		// The pattern is compiled again on every call, and the leading ^ and trailing $ mean
		// find() succeeds only when the whole string matches. For example, "a.b@x-y.com" matches:
		// "a." and "b" form the local part, "x-y." is a domain label, and "com" is the required
		// trailing run of at least two letters.
		Pattern p = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * 确保后台监控服务和悬浮窗服务正在运行
	 */
	@SuppressWarnings("deprecation")
	public static void ensureServicesRunning(Context context) {
		boolean isServiceRunning = false;
		// getRunningServices is deprecated, hence the suppression on this method. The scan
		// compares fully qualified class names, so only MonitoringService itself counts as
		// running.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (MonitoringService.class.getName().equals(service.service.getClassName())) {
				isServiceRunning = true;
				break;
			}
		}
		// MonitoringService is started only when the scan did not find it. The float window
		// service below is started on every call while its preference is on; startService on a
		// running service delivers another start command rather than creating a second instance.
		if (!isServiceRunning) {
			Intent i = new Intent(context, MonitoringService.class);
			context.startService(i);
		}
		if (AppPreferences.getInstance(context).getFloatWindow()) {// 显示悬浮窗
			Intent i = new Intent(context, FloatWindowService.class);
			context.startService(i);
		}
	}

	/**
	 * 停止后台监控服务
	 */
	public static void stopMonitoringService(Context context) {
		// Only the monitoring service is stopped; FloatWindowService keeps running if
		// ensureServicesRunning started it.
		Intent i = new Intent(context, MonitoringService.class);
		context.stopService(i);
	}

	/**
	 * 取得不同阶段流量或时长消耗的吐槽值
	 * 
	 * @param usagePercent
	 *            剩余百分比，[0,100]
	 * @param simType
	 *            为1时返回流量提示，否则返回时长提示
	 */
	public static String getDataUsageMessage(int usagePercent, int simType) {
		String message = "查询您的流量信息失败！";
		// The day of the month is read from the current clock on each call and selects one of nine
		// bands: 1-7, 8-9, 10-13, 14-16, 17-19, 20-24, 25, 26-28 and 29-31. Day 25 has its own cut
		// points (0.6, 0.4, 0.25, 0.2) inside the 20-25 branch.
		int dayOfMonth = Integer.valueOf(DateUtils.formatDate(new Date(), "dd"));
		// A cut point belongs to the band below it: 60 gives 0.6, which matches "<= 0.6".
		double surplusPercent = usagePercent / 100.0;
		// Every band ends with the same two ranges, (0, 0.2] and at or below 0, so low remainders
		// get the same text on any day; only the cut points above 0.2 move. A usagePercent above
		// 100 matches no range in any band and keeps the failure message set above. Example:
		// usagePercent 30 on day 15 gives 0.3, which falls in the (0.2, 0.5] range of the 14-16
		// band, so simType 1 gets the message that data is being used up fast.
		if (dayOfMonth < 29) {
			if (dayOfMonth < 26) {
				if (dayOfMonth < 20) {
					if (dayOfMonth < 17) {
						if (dayOfMonth < 14) {
							if (dayOfMonth < 10) {
								if (dayOfMonth < 8) {
									if (surplusPercent > 0.6 && surplusPercent <= 1.0) {
										message = simType == 1 ? "新月伊始，流量很充足哦！" : "新月伊始，时长很充足哦！";
									} else if (surplusPercent > 0.4 && surplusPercent <= 0.6) {
										message = simType == 1 ? "这个月刚开始，流量消耗得有些快呢！" : "这个月刚开始，时长消耗得有些快呢！";
									} else if (surplusPercent > 0.2 && surplusPercent <= 0.4) {
										message = simType == 1 ? "流量消耗较快，不如放下手机出门走走~" : "时长消耗得好快，要节约一些哦！";
									} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
										message = simType == 1 ? "流量快没了，订流量包保你有备无患！" : "时长很快就要用光了，要节约一些哦！";
									} else if (surplusPercent <= 0.0) {
										message = simType == 1 ? "没流量啦！不想浪费话费就订流量包吧！" : "时长已经用光了，要谨慎使用了哦！";
									}
								} else {
									// Days 8 and 9 use the same cut points as the first week; only
									// the text for more than 0.6 remaining differs.
									if (surplusPercent > 0.6 && surplusPercent <= 1.0) {
										message = simType == 1 ? "流量依旧充足，请放心使用！" : "时长依旧充足，请放心使用！";
									} else if (surplusPercent > 0.4 && surplusPercent <= 0.6) {
										message = simType == 1 ? "这个月刚开始，流量消耗得有些快呢！" : "这个月刚开始，时长消耗得有些快呢！";
									} else if (surplusPercent > 0.2 && surplusPercent <= 0.4) {
										message = simType == 1 ? "流量消耗较快，不如放下手机出门走走~" : "时长消耗得好快，要节约一些哦！";
									} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
										message = simType == 1 ? "流量快没了，订流量包保你有备无患！" : "时长很快就要用光了，要节约一些哦！";
									} else if (surplusPercent <= 0.0) {
										message = simType == 1 ? "没流量啦！不想浪费话费就订流量包吧！" : "时长已经用光了，要谨慎使用了哦！";
									}
								}
							} else {
								// Days 10 to 13 use just three cut points: 0.5, 0.2 and 0.
								if (surplusPercent > 0.5 && surplusPercent <= 1.0) {
									message = simType == 1 ? "流量依旧充足，请放心使用！" : "时长依旧充足，请放心使用！";
								} else if (surplusPercent > 0.2 && surplusPercent <= 0.5) {
									message = simType == 1 ? "流量消耗得好快，要节约一些哦！" : "时长消耗得好快，要节约一些哦！";
								} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
									message = simType == 1 ? "流量快没了，订流量包保你有备无患！" : "时长很快就要用光了，要节约一些哦！";
								} else if (surplusPercent <= 0.0) {
									message = simType == 1 ? "没流量啦！不想浪费话费就订流量包吧！" : "时长已经用光了，要谨慎使用了哦！";
								}
							}
						} else {
							// Days 14 to 16 add a (0.5, 0.6] range, which gets the message that
							// the pace of use is reasonable.
							if (surplusPercent > 0.6 && surplusPercent <= 1.0) {
								message = simType == 1 ? "流量依旧充足，请放心使用！" : "时长依旧充足，请放心使用！";
							} else if (surplusPercent > 0.5 && surplusPercent <= 0.6) {
								message = simType == 1 ? "流量充足，而且使用的速度很合理哟！" : "流量时长的使用速度很合理哟！";
							} else if (surplusPercent > 0.2 && surplusPercent <= 0.5) {
								message = simType == 1 ? "流量消耗得好快，要节约一些哦！" : "时长消耗得好快，要节约一些哦！";
							} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
								message = simType == 1 ? "流量快没了，订流量包保你有备无患！" : "时长很快就要用光了，要节约一些哦！";
							} else if (surplusPercent <= 0.0) {
								message = simType == 1 ? "没流量啦！不想浪费话费就订流量包吧！" : "时长已经用光了，要谨慎使用了哦！";
							}
						}
					} else {
						// Days 17 to 19 and days 20 to 24 share the cut points 0.75, 0.5, 0.4 and
						// 0.2, and the same messages.
						if (surplusPercent > 0.75 && surplusPercent <= 1.0) {
							message = simType == 1 ? "流量充足，请放心使用！" : "时长充足，再不用就要浪费掉了哦！";
						} else if (surplusPercent > 0.5 && surplusPercent <= 0.75) {
							message = simType == 1 ? "流量依旧充足，请放心使用！" : "时长依旧充足，请放心使用！";
						} else if (surplusPercent > 0.4 && surplusPercent <= 0.5) {
							message = simType == 1 ? "流量充足，而且使用的速度很合理哟！" : "流量时长的使用速度很合理哟！";
						} else if (surplusPercent > 0.2 && surplusPercent <= 0.4) {
							message = simType == 1 ? "流量消耗得好快，要节约一些哦！" : "时长消耗得好快，要节约一些哦！";
						} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
							message = simType == 1 ? "流量快没了，订流量包保你有备无患！" : "时长很快就要用光了，要节约一些哦！";
						} else if (surplusPercent <= 0.0) {
							message = simType == 1 ? "没流量啦！不想浪费话费就订流量包吧！" : "时长已经用光了，要谨慎使用了哦！";
						}
					}
				} else if (dayOfMonth == 25) {
					if (surplusPercent > 0.6 && surplusPercent <= 1.0) {
						message = simType == 1 ? "流量充足，请放心使用！" : "时长充足，再不用就要浪费掉了哦！";
					} else if (surplusPercent > 0.4 && surplusPercent <= 0.6) {
						message = simType == 1 ? "流量依旧充足，请放心使用！" : "时长依旧充足，请放心使用！";
					} else if (surplusPercent > 0.25 && surplusPercent <= 0.4) {
						message = simType == 1 ? "流量充足，而且使用的速度很合理哟！" : "流量时长的使用速度很合理哟！";
					} else if (surplusPercent > 0.2 && surplusPercent <= 0.25) {
						message = simType == 1 ? "流量消耗得好快，要节约一些哦！" : "时长消耗得好快，要节约一些哦！";
					} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
						message = simType == 1 ? "流量快没了，订流量包保你有备无患！" : "时长很快就要用光了，要节约一些哦！";
					} else if (surplusPercent <= 0.0) {
						message = simType == 1 ? "没流量啦！不想浪费话费就订流量包吧！" : "时长已经用光了，要谨慎使用了哦！";
					}
				} else {
					if (surplusPercent > 0.75 && surplusPercent <= 1.0) {
						message = simType == 1 ? "流量充足，请放心使用！" : "时长充足，再不用就要浪费掉了哦！";
					} else if (surplusPercent > 0.5 && surplusPercent <= 0.75) {
						message = simType == 1 ? "流量依旧充足，请放心使用！" : "时长依旧充足，请放心使用！";
					} else if (surplusPercent > 0.4 && surplusPercent <= 0.5) {
						message = simType == 1 ? "流量充足，而且使用的速度很合理哟！" : "流量时长的使用速度很合理哟！";
					} else if (surplusPercent > 0.2 && surplusPercent <= 0.4) {
						message = simType == 1 ? "流量消耗得好快，要节约一些哦！" : "时长消耗得好快，要节约一些哦！";
					} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
						message = simType == 1 ? "流量快没了，订流量包保你有备无患！" : "时长很快就要用光了，要节约一些哦！";
					} else if (surplusPercent <= 0.0) {
						message = simType == 1 ? "没流量啦！不想浪费话费就订流量包吧！" : "时长已经用光了，要谨慎使用了哦！";
					}
				}
			} else {
				// Days 26 to 28 already treat (0.2, 0.4] as a reasonable pace.
				if (surplusPercent > 0.6 && surplusPercent <= 1.0) {
					message = simType == 1 ? "流量充足，请放心使用！" : "时长充足，再不用就要浪费掉了哦！";
				} else if (surplusPercent > 0.4 && surplusPercent <= 0.6) {
					message = simType == 1 ? "流量依旧充足，请放心使用！" : "时长依旧充足，请放心使用！";
				} else if (surplusPercent > 0.2 && surplusPercent <= 0.4) {
					message = simType == 1 ? "流量充足，而且使用的速度很合理哟！" : "流量时长的使用速度很合理哟！";
				} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
					message = simType == 1 ? "流量快没了，订流量包保你有备无患！" : "时长很快就要用光了，要节约一些哦！";
				} else if (surplusPercent <= 0.0) {
					message = simType == 1 ? "没流量啦！不想浪费话费就订流量包吧！" : "时长已经用光了，要谨慎使用了哦！";
				}
			}
		} else {
			// From day 29 on, more than half remaining gets the message that unused data will go
			// to waste, and (0.2, 0.5] is still called plentiful.
			if (surplusPercent > 0.5 && surplusPercent <= 1.0) {
				message = simType == 1 ? "还剩很多流量呢，不用就浪费掉了啊！" : "时长充足，再不用就要浪费掉了哦！";
			} else if (surplusPercent > 0.2 && surplusPercent <= 0.5) {
				message = simType == 1 ? "流量依旧充足，请放心使用！" : "时长依旧充足，请放心使用！";
			} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
				message = simType == 1 ? "流量快没了，订流量包保你有备无患！" : "时长很快就要用光了，要节约一些哦！";
			} else if (surplusPercent <= 0.0) {
				message = simType == 1 ? "没流量啦！不想浪费话费就订流量包吧！" : "时长已经用光了，要谨慎使用了哦！";
			}
		}
		return message;
	}

	/**
	 * 判断流量是否即将用完：仅当simType为1且剩余不超过20%时返回true，余量充足的区间不做处理
	 * 
	 * @param usagePercent
	 *            剩余百分比，[0,100]
	 */
	public static boolean isUsageDepleted(int usagePercent, int simType) {
		boolean depleted = false;
		// The day bands repeat those of getDataUsageMessage, but the result never depends on them.
		// In every band, each range above the last two needs more than 0.2 and does nothing, while
		// both the (0, 0.2] and the at-or-below-0 ranges set true for simType 1. A usagePercent
		// above 100 matches no range and returns false. Example: 20 gives 0.2 and returns true for
		// simType 1 on any day; 21 returns false.
		int dayOfMonth = Integer.valueOf(DateUtils.formatDate(new Date(), "dd"));
		double surplusPercent = usagePercent / 100.0;
		if (dayOfMonth < 29) {
			if (dayOfMonth < 26) {
				if (dayOfMonth < 20) {
					if (dayOfMonth < 17) {
						if (dayOfMonth < 14) {
							if (dayOfMonth < 10) {
								if (dayOfMonth < 8) {
									if (surplusPercent > 0.6 && surplusPercent <= 1.0) {
									} else if (surplusPercent > 0.4 && surplusPercent <= 0.6) {
									} else if (surplusPercent > 0.2 && surplusPercent <= 0.4) {
									} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
										if (simType == 1) {
											depleted = true;
										}
									} else if (surplusPercent <= 0.0) {
										if (simType == 1) {
											depleted = true;
										}
									}
								} else {
									if (surplusPercent > 0.6 && surplusPercent <= 1.0) {
									} else if (surplusPercent > 0.5 && surplusPercent <= 0.6) {
									} else if (surplusPercent > 0.2 && surplusPercent <= 0.5) {
									} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
										if (simType == 1) {
											depleted = true;
										}
									} else if (surplusPercent <= 0.0) {
										if (simType == 1) {
											depleted = true;
										}
									}
								}
							} else {
								if (surplusPercent > 0.5 && surplusPercent <= 1.0) {
								} else if (surplusPercent > 0.2 && surplusPercent <= 0.5) {
								} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
									if (simType == 1) {
										depleted = true;
									}
								} else if (surplusPercent <= 0.0) {
									if (simType == 1) {
										depleted = true;
									}
								}
							}
						} else {
							if (surplusPercent > 0.6 && surplusPercent <= 1.0) {
							} else if (surplusPercent > 0.5 && surplusPercent <= 0.6) {
							} else if (surplusPercent > 0.2 && surplusPercent <= 0.5) {
							} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
								if (simType == 1) {
									depleted = true;
								}
							} else if (surplusPercent <= 0.0) {
								if (simType == 1) {
									depleted = true;
								}
							}
						}
					} else {
						if (surplusPercent > 0.75 && surplusPercent <= 1.0) {
						} else if (surplusPercent > 0.5 && surplusPercent <= 0.75) {
						} else if (surplusPercent > 0.4 && surplusPercent <= 0.5) {
						} else if (surplusPercent > 0.2 && surplusPercent <= 0.4) {
						} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
							if (simType == 1) {
								depleted = true;
							}
						} else if (surplusPercent <= 0.0) {
							if (simType == 1) {
								depleted = true;
							}
						}
					}
				} else {
					if (surplusPercent > 0.75 && surplusPercent <= 1.0) {
					} else if (surplusPercent > 0.5 && surplusPercent <= 0.75) {
					} else if (surplusPercent > 0.4 && surplusPercent <= 0.5) {
					} else if (surplusPercent > 0.2 && surplusPercent <= 0.4) {
					} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
						if (simType == 1) {
							depleted = true;
						}
					} else if (surplusPercent <= 0.0) {
						if (simType == 1) {
							depleted = true;
						}
					}
				}
			} else {
				if (surplusPercent > 0.6 && surplusPercent <= 1.0) {
				} else if (surplusPercent > 0.4 && surplusPercent <= 0.6) {
				} else if (surplusPercent > 0.2 && surplusPercent <= 0.4) {
				} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
					if (simType == 1) {
						depleted = true;
					}
				} else if (surplusPercent <= 0.0) {
					if (simType == 1) {
						depleted = true;
					}
				}
			}
		} else {
			if (surplusPercent > 0.5 && surplusPercent <= 1.0) {
			} else if (surplusPercent > 0.2 && surplusPercent <= 0.5) {
			} else if (surplusPercent > 0.0 && surplusPercent <= 0.2) {
				if (simType == 1) {
					depleted = true;
				}
			} else if (surplusPercent <= 0.0) {
				if (simType == 1) {
					depleted = true;
				}
			}
		}
		return depleted;
	}

	/**
	 * Levels 1 and 2 cover exactly the percentages for which isUsageDepleted returns true with
	 * simType 1, so level 3 means more than 20 percent remains; values above 100 also give level
	 * 3.
	 */
	public static int getUsageLevel(int usagePercent) {
		int level;
		// 21 and up map to level 3, 1 to 20 map to level 2, and 0 or any negative value maps to
		// level 1.
		double surplusPercent = usagePercent / 100.0;
		if (surplusPercent > 0.2) {
			level = 3;
		} else if (surplusPercent > 0.0d && surplusPercent <= 0.2) {
			level = 2;
		} else {
			level = 1;
		}
		return level;
	}

	/**
	 * 取得省略小数点的百分比
	 * 
	 * @param surplus
	 *            未使用
	 * @param percent
	 *            百分比
	 */
	public static int getRoundPercent(int surplus, float percent) {
		// percent != percent holds only for NaN, so NaN is shown as 0, the same as an exact zero.
		if (percent == 0f || percent != percent) {
			percent = 0;
		} else if (percent == 100) {
			percent = 100;
		} else if (percent >= 99) {
			// Any value of 99 or more other than exactly 100 becomes 99, so 99.7 shows 99 rather
			// than rounding up to 100. Values above 100, including positive infinity, also end up
			// here as 99.
			percent = 99;
		} else if (percent <= 1 && percent > 0) {
			// 大于0且不足1%时显示为1%
			percent = 1;
		} else {
			// What remains (values above 1 and below 99, plus negatives) is rounded half away from
			// zero: 45.5 gives 46, 45.4 gives 45, and -0.5 gives -1. The float is widened to
			// double, and new BigDecimal throws NumberFormatException for negative infinity, the
			// only non-finite value that reaches this line.
			percent = new BigDecimal(percent).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}
		return (int) percent;
	}

}
