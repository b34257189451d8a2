/*
 * Holds a designer user's database id and set of role names; a role check is exact membership in
 * that set.
 */
package palio.services.users;

import java.util.Set;

import torn.omea.net.User;

/**
 * Użytkownik przygotowalni (DS_USERS) z rolami z DS_ROLES.
 */
public class DesignerUser implements User {
    private final Long id;
    private final Set roles;

    public DesignerUser(Long id, Set roles) {
        this.id = id;
        this.roles = roles;
    }

    public Long getId() {
        return id;
    }

    public boolean hasRole(String role) {
        return roles.contains(role);
    }

    /**
     * The parameter hides the field of the same name, but hasRole still reads the field. The loop
     * returns true at the first role found, and an empty array gives false.
     */
    public boolean hasAnyRole(String[] roles) {
        for (int i = 0; i < roles.length; i++) {
            if (hasRole(roles[i])) {
                return true;
            }
        }
        return false;
    }
}
