/*
 * Reads change records from DS_HISTORY and reduces them to the net set of objects to export for
 * each pool, returned as a FilteredExportDelegate. getModifiedElements takes every record from a
 * given moment on. getPatchedElements takes the records of one patch and of all its descendant
 * patches. Both pass rows of pool id, object id and operation letter to getExportDelegate, which
 * folds the successive operations of each object into one letter, lets applyLobUpdates turn
 * changed aggregate entries into updates of their LOB objects, and then splits the result into
 * created-or-updated and deleted id sets.
 */
package palio.services;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import palio.Instance;
import palio.PalioException;
import palio.modules.Sql;
import palio.services.designer.PalioMetaData;
import palio.services.export.FilteredExportDelegate;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.utils.QueryUtils;

/**
 * Klasa odpowiedzialna za pobieranie listy zmienionych elementów z modułu Przygotowalni
 */
public class DesignerHistory {

    /**
     * Operation letters as stored in DS_HISTORY.operation_type; PalioConnectorContext writes the
     * same three letters.
     */
    private static final String CREATED = "C", UPDATED = "U", DELETED = "D";

    public static FilteredExportDelegate getModifiedElements(
            Instance instance, Date date) throws PalioException {

        // The date is bound as a Timestamp, and ordering by operation_date matters because
        // getExportDelegate folds each object's operations in the order it receives them.
        return getExportDelegate(instance.getPalioConnector().read(
                "select object_pool, object_id, operation_type from DS_HISTORY "
                        + "where operation_date >= ? order by operation_date",
                new Object[]{ new Timestamp(date.getTime()) }));
    }

    public static FilteredExportDelegate getPatchedElements(
            Instance instance, Long parentPatchId) throws PalioException {

        ArrayList patches = new ArrayList(7);
        patches.add(parentPatchId);
        Object[] params = { parentPatchId };
        // Walks the patch tree level by level: params holds the ids of the current level, each
        // query fetches their children, and every id found is added to patches; the loop ends only
        // when a level has no children.
        while (params != null) {
            LinkedList data = instance.getPalioConnector().read(
                    "select id from DS_PATCHES where parent_id in " + Sql.toInQuery(params));
            if (data.isEmpty()) {
                params = null;
            } else {
                params = new Object[data.size()];
                int i = 0;
                for (Iterator objIt = data.iterator(); objIt.hasNext();) {
                    Object[] row = (Object[])objIt.next();
                    params[i++] = row[0];
                    patches.add(row[0]);
                }
            }
        }

        // The starting patch is also in patches, so its own records are read together with those
        // of every descendant.
        return getExportDelegate(instance.getPalioConnector().read(
                "select object_pool, object_id, operation_type from DS_HISTORY "
                        + "where patch_id in " + Sql.toInQuery(patches.toArray()) + " order by operation_date"));
    }

    private static FilteredExportDelegate getExportDelegate(LinkedList data)
            throws PalioException {

        // Maps each OmeaPool to a TreeMap from object id to its net operation letter, ordered by
        // the pool's default comparator.
        Map writes = new HashMap(17);
        for (Iterator it = data.iterator(); it.hasNext();) {
            Object[] line = (Object[])it.next();

            OmeaPool pool = PalioMetaData.getInstance()
                    .getPool((String)line[0]);

            TreeMap poolInfo = (TreeMap)writes.get(pool);
            if (poolInfo == null) {
                poolInfo = new TreeMap(pool.getDefaultComparator());
                writes.put(pool, poolInfo);
            }

            OmeaObjectId id;
            try {
                // A malformed object_id stops the whole export with a PalioException that carries
                // the raw value.
                id = QueryUtils.parseId(pool, (String)line[1]);
            } catch(ParseException pe) {
                throw new PalioException("Cannot parse OmeaObjectId from DS_HISTORY.object_id: "
                        + line[1], pe);
            }

            String type = (String)poolInfo.get(id);
            String currentType = ((String)line[2]).toUpperCase();

            // Folding rules, traced: C then U stays C; C then D removes the object entirely; D
            // then C gives U; U then D gives D; any other follow-up after U or D gives U. The
            // incoming letter is upper-cased, so lower-case records fold the same way.
            if (type == null) {
                // pierwsze wystąpienie obiektu na liście
                type = currentType;
            } else if (type.equals(CREATED)) {
                type = currentType.equals(DELETED) ? null : CREATED;
            } else {
                type = currentType.equals(DELETED) ? DELETED : UPDATED;
            }

            if (type != null) {
                // Wpisy łącznie stworzone i usunięte nie mają w ogóle miejsca w mapie
                poolInfo.put(id, type);
            } else {
                poolInfo.remove(id);
            }
        }

        // Exportujemy lob'y wraz z ich agregatami !
        applyLobUpdates(writes, "objects", "object tags");
        // Same rule for media contents: each changed entry marks the media object with the same
        // key as updated.
        applyLobUpdates(writes, "media", "media contents");

        // Letters C and U both go to updates and D goes to deletes; a pool gets a key in either
        // map only when it has at least one id of that kind.
        final Map updates = new HashMap(17);
        final Map deletes = new HashMap(17);
        for (Iterator it = writes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            OmeaPool pool = (OmeaPool)entry.getKey();
            Map poolEntries = (Map)entry.getValue();
            Set currentUpdates = null;
            Set currentDeletes = null;

            for (Iterator objIt = poolEntries.entrySet().iterator(); objIt.hasNext();) {
                Map.Entry objEntry = (Map.Entry)objIt.next();
                OmeaObjectId id = (OmeaObjectId)objEntry.getKey();
                Object op = objEntry.getValue();

                assert op != null;

                if (op.equals(DELETED)) {
                    if (currentDeletes == null) {
                        currentDeletes = new TreeSet(pool.getDefaultComparator());
                        // The unmodifiable view is stored before the set is filled, and it still
                        // shows the ids added later because it wraps the same TreeSet.
                        deletes.put(pool, Collections.unmodifiableSet(currentDeletes));
                    }

                    currentDeletes.add(id);
                } else {
                    if (currentUpdates == null) {
                        currentUpdates = new TreeSet(pool.getDefaultComparator());
                        updates.put(pool, Collections.unmodifiableSet(currentUpdates));
                    }

                    currentUpdates.add(id);
                }
            }
        }


        // A pool with no entries of the requested kind yields the shared empty set, not null.
        return new FilteredExportDelegate() {
            public Set getCreatedOrUpdatedObjects(OmeaPool pool) {
                Set res = (Set)updates.get(pool);
                return res != null ? res : Collections.EMPTY_SET;
            }
            public Set getDeletedObjects(OmeaPool pool) {
                Set res = (Set)deletes.get(pool);
                return res != null ? res : Collections.EMPTY_SET;
            }
        };
    }

    /**
     * Replaces the aggregate pool's entries with updates of the LOB pool. For each aggregate id,
     * the LOB id with the same key is marked U unless it already has a letter, so an existing C or
     * D is kept. The aggregate pool is then dropped from writes, so its ids are not exported on
     * their own. A deleted aggregate entry also marks its LOB object as updated.
     */
    private static void applyLobUpdates(
            Map writes, String lobPoolId, String aggregatePoolId) {

        SimplePool aggregate =
                (SimplePool)PalioMetaData.getInstance().getPool(aggregatePoolId);

        Map aggregateEntries = (Map)writes.get(aggregate);
        if (aggregateEntries == null) return; // nie ma dalszego kombinowania w tej sytuacji

        SimplePool lob =
                (SimplePool)PalioMetaData.getInstance().getPool(lobPoolId);

        Map lobEntries = (Map)writes.get(lob);
        if (lobEntries == null) {
            lobEntries = new TreeMap(lob.getDefaultComparator());
            writes.put(lob, lobEntries);
        }

        for (Iterator it = aggregateEntries.keySet().iterator(); it.hasNext();) {
            SimplePool.Id id = (SimplePool.Id)it.next();
            // The LOB id is built from the aggregate id's key, so the link holds only when both
            // pools use the same key values.
            SimplePool.Id lobLink = (SimplePool.Id)lob.getObjectId(id.getKey());

            if (lobEntries.get(lobLink) == null) {
                // Jako że nie było żadnej operacji dla LOB'a wcześniej, przyjmujemy sobie
                // że będzie to uaktulnienie obiektu
                lobEntries.put(lobLink, UPDATED);
            }
        }

        // uporaliśmy się z literkami - możemy usunąc z mapy nasze agregaty
        writes.remove(aggregate);
    }
}
