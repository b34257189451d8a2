// Stand-in for the maker's class.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

public interface ServiceAgent {
    void handleCall(Object service, Call call) throws OmeaException;
}
