// Stand-in for the maker's class.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

public interface Authorizer {
    User authorize(Object target, String login, String password) throws OmeaException;
}
