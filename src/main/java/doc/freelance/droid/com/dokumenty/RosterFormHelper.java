/*
 * Drives the roster form between a read-only preview (mode 1) and an editable form (mode 2),
 * keeping the roster on screen in a shared static field. showRosterPreview stores the given
 * roster, fills and disables the widgets, and highlights its type button through selectRosterType.
 * showRosterEditor then re-enables the same widgets for whatever roster is current, creating an
 * empty one when none is set, so calling it after a preview edits that previewed roster. The
 * public mode and selectedType fields carry form state to other code, and setupAdView either hides
 * the ad view or loads it with a fade-in.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;

public class RosterFormHelper
    {

    /**
     * Shared by every caller: showRosterPreview, createRoster and clearRoster set it, and
     * showRosterEditor reads it.
     */
    private static Roster currentRoster = null;
    /**
     * 1 means preview and 2 means edit; each change is followed by invalidateOptionsMenu so the
     * options menu is rebuilt for the new mode.
     */
    public static int mode = 1;
    /**
     * Type chosen on the form, or null when none is chosen yet; selectRosterType and
     * showRosterEditor write it.
     */
    public static Roster.RosterType selectedType = null;

    protected static void createRoster() {
        currentRoster = new Roster();
    }
    protected static void clearRoster() {
        currentRoster = null;
    }
    protected static Roster getCurrentRoster(){
        return currentRoster;
    }

    public static void showRosterPreview(View rosterWindow, Roster roster, MainActivity activity)
        {
        // Replacing the current roster here is what lets a following showRosterEditor call edit
        // this roster instead of creating a new one.
        currentRoster = roster;
        // fill the values and show roster in a preview mode
        mode = 1;
        activity.invalidateOptionsMenu();
        Log.d("Dokumenty", "Roster preview: " + roster.toString());
        View view = rosterWindow.getRootView();
        EditText rosterNameEditText = (EditText) view.findViewById(R.id.roster_name_edit);
        rosterNameEditText.setEnabled(false);
        rosterNameEditText.setText(roster.getName());
        // The roster id rides on the name field as its tag.
        rosterNameEditText.setTag(roster.getId());
        Button fromDate = (Button) view.findViewById(R.id.roster_from_date);
        Button tillDate = (Button) view.findViewById(R.id.roster_till_date);
        Button other = (Button) rosterWindow.getRootView().findViewById(R.id.roster_other);
        Button course = (Button) rosterWindow.getRootView().findViewById(R.id.roster_course);
        Button ship = (Button) rosterWindow.getRootView().findViewById(R.id.roster_ship);
        // fill the dates
        fromDate.setEnabled(false);
        fromDate.setText(roster.getDateFrom());
        tillDate.setEnabled(false);
        tillDate.setText(roster.getDateTill());
        // set the right type button to look pressed:
        other.setEnabled(false); // notice that we don't want to be able to change it after created
        course.setEnabled(false);
        ship.setEnabled(false);
        // selectRosterType only changes backgrounds, the selected state and selectedType, so it
        // still highlights a button that was just disabled; a type matching no case leaves all
        // three buttons unhighlighted.
        switch (roster.getType())
            {
        case Ship:
            selectRosterType(ship, rosterWindow);
            break;
        case Course:
            selectRosterType(course, rosterWindow);
            break;
        case Other:
            selectRosterType(other, rosterWindow);
            break;
        default:
            break;
            }
        // the note may be null or empty:
        EditText note = (EditText) view.findViewById(R.id.roster_note);
        // fill the note
        if(roster.getNotes() != null){
            // When the notes are null the field's text is left as it was.
            note.setText(roster.getNotes());
        }
        note.setEnabled(false);
        MainActivity.helpDialog.showHelp(R.drawable.help_roster_detail);
        setupAdView(activity);
        }

    public static void showRosterEditor(View rosterWindowView, MainActivity activity)
        {
        // A roster left over from a preview is edited in place; a new empty Roster is created only
        // when none is current.
        if(currentRoster == null) {
            createRoster();
        }
        // switch the form to edit mode
        mode = 2;
        activity.invalidateOptionsMenu();
        // pre-select the selected type for further reference
        if(getCurrentRoster().getType() !=null){
            selectedType = getCurrentRoster().getType();
        } else {
            selectedType = null;
        }
        View view = rosterWindowView.getRootView();
        EditText rosterNameEditText = (EditText) view.findViewById(R.id.roster_name_edit);
        Button fromDate = (Button) view.findViewById(R.id.roster_from_date);
        Button tillDate = (Button) view.findViewById(R.id.roster_till_date);
        EditText note = (EditText) view.findViewById(R.id.roster_note);
        Button other = (Button) rosterWindowView.getRootView().findViewById(R.id.roster_other);
        Button course = (Button) rosterWindowView.getRootView().findViewById(R.id.roster_course);
        Button ship = (Button) rosterWindowView.getRootView().findViewById(R.id.roster_ship);
        // enable editing
        rosterNameEditText.setEnabled(true);
        rosterNameEditText.setFocusable(true);
        rosterNameEditText.setClickable(true);
        fromDate.setEnabled(true);
        tillDate.setEnabled(true);
        note.setEnabled(true);
        other.setEnabled(true);
        course.setEnabled(true);
        ship.setEnabled(true);
        // fill the dates
        fromDate.setText(getCurrentRoster().getDateFrom());
        tillDate.setText(getCurrentRoster().getDateTill());
        // Only night mode changes the scroll view background in this method.
        if(activity.brightnessChanger.isNightMode())
            {
            rosterWindowView.findViewById(R.id.roster_main_scrollview)
                            .setBackgroundColor(activity.getResources().getColor(R.color.backgroundnight));
            }
        activity.adController.scheduleDisplay(R.drawable.help_roster_add);
        }

    /**
     * Chooses the case from the clicked button's id, so it must be one of the three type buttons;
     * any other id leaves all three unselected and selectedType unchanged.
     */
    public static void selectRosterType(Button button, View rosterWindowView)
        {
        // set the right type button to look pressed:
        Button other = (Button) rosterWindowView.getRootView().findViewById(R.id.roster_other);
        Button course = (Button) rosterWindowView.getRootView().findViewById(R.id.roster_course);
        Button ship = (Button) rosterWindowView.getRootView().findViewById(R.id.roster_ship);
        // Clearing all three first means that, after a matching case, exactly one button ends up
        // selected.
        other.setSelected(false);
        ship.setSelected(false);
        course.setSelected(false);
        Resources resources = rosterWindowView.getContext().getResources();
        switch (button.getId())
            {
        case R.id.roster_ship:
            ship.setBackground(resources.getDrawable(R.drawable.roster_button_ship_selected));
            ship.setSelected(true);
            other.setBackground(resources.getDrawable(R.drawable.roster_button_other_normal));
            course.setBackground(resources.getDrawable(R.drawable.roster_button_course_normal));
            selectedType = Roster.RosterType.Ship;
            break;
        case R.id.roster_course:
            course.setBackground(resources.getDrawable(R.drawable.roster_button_course_selected));
            course.setSelected(true);
            other.setBackground(resources.getDrawable(R.drawable.roster_button_other_normal));
            ship.setBackground(resources.getDrawable(R.drawable.roster_button_ship_normal));
            selectedType = Roster.RosterType.Course;
            break;
        case R.id.roster_other:
            other.setBackground(resources.getDrawable(R.drawable.roster_button_other_selected));
            other.setSelected(true);
            course.setBackground(resources.getDrawable(R.drawable.roster_button_course_normal));
            ship.setBackground(resources.getDrawable(R.drawable.roster_button_ship_normal));
            selectedType = Roster.RosterType.Other;
            break;
        default:
            break;
            }
        }

    /**
     * Works on the activity's adViewRosterAdd view; in the full version it is hidden and no ad is
     * requested.
     */
    public static void setupAdView(final MainActivity activity)
        {
        // add the adview listener
        final AdView adView = (AdView) activity.findViewById(R.id.adViewRosterAdd);

        if(activity.isFullVersion()) {
            adView.setVisibility(View.GONE);
        } else {

        activity.adController.loadAdNow(adView);

        adView.setAdListener(new com.google.android.gms.ads.AdListener()
            {
            @Override
            public void onAdLoaded()
                {
                super.onAdLoaded();
                // Starts nearly transparent and fades linearly to fully opaque over 1500 ms.
                adView.setAlpha(0.1f);
                adView.animate()
                      .alpha(1f)
                      .setDuration(1500)
                      .setInterpolator(new LinearInterpolator());
                adView.setVisibility(AdView.VISIBLE);
                }

            @Override
            public void onAdFailedToLoad(int code)
                {
                super.onAdFailedToLoad(code);
                // GONE rather than INVISIBLE, so a failed ad takes no layout space.
                adView.setVisibility(AdView.GONE);
                }
            });
        }
    }
    }
