// Stand-in for the maker's class.
package torn.omea.utils;

import java.text.ParseException;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;

public class QueryUtils {
    public static OmeaObjectId parseId(OmeaPool pool, String text) throws ParseException {
        SimplePool simple = (SimplePool)pool;
        try {
            return simple.getObjectId(simple.getKeyClass() == Long.class ? Long.valueOf(text) : text);
        } catch (NumberFormatException e) {
            throw new ParseException(text, 0);
        }
    }
}
