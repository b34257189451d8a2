// Stand-in for the maker's class.
package torn.omea.framework.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.server.ServerContext;
import torn.omea.framework.transaction.TransactionNotice;

/** Caches reads; a commit drops the pools it touched. */
public class ConnectableContext implements OmeaContext, ContextListener {
    private final ContextMetaData metaData;
    private final Map cache = new HashMap();
    private ServerContext server;

    public ConnectableContext(ContextMetaData metaData) {
        this.metaData = metaData;
    }

    public ContextMetaData getMetaData() {
        return metaData;
    }

    public void connect(ServerContext server) {
        cache.clear();
        server.addContextListener(this);
        this.server = server;
    }

    public void disconnect() {
        server = null;
    }

    private ServerContext connected() throws OmeaException {
        if (server == null) {
            throw new OmeaException("Context is disconnected");
        }
        return server;
    }

    public Map read(OmeaPool pool) throws OmeaException {
        Map result = (Map)cache.get(pool.getId());
        if (result == null) {
            result = connected().read(pool);
            cache.put(pool.getId(), result);
        }
        return result;
    }

    public void commit(TransactionNotice transaction) throws OmeaException {
        connected().commit(transaction);
    }

    public void transactionCommited(TransactionNotice notice) {
        for (Iterator it = notice.getObjectIds().iterator(); it.hasNext();) {
            cache.remove(((OmeaObjectId)it.next()).getPool().getId());
        }
    }

    public void contextOpened() {
    }

    public void contextClosed() {
    }
}
