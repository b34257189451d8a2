/*
 * Holds the default ports and the names under which Palio services are registered.
 * DesignerServices passes these names to setServiceProvider, so a client must use exactly the same
 * string to reach a service.
 */
package palio.services;

/**
 * Centrala indentyfikatorów i sformatowań nazw wszystkich serwisów
 * oferowanych przez system Palio.
 */
public class ServiceCenter {

    /**
     * Default ports for the designer server and the writer server.
     */
    public final static int DEFAULT_DESIGNER_PORT = 5465;
    public final static int DEFAULT_WRITER_PORT = 5475;

    /**
     * Nazwa głownego serwisu, obsługującego specyficzne rzeczy systemu Palio,
     * jak zarządzanie instancjami, wersjami etc...
     */
    public final static String COMMONS = "palio.commons";

    /**
     * Unlike COMMONS, this name and the two below are not final, so they can be reassigned at run
     * time.
     */
    public static String COMMONS_PASSWD = "palio.commons.passwd";

    /**
     * Serwis wersji systemu.
     */
    public static String COMMONS_VERSION = "palio.commons.version";

    /**
     * Serwis służący do pobierania listy zainstalowanych instancji
     * systemu Palio.
     */
    public static String COMMONS_INSTANCES = "palio.commons.instances";

    /**
     * Admin service names; a name with a suffix such as .create, .dump or .upload extends the name
     * of its base service.
     */
    public final static String ADMIN_SQL = "palio.admin-sql";
    public final static String ADMIN_USERS = "palio.admin-users";
    public final static String ADMIN_USERS_CREATE = "palio.admin-users.create";
    public final static String ADMIN_EXPORT = "palio.admin-export";
    public final static String ADMIN_EXPORT_DUMP = "palio.admin-export.dump";
    public final static String ADMIN_EXPORT_TRUNCATE = "palio.admin-export.truncate";
    public final static String ADMIN_EXPORT_UPLOAD = "palio.admin-export.upload";
    public final static String ADMIN_EXPORT_TRUNCATE_UPLOAD = "palio.admin-export.truncate-upload";
    /**
     * DESIGNER_SQL, MODULES_METADATA, COMPILER, EXECUTOR, CONNECTORS and PATCHES are the designer
     * names that DesignerServices installs.
     */
    public final static String DESIGNER_SQL = "palio.designer-sql";
    public final static String MODULES_METADATA = "palio.modules";
    public final static String COMPILER = "palio.compiler";
    public final static String EXECUTOR = "palio.executor";
    public final static String CONNECTORS = "palio.connectors";
    public final static String PATCHES = "palio.patches";
    public final static String PATCHES_CREATE = "palio.patches.create";
    public final static String PATCHES_SELECT = "palio.patches.select";
    public final static String PATCHES_FINISH = "palio.patches.finish";
    /**
     * VERSIONER_SQL, VERSIONER_SOURCE_SQL and VERSIONER_FILES are the versioner names installed by
     * DesignerServices.
     */
    public final static String VERSIONER_SQL = "palio.versioner-sql";
    public final static String VERSIONER_SOURCE_SQL = "palio.versioner-source-sql";
    public final static String VERSIONER_FILES = "palio.versioner-files";
    public final static String VERSIONER_FILES_CREATE = "palio.versioner-files.create";
    public final static String VERSIONER_FILES_DROP = "palio.versioner-files.drop";
    public final static String VERSIONER_FILES_EXECUTE = "palio.versioner-files.execute";
    public final static String VERSIONER_FILES_SOURCE_EXECUTE = "palio.versioner-files.source-execute";
    /**
     * Dot-separated, unlike the hyphenated names above, so it must be matched exactly as written.
     */
    public final static String WRITER_SQL = "palio.writer.sql";
}
