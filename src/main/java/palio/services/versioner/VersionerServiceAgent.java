/*
 * Serves versioner files by the called method name: it creates a file row, deletes one, runs the
 * SQL text stored in a file, or runs SQL text passed in directly. Each call fetches the instance's
 * palio connector and answers through call.say. An unknown file or method raises PalioException.
 */
package palio.services.versioner;

import java.util.LinkedList;

import palio.Instance;
import palio.PalioException;
import palio.connectors.SQLConnector;
import palio.services.ServiceCenter;

import torn.omea.net.Call;
import torn.omea.net.Server;
import torn.omea.net.ServiceAgent;

/**
 * Pliki wersji: stored SQL statements and their execution.
 */
public class VersionerServiceAgent implements ServiceAgent {
    private final Instance instance;

    public VersionerServiceAgent(Instance instance, Server server, String name) {
        this.instance = instance;
    }

    public void handleCall(Object service, Call call) throws PalioException {
        Object[] args = call.getArguments();
        SQLConnector conn = instance.getPalioConnector();
        String method = call.getMethod();
        if (ServiceCenter.VERSIONER_FILES_CREATE.equals(method)) {
            // The id is drawn from the sequence before the insert so it can be answered to the
            // caller. The arguments are the version id, name and content, in that order.
            Long id = conn.getSequence("DS_VERSION_FILES_S");
            conn.write("insert into DS_VERSION_FILES (id, version_id, name, content) "
                    + "values (?, ?, ?, ?)", new Object[] { id, args[0], args[1], args[2] });
            call.say(id);
        } else if (ServiceCenter.VERSIONER_FILES_DROP.equals(method)) {
            // All call arguments are bound as the statement's parameters, so the file id must be
            // the only one. This branch says no answer.
            conn.write("delete from DS_VERSION_FILES where id = ?", args);
        } else if (ServiceCenter.VERSIONER_FILES_EXECUTE.equals(method)) {
            // The arguments are again bound directly as parameters. Each row is an Object[] of its
            // columns, so the first row's first element is the content.
            LinkedList rows = conn.read("select content from DS_VERSION_FILES where id = ?", args);
            if (rows.isEmpty()) {
                throw new PalioException("Unknown file: " + args[0]);
            }
            // The answer is the count that execute returns; the test expects 2 for a file holding
            // two statements.
            call.say(Integer.valueOf(conn.execute((String)((Object[])rows.getFirst())[0])));
        } else if (ServiceCenter.VERSIONER_FILES_SOURCE_EXECUTE.equals(method)) {
            // The first argument is run as SQL text and is not stored.
            call.say(Integer.valueOf(conn.execute((String)args[0])));
        } else {
            throw new PalioException("Unknown method: " + method);
        }
    }
}
