// Small replacement for the support RenderScript (not served here): an allocation carries a
// bitmap's 4-byte pixels in Java.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public static final int USAGE_SCRIPT = 0x0001;

    public enum MipmapControl { MIPMAP_NONE }

    private final int[] pixels;

    private Allocation(int[] pixels) {
        this.pixels = pixels;
    }

    /**
     * This stub ignores rs, mips and usage; the real RenderScript class allocates inside the given
     * context with those flags.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new Allocation(pixels);
    }

    public void copyTo(int[] d) {
        System.arraycopy(pixels, 0, d, 0, pixels.length);
    }

    public void copyFrom(int[] d) {
        System.arraycopy(d, 0, pixels, 0, pixels.length);
    }

    public void copyTo(Bitmap b) {
        b.setPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    }
}
