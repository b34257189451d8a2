// Stand-in for the maker's class.
package torn.omea.framework.core.std;

import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaPool;

public abstract class StandardPool implements OmeaPool {
    private final String id;
    private final Map attributes = new HashMap();

    protected StandardPool(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void addAttribute(String name, Class type) {
        attributes.put(name, type);
    }

    public void addReference(String name, OmeaPool pool) {
        attributes.put(name, pool);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }
}
