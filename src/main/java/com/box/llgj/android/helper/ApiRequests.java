/*
 * Builds the client's server requests and the in-app web links. Most builders put their arguments
 * into an ordered string list and hand it to a new SignedPostAction, along with an API name and
 * the caller's Handler. The caller gets that action back after postSigned has been called. The
 * asset query and the order submission instead post a key/value map through UrlRequestAction. Many
 * builders read the phone number from the ApplicationEx instance, so it must be set before they
 * run. The two error helpers turn a failure or a numeric code into a user-facing message.
 */
package com.box.llgj.android.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.box.util.Logger;
import com.box.util.NetworkUtils;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.action.UrlRequestAction;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.TrafficSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequests {

	/**
	 * Matches on ex.toString(), which includes the exception's class name, so
	 * "java.net.SocketTimeoutException: read timed out" selects the timeout message. The first
	 * match in the chain wins. If the exception or its message is null, nothing is matched and
	 * only a warning is logged, and the default busy message is returned.
	 */
	public static String getErrorMessage(Throwable ex) {
		String error = "管家很忙，请稍后重试";
		if (ex != null && ex.getMessage() != null) {
			if (ex.toString().indexOf("UnknownHostException") >= 0) {
				error = "网络异常，请检查您的网络";
			} else if (ex.toString().indexOf("HttpHostConnectException") >= 0) {
				error = "网络异常，请检查您的网络";
			} else if (ex.toString().indexOf("InterruptedException") >= 0) {
				error = "管家出了点问题，请意见反馈告诉管家";
			} else if (ex.toString().indexOf("SocketTimeoutException") >= 0) {
				error = "请求超时，无法获取信息";
			} else if (ex.toString().indexOf("ConnectTimeoutException") >= 0) {
				error = "连接超时无法获取信息，请检查您的网络";
			} else if (ex.toString().indexOf("NoJsonException") >= 0) {
				error = "服务器异常，请稍后重试";
			}
			Logger.logError("UrlUtil", ex.getMessage(), ex);
		} else {
			Logger.logWarn("UrlUtil", "返回空值异常");
		}

		return error;
	}
	
	public static String getErrorMessageByCode(int errorCode) {
		String error = "管家很忙，请稍后重试";
		// Only -2, -4, -8 and -10 have their own messages; every other code, including 0, falls
		// through to the default busy message.
		switch (errorCode) {
		case -2:
			error = "网络异常，请检查您的网络";
			break;
		case -4:
			error = "网址格式错误";
			break;
		case -8:
			error = "连接超时，点击图片重新获取";
			break;
		case -10:
			error = "路径错误";
			break;
		default:
			break;
		}
		return error;
	}

	/**
	 * 根据IMSI返回完整手机号码
	 */
	public static SignedPostAction buildPhoneByImsi(Context context,
			Handler handler) {
		// The subscriber ID is the only positional argument sent with this API name.
		List<String> list = new ArrayList<String>();
		list.add(NetworkUtils.getSubscriberId(context));

		SignedPostAction action = new SignedPostAction(context,
				"khd_llgj_getPhoneByImsi2", handler);
		action.postSigned(list);
		return action;

	}

	/**
	 * 获取key
	 */
	public static SignedPostAction buildGetKey(Context context,
			String phoneNumber, Handler handler) {
		List<String> list = new ArrayList<String>();
		list.add(phoneNumber);
		SignedPostAction action = new SignedPostAction(context,
				"khd_llgj_getKey", handler);
		action.postSigned(list);
		return action;
	}

	/**
	 * 不需要参数的请求
	 */
	public static SignedPostAction buildPlainRequest(Context context,
			String apiName, Handler handler) {
		// An empty list still goes through postSigned, so the request carries only the API name.
		List<String> list = new ArrayList<String>();
		SignedPostAction action = new SignedPostAction(context, apiName,
				handler);
		action.postSigned(list);
		return action;
	}
	
	/**
	 * 参数为手机号码和"1"的请求
	 */
	public static SignedPostAction buildUserRequest(Context context,
			String apiName, Handler handler) {
		List<String> list = new ArrayList<String>();
		// The argument order is phone number first, then the constant "1"; the caller chooses the
		// API name.
		list.add(ApplicationEx.getInstanceCompat(context).getPhoneNumber());
		list.add("1");
		SignedPostAction action = new SignedPostAction(context, apiName,
				handler);
		action.postSigned(list);
		return action;
	}

	/**
	 * 请求购买密钥
	 */
	public static SignedPostAction buildGetBuyKey(Context context, String order,
			Handler handler) {
		List<String> list = new ArrayList<String>();
		list.add(order);
		SignedPostAction action = new SignedPostAction(context,
				"khd_app_GetBuyKey", handler);
		action.postSigned(list);
		return action;
	}

	/**
	 * Context and Handler come after the three version strings in this signature. The list is
	 * still built in the order androidVersion, sysVersion, ifCompleted, then "1".
	 */
	public static SignedPostAction buildGetTip(String androidVersion,
			String sysVersion, String ifCompleted, Context context, Handler handler) {
		List<String> list = new ArrayList<String>();
		list.add(androidVersion);
		list.add(sysVersion);
		list.add(ifCompleted);
		list.add("1");
		SignedPostAction action = new SignedPostAction(context,
				"khd_app_getTip_all", handler);
		action.postSigned(list);
		return action;
	}

	public static SignedPostAction buildGetVersion(Context context,
			Handler handler) {
		List<String> list = new ArrayList<String>();
		list.add(ApplicationEx.getInstanceCompat(context).getPhoneNumber());
		SignedPostAction action = new SignedPostAction(context,
				"khd_llgj_getVersion", handler);
		action.postSigned(list);
		return action;
	}

	public static SignedPostAction buildAddVisitRecord(Context context,
			Handler handler) {

		List<String> list = new ArrayList<String>();
		// Reads the phone number and package info from the parameterless ApplicationEx singleton
		// rather than from the passed context.
		list.add(ApplicationEx.getInstance().getPhoneNumber());
		list.add("1");
		// The third position is always an empty string. The fourth is the installed versionCode
		// turned into a decimal string.
		list.add("");
		list.add(ApplicationEx.getInstance().getPackageInfo().versionCode + "");
		SignedPostAction action = new SignedPostAction(context,
				"khd_app_add_visit_record", handler);
		action.postSigned(list);
		return action;

	}

	public static SignedPostAction buildPush(Context context,
			Handler handler, int pushType, AppPreferences prefs) {

		List<String> list = new ArrayList<String>();
		// Both values come from the supplied preferences. The push ID is turned into a string by
		// concatenation.
		list.add(prefs.getAccountPhone());
		list.add(prefs.getNewPushId() + "");
		SignedPostAction action = new SignedPostAction(context,
				"khd_getpush4", handler);
		action.postSigned(list);
		return action;
	}

	/**
	 * 资产查询接口
	 */
	public static UrlRequestAction buildAssetsQuery(Context context,
			Handler handler) {
		// Unlike the signed builders, this posts a parameter map built by ApiParams to the address
		// that ApiParams.server derives from FLOW_URL.
		UrlRequestAction action = new UrlRequestAction(context,
				ApiParams.server(ApiParams.FLOW_URL), handler);
		Map<String, String> params = ApiParams.buildAssetsQueryParams(context);
		action.postParams(params);
		return action;
	}

	/**
	 * 流量记录查询接口
	 */
	public static SignedPostAction buildTrafficList(Context context,
			int iteration, Handler handler) {
		List<String> list = new ArrayList<String>();
		list.add(ApplicationEx.getInstanceCompat(context).getPhoneNumber());
		// The iteration is sent as its decimal text, so 3 becomes "3".
		list.add(iteration + "");
		SignedPostAction action = new SignedPostAction(context,
				"khd_llgj_getTrafficList", handler);
		action.postSigned(list);
		return action;
	}

	/**
	 * 用户采集接口
	 */
	public static SignedPostAction buildUserCollection(Context context,
			Handler handler) {
		List<String> list = new ArrayList<String>();
		list.add(ApplicationEx.getInstanceCompat(context).getPhoneNumber());
		String imsi = NetworkUtils.getSubscriberId(context);
		// The same subscriber ID fills both the second and the third positions.
		list.add(imsi);
		list.add(imsi);
		list.add("1");
		SignedPostAction action = new SignedPostAction(context,
				"khd_app_user_collection", handler);
		action.postSigned(list);
		return action;
	}

	/**
	 * 意见反馈、错误提交
	 */
	public static SignedPostAction buildAddSuggest(Context context,
			String errorCode, String content, Handler handler) {
		List<String> list = new ArrayList<String>();
		list.add(ApplicationEx.getInstanceCompat(context).getPhoneNumber());
		list.add(errorCode);
		list.add(content);
		SignedPostAction action = new SignedPostAction(context,
				"khd_llgj_addSuggest", handler);
		action.postSigned(list);
		return action;
	}

	/**
	 * 提交流量设置
	 */
	public static SignedPostAction buildSetTrafficSet(Context context,
			TrafficSet set, Handler handler) {
		List<String> list = new ArrayList<String>();
		list.add(ApplicationEx.getInstanceCompat(context).getPhoneNumber());
		// The server reads these fields by position, so this order has to stay as it is. A null
		// set throws before any request is made.
		list.add(set.getIfSuggest() + "");
		list.add(set.getSuggestType() + "");
		list.add(set.getSuggestDay());
		list.add(set.getGprsWarning() + "");
		list.add(set.getWifiWarning() + "");
		SignedPostAction action = new SignedPostAction(context,
				"khd_llgj_setTrafficSet", handler);
		action.postSigned(list);
		return action;
	}

	/**
	 * 提交订单-购买流量
	 */
	public static UrlRequestAction buildTransitOrder(Context context,
			String orderPackageCoding, String dgyzm, Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		// The order package coding is appended to the redirect URL's own query. The whole URL is
		// then encoded, so its '?' and '&' are not read as top-level parameters.
		String redirectUrl = "http://127.0.0.1:8100/flow-service-assets-query/services/flow?appKey=YOUR_APP_KEY&method=flowOrder&messageFormat=json&v=2.0&orderPackageCoding="+ orderPackageCoding;
		redirectUrl = CryptoUtil.urlEncode(redirectUrl);
		params.put("redirectUrl", redirectUrl);
		params.put("phone", ApplicationEx.getInstanceCompat(context)
				.getPhoneNumber());
		// The verification code is encrypted with encryptDesEde before it is posted.
		params.put("validCode", CryptoUtil.encryptDesEde(dgyzm, "YOUR_VALID_CODE_KEY"));
		// If the package lookup throws, the exception is swallowed and the map has no
		// androidVersionCode entry.
		try {
			params.put("androidVersionCode",
					context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode+"");
		} catch (Exception e) {
		}
		UrlRequestAction action = new UrlRequestAction(context,
				ApiParams.server("http://203.0.113.10:8100/transit/transit/http/android"), handler);
		action.postParams(params);
		return action;
	}

	/**
	 * 下载流量设置信息
	 */
	public static SignedPostAction buildGetTrafficSet(Context context,
			Handler handler) {
		List<String> list = new ArrayList<String>();
		list.add(ApplicationEx.getInstanceCompat(context).getPhoneNumber());
		SignedPostAction action = new SignedPostAction(context,
				"khd_llgj_getTrafficSet", handler);
		action.postSigned(list);
		return action;
	}

	/**
	 * There are three cases. An empty url gets a new entrance link. A portal url has its
	 * parameters appended with '?' or '&', depending on whether it already has a query. Any other
	 * url is left unchanged. For example, "…/page?x=1" becomes
	 * "…/page?x=1&mobile=<encrypted>&code=<appkey>&from=llgj_android&direct=tag2&imsi=<imsi>".
	 */
	public static String buildActivityUrl(Context context, String appkey, String url) {
		String imsi = com.box.util.NetworkUtils.getSubscriberId(context);
		try {
			String str = ApplicationEx.getInstance().getPhoneNumber();
			str = CryptoUtil.encryptDesEde(str, "YOUR_PHONE_KEY");

			if (TextUtils.isEmpty(url)) {
				url = ApiParams.server("http://mobile-portal.example/activity/entrance?mobile=") + str
						+ "&code=" + appkey + "&from=llgj_android&activityId=-1&direct=tag2";
			} else if (url.contains("mobile-portal.example") || url.contains("service-portal.example") || url.startsWith(ApiParams.server("http://mobile-portal.example/"))) {
				if (url.contains("?")) {
					url = url + "&mobile=" + str + "&code=" + appkey
							+ "&from=llgj_android&direct=tag2";
				} else {
					url = url + "?mobile=" + str + "&code=" + appkey
							+ "&from=llgj_android&activityId=-1&direct=tag2";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure in the block, the url is reset to empty, so only the imsi parameter
			// added below remains.
			url = "";
		}
		// The imsi parameter is always appended with '&', whichever branch ran.
		url = url + "&imsi=" + imsi;
		return url;
	}

	/**
	 * This follows the same rules as buildActivityUrl, except that no "direct=tag2" parameter is
	 * added.
	 */
	public static String buildEntranceUrl(Context context, String appkey, String url) {
		String imsi = com.box.util.NetworkUtils.getSubscriberId(context);
		try {
			String str = ApplicationEx.getInstance().getPhoneNumber();
			str = CryptoUtil.encryptDesEde(str, "YOUR_PHONE_KEY");

			if (TextUtils.isEmpty(url)) {
				url = ApiParams.server("http://mobile-portal.example/activity/entrance?mobile=") + str
						+ "&code=" + appkey + "&from=llgj_android&activityId=-1";
			} else if (url.contains("mobile-portal.example") || url.contains("service-portal.example") || url.startsWith(ApiParams.server("http://mobile-portal.example/"))) {
				if (url.contains("?")) {
					url = url + "&mobile=" + str + "&code=" + appkey
							+ "&from=llgj_android";
				} else {
					url = url + "?mobile=" + str + "&code=" + appkey
							+ "&from=llgj_android&activityId=-1";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			url = "";
		}
		url = url + "&imsi=" + imsi;
		return url;
	}

}
