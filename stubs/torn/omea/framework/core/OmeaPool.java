// Stand-in for the maker's class.
package torn.omea.framework.core;

import java.util.Comparator;

public interface OmeaPool extends java.io.Serializable {
    String getId();

    Comparator getDefaultComparator();
}
