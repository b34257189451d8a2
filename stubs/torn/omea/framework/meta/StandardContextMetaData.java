// Stand-in for the maker's class.
package torn.omea.framework.meta;

import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.core.std.StandardPool;

public class StandardContextMetaData implements ContextMetaData {
    private final Map pools = new HashMap();

    public StandardContextMetaData(String name) {
    }

    public StandardPool createSimplePool(String id, Class keyClass) {
        StandardPool pool = new SimplePool(id, keyClass);
        pools.put(id, pool);
        return pool;
    }

    public OmeaPool getPool(String id) {
        return (OmeaPool)pools.get(id);
    }
}
