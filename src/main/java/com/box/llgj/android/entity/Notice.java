/*
 * Serializable push message, filled either from a push result row or through its setters.
 * jsonArrayTolist keeps only rows newer than maxPushId, so passing the highest id already held
 * returns only newer messages. id, time and isRead are not read from the row and keep their
 * defaults until set.
 */
package com.box.llgj.android.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息（type 15 流量提醒，23 活动跳转）
 */
public class Notice implements Serializable {
	private int id;
	private long pushId;
	private String content;
	private int type;
	private String time;
	private int isRead;
	private String jumpUrl;
	private String flowCode;
	private String flowName;
	private String flowDate;
	private int flowType;
	private String flowYy;
	private String flowSy;

	/** khd_getpush4 的结果行，跳过 push id 不大于 maxPushId 的行 */
	public static List<Notice> jsonArrayTolist(JSONArray rows, long maxPushId) {
		List<Notice> list = new ArrayList<Notice>();
		// A null array gives an empty list, and entries that are not objects are skipped.
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject o = rows.optJSONObject(i);
			// Example: with maxPushId 10 and rows whose PUSH_ID is 9, 10 and 11, only 11 is kept.
			// A row without PUSH_ID reads as 0 and is dropped whenever maxPushId is 0 or more.
			if (o == null || o.optLong("PUSH_ID") <= maxPushId)
				continue;
			Notice n = new Notice();
			n.pushId = o.optLong("PUSH_ID");
			// Absent text fields become empty strings and absent numbers 0, so no row fails on a
			// missing key.
			n.content = o.optString("CONTENT");
			n.type = o.optInt("TYPE");
			n.flowCode = o.optString("FLOW_CODE");
			n.flowType = o.optInt("FLOW_TYPE");
			n.flowName = o.optString("FLOW_NAME");
			n.flowDate = o.optString("FLOW_DATE");
			n.flowYy = o.optString("FLOW_YY");
			n.flowSy = o.optString("FLOW_SY");
			n.jumpUrl = o.optString("JUMP_URL");
			list.add(n);
		}
		return list;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public long getPushId() { return pushId; }
	public void setPushId(long pushId) { this.pushId = pushId; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public int getIsRead() { return isRead; }
	public void setIsRead(int isRead) { this.isRead = isRead; }
	public String getJumpUrl() { return jumpUrl; }
	public void setJumpUrl(String jumpUrl) { this.jumpUrl = jumpUrl; }
	public String getFlowCode() { return flowCode; }
	public void setFlowCode(String flowCode) { this.flowCode = flowCode; }
	public String getFlowName() { return flowName; }
	public void setFlowName(String flowName) { this.flowName = flowName; }
	public String getFlowDate() { return flowDate; }
	public void setFlowDate(String flowDate) { this.flowDate = flowDate; }
	public int getFlowType() { return flowType; }
	public void setFlowType(int flowType) { this.flowType = flowType; }
	public String getFlowYy() { return flowYy; }
	public void setFlowYy(String flowYy) { this.flowYy = flowYy; }
	public String getFlowSy() { return flowSy; }
	public void setFlowSy(String flowSy) { this.flowSy = flowSy; }
}
