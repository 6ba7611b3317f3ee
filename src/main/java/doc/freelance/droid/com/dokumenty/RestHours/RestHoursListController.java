/*
 * Sets up the activity's rest-hours list screen: the recycler view and its adapter, one background
 * loading thread per stored entry, the two floating buttons and the banner ad. The constructor
 * runs these steps in that order. When the ad later loads or fails, setupAds calls setupFab again,
 * so the buttons move above the banner or back down. setupFab replaces both buttons with new ones
 * that keep the same ids, so each later call finds the current pair. add, update and remove change
 * the repository first and then notify the adapter.
 */
package doc.freelance.droid.com.dokumenty.RestHours;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import doc.freelance.droid.com.dokumenty.DocumentManager;
import doc.freelance.droid.com.dokumenty.AppHelper;
import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.util.RecyclerScrollListener;

import java.util.ArrayList;
import java.util.List;

public class RestHoursListController {

    /**
     * Which rest-hours view is shown; the field is static, so all controllers share it.
     */
    public enum FragmentKind{
        NOT_FRAGMENT, MONTH_FRAGMENT, DAY_FRAGMENT
    }
    public static FragmentKind fragmentKind = FragmentKind.NOT_FRAGMENT;
    /**
     * Loader threads started by the constructor are collected here; the list is static, so it
     * outlives any one controller.
     */
    public static List<Thread> activeThreads = new ArrayList<>();
    private final MainActivity activity;
    public RestHoursListAdapter adapter;
    private DocumentManager shipRepository;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Passed to the adapter when it is created.
     */
    boolean initialLoad = true;
    public boolean adLoaded = false;
    private AdView adView;
    /**
     * True until the first setupFab call; in the free version that first call keeps the layout's
     * own button positions.
     */
    public boolean needsFabLayout = true;

    public RestHoursListController(MainActivity activity){
        initialLoad = true;
        this.activity = activity;
        recyclerView = (RecyclerView) this.activity.findViewById(R.id.main_recycler_view_rest_hours);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.activity);
        recyclerView.setLayoutManager(layoutManager);
        shipRepository = DocumentManager.getInstance(this.activity);
        List<RestEntry> entries = shipRepository.getRestEntries();

        if (entries != null){
            // Each entry's data is loaded on its own thread
            for(final RestEntry restEntry : entries){
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        shipRepository.loadRestEntry(restEntry);

                        Log.d("RestHoursList", "time for loading HashMaps " + String.valueOf(System.currentTimeMillis() - start));
                    }
                };
                // Threads start at once and are not joined; the adapter is set below while loading
                // may still be running.
                Thread thread = new Thread(task);
                activeThreads.add(thread);
                thread.start();

            }
        }
        recyclerView.setAdapter(createAdapter(activity));
        // The adapter is read back from the view so the field holds the instance in use.
        adapter = (RestHoursListAdapter) recyclerView.getAdapter();
        setupFab();
        setupAds(activity);
        updateHelpIcon();
    }

    /**
     * Chooses the help image variant by whether the banner is visible at construction time.
     */
    private void updateHelpIcon(){
        AdView adView = (AdView) activity.findViewById(R.id.adViewRestHours);
        int drawableId = adView.getVisibility() == View.VISIBLE ? R.drawable.help_rest_hours_ads : R.drawable.help_rest_hours;
        activity.adController.scheduleDisplayLater(drawableId);
    }

    private void setupFab() {
        final FloatingActionButton currentFab = (FloatingActionButton) activity.findViewById(R.id.fab_rest_hours);
        RecyclerScrollListener scrollListener = new RecyclerScrollListener(currentFab);
        recyclerView.addOnScrollListener(scrollListener);

        final ColorStateList oldColor = currentFab.getBackgroundTintList();

        final FloatingActionButton currentQuestionFab = (FloatingActionButton) activity.findViewById(R.id.fab_rest_hours_help);

        AdView adView = (AdView) activity.findViewById(R.id.adViewRestHours);

        FrameLayout.LayoutParams paramsPlus = (FrameLayout.LayoutParams)
                currentFab.getLayoutParams();
        FrameLayout.LayoutParams paramsQuestion = (FrameLayout.LayoutParams)
                currentQuestionFab.getLayoutParams();
        // Free version with a visible banner, after the first call: both buttons move 55 dp up to
        // clear the ad. Full version, or a later call with no visible banner: the standard fab
        // margin. The first call in the free version matches neither branch and keeps the layout's
        // parameters.
        if (!activity.isFullVersion() && adView != null && adView.getVisibility() == View.VISIBLE && !needsFabLayout){
            paramsPlus.gravity = 0;
            paramsQuestion.gravity = 0;
            paramsPlus.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            paramsQuestion.gravity = Gravity.BOTTOM | Gravity.LEFT;
            paramsPlus.bottomMargin = AppHelper.dpToPx(55);
            paramsQuestion.bottomMargin = AppHelper.dpToPx(55);
        } else if (activity.isFullVersion() || !needsFabLayout){
            paramsPlus.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            paramsPlus.bottomMargin = (int) activity.getResources().getDimension(R.dimen.fab_margin);
            paramsQuestion.gravity = Gravity.BOTTOM | Gravity.LEFT;
            paramsQuestion.bottomMargin = (int) activity.getResources().getDimension(R.dimen.fab_margin);

        }
        // Every later call now goes through one of the branches above.
        needsFabLayout = false;

        // The new buttons reuse the old layout params, ids and tint, and the scroll listener is
        // pointed at the new plus button, so later lookups by id and scroll handling act on the
        // replacements.
        FloatingActionButton replaceFab = new FloatingActionButton(activity);
        scrollListener.changeFab(replaceFab);
        Drawable drawable = activity.getResources().getDrawable(
                R.drawable.plus);

        replaceFab.setImageDrawable(drawable);
        replaceFab.setId(R.id.fab_rest_hours);
        replaceFab.setLayoutParams(paramsPlus);
        replaceFab.setBackgroundTintList(oldColor);

        FloatingActionButton replaceFabQuestion = new FloatingActionButton(activity);
        Drawable drawableQuestion = activity.getResources().getDrawable(
                R.drawable.rest_hours_fab_question);
        replaceFabQuestion.setImageDrawable(drawableQuestion);
        replaceFabQuestion.setId(R.id.fab_rest_hours_help);
        replaceFabQuestion.setLayoutParams(paramsQuestion);

        ViewGroup parent = ((ViewGroup)currentFab.getParent());
        parent.removeView(currentFab);
        parent.addView(replaceFab);
        parent.removeView(currentQuestionFab);
        parent.addView(replaceFabQuestion);

        replaceFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestHoursWindow.clearPreview();
                // Window 14 gets a freshly inflated new_ship layout on every click, so no earlier
                // input stays in its views; editing is then enabled and the window shown.
                activity.contentFlipper.removeViewAt(14);
                View newShipView = activity.getLayoutInflater().inflate(R.layout.new_ship, null);
                activity.contentFlipper.addView(newShipView, 14);
                RestHoursWindow.enableEditing(activity.findViewById(R.id.viewflipper), activity);
                activity.showWindow(14);
            }
        });

        replaceFabQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestHoursHelpDialog dialog = new RestHoursHelpDialog(activity);
                dialog.show();
            }
        });
    }

    private void setupAds(MainActivity activity){
        adView = (AdView) activity.findViewById(R.id.adViewRestHours);
        // In the full version the banner is hidden and no ad is requested.
        if (activity.isFullVersion()){
            adView.setVisibility(View.GONE);
        } else {
            activity.adController.loadAdNow(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Fades the banner in from 0.1 to full alpha over 1500 ms.
                    adView.setAlpha(0.1f);
                    adView.animate().alpha(1.0f).setDuration(1500).setInterpolator(new LinearInterpolator());
                    adView.setVisibility(View.VISIBLE);
                    // Only the first successful load lays out the buttons again; later loads leave
                    // them alone.
                    if (!adLoaded) {setupFab();}
                    adLoaded = true;
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adView.setVisibility(View.GONE);
                    // A failure hides the banner, lays out the buttons again and resets adLoaded,
                    // so the next successful load repositions them once more.
                    setupFab();
                    adLoaded = false;
                }
            });

        }
    }

    private RestHoursListAdapter createAdapter(MainActivity activity){
        return new RestHoursListAdapter(shipRepository, this.activity, initialLoad);
    }

    public boolean remove(RestEntry restEntry){
        // The index is found before deletion so notifyItemRemoved gets the entry's old position;
        // an unknown id returns false and leaves the repository untouched.
        int index = indexOfShip(restEntry.getId());
        if (index == -1){
            return false;
        }
        boolean success = shipRepository.deleteRestEntry(restEntry);
        adapter.notifyItemRemoved(index);
        recyclerView.removeAllViews();
        return success;
    }

    public boolean add(RestEntry restEntry){
        // Returns the repository's result; the adapter is notified whether or not the add
        // succeeded.
        boolean success = shipRepository.addRestEntry(restEntry);
        adapter.notifyDataSetChanged();
        recyclerView.removeAllViews();
        return success;
    }

    public boolean update(RestEntry restEntry){
        // Same as add: the adapter is refreshed regardless of the repository's result.
        boolean success = shipRepository.updateRestEntry(restEntry);
        adapter.notifyDataSetChanged();
        recyclerView.removeAllViews();
        return success;
    }

    /**
     * Linear search by id; returns the first match, or -1 when no entry has that id.
     */
    public int indexOfShip(int id){
        List<RestEntry> entries = shipRepository.getRestEntries();
        for (int i = 0; i < entries.size(); i++){
            if (entries.get(i).getId() == id) {return i;}
        }
        return -1;
    }
}
