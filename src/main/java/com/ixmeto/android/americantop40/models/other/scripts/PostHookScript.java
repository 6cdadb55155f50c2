/*
 * Gives the post_hook type name to the behaviour inherited from HookScript.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

/**
 * <post_hook/>
 */
public class PostHookScript extends HookScript {

    @Override
    public String getType() {
        return "post_hook";
    }

}
