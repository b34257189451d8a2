// Stand-in for the maker's class.
package torn.omea.framework.server.sql;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.core.std.StandardPool;

public class SQLTable {
    private final String name;
    private final StandardPool pool;
    private final Map columns = new LinkedHashMap();
    private final Map converted = new HashMap();

    public SQLTable(String name, StandardPool pool) {
        this.name = name;
        this.pool = pool;
    }

    public String getName() {
        return name;
    }

    public Map getColumns() {
        return columns;
    }

    public void generic(String attribute) {
        generic(attribute, attribute);
    }

    public void generic(String attribute, String column) {
        columns.put(attribute, column);
    }

    public void date(String attribute, String column) {
        generic(attribute, column);
        converted.put(attribute, Date.class);
    }

    public void mapReference(String attribute, String column) {
        generic(attribute, column);
        converted.put(attribute, pool.getAttribute(attribute));
    }

    /** Converts an attribute's value to its column's, or back. */
    public Object convert(String attribute, Object value, boolean toColumn) {
        Object kind = converted.get(attribute);
        if (value == null || kind == null) {
            return value;
        } else if (kind instanceof SimplePool) {
            return toColumn ? ((SimplePool.Id)value).getKey() : ((SimplePool)kind).getObjectId(value);
        }
        return toColumn ? new Timestamp(((Date)value).getTime()) : new Date(((Date)value).getTime());
    }
}
