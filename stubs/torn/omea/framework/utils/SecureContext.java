// Stand-in for the maker's class.
package torn.omea.framework.utils;

import java.util.Iterator;
import java.util.Map;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.transaction.TransactionNotice;

public class SecureContext implements OmeaContext {
    private final OmeaContext delegate;

    public SecureContext(OmeaContext delegate) {
        this.delegate = delegate;
    }

    public boolean canRead(OmeaPool pool) {
        return true;
    }

    public boolean canWrite(OmeaPool pool) {
        return true;
    }

    public ContextMetaData getMetaData() {
        return delegate.getMetaData();
    }

    public Map read(OmeaPool pool) throws OmeaException {
        if (!canRead(pool)) {
            throw new OmeaException("No read access to " + pool.getId());
        }
        return delegate.read(pool);
    }

    public void commit(TransactionNotice transaction) throws OmeaException {
        for (Iterator it = transaction.getObjectIds().iterator(); it.hasNext();) {
            OmeaPool pool = ((OmeaObjectId)it.next()).getPool();
            if (!canWrite(pool)) {
                throw new OmeaException("No write access to " + pool.getId());
            }
        }
        delegate.commit(transaction);
    }
}
