/*
 * Listens for commits and removes from the instance's compiled-script cache each object of pool
 * objects that the commit touched, so the executor recompiles it on next use. Open and close
 * events are ignored.
 */
package palio.services.designer;

import java.util.Iterator;

import palio.Instance;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.transaction.TransactionNotice;

/**
 * Drops the instance's compiled objects that a commit changed.
 */
public class InstanceCacheUpdater implements ContextListener {
    private final Instance instance;

    public InstanceCacheUpdater(Instance instance) {
        this.instance = instance;
    }

    public void transactionCommited(TransactionNotice notice) {
        for (Iterator it = notice.getObjectIds().iterator(); it.hasNext();) {
            SimplePool.Id id = (SimplePool.Id)it.next();
            if (id.getPool().getId().equals("objects")) {
                // The executor caches under DS_OBJECTS.id, which is the key of pool objects.
                instance.getCompiledObjects().remove(id.getKey());
            }
        }
    }

    public void contextOpened() {
    }

    public void contextClosed() {
    }
}
