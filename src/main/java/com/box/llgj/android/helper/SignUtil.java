/*
 * Builds the encoded payload and the MD5 signature for signed API requests. encodeJsonArray turns
 * the string list into a URL-encoded JSON array, buildSignMap gathers the four signed fields, and
 * computeSign hashes them in key order. ApiParams calls these three methods in that order.
 */
package com.box.llgj.android.helper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;

/** 编码和签名的工具类 */
public class SignUtil {

	/** JSONArray编码 */
	public static String encodeJsonArray(List<String> flowFields)
			throws UnsupportedEncodingException {
		JSONArray jsonarray = new JSONArray();
		for (String s : flowFields) {
			jsonarray.put(s);
		}
		return CryptoUtil.urlEncode(jsonarray.toString());
	}

	/** 参数编入字典签名 */
	public static Map<String, String> buildSignMap(String sqm, String busiCode,
			String sjson, String timestamp) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sqm", sqm);
		params.put("ywdm", busiCode);
		params.put("dycs", sjson);
		params.put("timestamp", timestamp);

		return params;
	}

	/** 计算签名:按键排序拼接key=value后取MD5小写十六进制 */
	public static String computeSign(Map<String, String> params)
			throws Exception {
		if (params != null) {
			// The TreeMap sorts the keys, so the signed text is always dycs, sqm, timestamp, ywdm,
			// whatever the HashMap order. The pairs are joined with no separator between them,
			// e.g. "dycs=...sqm=...".
			Map<String, String> map = new TreeMap<String, String>(params);
			Set<Map.Entry<String, String>> set = map.entrySet();

			StringBuilder kv = new StringBuilder();
			for (Map.Entry<String, String> entry : set) {
				kv.append(entry.getKey()).append("=").append(entry.getValue());
			}

			byte[] bytes = MessageDigest.getInstance("MD5").digest(
					kv.toString().getBytes());
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				int bt = bytes[i] & 0xFF;
				String hv;
				// Zero padding gives two lowercase hex digits per byte, so the signature is always
				// 32 characters. A null map returns null instead.
				if (Integer.toHexString(bt).length() == 1) {
					hv = "0" + Integer.toHexString(bt);
				} else {
					hv = Integer.toHexString(bt);
				}

				buf.append(hv);
			}
			return buf.toString();
		}
		return null;
	}
}
