/*
 * Creates a designer user from the call arguments login, password and an array of role system ids.
 * It writes one DS_USERS row, unlocked and stamped with the current time, then one DS_ROLES row
 * per role, each id drawn from its own sequence. It answers with the new user id.
 */
package palio.services.designer;

import java.sql.Timestamp;

import palio.Instance;
import palio.PalioException;
import palio.connectors.SQLConnector;

import torn.omea.net.Call;
import torn.omea.net.ServiceAgent;

/**
 * Tworzenie użytkowników przygotowalni (login, password, roles[]); answers the id.
 */
public class PalioAdminUsersServiceAgent implements ServiceAgent {
    private final Instance instance;

    public PalioAdminUsersServiceAgent(Instance instance) {
        this.instance = instance;
    }

    public void handleCall(Object service, Call call) throws PalioException {
        Object[] args = call.getArguments();
        // Only a null or empty login is refused; the rows below are written through the instance's
        // plain connector, outside any begin/end transaction.
        if (args[0] == null || ((String)args[0]).length() == 0) {
            throw new PalioException("Empty login");
        }
        SQLConnector conn = instance.getPalioConnector();
        Long id = conn.getSequence("DS_USERS_S");
        conn.write("insert into DS_USERS (id, login, password, create_date, locked) "
                + "values (?, ?, ?, ?, ?)", new Object[] {
                        id, args[0], args[1], new Timestamp(System.currentTimeMillis()), Boolean.FALSE });
        // args[2] must be a String[]; an empty array creates the user with no roles.
        String[] roles = (String[])args[2];
        for (int i = 0; i < roles.length; i++) {
            conn.write("insert into DS_ROLES (id, ds_user_id, system_id) values (?, ?, ?)",
                    new Object[] { conn.getSequence("DS_ROLES_S"), id, roles[i] });
        }
        call.say(id);
    }
}
