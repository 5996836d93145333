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

	/** 构建带签名的请求参数 */
	public static HashMap<String, String> buildSignedParams(
			List<String> datas, String busiCode) throws Exception {
		final String timestamp = DateUtils.getCurrentDateTime();

		// 编码
		final String sjson = SignUtil.encodeJsonArray(datas);

		// 签名
		Map<String, String> signMap = SignUtil.buildSignMap(SQM, busiCode,
				sjson, timestamp);
		final String sign = SignUtil.computeSign(signMap);

		// add into postData
		HashMap<String, String> postData = new HashMap<String, String>();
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
