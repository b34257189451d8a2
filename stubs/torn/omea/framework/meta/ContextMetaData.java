// Stand-in for the maker's class.
package torn.omea.framework.meta;

import torn.omea.framework.core.OmeaPool;

public interface ContextMetaData extends java.io.Serializable {
    OmeaPool getPool(String id);
}
