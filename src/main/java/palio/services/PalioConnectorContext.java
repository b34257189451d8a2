/*
 * Writes one DS_HISTORY row for each created, deleted and updated object id, stamped with the
 * current time, the logged-in designer user and that user's current patch; DesignerHistory later
 * reads these rows back. performLogOperations checks the user and the patch, performLogs inserts
 * the rows, and format turns each id into the stored text.
 */
package palio.services;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import palio.PalioException;
import palio.connectors.SQLConnector;
import palio.services.users.DesignerUser;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.net.ServerUtils;
import torn.omea.net.User;

public class PalioConnectorContext extends SQLConnectorContext {

    /**
     * Utworzenie naszego connectora context z wskazaną bazą danych.
     *
     * @param persistentDatabase implementacja bazy danych.
     */
    public PalioConnectorContext(SQLConnectorDatabase persistentDatabase) {
        super(persistentDatabase);
    }

    protected void performLogOperations(
                SQLConnector conn, Set created, Set updated, Set deleted)
            throws PalioException {

        // One timestamp is shared by every row written in this call.
        Timestamp currentDate = new Timestamp(System.currentTimeMillis());
        User user = ServerUtils.getUser();

        // Logging needs a DesignerUser; any other user makes the whole call fail before any row is
        // written.
        if (!(user instanceof DesignerUser)) {
            throw new PalioException(
                    "Operation not associated with logged designer user");
        }

        Long authUser = ((DesignerUser)user).getId();
        // Reads the patch currently selected in DS_USERS. When no row comes back, the entries are
        // logged with a null patch_id. A patch with an END_DATE is finished, and the operation is
        // refused.
        Object[] data = conn.readLine(
                "select ID, END_DATE from DS_PATCHES where ID = "
                        + "(select CURRENT_PATCH_ID from DS_USERS where ID = " + authUser + ")");
        Long patch;
        if (data != null) {
            if (data[1] != null) {
                throw new PalioException("Cannot perform transaction: Patch process"
                        + ", that you had selected, have been completed");
            }
            patch = (Long)data[0];
        } else {
            patch = null;
        }

        // Rows are written in the order created, deleted, updated; a null or empty set writes
        // nothing.
        performLogs(created, 'C', conn, currentDate, authUser, patch);
        performLogs(deleted, 'D', conn, currentDate, authUser, patch);
        performLogs(updated, 'U', conn, currentDate, authUser, patch);
    }

    private void performLogs(
            Set objectIds, char operationType, SQLConnector conn, Date date, Long operator, Long patch)
            throws PalioException {

        if (objectIds == null || objectIds.isEmpty()) return;

        // The operation letter is placed in the SQL text itself. The other values are bound, and
        // each row gets a fresh id from the DS_HISTORY_S sequence.
        String sql = "insert into DS_HISTORY(id, object_pool, object_id, operation_type, "
                + "operation_date, user_id, patch_id) values (?, ?, ?, '" + operationType + "', ?, ?, ?)";

        for (Iterator it = objectIds.iterator(); it.hasNext();) {
            OmeaObjectId objectId = (OmeaObjectId)it.next();
            conn.write(sql, new Object[] {
                            conn.getSequence("DS_HISTORY_S"), objectId.getPool().getId(),
                            format(objectId), date, operator, patch
                    });
        }
    }

    /**
     * A simple id becomes its key as text, and a pair id becomes its left and right parts joined
     * by a colon, recursively, so keys 5 and 9 give 5:9. Any other id type gives null.
     */
    private static String format(OmeaObjectId objectId) {
        if (objectId instanceof SimplePool.Id) {
            return String.valueOf(((SimplePool.Id)objectId).getKey());
        } else if (objectId instanceof PairPool.Id) {
            PairPool.Id ppId = (PairPool.Id)objectId;
            return format(ppId.getLeft()) + ':' + format(ppId.getRight());
        }

        return null;
    }
}
