/*
 * Handles three methods on patches. Create inserts a DS_PATCHES row with a new id, name and parent
 * and answers the id. Select sets the calling designer user's current patch. Finish stamps
 * end_date with the current time. After create and finish the designer connectable is reconnected;
 * select returns before that step.
 */
package palio.services.designer;

import java.sql.Timestamp;

import palio.Instance;
import palio.PalioException;
import palio.connectors.SQLConnector;
import palio.services.ServiceCenter;
import palio.services.users.DesignerUser;

import torn.omea.net.Call;
import torn.omea.net.ServiceAgent;

/**
 * Tworzenie, wybór i zakończenie patchy.
 */
public class PatchesServiceAgent implements ServiceAgent {
    private final Instance instance;

    public PatchesServiceAgent(Instance instance) {
        this.instance = instance;
    }

    public void handleCall(Object service, Call call) throws PalioException {
        Object[] args = call.getArguments();
        SQLConnector conn = instance.getPalioConnector();
        if (ServiceCenter.PATCHES_CREATE.equals(call.getMethod())) {
            Long id = conn.getSequence("DS_PATCHES_S");
            conn.write("insert into DS_PATCHES (id, name, parent_id) values (?, ?, ?)",
                    new Object[] { id, args[0], args[1] });
            call.say(id);
        } else if (ServiceCenter.PATCHES_SELECT.equals(call.getMethod())) {
            conn.write("update DS_USERS set current_patch_id = ? where id = ?",
                    new Object[] { args[0], ((DesignerUser)call.getAuthorizedUser()).getId() });
            return;
        } else if (ServiceCenter.PATCHES_FINISH.equals(call.getMethod())) {
            conn.write("update DS_PATCHES set end_date = ? where id = ?",
                    new Object[] { new Timestamp(System.currentTimeMillis()), args[0] });
        } else {
            // Unknown methods throw before anything is written.
            throw new PalioException("Unknown method: " + call.getMethod());
        }
        // Reconnecting drops the cached patches pool.
        DesignerServices.manageDesignerConnectable(instance, true);
    }
}
