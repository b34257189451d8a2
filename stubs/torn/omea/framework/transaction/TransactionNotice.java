// Stand-in for the maker's class.
package torn.omea.framework.transaction;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TransactionNotice implements java.io.Serializable {
    private final Map created, updated;
    private final Set deleted;

    public TransactionNotice(Map created, Map updated, Set deleted) {
        this.created = created != null ? created : Collections.EMPTY_MAP;
        this.updated = updated != null ? updated : Collections.EMPTY_MAP;
        this.deleted = deleted != null ? deleted : Collections.EMPTY_SET;
    }

    public Map getCreated() {
        return created;
    }

    public Map getUpdated() {
        return updated;
    }

    public Set getDeleted() {
        return deleted;
    }

    /** Ids of every object created, updated or deleted. */
    public Set getObjectIds() {
        Set result = new HashSet(created.keySet());
        result.addAll(updated.keySet());
        result.addAll(deleted);
        return result;
    }
}
