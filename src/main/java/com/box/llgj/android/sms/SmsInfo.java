/*
 * Serializable holder for one SMS row that SmsObserver fills from the provider and posts to a
 * Handler. Only the phone and body can be read back; the other fields appear only in toString.
 */
package com.box.llgj.android.sms;

import java.io.Serializable;

public class SmsInfo implements Serializable {
	private int smsId;
	private int smsType;
	private String phone;
	private String body;
	private int protocol;
	private Long date;
	public void setDate(Long date) {
		this.date = date;
	}
	public void setId(int id) {
		this.smsId = id;
	}
	public void setType(int type) {
		this.smsType = type;
	}
	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}
	/**
	 * Returns the value stored by setPhone.
	 */
	public String getAddress() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String toString(){
		return "id = "+smsId+";type = "+smsType+";protocol = "+protocol+";phone = "+phone+";body = "+body+";date = "+date;
	}
}
