/*
 * Declares the palio.admin metadata once, as a static singleton built by the private constructor.
 * It has a users pool keyed by Long, with login, creation date, names, description and lock flag,
 * and a designer-roles pool keyed by Long that references users and holds a systemId. users() and
 * roles() look the pools up by id and cast them to SimplePool.
 */
package palio.services.designer;

import java.util.Date;

import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.core.std.StandardPool;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.meta.StandardContextMetaData;

public class PalioAdminMetaData extends StandardContextMetaData {
    static final long serialVersionUID = 6607977553201962608L;

    private static final ContextMetaData instance = new PalioAdminMetaData();

    public static ContextMetaData getInstance() {
        return instance;
    }

    private PalioAdminMetaData() {
        super("palio.admin");

        StandardPool users = createSimplePool("users", Long.class);
        users.addAttribute("login", String.class);
        users.addAttribute("createDate", Date.class);
        users.addAttribute("firstName", String.class);
        users.addAttribute("lastName", String.class);
        users.addAttribute("description", String.class);
        users.addAttribute("locked", Boolean.class);
        StandardPool roles = createSimplePool("designer-roles", Long.class);
        roles.addReference("user", users);
        roles.addAttribute("systemId", String.class);
    }

    public static SimplePool users() {
        return (SimplePool)instance.getPool("users");
    }

    public static SimplePool roles() {
        return (SimplePool)instance.getPool("designer-roles");
    }
}
