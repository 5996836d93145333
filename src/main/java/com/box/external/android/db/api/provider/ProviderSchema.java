/*
 * Holds what a BaseProvider needs to build its database: the authority, a fixed file name, the
 * version, and the tables in registration order, which sets both creation order and which table
 * wins a shared path.
 */
package com.box.external.android.db.api.provider;

import java.util.ArrayList;
import java.util.List;

/**
 * Authority, database file and the tables a provider serves. The file is not "llgj.db", which
 * xUtils' DbUtils uses.
 */
public class ProviderSchema {
	public final String authority;
	public final String databaseName = "box_provider.db";
	public final int databaseVersion;
	final List<BaseTable> tables = new ArrayList<BaseTable>();

	public ProviderSchema(String authority, int databaseVersion) {
		this.authority = authority;
		this.databaseVersion = databaseVersion;
	}

	public void addTable(BaseTable table) {
		tables.add(table);
	}
}
