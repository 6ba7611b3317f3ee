// Small replacement for the support RenderScript (not served here, and Robolectric has no
// RenderScript runtime): a context that scripts and allocations belong to; the work runs in Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
