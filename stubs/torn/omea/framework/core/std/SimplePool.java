// Stand-in for the maker's class.
package torn.omea.framework.core.std;

import java.util.Comparator;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

public class SimplePool extends StandardPool {
    private final Class keyClass;

    public SimplePool(String id, Class keyClass) {
        super(id);
        this.keyClass = keyClass;
    }

    public Class getKeyClass() {
        return keyClass;
    }

    public OmeaObjectId getObjectId(Object key) {
        return new Id(this, key);
    }

    public Comparator getDefaultComparator() {
        return new Comparator() {
            public int compare(Object a, Object b) {
                return ((Comparable)((Id)a).key).compareTo(((Id)b).key);
            }
        };
    }

    public static class Id implements OmeaObjectId {
        private final SimplePool pool;
        private final Object key;

        Id(SimplePool pool, Object key) {
            this.pool = pool;
            this.key = key;
        }

        public OmeaPool getPool() {
            return pool;
        }

        public Object getKey() {
            return key;
        }

        public boolean equals(Object o) {
            return o instanceof Id && ((Id)o).pool.getId().equals(pool.getId())
                    && ((Id)o).key.equals(key);
        }

        public int hashCode() {
            return key.hashCode();
        }
    }
}
