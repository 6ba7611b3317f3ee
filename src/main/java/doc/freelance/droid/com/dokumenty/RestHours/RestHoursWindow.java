/*
 * Holds the ship form's shared state in static fields: the entry being shown or edited, and the
 * window mode, 1 for preview and 2 for editing. showPreview stores an entry and fills the form
 * read-only; enableEditing then unlocks the fields, starting from a new blank entry when none is
 * stored. getCurrentEntry hands the stored entry to other code, and resetPreview and clearPreview
 * replace it with a blank entry or with none. Both display methods look fields up from the given
 * view's root and call invalidateOptionsMenu after setting windowMode.
 */
package doc.freelance.droid.com.dokumenty.RestHours;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;

import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;

public class RestHoursWindow {

    // 1 = preview, 2 = editing
    public static int windowMode = 1;
    private static final String TAG = "RestHoursWindow";

    /**
     * Null until showPreview or resetPreview runs, and again after clearPreview. enableEditing
     * replaces null with a new RestEntry.
     */
    private static RestEntry previewHours = null;

    public static void showPreview(View fragmentView, RestEntry hours, MainActivity act) {
        previewHours = hours;
        windowMode = 1;
        act.invalidateOptionsMenu();

        Log.d(TAG, "RestHours preview: " + hours.toString());

        final View root = fragmentView.getRootView();

        ScrollView scrollView = (ScrollView) root.findViewById(R.id.ship_scroll);
        // Scrolls back to the top so the form opens at its first field.
        scrollView.scrollTo(0, 0);

        EditText shipName = (EditText) root.findViewById(R.id.ship_ship_name_edit);
        EditText imo = (EditText) root.findViewById(R.id.ship_imo_edit);
        EditText rank = (EditText) root.findViewById(R.id.ship_rank_edit);
        EditText seafarer = (EditText) root.findViewById(R.id.ship_seafarer_edit);
        EditText flag = (EditText) root.findViewById(R.id.ship_flag_edit);
        RadioButton watchkeeper = (RadioButton) root.findViewById(R.id.ship_radioButton);
        RadioButton notWatchkeeper = (RadioButton) root.findViewById(R.id.ship_radioButton2);

        shipName.setText(hours.getVesselName());
        // The entry id is kept as the ship name field's tag.
        shipName.setTag(hours.getId());
        shipName.setEnabled(false);

        imo.setText(hours.getImoNumber());
        imo.setEnabled(false);

        rank.setText(hours.getPosition());
        rank.setEnabled(false);


        seafarer.setText(hours.getSeafarer());
        seafarer.setEnabled(false);

        flag.setText(hours.getFlag());
        flag.setEnabled(false);

        // Exactly one of the two radio buttons is checked, following isWatchKeeper.
        watchkeeper.setChecked(hours.isWatchKeeper());
        watchkeeper.setEnabled(false);

        notWatchkeeper.setChecked(! hours.isWatchKeeper());
        notWatchkeeper.setEnabled(false);


        MainActivity.helpDialog.setHelpImage(R.drawable.help_rest_hours_add);
    }

    public static void enableEditing(View fragmentView, MainActivity act) {
        // With no stored entry, the form edits a fresh RestEntry, so getCurrentEntry is not null
        // after this call.
        if(previewHours == null) {
            resetPreview();
        }
        windowMode = 2;
        act.invalidateOptionsMenu();

        final View root = fragmentView.getRootView();

        ScrollView scrollView = (ScrollView) root.findViewById(R.id.ship_scroll);
        scrollView.scrollTo(0, 0);

        EditText shipName = (EditText) root.findViewById(R.id.ship_ship_name_edit);
        EditText imo = (EditText) root.findViewById(R.id.ship_imo_edit);
        EditText rank = (EditText) root.findViewById(R.id.ship_rank_edit);
        EditText seafarer = (EditText) root.findViewById(R.id.ship_seafarer_edit);
        EditText flag = (EditText) root.findViewById(R.id.ship_flag_edit);
        RadioButton watchkeeper = (RadioButton) root.findViewById(R.id.ship_radioButton);
        RadioButton notWatchkeeper = (RadioButton) root.findViewById(R.id.ship_radioButton2);

        shipName.setEnabled(true);
        imo.setEnabled(true);
        rank.setEnabled(true);
        seafarer.setEnabled(true);
        flag.setEnabled(true);
        watchkeeper.setEnabled(true);
        notWatchkeeper.setEnabled(true);

        // Night mode sets the night background; in day mode the current background is left as it
        // is.
        if(act.brightnessChanger.isNightMode()) {
            scrollView.setBackgroundColor(act.getResources().getColor(R.color.backgroundnight));
        }

        act.adController.scheduleDisplay(R.drawable.help_rest_hours_add);
    }

    protected static void resetPreview() {
        previewHours = new RestEntry();
    }

    public static RestEntry getCurrentEntry() {
        return previewHours;
    }

    protected static void clearPreview() {
        previewHours = null;
    }
}
