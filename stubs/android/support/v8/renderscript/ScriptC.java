// Small replacement for the support RenderScript (not served here): the base class of compiled
// scripts, whose kernels here are written in Java.
package android.support.v8.renderscript;

public class ScriptC {

    protected ScriptC(RenderScript rs) {
    }
}
