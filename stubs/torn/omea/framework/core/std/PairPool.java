// Stand-in for the maker's class.
package torn.omea.framework.core.std;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

/** Objects identified by two ids; this project declares no such pool. */
public abstract class PairPool implements OmeaPool {
    public abstract static class Id implements OmeaObjectId {
        public abstract OmeaObjectId getLeft();

        public abstract OmeaObjectId getRight();
    }
}
