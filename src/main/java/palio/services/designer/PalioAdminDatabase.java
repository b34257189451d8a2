/*
 * Maps the admin pools onto tables: users onto DS_USERS and designer-roles onto DS_ROLES, naming a
 * column only where it differs from the attribute. Pool and attribute names must match
 * PalioAdminMetaData, and each role row points to its user through ds_user_id.
 */
package palio.services.designer;

import palio.connectors.SQLConnector;
import palio.services.SQLConnectorDatabase;

import torn.omea.framework.server.sql.SQLTable;

public class PalioAdminDatabase extends SQLConnectorDatabase {
    public PalioAdminDatabase(SQLConnector connector) {
        super(PalioAdminMetaData.getInstance(), connector);
        SQLTable users = addSimpleTable("users", "DS_USERS");
        users.generic("login");
        users.date("createDate", "create_date");
        users.generic("firstName", "first_name");
        users.generic("lastName", "last_name");
        users.generic("description");
        users.generic("locked");
        SQLTable roles = addSimpleTable("designer-roles", "DS_ROLES");
        roles.mapReference("user", "ds_user_id");
        roles.generic("systemId", "system_id");
    }
}
