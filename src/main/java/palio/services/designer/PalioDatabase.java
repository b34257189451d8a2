/*
 * Registers each pool of PalioMetaData against its DS_ table, in the order the export later walks
 * the tables.
 */
package palio.services.designer;

import palio.connectors.SQLConnector;
import palio.services.SQLConnectorDatabase;

import torn.omea.framework.server.sql.SQLTable;

/**
 * Maps the designer pools of PalioMetaData onto the DS_ tables.
 */
public class PalioDatabase extends SQLConnectorDatabase {
    public PalioDatabase(SQLConnector connector) {
        super(PalioMetaData.getInstance(), connector);
        SQLTable objects = addSimpleTable("objects", "DS_OBJECTS");
        objects.generic("name");
        objects.generic("code");
        addSimpleTable("object tags", "DS_OBJECT_TAGS").generic("tags");
        addSimpleTable("media", "DS_MEDIA").generic("name");
        addSimpleTable("media contents", "DS_MEDIA_CONTENTS").generic("content");
        SQLTable patches = addSimpleTable("patches", "DS_PATCHES");
        patches.generic("name");
        // The parent reference of patches is stored in column parent_id and endDate in end_date;
        // the other attributes go through generic with their names as given.
        patches.mapReference("parent", "parent_id");
        patches.date("endDate", "end_date");
        addSimpleTable("tasks", "DS_TASKS").generic("name");
        addSimpleTable("tasks-groups", "DS_TASKS_GROUPS").generic("name");
    }
}
