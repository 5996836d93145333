// Stand-in for xUtils' WhereBuilder: "column op ?" conditions joined by AND, values bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		sql.append(sql.length() == 0 ? "" : " AND ").append(column).append(' ').append(op).append(" ?");
		// A null value binds as the text "null"; xUtils turns "= null" into IS NULL.
		args.add(String.valueOf(value));
		return this;
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
