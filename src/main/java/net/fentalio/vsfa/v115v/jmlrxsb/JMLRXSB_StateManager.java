package net.fentalio.vsfa.v115v.jmlrxsb;

import net.fentalio.framework.BaseState;

/**
 * The draft store of the daily coin report entry, named "JMLRXSB_AddOrEditActivity".
 */
public class JMLRXSB_StateManager extends BaseState {
    public JMLRXSB_StateManager() {
        super("JMLRXSB_AddOrEditActivity");
    }

    /**
     * Clears every key of the store.
     */
    public static void cleanCache() {
        new JMLRXSB_StateManager().clear();
    }
}
