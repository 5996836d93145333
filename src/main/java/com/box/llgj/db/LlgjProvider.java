/*
 * Declares the database schema: registerTables adds the flow, app, record and setting tables to a
 * config, and BaseSQLiteDao calls it when building its own config.
 */
package com.box.llgj.db;

import com.box.external.android.db.api.provider.BaseProvider;
import com.box.external.android.db.api.provider.ProviderConfig;
import com.box.llgj.db.table.AppTable;
import com.box.llgj.db.table.FlowTable;
import com.box.llgj.db.table.RecordTable;
import com.box.llgj.db.table.SettingTable;

public class LlgjProvider extends BaseProvider {

    @Override
    protected void registerTables(ProviderConfig config) {
        config.addTable(new FlowTable(config));
        config.addTable(new AppTable(config));
        config.addTable(new RecordTable(config));
        config.addTable(new SettingTable(config));
    }
}
