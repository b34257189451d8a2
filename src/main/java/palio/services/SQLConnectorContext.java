/*
 * Serves an Omea server context from SQL tables. read loads a whole pool from its table into a map
 * from object id to attribute values. commit writes a transaction's created, updated and deleted
 * objects in one connector transaction, and runs the performLogOperations hook in that same
 * transaction. Listeners are notified only after end succeeds.
 */
package palio.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import palio.PalioException;
import palio.connectors.SQLConnector;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.server.ServerContext;
import torn.omea.framework.server.sql.SQLTable;
import torn.omea.framework.transaction.TransactionNotice;

/**
 * Context over the tables of an SQLConnectorDatabase; a commit is one SQL transaction.
 */
public class SQLConnectorContext extends ServerContext {
    private final SQLConnectorDatabase database;

    public SQLConnectorContext(SQLConnectorDatabase database) {
        this.database = database;
    }

    public SQLConnectorDatabase getDatabase() {
        return database;
    }

    public ContextMetaData getMetaData() {
        return database.getMetaData();
    }

    /**
     * The id column always comes first, e.g. attributes mapped to NAME and CODE give "id, NAME,
     * CODE"; read pairs keySet positions with the matching values() positions.
     */
    public static String columns(SQLTable table) {
        return "id, " + String.join(", ", table.getColumns().values());
    }

    public Map read(OmeaPool pool) throws PalioException {
        SQLTable table = database.getTable(pool.getId());
        Object[] attributes = table.getColumns().keySet().toArray();
        Map result = new HashMap();
        Iterator it = database.getConnector().read(
                "select " + columns(table) + " from " + table.getName()).iterator();
        while (it.hasNext()) {
            Object[] row = (Object[])it.next();
            Map values = new HashMap();
            for (int i = 0; i < attributes.length; i++) {
                // row[0] holds the id, so attribute i sits at row[i + 1]; convert gets false here
                // and true on write.
                values.put(attributes[i], table.convert((String)attributes[i], row[i + 1], false));
            }
            // Keys become pool object ids through SimplePool, so the pool must be a SimplePool.
            result.put(((SimplePool)pool).getObjectId(row[0]), values);
        }
        return result;
    }

    public void commit(TransactionNotice transaction) throws PalioException {
        SQLConnector conn = database.getConnector().begin();
        // done turns true only after every statement ran, so the finally block commits on success
        // and rolls back on any exception.
        boolean done = false;
        try {
            write(conn, transaction.getCreated(), true);
            write(conn, transaction.getUpdated(), false);
            for (Iterator it = transaction.getDeleted().iterator(); it.hasNext();) {
                SimplePool.Id id = (SimplePool.Id)it.next();
                conn.write("delete from " + database.getTable(id.getPool().getId()).getName()
                        + " where id = ?", new Object[] { id.getKey() });
            }
            performLogOperations(conn, transaction.getCreated().keySet(),
                    transaction.getUpdated().keySet(), transaction.getDeleted());
            done = true;
        } finally {
            conn.end(done);
        }
        // Listeners hear of the commit only after the database commit; an exception above skips
        // this.
        fireTransactionCommited(transaction);
    }

    private void write(SQLConnector conn, Map objects, boolean insert) throws PalioException {
        for (Iterator it = objects.entrySet().iterator(); it.hasNext();) {
            Map.Entry object = (Map.Entry)it.next();
            SimplePool.Id id = (SimplePool.Id)object.getKey();
            SQLTable table = database.getTable(id.getPool().getId());
            String columns = "", marks = "";
            ArrayList params = new ArrayList();
            for (Iterator values = ((Map)object.getValue()).entrySet().iterator(); values.hasNext();) {
                Map.Entry value = (Map.Entry)values.next();
                // For updates each column becomes "COL = ?"; marks is used only by the insert
                // form.
                columns += ", " + table.getColumns().get(value.getKey()) + (insert ? "" : " = ?");
                marks += ", ?";
                params.add(table.convert((String)value.getKey(), value.getValue(), true));
            }
            // For inserts the key goes first, matching id at the head of the column list; for
            // updates it goes last, matching "where id = ?". E.g. an update with values a and b
            // gives params [a, b, key].
            params.add(insert ? 0 : params.size(), id.getKey());
            // "set id = id" keeps the update valid when no attribute changes.
            conn.write(insert ? "insert into " + table.getName() + " (id" + columns + ") values (?"
                    + marks + ")" : "update " + table.getName() + " set id = id" + columns
                    + " where id = ?", params.toArray());
        }
    }

    /**
     * Runs in each commit's transaction; throwing rolls it back.
     */
    protected void performLogOperations(SQLConnector conn, Set created, Set updated, Set deleted)
            throws PalioException {
    }
}
