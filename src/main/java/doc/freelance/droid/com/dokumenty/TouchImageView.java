/*
 * Shows a bitmap over the screen after growing it out of a thumbnail's bounds, then lets the user
 * zoom and pan it. Every touch goes to both a pinch detector and a gesture detector, and both zoom
 * paths go through zoom. zoom keeps the total scale between 1 and MAX_SCALE. It switches to a
 * MATRIX scale type while zoomed and back to FIT_CENTER at scale 1. Dragging pans only while
 * zoomed, and a single tap hides the view.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The full-size image a form opens from a thumbnail. It grows out of the thumbnail's place, zooms
 * with a pinch or a double tap, pans with a drag, and hides again on a single tap.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    /**
     * Total zoom relative to the fitted image, where 1 means FIT_CENTER; zoomFromThumb resets it.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                setVisibility(INVISIBLE);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed, the factor 1/scale lands exactly on 1, so scale 3 gives factor 1/3.
                // Otherwise it zooms 2.5 times around the tapped point.
                zoom(scale > 1f ? 1f / scale : 2.5f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 the view is FIT_CENTER and ignores the matrix, so panning is skipped.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    /**
     * Shows bitmap at full size in expanded, growing it out of the thumbnail's bounds.
     */
    public void zoomFromThumb(ImageView thumb, TouchImageView expanded, Bitmap bitmap) {
        // This acts on expanded, not on this view, and resets its fit and zoom so an earlier zoom
        // does not carry over.
        expanded.setScaleType(ScaleType.FIT_CENTER);
        expanded.setImageBitmap(bitmap);
        expanded.scale = 1f;
        expanded.setVisibility(VISIBLE);

        Rect start = new Rect();
        Rect end = new Rect();
        thumb.getGlobalVisibleRect(start);
        expanded.getGlobalVisibleRect(end);
        // An expanded view that has not been laid out has zero size and would make the scale
        // divide by zero, so it just appears without the animation.
        if (end.width() == 0 || end.height() == 0) {
            return;
        }
        // A top-left pivot makes the corners line up. A 100x100 thumb at (20,300) and a 1000x1500
        // view at (0,0) start with translation 20,300 and scale 0.1 by 0.067, then ease to
        // identity over 300 ms.
        expanded.setPivotX(0f);
        expanded.setPivotY(0f);
        expanded.setTranslationX(start.left - end.left);
        expanded.setTranslationY(start.top - end.top);
        expanded.setScaleX((float) start.width() / end.width());
        expanded.setScaleY((float) start.height() / end.height());
        expanded.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).setDuration(300);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamps the factor so scale times factor stays in [1, MAX_SCALE]. Scale 3 with factor 2
        // becomes min(2, 4/3), ending at 4; scale 1.2 with factor 0.5 becomes 1/1.2, ending at 1.
        factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
        // On the first zoom it copies the fitted matrix the view computed, so zooming starts from
        // what is shown.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scale *= factor;
        matrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(matrix);
        // Back at 1 it returns to FIT_CENTER, so any pan offset is dropped and the next zoom
        // copies the fitted matrix again.
        if (scale <= 1f) {
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // here.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
