/*
 * Assembles request parameters for the backend services. It produces a signed form for business
 * calls and plain key/value maps for the flow and assets queries. buildSignedParams sends the data
 * list through SignUtil to get URL-encoded JSON, builds the sign map from the same four values,
 * hashes it, and returns those four values plus the signature. server and mailHost let the
 * llgj.server system property redirect hosts.
 */
package com.box.llgj.android.helper;

import android.content.Context;

import com.box.util.DateUtils;
import com.box.llgj.android.application.ApplicationEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** API请求参数的组织 */
public class ApiParams {

	/** 请求参数 sqm 的值 */
	private static final String SQM = "YOUR_SQM";

	/** 流量/资产查询服务 */
	public static final String FLOW_URL = "http://203.0.113.10:8100/flow-service-assets-query/services/flow";

	/** 系统属性 llgj.server（如 http://127.0.0.1:8100）给出时，代码中的服务地址都指向它；未给出时原样返回 */
	public static String server(String url) {
		String server = System.getProperty("llgj.server");
		return server == null ? url : url.replaceFirst("^http://[^/]+", server);
	}

	/** llgj.server 给出时，崩溃邮件发往本机 */
	public static String mailHost(String host) {
		return System.getProperty("llgj.server") == null ? host : "127.0.0.1";
	}

	/** 构建带签名的请求参数 */
	public static HashMap<String, String> buildSignedParams(
			List<String> datas, String busiCode) throws Exception {
		// One timestamp value goes into both the signed map and the posted fields, so the two
		// always agree.
		final String timestamp = DateUtils.getCurrentDateTime();

		// 编码
		final String sjson = SignUtil.encodeJsonArray(datas);

		// 签名
		Map<String, String> signMap = SignUtil.buildSignMap(SQM, busiCode,
				sjson, timestamp);
		final String sign = SignUtil.computeSign(signMap);

		// add into postData
		HashMap<String, String> postData = new HashMap<String, String>();
		// These keys and values are exactly the ones in signMap, with sign added beside them.
		postData.put("sqm", SQM);
		postData.put("ywdm", busiCode);
		postData.put("dycs", sjson);
		postData.put("timestamp", timestamp);
		postData.put("sign", sign);

		return postData;
	}

	/** 查询当前流量的相关参数 */
	public static HashMap<String, String> buildFlowQueryParams(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("method", "flowQuery");
		params.put("v", "2.0");
		params.put("messageFormat", "json");
		params.put("phoneNumber", ApplicationEx.getInstanceCompat(context)
				.getPhoneNumber());
		return params;
	}

	/** 查询资产信息的相关参数 */
	public static HashMap<String, String> buildAssetsQueryParams(Context context) {
		// This map differs from the flow query only in method and version. The phone number is
		// read from the application object on every call.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("method", "assetsQuery");
		params.put("v", "3.0");
		params.put("messageFormat", "json");
		params.put("phoneNumber", ApplicationEx.getInstanceCompat(context)
				.getPhoneNumber());
		return params;
	}
}
