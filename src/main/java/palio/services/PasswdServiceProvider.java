/*
 * Checks logins for an instance. The fixed login admin, together with the instance's admin
 * password, yields an AdminUser. Any other login needs a DS_USERS row matching both login and
 * password, and the system ids from that user's DS_ROLES rows make up a DesignerUser. As a
 * service, it answers each call with the user the call was authorized as.
 */
package palio.services;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import palio.Instance;
import palio.PalioException;
import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;

import torn.omea.net.Call;
import torn.omea.net.User;

/**
 * Logowanie: "admin" with the admin password, or an unlocked DS_USERS user.
 */
public class PasswdServiceProvider extends AbstractServiceProvider {

    protected User authorize(Instance instance, String login, String password)
            throws PalioException {
        if ("admin".equals(login) && instance.getAdminPassword().equals(password)) {
            return new AdminUser();
        }
        LinkedList rows = instance.getPalioConnector().read("select u.id, u.locked, r.system_id "
                + "from DS_USERS u left join DS_ROLES r on r.ds_user_id = u.id "
                + "where u.login = ? and u.password = ?", new Object[] { login, password });
        // The left join returns one row per role, or one row with a null role; the locked flag is
        // read from the first row only.
        if (rows.isEmpty() || Boolean.TRUE.equals(((Object[])rows.getFirst())[1])) {
            throw new PalioException("Login refused: " + login);
        }
        Set roles = new HashSet();
        for (Iterator it = rows.iterator(); it.hasNext();) {
            // A user without roles ends up with a set holding null.
            roles.add(((Object[])it.next())[2]);
        }
        return new DesignerUser((Long)((Object[])rows.getFirst())[0], roles);
    }

    public void handleCall(Object service, Call call) {
        call.say(call.getAuthorizedUser());
    }
}
