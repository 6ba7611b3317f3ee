// Small replacement for the AlphabetIndex fast-scroll RecyclerView (not served here): a RecyclerView
// that draws its adapter's SectionIndexer sections as an index bar at its right edge and, when the bar
// is touched, scrolls to the section under the finger.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

/**
 * Draws the adapter's SectionIndexer sections on a bar 24dp wide, black at the set transparency
 * with white letters, and jumps to a section when the bar is touched. The width and colours are
 * fixed in this stub, while the library lets callers set them.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float indexBarTransparentValue = 0.6f;

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexBarTransparentValue(float value) {
        indexBarTransparentValue = value;
        invalidate();
    }

    private Object[] sections() {
        return getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections() : null;
    }

    private float barWidth() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return;
        }
        float left = getWidth() - barWidth();
        paint.setColor(Color.BLACK);
        paint.setAlpha((int) (255 * indexBarTransparentValue));
        canvas.drawRect(left, 0, getWidth(), getHeight(), paint);
        float step = (float) getHeight() / sections.length;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(step, barWidth()) * 0.7f);
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), left + barWidth() / 2, step * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections == null || sections.length == 0 || event.getX() < getWidth() - barWidth()) {
            return super.onTouchEvent(event);
        }
        int section = (int) (event.getY() * sections.length / getHeight());
        section = Math.max(0, Math.min(sections.length - 1, section));
        scrollToPosition(((SectionIndexer) getAdapter()).getPositionForSection(section));
        return true;
    }
}
