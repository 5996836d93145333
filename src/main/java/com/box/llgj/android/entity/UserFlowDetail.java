package com.box.llgj.android.entity;

import java.io.Serializable;

/**
 * 用户流量和剩余流量等信息
 */
public class UserFlowDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public float total3g = 0.0f; // 总流量
	public float used3g = 0.0f; // 已用流量
	public int type; // 套餐类型 1-流量，2-时间
	public String scope; //套餐/夜间流量
	/**
	 * Stays at 100 when the total is missing or zero.
	 */
	public int scale = 100;  //剩余流量百分比
    public int flowClass; // 流量类型(0 套餐流量 1夜间流量)
}
