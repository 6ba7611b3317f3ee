/*
 * Sets up the notifications screen once, when it is constructed: a linear RecyclerView filled by a
 * NotificationsListAdapter over the DocumentManager singleton, plus an ad banner. The adapter is
 * created with item animation on. getCount reads the unread total through that adapter. The banner
 * is hidden in the full version. Otherwise it loads an ad, fades it in on success and hides it on
 * failure.
 */
package doc.freelance.droid.com.dokumenty;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.ads.AdView;

public class NotificationsPanel {

    private boolean animateItems = true;
    private final MainActivity activity;
    private DocumentManager dataManager;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    NotificationsListAdapter adapter;

    private AdView adView;

    public NotificationsPanel(MainActivity activity) {
        animateItems = true;
        this.activity = activity;

        recyclerView = (RecyclerView) activity.findViewById(R.id.main_recycler_view_noti);
        // Tells RecyclerView that adapter changes do not alter the list's own size, so it can skip
        // re-measuring.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.activity);
        recyclerView.setLayoutManager(layoutManager);
        dataManager = DocumentManager.getInstance(this.activity);
        recyclerView.setAdapter(createAdapter(this.activity));
        // Keeps the adapter typed as NotificationsListAdapter so getCount can call it.
        adapter = (NotificationsListAdapter) recyclerView.getAdapter();
        setupAdBanner(this.activity);

        showHelpMessage();
    }

    private void showHelpMessage() {
        activity.adController.scheduleDisplayLater(R.drawable.help_message);
    }

    private NotificationsListAdapter createAdapter(MainActivity activity) {
        return new NotificationsListAdapter(dataManager, this.activity, animateItems);
    }

    public int getCount() {
        return adapter.getUnreadCount();
    }

    private void setupAdBanner(MainActivity activity) {
        // Initialises the Mobile Ads SDK with the app id from resources before the banner is used.
        com.google.android.gms.ads.MobileAds.initialize(
                activity.getApplicationContext(),
                activity.getResources().getString(
                        R.string.banner_app_id));
        adView = (AdView) this.activity.findViewById(R.id.adViewMessage);


        // Full-version users never see the banner, and no ad is loaded for them.
        if (activity.isFullVersion()) {
            adView.setVisibility(View.GONE);
        } else {
            this.activity.adController.loadAdNow(adView);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // Fade it in with alpha animation
                    adView.setAlpha(0.1f);
                    // Starts at 10% opacity and rises linearly to full opacity over 1500 ms.
                    adView.animate().alpha(1.0f).setDuration(1500).setInterpolator(new LinearInterpolator());
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // A failed load removes the banner from the layout instead of leaving an empty
                    // gap.
                    adView.setVisibility(View.GONE);

                }

            });
        }
    }
}
