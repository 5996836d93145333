// Stand-in for xUtils' Selector: SELECT over an entity's table with an optional WHERE and ORDER BY.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy = "";

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		// Each call replaces the previous ordering, whereas xUtils keeps a list so several orderBy
		// calls combine.
		orderBy = " ORDER BY " + column + (desc ? " DESC" : "");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String[] getArgs() {
		return where == null ? null : where.getArgs();
	}

	@Override
	public String toString() {
		return "SELECT * FROM " + DbUtils.getTableName(entityType) + (where == null ? "" : " WHERE " + where) + orderBy;
	}
}
