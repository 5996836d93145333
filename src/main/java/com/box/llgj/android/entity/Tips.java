/*
 * Content item built from the content-list response in one of two ways. jsonToObject reads the
 * nested-string form and also updates the shared count, while jsonToObjectFromResultSet reads a
 * plain row array. Both map the same upper-case keys onto the same fields.
 */
package com.box.llgj.android.entity;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容实体
 */
public class Tips implements Serializable{

	public String title;
	private int id;
	private int type;
	private String content;
	private String urlPic;
	private String urlShow;
	private String time;
	private int isRead;

	/**
	 * isRead is never set by either parser and stays 0 until setIsRead is called.
	 */
	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrlPic() {
		return urlPic;
	}

	public void setUrlPic(String urlPic) {
		this.urlPic = urlPic;
	}

	public String getUrlShow() {
		return urlShow;
	}

	public void setUrlShow(String urlShow) {
		this.urlShow = urlShow;
	}
	
	/**
	 * Expects data[0].RESULT to be a JSON string holding a two-element array: element 0 the rows,
	 * element 1 the total count.
	 */
	public static List<Tips> jsonToObject(Context context, JSONArray data) throws JSONException {
		// Rows come back in response order.
		List<Tips> newsList = new ArrayList<Tips>();

		//获取多结果集
		JSONObject obj = (JSONObject)data.get(0);
		// RESULT must be a string, not an embedded array; it is parsed a second time below.
		String json = (String)obj.get("RESULT");
		// Worked case: a RESULT of "[[{"CONTENTID":7}],[{"CONTENTCOUNT":42}]]" gives one Tips with
		// id 7 and empty strings elsewhere, and sets count to 42.
		JSONArray results = new JSONArray(json);
		
		//获取信息总条数
		JSONArray countArr = (JSONArray)results.get(1);
		// CONTENTCOUNT must be a JSON integer; a quoted number fails the Integer cast.
		if (countArr != null&&countArr.length()>0) {
			// Writes the shared static count, so the last parsed response wins; it keeps its old
			// value when the count array is empty.
			count = (Integer)((JSONObject)countArr.get(0)).get("CONTENTCOUNT");
		}
		
		JSONArray resultSet = (JSONArray)results.get(0);
		// Every row must be a JSON object; one that is not stops the whole parse with
		// ClassCastException.
		for(int i=0;i<resultSet.length();i++)
		{
			JSONObject row = (JSONObject)resultSet.get(i);	
			Tips content = new Tips ();
			
			// Absent fields default to empty strings or 0, so a row never fails for a missing key.
			content.setTitle(row.optString("CONTENTTITLE", ""));
			content.setId(row.optInt("CONTENTID", 0));
			content.setType(row.optInt("CONTENTTYPE", 0));
			content.setContent(row.optString("CONTENTBODY", ""));
			content.setUrlPic(row.optString("CONTENTPIC", ""));
			content.setUrlShow(row.optString("DOWNURL", ""));
			content.setTime(row.optString("CONTENTTIME",""));
			newsList.add(content);	
		}
		return newsList;
		
	}
	
	/**
	 * Same field mapping as jsonToObject, but over a plain row array and without updating count.
	 */
	public List<Tips> jsonToObjectFromResultSet(JSONArray data) throws JSONException {
		// Reads no instance state, so any Tips can serve as the receiver; the returned list holds
		// new objects.
		List<Tips> newsList = new ArrayList<Tips>();

		// The same cast rule holds here: a non-object row throws, and no partial list is returned.
		for(int i=0;i<data.length();i++)
		{
			JSONObject row = (JSONObject)data.get(i);	
			Tips content = new Tips ();
			

			content.setTitle(row.optString("CONTENTTITLE", ""));
			content.setId(row.optInt("CONTENTID", 0));
			content.setType(row.optInt("CONTENTTYPE", 0));
			content.setContent(row.optString("CONTENTBODY", ""));
			content.setUrlPic(row.optString("CONTENTPIC", ""));
			content.setUrlShow(row.optString("DOWNURL", ""));
			content.setTime(row.optString("CONTENTTIME",""));
			newsList.add(content);	
		}
		return newsList;
		
	}
	/**
	 * Total from the last jsonToObject call, shared across all instances.
	 */
	public static int count=0;


}
