/*
 * Starts one designer server on a free port, backed by an in-memory H2 database, and creates one
 * user per role. The tests then drive each service over a socket with GenericServer.call and check
 * the answers or the database state. All tests share that server and database, so each test uses
 * its own object keys. refused passes on any exception.
 */
package palio;

import static org.junit.Assert.*;
import static palio.services.ServiceCenter.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.services.DesignerHistory;
import palio.services.designer.DesignerServer;
import palio.services.designer.PalioAdminMetaData;
import palio.services.designer.PalioMetaData;
import palio.services.export.FilteredExportDelegate;
import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.net.Call;
import torn.omea.net.GenericServer;

public class DesignerServerTest {
    static GenericServer server;
    static Instance instance;
    /**
     * Maps each login to the user id answered by ADMIN_USERS_CREATE.
     */
    static Map users = new HashMap();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which call reads back through getPort. The
        // arguments are the instance name "t", the JDBC URL and the admin password "secret".
        server = DesignerServer.start(0, new String[] { "t", "jdbc:h2:mem:t", "secret" });
        instance = Instance.getInstance("t");
        // Pairs of login and role. "none" and "bad" get role "x", which the tests expect to grant
        // nothing. "bad" also logs in with the wrong password.
        String[] roles = { "d", "designer", "p", "designer", "ro", "designer-readonly", "tm",
                "task-manager", "v", "versioner", "vr", "versioner-readonly", "none", "x", "bad", "x" };
        // Stepping by 2 walks the pairs; for example, i = 0 creates "d" with role designer.
        for (int i = 0; i < roles.length; i += 2) {
            users.put(roles[i], call(ADMIN_USERS, "admin", ADMIN_USERS_CREATE, roles[i], "pw",
                    new String[] { roles[i + 1] }));
        }
    }

    /**
     * Passwords: admin sends "secret", "bad" sends "x" although it was created with "pw", and
     * every other login sends "pw". The target "t" names the instance.
     */
    static Object call(String service, String login, String method, Object... args) throws Exception {
        return GenericServer.call("localhost", server.getPort(), new Call(service, "t", login,
                login.equals("admin") ? "secret" : login.equals("bad") ? "x" : "pw", method, args));
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so it escapes the catch and fails
     * the test with the login as its message.
     */
    static void refused(String service, String login, String method, Object... args) {
        try {
            call(service, login, method, args);
            fail(login);
        } catch (Exception expected) {
        }
    }

    static OmeaObjectId id(String pool, long key) {
        // Ids come from the server's own metadata pool, so they compare equal to the ids in the
        // maps the server answers.
        return ((SimplePool)PalioMetaData.getInstance().getPool(pool)).getObjectId(key);
    }

    static OmeaObjectId id(long key) {
        return id("objects", key);
    }

    /** id, attribute, value, ..., id, ... */
    static Map objects(Object... values) {
        // Each id starts a new attribute map for the values that follow. For example,
        // objects(id(1), "name", "o") gives {id(1): {name: o}}. An id followed directly by another
        // id keeps an empty map. The list must start with an id, or attributes is still null.
        Map result = new HashMap(), attributes = null;
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof OmeaObjectId) {
                result.put(values[i], attributes = new HashMap());
            } else {
                // ++i consumes the value, so the loop resumes at the next key or id.
                attributes.put(values[i], values[++i]);
            }
        }
        return result;
    }

    static void commit(String login, Map created, Map updated, OmeaObjectId deleted) throws Exception {
        // The commit takes a set of deleted ids; null means none.
        call(DESIGNER_SQL, login, "commit", created, updated, deleted == null ? null : Collections.singleton(deleted));
    }

    static Map read(String service, String login, String pool) throws Exception {
        return (Map)call(service, login, "read", pool);
    }

    static Object count(String table) throws Exception {
        // The argument is appended raw, so callers can add a where clause. H2 answers count(*) as
        // a Long.
        return instance.getPalioConnector().readLine("select count(*) from " + table)[0];
    }

    @Test
    public void startCreatesSchema() throws Exception {
        // Startup must have created 12 tables whose names start with DS_.
        assertEquals(12L, count("information_schema.tables where table_name like 'DS_%'"));
    }

    @Test
    public void loginChecksPasswordAndLogin() throws Exception {
        // COMMONS_PASSWD answers the authorized user itself.
        assertTrue(call(COMMONS_PASSWD, "admin", null) instanceof AdminUser);
        assertEquals(users.get("d"), ((DesignerUser)call(COMMONS_PASSWD, "d", null)).getId());
        refused(COMMONS_PASSWD, "unknown", null);
        refused(COMMONS_PASSWD, "bad", null);
    }

    @Test
    public void adminCreatesAndLocksUsers() throws Exception {
        // An empty login is refused, and so is a non-admin creating a user.
        refused(ADMIN_USERS, "admin", ADMIN_USERS_CREATE, "", "pw", null);
        refused(ADMIN_USERS, "d", ADMIN_USERS_CREATE, "e", "pw", null);
        OmeaObjectId user = PalioAdminMetaData.users().getObjectId(call(ADMIN_USERS, "admin",
                ADMIN_USERS_CREATE, "lock", "pw", new String[] { "designer" }));
        // The login works before the account is locked.
        call(COMMONS_PASSWD, "lock", null);
        // Granting designer must add a designer-roles row holding exactly user and systemId;
        // get(user) extracts that attribute map.
        assertTrue(read(ADMIN_SQL, "admin", "designer-roles").values()
                .contains(objects(user, "user", user, "systemId", "designer").get(user)));
        // Setting locked through an admin commit makes the next login fail.
        call(ADMIN_SQL, "admin", "commit", null, objects(user, "locked", Boolean.TRUE), null);
        refused(COMMONS_PASSWD, "lock", null);
    }

    @Test
    public void designerCommitsAreLogged() throws Exception {
        // Creating, updating and deleting object 100 must log C, U and D in id order, with
        // patch_id null because no patch is selected.
        commit("d", objects(id(100), "name", "o", "code", "1"), null, null);
        commit("d", null, objects(id(100), "code", "2"), null);
        assertEquals("2", ((Map)read(DESIGNER_SQL, "ro", "objects").get(id(100))).get("code"));
        commit("d", null, null, id(100));
        assertFalse(read(DESIGNER_SQL, "d", "objects").containsKey(id(100)));
        // listagg joins the operation types in id order, giving "CUD".
        assertEquals("CUD", instance.getPalioConnector().readLine("select listagg(operation_type, '') "
                + "within group (order by id) from DS_HISTORY where object_pool = 'objects' and "
                + "object_id = '100' and user_id = " + users.get("d") + " and patch_id is null")[0]);
    }

    @Test
    public void designerRolesLimitPools() throws Exception {
        // ro cannot write tasks. tm can write tasks but not objects, and cannot read patches. d
        // cannot write patches. none cannot read objects.
        refused(DESIGNER_SQL, "ro", "commit", objects(id("tasks", 1), "name", "t"), null, null);
        commit("tm", objects(id("tasks", 1), "name", "t"), null, null);
        refused(DESIGNER_SQL, "tm", "commit", objects(id(1), "name", "o"), null, null);
        refused(DESIGNER_SQL, "tm", "read", "patches");
        refused(DESIGNER_SQL, "d", "commit", objects(id("patches", 1), "name", "p"), null, null);
        refused(DESIGNER_SQL, "none", "read", "objects");
    }

    @Test
    public void historyFoldsOperations() throws Exception {
        // Taken before the commits, so the history covers only them.
        Date from = new Date();
        // Row 203 is inserted directly, so its first logged operation is the update below.
        instance.getPalioConnector().write("insert into DS_OBJECTS (id) values (203)", null);
        // 200 and 201 are created without attributes, a tag with key 202 is created in object
        // tags, and 203 is updated.
        commit("d", objects(id(200), id(201), id("object tags", 202), "tags", "x"),
                objects(id(203), "name", "new"), null);
        commit("d", null, objects(id(201), "code", "x"), id(200));
        commit("d", null, null, id(203));
        FilteredExportDelegate history = DesignerHistory.getModifiedElements(instance, from);
        // Expected folding: 200, created and then deleted, is absent. 201, created and then
        // updated, appears once. The tag with key 202 appears as object 202, while the object tags
        // pool reports nothing. 203, updated and then deleted, is reported only as deleted.
        assertEquals(new HashSet(Arrays.asList(id(201), id(202))),
                history.getCreatedOrUpdatedObjects(id(0).getPool()));
        assertEquals(Collections.singleton(id(203)), history.getDeletedObjects(id(0).getPool()));
        assertTrue(history.getCreatedOrUpdatedObjects(id("object tags", 0).getPool()).isEmpty());
    }

    @Test
    public void versionerRolesLimitPools() throws Exception {
        // This is a separate pool named versions; its ids equal the server's because ids compare
        // by pool id and key.
        OmeaObjectId version = new SimplePool("versions", Long.class).getObjectId(1L);
        call(VERSIONER_SQL, "v", "commit", objects(version, "name", "1.0"), null, null);
        assertEquals("1.0", ((Map)read(VERSIONER_SQL, "vr", "versions").get(version)).get("name"));
        refused(VERSIONER_SQL, "vr", "commit", objects(version, "name", "2"), null, null);
        // v may write versions but not files through VERSIONER_SQL.
        refused(VERSIONER_SQL, "v", "commit", objects(new SimplePool("files", Long.class).getObjectId(1L)), null, null);
        refused(VERSIONER_SQL, "d", "read", "versions");
        read(VERSIONER_SOURCE_SQL, "v", "objects");
        refused(VERSIONER_SOURCE_SQL, "vr", "read", "objects");
    }

    @Test
    public void exportDumpsTruncatesAndUploads() throws Exception {
        // Object 300 exists before the dump and 301 only after it. Truncate-upload restores the
        // dump, dropping 301. Truncate empties objects, and upload reloads the dump, bringing back
        // 300.
        commit("d", objects(id(300), "name", "e"), null, null);
        assertTrue(new File((String)call(ADMIN_EXPORT, "admin", ADMIN_EXPORT_DUMP)).isFile());
        commit("d", objects(id(301), "name", "f"), null, null);
        Object history = count("DS_HISTORY");
        assertTrue(read(DESIGNER_SQL, "d", "objects").containsKey(id(301)));
        call(ADMIN_EXPORT, "admin", ADMIN_EXPORT_TRUNCATE_UPLOAD);
        assertFalse(read(DESIGNER_SQL, "d", "objects").containsKey(id(301)));
        call(ADMIN_EXPORT, "admin", ADMIN_EXPORT_TRUNCATE);
        assertTrue(read(DESIGNER_SQL, "d", "objects").isEmpty());
        call(ADMIN_EXPORT, "admin", ADMIN_EXPORT_UPLOAD);
        assertTrue(read(DESIGNER_SQL, "d", "objects").containsKey(id(300)));
        // None of the export steps may change the size of DS_HISTORY.
        assertEquals(history, count("DS_HISTORY"));
    }

    @Test
    public void patchesTagCommitsUntilFinished() throws Exception {
        // A null parent makes a top-level patch; the child is created under it.
        Long parent = (Long)call(PATCHES, "p", PATCHES_CREATE, "parent", null);
        Long child = (Long)call(PATCHES, "p", PATCHES_CREATE, "child", parent);
        // Selecting the child tags p's later commits with it, and getPatchedElements on the parent
        // includes them.
        call(PATCHES, "p", PATCHES_SELECT, child);
        commit("p", objects(id(400), "name", "p"), null, null);
        assertEquals(Collections.singleton(id(400)),
                DesignerHistory.getPatchedElements(instance, parent).getCreatedOrUpdatedObjects(id(0).getPool()));
        // Once the selected patch is finished, p's commits are refused.
        call(PATCHES, "p", PATCHES_FINISH, child);
        refused(DESIGNER_SQL, "p", "commit", objects(id(401), "name", "q"), null, null);
    }

    @Test
    public void versionerFilesRunStatements() throws Exception {
        Long file = (Long)call(VERSIONER_FILES, "v", VERSIONER_FILES_CREATE, 1L, "1.sql",
                "create table VF (a int); insert into VF values (1);");
        // The test expects 2 for the file's two statements.
        assertEquals(2, call(VERSIONER_FILES, "v", VERSIONER_FILES_EXECUTE, file));
        assertEquals(1, call(VERSIONER_FILES, "v", VERSIONER_FILES_SOURCE_EXECUTE,
                "insert into VF values (2)"));
        // One row comes from the file and one from the direct statement.
        assertEquals(2L, count("VF"));
        refused(VERSIONER_FILES, "v", VERSIONER_FILES_SOURCE_EXECUTE, "insert into NO values (1)");
        call(VERSIONER_FILES, "v", VERSIONER_FILES_DROP, file);
        // After the drop, the read finds no row, so the call fails as an unknown file.
        refused(VERSIONER_FILES, "v", VERSIONER_FILES_EXECUTE, file);
    }

    @Test
    public void modulesAndConnectorsAreListed() throws Exception {
        // The only module is sql, whose single public declared method is toInQuery.
        assertEquals(Collections.singletonMap("sql", Arrays.asList("toInQuery")),
                call(MODULES_METADATA, "ro", null));
        // Connectors map a name to its JDBC URL; ro may not list them.
        assertEquals(Collections.singletonMap("palio", "jdbc:h2:mem:t"), call(CONNECTORS, "d", null));
        refused(CONNECTORS, "ro", null);
    }

    @Test
    public void compilerReportsFailingObjects() throws Exception {
        commit("d", objects(id(500), "name", "good", "code", "1 + 1",
                id(501), "name", "bad", "code", "1 +* 2"), null, null);
        // Given names, the compiler answers only the failing ones, and the message is expected to
        // carry ":1:". Given no names, it checks every object.
        Map errors = (Map)call(COMPILER, "ro", null, "good", "bad");
        assertEquals(Collections.singleton("bad"), errors.keySet());
        assertTrue(((String)errors.get("bad")).contains(":1:"));
        assertTrue(((Map)call(COMPILER, "d", null)).containsKey("bad"));
    }

    @Test
    public void executorRunsCurrentCode() throws Exception {
        commit("d", objects(id(600), "name", "run", "code", "sql.toInQuery([params.a, 'x'])"), null, null);
        Map params = Collections.singletonMap("a", 1);
        // sql.toInQuery([1, 'x']) must give "(1, 'x')".
        assertEquals("(1, 'x')", call(EXECUTOR, "d", null, "run", params));
        commit("d", null, objects(id(600), "code", "params.a + '!'"), null);
        // After the code update, the executor must run the new code, so 1 + '!' gives "1!".
        assertEquals("1!", call(EXECUTOR, "ro", null, "run", params));
        refused(EXECUTOR, "d", null, "missing", params);
    }
}
