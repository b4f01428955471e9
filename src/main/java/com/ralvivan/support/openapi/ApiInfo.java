package com.ralvivan.support.openapi;

import com.ralvivan.AppContext;

/**
 * What the running handheld may offer, as its hardware context reports it.
 */
public final class ApiInfo {
    private ApiInfo() {
    }

    /**
     * True when the handheld's power control has a UHF handle with a build mode (built in, or out
     * in the jacket), so a UHF module may be there. A model without power control has no handle.
     */
    public static boolean mayUhfExits() {
        final AppContext.HandleProvider.UhfHandle uhf;
        try {
            uhf = AppContext.getInstance().getHandleProvider().getUhfHandle();
        } catch (UnsupportedOperationException e) {
            return false;
        }
        return uhf != null && uhf.getBuildModeHolder().getBuildMode() != null;
    }
}
