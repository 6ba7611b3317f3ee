package doc.freelance.droid.com.dokumenty;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * The rotator script. Its kernels turn the global input (width x height) a quarter turn into the
 * output allocation, which is height wide and width high: swap clockwise, inverse_swap
 * counter-clockwise.
 */
public class ScriptC_rotator extends ScriptC {

    private int width;
    private int height;
    private Allocation input;

    public ScriptC_rotator(RenderScript rs) {
        super(rs);
    }

    public void set_width(int v) {
        width = v;
    }

    public void set_height(int v) {
        height = v;
    }

    public void set_input(Allocation v) {
        input = v;
    }

    public void forEach_swap(Allocation ain, Allocation aout) {
        rotate(aout, true);
    }

    public void forEach_inverse_swap(Allocation ain, Allocation aout) {
        rotate(aout, false);
    }

    private void rotate(Allocation aout, boolean clockwise) {
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        input.copyTo(in);
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < height; x++) {
                out[y * height + x] = clockwise ? in[(height - 1 - x) * width + y] : in[x * width + width - 1 - y];
            }
        }
        aout.copyFrom(out);
    }
}
