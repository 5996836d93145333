/*
 * On each change, queries SMS rows whose _id exceeds the highest one already reported, wraps each
 * in an SmsInfo and posts it to the Handler as Message.obj. The mark is static, so all observers
 * in the process share it.
 */
package com.box.llgj.android.sms;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

public class SmsObserver extends ContentObserver {
	private static final String[] PROJECTION = new String[] {
		SmsColumns._ID,
		"type",
		"address",
		"body",
		"date",
		"thread_id",
		"read",
		"protocol"
	};

	private final ContentResolver resolver;
	private final int type;
	/**
	 * Starts at 0, so the first change reports every matching row.
	 */
	private static int lastSmsId = 0;
	private Long minDate;
	private Handler handler;

	public SmsObserver(ContentResolver resolver, Handler handler, int type, Long minDate) {
		super(handler);
		this.resolver = resolver;
		this.type = type;
		this.minDate = minDate;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		StringBuffer where = new StringBuffer(String.format("_id > %s", lastSmsId));
		// A type of -1 accepts both inbox (1) and sent (2) rows; any other value must match
		// exactly.
		if(type == -1)
			where.append(" and (type = 1 or type = 2)");
		else where.append(" and type="+type);
		if(minDate !=null&&minDate>0) where.append(" and date>="+minDate);
			Cursor cursor = resolver.query(SmsColumns.CONTENT_URI, PROJECTION, where.toString(), null, null);
			while(cursor.moveToNext()) {
				final int id = cursor.getInt(0);
				final int type = cursor.getInt(1);
				final String phone = cursor.getString(2);
				final String body = cursor.getString(3);
				final int protocol = cursor.getInt(7);
				final Long date = cursor.getLong(4);
				SmsInfo smsInfo = new SmsInfo();
				smsInfo.setId(id);
				smsInfo.setType(type);
				smsInfo.setPhone(phone);
				smsInfo.setBody(body);
				smsInfo.setProtocol(protocol);
				smsInfo.setDate(date);
				Message msg = new Message();
				msg.obj = smsInfo;
			    handler.sendMessage(msg);
				// No sort order is given, so the mark keeps the largest id seen, e.g. 43 after ids
				// 43 then 41.
				if(id > SmsObserver.lastSmsId) {
					SmsObserver.lastSmsId = id;
				}
			}
			cursor.close();
	}
}
