/*
 * Gives, per pool, the objects an export should write and those it should remove.
 */
package palio.services.export;

import java.util.Set;

import torn.omea.framework.core.OmeaPool;

/**
 * Obiekty puli do wyeksportowania.
 */
public interface FilteredExportDelegate {
    Set getCreatedOrUpdatedObjects(OmeaPool pool);

    Set getDeletedObjects(OmeaPool pool);
}
