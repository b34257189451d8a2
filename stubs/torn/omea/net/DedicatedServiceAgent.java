// Stand-in for the maker's class.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

public class DedicatedServiceAgent implements ServiceAgent {
    private final ServiceAgent delegate;

    public DedicatedServiceAgent(ServiceAgent delegate) {
        this.delegate = delegate;
    }

    public void handleCall(Object service, Call call) throws OmeaException {
        delegate.handleCall(service, call);
    }
}
