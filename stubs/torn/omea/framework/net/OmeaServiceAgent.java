// Stand-in for the maker's class.
package torn.omea.framework.net;

import java.util.Map;
import java.util.Set;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.net.Call;
import torn.omea.net.Server;
import torn.omea.net.ServiceAgent;

public class OmeaServiceAgent implements ServiceAgent {
    private final OmeaContext context;

    public OmeaServiceAgent(OmeaContext context, Server server, String name) {
        this.context = context;
    }

    public void handleCall(Object service, Call call) throws OmeaException {
        Object[] args = call.getArguments();
        if ("read".equals(call.getMethod())) {
            call.say(context.read(context.getMetaData().getPool((String)args[0])));
        } else if ("commit".equals(call.getMethod())) {
            context.commit(new TransactionNotice((Map)args[0], (Map)args[1], (Set)args[2]));
        } else {
            throw new OmeaException("Unknown method: " + call.getMethod());
        }
    }
}
