// Stand-in for the maker's class.
package torn.omea.framework.server;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.transaction.TransactionNotice;

public abstract class ServerContext implements OmeaContext {
    private final Set listeners = new LinkedHashSet();

    public void addContextListener(ContextListener listener) {
        listeners.add(listener);
    }

    protected void fireTransactionCommited(TransactionNotice notice) {
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            ((ContextListener)it.next()).transactionCommited(notice);
        }
    }
}
