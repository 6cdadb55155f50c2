package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;
import com.ixmeto.android.americantop40.controllers.blocks.EmbeddedBrowserController;

import java.util.List;

/**
 * <js_call/>
 * <p/>
 * Calls JavaScript in the first embedded browser block found for the given block tag in the
 * current activity.
 * <p/>
 * Attributes: block (string) - Tag value of the block to control. function (string) - Name of the
 * JavaScript function to call. arg1 (string) - First function argument. This can left out if no
 * arguments need to be passed in to the called function. arg2 (string) - Second function argument.
 * arg3 (string) - Third function argument.
 */
public class JavaScriptCallScript extends Script {
    @Override
    public String getType() {
        return "js_call";
    }

    /**
     * Uses the app's current activity, not the passed context. Returns true when there is no
     * current activity, false when no embedded browser controller matches, and true after calling
     * the first one found.
     */
    @Override
    public boolean exec(Activity context, View currentTap) {
        Activity currentActivity = AppResource.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            List<BlockViewController> controllers = ((AppViewControllerActivity) currentActivity)
                    .getControllersForBlock(getBlockId());
            for (BlockViewController controller : controllers) {
                if (controller instanceof EmbeddedBrowserController) {
                    StringBuilder javascript = new StringBuilder();
                    javascript.append("javascript:");
                    javascript.append(getFunction());
                    javascript.append("(");
                    String arg1 = getArg1();
                    String arg2 = getArg2();
                    String arg3 = getArg3();
                    // Arguments are inserted verbatim, and each is used only if all earlier ones
                    // are set. E.g. function foo, arg1 1, arg2 'a' gives javascript:foo(1, 'a'); a
                    // null arg1 drops arg2 and arg3 and gives javascript:foo().
                    if (arg1 != null) {
                        javascript.append(arg1);
                        if (arg2 != null) {
                            javascript.append(", ");
                            javascript.append(arg2);
                            if (arg3 != null) {
                                javascript.append(", ").append(arg3);
                            }
                        }
                    }
                    javascript.append(")");

                    ((EmbeddedBrowserController) controller).runJavaScript(javascript.toString());
                    return true;
                }
            }
            // no embedded browser block found
            return false;
        }

        return true;
    }

    /**
     * Function and block are read with getAttribute, while the args go through expandKey.
     */
    private String getFunction() {
        return getAttribute("function");
    }

    private String getBlockId() {
        return getAttribute("block");
    }

    private String getArg1() {
        return expandKey("arg1");
    }

    private String getArg2() {
        return expandKey("arg2");
    }

    private String getArg3() {
        return expandKey("arg3");
    }
}
