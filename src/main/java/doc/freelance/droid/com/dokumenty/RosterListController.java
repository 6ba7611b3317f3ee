/*
 * Drives the roster list screen inside MainActivity. The constructor binds a RecyclerView to a
 * RosterListAdapter over DocumentManager's rosters, sorts them, rebuilds the floating action
 * buttons, refreshes statistics, starts ad loading and schedules a help image, in that order. Ad
 * callbacks call setupFabs again so the buttons move above or back down past the ad banner. add,
 * update and remove change the store first and then tell the adapter to refresh. Static helpers
 * run the share flow: a dialog picks a date range, findRostersBetween keeps the rosters that
 * overlap it, and shareRosters sends them as plain text.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import doc.freelance.droid.com.dokumenty.statistics.RosterStatisticsDialog;
import doc.freelance.droid.com.dokumenty.statistics.StatisticsManager;
import doc.freelance.droid.com.dokumenty.util.RecyclerScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RosterListController {

    private final MainActivity activity;
    private DocumentManager rosterStore;

    private RecyclerView roster_list;
    private AdView adView;

    private RosterListAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * animateFirstLoad is passed to the first adapter. adShown lets only the first successful ad
     * load rebuild the buttons. firstLayout makes the first setupFabs call in the free version
     * keep the layout params as they are.
     */
    boolean animateFirstLoad = true;
    public boolean adShown = false;
    public boolean firstLayout = true;

    public RosterListController(MainActivity activity) {
        this.animateFirstLoad = true;
        // Resets the shared static flag every time a controller is built.
        sFirstLoad = false;
        this.activity = activity;

        roster_list = (RecyclerView) activity.findViewById(R.id.roster_recycler_view);
        roster_list.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this.activity);
        roster_list.setLayoutManager(layoutManager);

        rosterStore = DocumentManager.getInstance(this.activity);

        // createAdapter needs rosterStore, which is assigned just above; sortRosters, called next,
        // installs a fresh adapter, so the adapter field ends up pointing at that one.
        roster_list.setAdapter(createAdapter(this.activity));
        adapter = (RosterListAdapter) roster_list.getAdapter();

        sortRosters();

        setupFabs();

        registerRosterStore(rosterStore);

        // setupAds runs after setupFabs because its callbacks call setupFabs again once the ad
        // banner has shown or failed.
        setupAds(this.activity);
        setHelpImage();
    }

    /**
     * Picks the help image variant from the banner's visibility at the time of the call, which
     * during construction can be before any ad has loaded.
     */
    private void setHelpImage() {
        int helpResource = R.drawable.help_roster;
        AdView adView = (AdView) activity.findViewById(R.id.adViewRoster);
        if(adView.getVisibility() == View.VISIBLE) {
            helpResource = R.drawable.help_roster_ads;
        }

        activity.adController.scheduleDisplayLater(helpResource);
    }

    /**
     * Clears every scroll listener first so repeated calls do not stack hide-on-scroll listeners,
     * then removes the three buttons found by id and adds fresh ones under the same ids, so the
     * next call finds the new buttons.
     */
    private void setupFabs() {
        roster_list.clearOnScrollListeners();
        final FloatingActionButton add_button = (FloatingActionButton) activity.findViewById(R.id.fab_roster_add);
        RecyclerScrollListener addFabHideListener = new RecyclerScrollListener(add_button);
        roster_list.addOnScrollListener(addFabHideListener);
        ColorStateList fabColors = add_button.getBackgroundTintList();

        FloatingActionButton calendar_button = (FloatingActionButton) activity.findViewById(R.id.fab_roster_calendar_icon);

        FloatingActionButton statistics_button = (FloatingActionButton) activity.findViewById(R.id.fab_roster_statistics);
        FrameLayout.LayoutParams stats_params = (FrameLayout.LayoutParams) statistics_button.getLayoutParams();
        RecyclerScrollListener statFabHideListener = new RecyclerScrollListener(statistics_button);
        roster_list.addOnScrollListener(statFabHideListener);


        AdView adView = (AdView) activity.findViewById(R.id.adViewRoster);

        FrameLayout.LayoutParams plus_params = (FrameLayout.LayoutParams) add_button.getLayoutParams();
        FrameLayout.LayoutParams cal_params = (FrameLayout.LayoutParams) calendar_button.getLayoutParams();

        // Free version with a visible banner after the first layout: 55 dp bottom margins lift the
        // buttons above the ad. Full version, or any later call without a visible banner: the
        // fab_margin dimension is used. The first call in the free version matches neither case
        // and leaves the params unchanged.
        if (!activity.isFullVersion() && adView != null && adView.getVisibility() == View.VISIBLE && !firstLayout) {
            plus_params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            stats_params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            plus_params.bottomMargin = AppHelper.dpToPx(55);
            cal_params.bottomMargin = AppHelper.dpToPx(55);
            stats_params.bottomMargin = AppHelper.dpToPx(55);
        } else if(activity.isFullVersion() || !firstLayout) {
            plus_params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            stats_params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            plus_params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.fab_margin);
            cal_params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.fab_margin);
            stats_params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.fab_margin);
        }
        firstLayout = false;

        // Replace the FABs with fresh ones carrying the adjusted layout params
        FloatingActionButton newAdd = new FloatingActionButton(activity);
        // Points each hide-on-scroll listener at its replacement button so scrolling hides the
        // button that is actually shown; the calendar button has no such listener.
        addFabHideListener.changeFab(newAdd);
        FloatingActionButton newCal = new FloatingActionButton(activity);
        newAdd.setImageDrawable(activity.getResources().getDrawable(R.drawable.plus));
        newCal.setImageDrawable(activity.getResources().getDrawable(R.mipmap.calendar_icon));
        newAdd.setId(R.id.fab_roster_add);
        newCal.setId(R.id.fab_roster_calendar_icon);
        newAdd.setLayoutParams(plus_params);
        // Only the add button gets the old button's tint; the other two keep the default tint.
        newAdd.setBackgroundTintList(fabColors);
        newCal.setLayoutParams(cal_params);

        FloatingActionButton newStats = new FloatingActionButton(activity);
        newStats.setImageDrawable(activity.getResources().getDrawable(R.drawable.statistics));
        newStats.setId(R.id.fab_roster_statistics);
        newStats.setLayoutParams(stats_params);

        statFabHideListener.changeFab(newStats);

        // All three old buttons must share this parent; the stats button is added first, so the
        // add and calendar buttons are drawn above it.
        ViewGroup parent = (ViewGroup) add_button.getParent();
        parent.removeView(add_button);
        parent.removeView(calendar_button);
        parent.removeView(statistics_button);
        parent.addView(newStats);
        parent.addView(newAdd);
        parent.addView(newCal);

        newAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the form state, swaps the child at index 8 of contentFlipper for a
                // freshly inflated new_rost layout, then shows that window; the flipper must
                // already hold at least nine children.
                RosterFormHelper.clearRoster();
                activity.contentFlipper.removeViewAt(8);
                View template = activity.getLayoutInflater().inflate(R.layout.new_rost, null);
                activity.contentFlipper.addView(template, 8);
                RosterFormHelper.showRosterEditor(activity.findViewById(R.id.viewflipper), activity);
                activity.showWindow(8);
            }
        });

        newCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RosterCalendarFragment calendar = new RosterCalendarFragment();
                Bundle args = new Bundle();
                Calendar currentDate = Calendar.getInstance();
                // Caldroid takes a 1-based month while Calendar.MONTH is 0-based, so March (2) is
                // passed as 3.
                args.putInt("month", currentDate.get(Calendar.MONTH) + 1);
                args.putInt("year", currentDate.get(Calendar.YEAR));
                args.putBoolean("sixWeeksInCalendar", true);
                args.putInt("startDayOfWeek", com.roomorama.caldroid.CaldroidFragment.MONDAY);
                calendar.setArguments(args);
                calendar.show(activity.getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
            }
        });

        newStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Statistics open only in the full version; otherwise the billing info screen is
                // shown.
                if(activity.isFullVersion()) {
                    RosterStatisticsDialog stat = new RosterStatisticsDialog(
                            activity,
                            StatisticsManager.getInstance().getRosterStatistics()
                    );
                    stat.show();
                } else {
                    activity.billing.showInfoScreen();
                }
            }
        });
    }

    private void registerRosterStore(DocumentManager rosterManager) {
        StatisticsManager.getInstance().updateRecordAndRosterStatistics(rosterManager);
    }

    /**
     * In the full version the banner is hidden and no ad is requested. Otherwise the listener
     * fades the banner in from 0.1 to full alpha over 1500 ms. It makes the banner visible before
     * calling setupFabs, because setupFabs checks that visibility to choose the 55 dp margins.
     */
    private void setupAds(final MainActivity activity) {
        adView = (AdView) activity.findViewById(R.id.adViewRoster);
        if(activity.isFullVersion()) {
            adView.setVisibility(View.GONE);
        } else {
            activity.adController.loadAdNow(adView);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setAlpha(0.1f);
                    adView.animate().alpha(1.0f).setDuration(1500).setInterpolator(new LinearInterpolator());
                    adView.setVisibility(View.VISIBLE);
                    // Later ad loads leave the buttons alone once adShown is true.
                    if(adShown == false) {
                        setupFabs();
                    }
                    adShown = true;
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Hiding the banner before setupFabs drops the buttons back to fab_margin.
                    // Clearing adShown lets a later successful load lift them again.
                    adView.setVisibility(View.GONE);
                    setupFabs();
                    adShown = false;
                }
            });
        }
    }

    /**
     * Builds the adapter over rosterStore using the stored activity field; the parameter itself is
     * not read.
     */
    private RosterListAdapter createAdapter(MainActivity activity) {
        return new RosterListAdapter(rosterStore, this.activity, animateFirstLoad);
    }

    /**
     * Both date buttons start with today's date as text; the picker changes that text, and OK
     * parses the two texts back into dates. An empty result shows a toast instead of sharing.
     */
    public static void shareRosters(final MainActivity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.dialog_share_alert_title));

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogView = inflater.inflate(R.layout.dialog_share, null);
        builder.setView(dialogView);

        final Button fromButton = (Button) dialogView.findViewById(R.id.dialog_share_date_from);
        final Button tillButton = (Button) dialogView.findViewById(R.id.dialog_share_date_till);

        fromButton.setText(AppHelper.formatDefaultDate(new Date()));
        tillButton.setText(AppHelper.formatDefaultDate(new Date()));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("RosterList", "Share chosen for Roster");
                Date from = AppHelper.parseDefaultDate(fromButton.getText().toString());
                Date till = AppHelper.parseDefaultDate(tillButton.getText().toString());
                List<Roster> entries = findRostersBetween(activity, from, till);
                if(!entries.isEmpty()) {
                    shareRosters(activity,entries, fromButton.getText().toString(), tillButton.getText().toString());
                } else {
                    Toast.makeText(activity, R.string.roster_share_no_events, Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton(activity.getString(R.string.cancel), null);

        fromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimePickClicked(v, activity, dialogView);
            }
        });
        tillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimePickClicked(v, activity, dialogView);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Dialog buttons exist only after show(), so the colours are set afterwards.
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
    }

    public static void onTimePickClicked(final View view, MainActivity activity, View dialogView) {
        // Passes the dialog view and the id of the pressed button to the picker.
        RosterDatePickerFragment dateFragment = (RosterDatePickerFragment) new RosterDatePickerFragment().setTarget(dialogView, view.getId());
        dateFragment.show(activity.getSupportFragmentManager(), "Date Picker");
    }

    /**
     * A roster is kept unless it ends before from or starts after till, so touching ends count as
     * overlap. Example: for the range 10–15 March, a roster from 15 to 20 March is kept and one
     * from 16 to 20 March is not. Every roster's dates must parse with AppHelper.parseDefaultDate.
     */
    public static List<Roster> findRostersBetween(MainActivity activity, Date from, Date till) {
        List<Roster> result = new ArrayList();

        DocumentManager rosterManager = DocumentManager.getInstance(activity);
        List<Roster> rostersToCheck = rosterManager.getRosters();

        for(Roster roster : rostersToCheck) {
            Date rosterFrom = AppHelper.parseDefaultDate(roster.getDateFrom());
            Date rosterTill = AppHelper.parseDefaultDate(roster.getDateTill());

            if(!(rosterTill.before(from) || rosterFrom.after(till))) {
                result.add(roster);
            }
        }

        return result;
    }

    /**
     * Each roster adds a numbered entry, starting at 1, in the form "1. <type>: <name>" followed
     * by its share text. A type other than Ship, Course or Other adds no label.
     */
    public static void shareRosters(Context context,List<Roster> rosters, String from, String till) {
        StringBuilder message = new StringBuilder();
        int count = 1;
        for(Roster roster : rosters) {
            message.append(count);
            message.append(".");
            message.append(" ");
            switch (roster.getType()) {
                case Ship:
                    message.append(context.getResources().getString(R.string.roster_button_ship));
                    break;
                case Course:
                    message.append(context.getResources().getString(R.string.roster_button_course));
                    break;
                case Other:
                    message.append(context.getResources().getString(R.string.roster_button_other));
                    break;
            }
            message.append(":");
            message.append(" ");
            message.append(roster.getName());
            message.append(roster.buildShareText(context));
            // Logs the whole message built so far, not just the current entry.
            Log.d("RosterList", "Prepared message for share: " + message);
            count++;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.roster_share_subject)
                + context.getString(R.string.share_from) + " "
                + from + " "
                + context.getString(R.string.share_till) + " "
                + till);

        // Wraps the send intent in a chooser so the user picks the target app.
        context.startActivity(Intent.createChooser(sendIntent,"Share"));
    }

    static boolean sFirstLoad = false;

    public boolean remove(Roster roster) {
        boolean success = false;

        Log.d("Dokumenty", "Remove pressed for Roster " + roster.toString());

        // The position is looked up in the store's current order before deleting. An id that is
        // not found leaves the store untouched and returns false.
        int position = this.indexOfId(roster.getId());
        if (position != -1) {
            success = rosterStore.deleteRoster(roster);
            adapter.notifyItemRemoved(position);
            roster_list.removeAllViews();
        }

        return success;
    }

    /**
     * Linear scan that returns the first roster with a matching id, or -1 if none matches.
     */
    public int indexOfId(int id) {
        List<Roster> rosters = rosterStore.getRosters();
        int position = -1;
        for (int i = 0; i < rosters.size(); i++) {
            if (rosters.get(i).getId() == id) {
                position = i;
                break;
            }
        }

        return position;
    }

    public boolean add(Roster roster) {
        // The adapter is refreshed and child views are cleared whether or not the store reports
        // success.
        boolean result = rosterStore.addRoster(roster);

        adapter.notifyDataSetChanged();
        roster_list.removeAllViews();

        return result;
    }

    public boolean update(Roster roster) {
        boolean success = rosterStore.updateRoster(roster);

        adapter.notifyDataSetChanged();
        roster_list.removeAllViews();

        return success;
    }

    public void sortRosters() {
        Log.d("Dokumenty", "Roster sort requested");
        // The store is sorted in place first, so the new adapter reads the sorted order.
        rosterStore.sortRosters();

        // A new adapter is built on every sort, always with animateFirstLoad set to true.
        adapter = new RosterListAdapter(rosterStore, this.activity, true);
        roster_list.setAdapter(adapter);
    }
}
