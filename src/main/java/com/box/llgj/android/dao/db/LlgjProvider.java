package com.box.llgj.android.dao.db;

import com.box.external.android.db.api.provider.BaseProvider;
import com.box.external.android.db.api.provider.ProviderSchema;
import com.box.llgj.android.dao.table.AppTrafficTable;
import com.box.llgj.android.dao.table.NoticeTable;
import com.box.llgj.android.dao.table.TrafficDetailTable;

public class LlgjProvider extends BaseProvider {
    
    /**
     * Called from onCreate and from BaseSQLiteDao's constructor before the database helper is
     * built, so all three tables are in the schema first.
     */
    @Override
    protected void registerTables(ProviderSchema schema) {
        schema.addTable(new TrafficDetailTable(this));
        schema.addTable(new AppTrafficTable(this));
        schema.addTable(new NoticeTable(this));
    }
}
