/*
 * Resolves the call target as an instance name, then memoizes the subclass's authorize result per
 * instance and per login/password pair. The subclass check therefore runs only on the first
 * request for each pair. clearAuthorizationCache drops every pair cached for one instance, so the
 * next request for that instance is checked again.
 */
package palio.services;

import java.util.HashMap;
import java.util.Map;

import palio.Instance;
import palio.PalioException;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Authorizer;
import torn.omea.net.ServiceAgent;
import torn.omea.net.User;

/**
 * Caches the users it authorized, per instance.
 */
public abstract class AbstractServiceProvider implements ServiceAgent, Authorizer {
    private final Map cache = new HashMap();

    protected abstract User authorize(Instance instance, String login, String password)
            throws OmeaException;

    public User authorize(Object target, String login, String password) throws OmeaException {
        Instance instance = Instance.getInstance((String)target);
        if (instance == null) {
            // An unknown name fails before any cache entry is made.
            throw new PalioException("Unknown instance: " + target);
        }
        String key = login + '\n' + password;
        Map users = (Map)cache.get(instance);
        if (users == null) {
            users = new HashMap();
            cache.put(instance, users);
        }
        User user = (User)users.get(key);
        if (user == null) {
            user = authorize(instance, login, password);
            // Only successful results are stored; if the subclass throws, nothing is cached and
            // the next call checks again.
            users.put(key, user);
        }
        return user;
    }

    public void clearAuthorizationCache(Instance instance) {
        cache.remove(instance);
    }
}
