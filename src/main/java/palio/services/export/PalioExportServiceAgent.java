/*
 * Dumps and restores the tables of the designer database through a .dump file named after the
 * export in the backup directory. The dump method reads every registered table into a map from
 * table name to row arrays and serializes it. Every other method replaces table contents inside
 * one transaction. It can delete all rows first and, for upload methods, insert the rows of the
 * saved dump. During a replace the designer connectable is switched off, and it is switched back
 * on afterwards whether or not the replace succeeded.
 */
package palio.services.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import palio.Instance;
import palio.PalioException;
import palio.connectors.SQLConnector;
import palio.services.SQLConnectorContext;
import palio.services.SQLConnectorDatabase;
import palio.services.ServiceCenter;
import palio.services.designer.DesignerServices;

import torn.omea.framework.server.ServerContext;
import torn.omea.framework.server.sql.SQLTable;
import torn.omea.net.Call;
import torn.omea.net.Server;
import torn.omea.net.ServiceAgent;

/**
 * Eksport tabel przygotowalni; writes no DS_HISTORY.
 */
public class PalioExportServiceAgent implements ServiceAgent {
    private final SQLConnectorDatabase database;
    private final Instance instance;
    private final File file;

    public PalioExportServiceAgent(ServerContext designer, Instance instance, Server server,
            String name, File backupDir, String fileName) {
        // The designer context must be an SQLConnectorContext; its database supplies the tables
        // and the connector.
        this.database = ((SQLConnectorContext)designer).getDatabase();
        this.instance = instance;
        this.file = new File(backupDir, fileName + ".dump");
    }

    public void handleCall(Object service, Call call) throws PalioException {
        String method = call.getMethod();
        // Methods are matched by prefix and suffix: a name starting with the truncate constant
        // deletes first, and one ending in upload reloads the file; any other non-dump method does
        // only the optional delete.
        boolean truncate = method.startsWith(ServiceCenter.ADMIN_EXPORT_TRUNCATE);
        boolean upload = method.endsWith("upload");
        try {
            if (ServiceCenter.ADMIN_EXPORT_DUMP.equals(method)) {
                Map dump = new HashMap();
                for (Iterator it = database.getTables().iterator(); it.hasNext();) {
                    SQLTable table = (SQLTable)it.next();
                    dump.put(table.getName(), database.getConnector().read("select "
                            + SQLConnectorContext.columns(table) + " from " + table.getName()));
                }
                file.getParentFile().mkdirs();
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                    out.writeObject(dump);
                }
                call.say(file.getPath());
            } else if (!upload) {
                replace(truncate, null);
            } else {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    replace(truncate, (Map)in.readObject());
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new PalioException("Cannot use the dump " + file, e);
        }
    }

    private void replace(boolean truncate, Map dump) throws PalioException {
        DesignerServices.manageDesignerConnectable(instance, false);
        SQLConnector conn = database.getConnector().begin();
        boolean done = false;
        try {
            for (Iterator it = database.getTables().iterator(); it.hasNext();) {
                SQLTable table = (SQLTable)it.next();
                String columns = SQLConnectorContext.columns(table);
                String insert = "insert into " + table.getName() + " (" + columns + ") values ("
                        + columns.replaceAll("\\w+", "?") + ")";
                if (truncate) {
                    conn.write("delete from " + table.getName(), null);
                }
                // A dump with no entry for a registered table throws a NullPointerException here,
                // and the transaction rolls back.
                Iterator rows = dump != null ? ((List)dump.get(table.getName())).iterator() : null;
                while (rows != null && rows.hasNext()) {
                    conn.write(insert, (Object[])rows.next());
                }
            }
            done = true;
        } finally {
            // Commits only if every table was processed; the reconnect runs whether or not the
            // transaction succeeded.
            conn.end(done);
            DesignerServices.manageDesignerConnectable(instance, true);
        }
    }
}
