// Stand-in for the maker's class.
package torn.omea.framework.core;

import torn.omea.framework.transaction.TransactionNotice;

public interface ContextListener {
    void contextOpened();

    void transactionCommited(TransactionNotice notice);

    void contextClosed();
}
