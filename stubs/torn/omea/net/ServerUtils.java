// Stand-in for the maker's class.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

public class ServerUtils {
    static final ThreadLocal user = new ThreadLocal();

    public static User getUser() {
        return (User)user.get();
    }

    public static ServiceAgent checkUserClass(final Class userClass, ServiceAgent delegate) {
        return new DedicatedServiceAgent(delegate) {
            public void handleCall(Object service, Call call) throws OmeaException {
                if (!userClass.isInstance(call.getAuthorizedUser())) {
                    call.say(new OmeaException("Access denied"));
                } else {
                    super.handleCall(service, call);
                }
            }
        };
    }
}
