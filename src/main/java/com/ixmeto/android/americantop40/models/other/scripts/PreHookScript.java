/*
 * Gives the pre_hook type name to the behaviour inherited from HookScript.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

/**
 * <pre_hook/>
 */
public class PreHookScript extends HookScript {

    @Override
    public String getType() {
        return "pre_hook";
    }

}
