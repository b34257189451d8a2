// Stand-in for the maker's class.
package torn.omea.framework.core;

import java.util.Map;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.transaction.TransactionNotice;

public interface OmeaContext {
    ContextMetaData getMetaData();

    Map read(OmeaPool pool) throws OmeaException;

    void commit(TransactionNotice transaction) throws OmeaException;
}
