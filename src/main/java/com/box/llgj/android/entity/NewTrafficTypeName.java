/*
 * Groups a top-level category's id and name with its list of NewTrafficType entries; child stays
 * null until setChild is called.
 */
package com.box.llgj.android.entity;

import java.util.List;

/**
 * 顶级流量包分类及其子分类
 */
public class NewTrafficTypeName {
	private String id;
	private String name;
	private List<NewTrafficType> child;

	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<NewTrafficType> getChild() { return child; }
	public void setChild(List<NewTrafficType> child) { this.child = child; }
}
