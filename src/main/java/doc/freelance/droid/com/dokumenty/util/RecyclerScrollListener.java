/*
 * Hides a floating action button while a list scrolls and shows it again once scrolling stops,
 * unless the list rests near its end. changeFab changes which button the listener controls.
 */
package doc.freelance.droid.com.dokumenty.util;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    private FloatingActionButton fab;

    public RecyclerScrollListener(FloatingActionButton fab) {
        this.fab = fab;
    }

    public void changeFab(FloatingActionButton fab){
        this.fab = fab;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // && binds tighter than ||, so any downward scroll hides the button, while an upward
        // scroll hides it only if it is shown.
        if (dy > 0 || dy < 0 && fab.isShown())
            fab.hide();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        int verticalOffset = recyclerView.computeVerticalScrollOffset();
        int verticalExtent = recyclerView.computeVerticalScrollExtent();
        // Example: offset 850, range 2000, extent 1000 gives 85, so the button stays hidden. When
        // the list fits on screen the divisor is zero; an offset of 0 then gives NaN, which casts
        // to 0, so the button is shown.
        int verticalRange = recyclerView.computeVerticalScrollRange();

        // scrolled position as a percentage of the scrollable range
        int percentage = (int) (100.0 * verticalOffset / (float) (verticalRange - verticalExtent));

        // The button comes back only when scrolling stops before the
        // last 15% of the list.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && percentage < 85)
            fab.show();

        super.onScrollStateChanged(recyclerView, newState);
    }
}
