/*
 * Defines the context palio.designer once, as a static singleton: seven simple pools keyed by
 * Long, each with its attributes, plus the self-reference parent on patches. PalioDatabase maps
 * these same pool ids and attribute names onto tables, so the two lists must stay in step.
 */
package palio.services.designer;

import java.util.Date;

import torn.omea.framework.core.std.StandardPool;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.meta.StandardContextMetaData;

/**
 * Singleton metadata for the "palio.designer" context.
 */
public class PalioMetaData extends StandardContextMetaData {
    private static final ContextMetaData instance = new PalioMetaData();

    public static ContextMetaData getInstance() {
        return instance;
    }

    private PalioMetaData() {
        super("palio.designer");

        StandardPool objects = createSimplePool("objects", Long.class);
        objects.addAttribute("name", String.class);
        objects.addAttribute("code", String.class);
        createSimplePool("object tags", Long.class).addAttribute("tags", String.class);
        createSimplePool("media", Long.class).addAttribute("name", String.class);
        createSimplePool("media contents", Long.class).addAttribute("content", byte[].class);
        StandardPool patches = createSimplePool("patches", Long.class);
        patches.addAttribute("name", String.class);
        // parent points into the same pool, so a patch can name another patch as its parent.
        patches.addReference("parent", patches);
        patches.addAttribute("endDate", Date.class);
        createSimplePool("tasks", Long.class).addAttribute("name", String.class);
        createSimplePool("tasks-groups", Long.class).addAttribute("name", String.class);
    }
}
