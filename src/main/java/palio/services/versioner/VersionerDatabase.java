/*
 * Describes the versioner's data as two pools, versions and files, where each file refers to one
 * version, and maps them onto tables DS_VERSIONS and DS_VERSION_FILES through the SQL connector.
 * The pool description is built once in the static block and shared by every instance. The
 * constructor only adds table mappings, so the attribute names it uses must match the ones
 * declared there.
 */
package palio.services.versioner;

import java.util.Date;

import palio.connectors.SQLConnector;
import palio.services.SQLConnectorDatabase;

import torn.omea.framework.core.std.StandardPool;
import torn.omea.framework.meta.StandardContextMetaData;
import torn.omea.framework.server.sql.SQLTable;

/**
 * Baza modułu Wersjonera.
 */
public class VersionerDatabase extends SQLConnectorDatabase {
    private static final StandardContextMetaData metaData =
            new StandardContextMetaData("palio.versioner");

    static {
        StandardPool versions = metaData.createSimplePool("versions", Long.class);
        versions.addAttribute("name", String.class);
        versions.addAttribute("createDate", Date.class);
        StandardPool files = metaData.createSimplePool("files", Long.class);
        files.addReference("version", versions);
        files.addAttribute("name", String.class);
        files.addAttribute("content", String.class);
    }

    public VersionerDatabase(SQLConnector connector) {
        super(metaData, connector);
        SQLTable versions = addSimpleTable("versions", "DS_VERSIONS");
        versions.generic("name");
        // createDate is stored in column create_date; the other attributes use columns named as
        // they are.
        versions.date("createDate", "create_date");
        SQLTable files = addSimpleTable("files", "DS_VERSION_FILES");
        // The version reference is stored as the referenced version's key in column version_id.
        files.mapReference("version", "version_id");
        files.generic("name");
        files.generic("content");
    }
}
