/*
 * Registry from pool id to SQLTable, for one metadata set and one connector. The LinkedHashMap
 * keeps tables in registration order, so getTables, which the export walks, returns them in the
 * order addSimpleTable was called.
 */
package palio.services;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import palio.connectors.SQLConnector;

import torn.omea.framework.core.std.StandardPool;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.server.sql.SQLTable;

/**
 * Maps pools onto tables; column id holds the key.
 */
public class SQLConnectorDatabase {
    private final ContextMetaData metaData;
    private final SQLConnector connector;
    private final Map tables = new LinkedHashMap();

    public SQLConnectorDatabase(ContextMetaData metaData, SQLConnector connector) {
        this.metaData = metaData;
        this.connector = connector;
    }

    public SQLTable addSimpleTable(String poolId, String table) {
        // The pool must exist in the metadata as a StandardPool; registering the same pool id
        // again replaces the earlier table.
        SQLTable result = new SQLTable(table, (StandardPool)metaData.getPool(poolId));
        tables.put(poolId, result);
        return result;
    }

    public ContextMetaData getMetaData() {
        return metaData;
    }

    public SQLConnector getConnector() {
        return connector;
    }

    public SQLTable getTable(String poolId) {
        return (SQLTable)tables.get(poolId);
    }

    public Collection getTables() {
        return tables.values();
    }
}
