/*
 * Parses a version-check JSON response into a status code, an update count and the first entry's
 * download link, version name, description and version code. getCheckVersionResult is the only
 * parser; the rest are plain accessors.
 */
package com.box.llgj.android.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionResult {
    private int code;
    private int versionCode;
    private String downUrl;
    private String versionName;
    private String versionContent;
    private int updateCount;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public void setVersionContent(String versionContent) {
        this.versionContent = versionContent;
    }

    public int getVersionCode() {

        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    /**
     * 解析检查是否需要更新版本的json串
     *
     * @param result
     * @return
     */
    public static CheckVersionResult getCheckVersionResult(String result) {
        // Null or empty input returns null; any other input returns an object, even when the JSON
        // cannot be parsed, in which case the exception is printed and every field keeps its
        // default (code 0, strings null).
        CheckVersionResult newResult = null;
        if (result != null && !"".equals(result)) {
            newResult = new CheckVersionResult();
            try {
                JSONObject resultJson = new JSONObject(result);
                // optInt yields 0 when code is absent, so a response without a code takes the same
                // branch as code 0.
                int code = resultJson.optInt("code");
                newResult.setCode(code);
                if (code == 0) {// 访问成功
                    newResult.setUpdateCount(resultJson.optInt("updateCount"));
                    JSONArray jsonArray = resultJson.optJSONArray("resultSet");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Only the first element of resultSet is read. VERSIONCONTENT uses
                        // getString, which throws when that key is missing; by then the download
                        // link and version name are set but versionCode stays 0.
                        JSONObject versionJson = jsonArray.getJSONObject(0);
                        newResult.setDownUrl(versionJson.optString("DOWNURL"));
                        newResult.setVersionName(versionJson.optString("VERSIONNAME"));
                        newResult.setVersionContent(versionJson.getString("VERSIONCONTENT"));
                        newResult.setVersionCode(versionJson.optInt("VERSIONCODE"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newResult;
    }
}
