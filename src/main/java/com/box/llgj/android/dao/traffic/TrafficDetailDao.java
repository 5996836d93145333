/*
 * Reads and writes traffic_detail rows through the content resolver, converting between
 * TrafficDetail objects and ContentValues keyed by column name. insertNewDetails first calls
 * hasDate for each item to drop those whose date is already stored, then sends the rest in one
 * bulkInsert. queryByDatePrefix reads rows back with a LIKE prefix match. Every query closes its
 * cursor in finally and routes exceptions to handleException.
 */
package com.box.llgj.android.dao.traffic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.box.llgj.android.dao.table.TrafficDetailTable;
import com.box.llgj.android.entity.TrafficDetail;

import java.util.ArrayList;
import java.util.List;

public class TrafficDetailDao extends com.box.external.android.db.dao.BaseDao {

	/**
	 * The field is static, so each new instance reassigns the same value; it stays null until the
	 * first constructor runs.
	 */
	private static Uri contentUri;

	public TrafficDetailDao(Context context) {
		super(context);
		contentUri = Uri.parse("content://com.box.llgj.PROVIDER_AUTHORITY/box.traffic_detail");
	}

	public int insertNewDetails(List<TrafficDetail> details) {
		List<TrafficDetail> newDetails = new ArrayList<TrafficDetail>();
		for (TrafficDetail trafficDetail : details) {
			// Runs one query per item and checks only stored rows, so two items that share a new
			// date in one list are both inserted.
			if (!this.hasDate(trafficDetail.getDate())) {
				newDetails.add(trafficDetail);
			}
		}
		ContentValues[] values = new ContentValues[newDetails.size()];
		for (int i = 0; i < newDetails.size(); i++) {
			values[i] = toContentValues(newDetails.get(i));
		}

		// Returns the count reported by the resolver. An empty or fully known input still calls
		// bulkInsert, with an empty array.
		return resolver.bulkInsert(contentUri, values);
	}

	/**
	 * 是否存在该日期的流量详单
	 * @param date
	 * @return boolean
	 */
	public boolean hasDate(Long date) {
		Cursor cursor = null;
		try {
			String where = "traffic_date =?";
			String[] selectionArgs = new String[] { date + "" };
			cursor = query(contentUri, TrafficDetailTable.TrafficDetailColumns.projection, where, selectionArgs, "traffic_date desc");
			if (cursor != null && cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			// A query exception ends up as false, which makes insertNewDetails treat that item's
			// date as new and insert it.
			handleException(e);
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	/**
	 * 查询日期以指定前缀开头的流量详单
	 * @param datePrefix
	 * @return ArrayList&lt;TrafficDetail&gt;
	 */
	public ArrayList<TrafficDetail> queryByDatePrefix(String datePrefix) {
		ArrayList<TrafficDetail> details = new ArrayList<TrafficDetail>();
		Cursor cursor = null;
		try {
			String where = "traffic_date like ? ";
			// The % wildcard makes this a prefix match: a prefix of 12 matches a stored 1234 but
			// not 312.
			String[] selectionArgs = new String[] { datePrefix + "%" };
			cursor = query(contentUri, TrafficDetailTable.TrafficDetailColumns.projection, where, selectionArgs, null);
			if (cursor != null) {
				int dateColumnIndex = cursor.getColumnIndex("traffic_date");
				int flowColumnIndex = cursor.getColumnIndex("traffic_flow");
				int wifiColumnIndex = cursor.getColumnIndex("traffic_wifi");
				int flowValColumnIndex = cursor.getColumnIndex("traffic_flow_VALUE");
				int wifiValColumnIndex = cursor.getColumnIndex("traffic_wifi_VALUE");
				while (cursor.moveToNext()) {
					TrafficDetail trafficDetail = new TrafficDetail();
					trafficDetail.setDate(cursor.getLong(dateColumnIndex));
					trafficDetail.setGprsStr(cursor.getString(flowColumnIndex));
					trafficDetail.setWifiStr(cursor.getString(wifiColumnIndex));
					// getFloat converts the Integer-typed _VALUE columns back to float.
					trafficDetail.setGprsValue(cursor.getFloat(flowValColumnIndex));
					trafficDetail.setWifiValue(cursor.getFloat(wifiValColumnIndex));
					details.add(trafficDetail);
				}
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			closeCursor(cursor);
		}

		return details;
	}

	public ContentValues toContentValues(TrafficDetail trafficDetail) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("traffic_date", trafficDetail.getDate());
		contentValues.put("traffic_flow", trafficDetail.getGprsStr());
		contentValues.put("traffic_wifi", trafficDetail.getWifiStr());
		// Keys must match the CREATE column names exactly, including the mixed-case _VALUE suffix.
		contentValues.put("traffic_flow_VALUE", trafficDetail.getGprsValue());
		contentValues.put("traffic_wifi_VALUE", trafficDetail.getWifiValue());
		return contentValues;
	}

}
