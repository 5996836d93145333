/*
 * Plain holder for a left-menu entry's title and icon array, with no parsing or checks of its own.
 */
package com.box.llgj.android.entity;

/**
 * 左侧菜单项，icons[0] 普通，icons[1] 选中
 */
public class LeftmenuItem {
	private int[] icons;
	private String title;

	public int[] getIcons() { return icons; }
	public void setIcons(int[] icons) { this.icons = icons; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
