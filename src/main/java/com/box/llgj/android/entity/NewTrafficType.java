/*
 * Plain holder for one traffic-package category row, filled only through setters. The child list
 * of NewTrafficTypeName holds instances of this class.
 */
package com.box.llgj.android.entity;

/**
 * 流量包分类（khd_app_getllb_scope 的一行），pid 为 "0" 是顶级分类
 */
public class NewTrafficType {
	private String id;
	private int sort;
	private String description;
	private String pid;
	private String title;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public void setSort(int sort) { this.sort = sort; }
	public void setDescription(String description) { this.description = description; }
	public String getPid() { return pid; }
	public void setPid(String pid) { this.pid = pid; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
