/*
 * Switches the main activity between a night and a normal appearance. changeToNightMode and
 * changeToNormalMode set the flag first, then recolour a fixed set of views, set the window
 * brightness, and recolour any registered views. In night mode the window brightness is fixed at
 * 0.1. In normal mode it follows the system brightness setting, scaled from 0–255 down to 0–1. The
 * window's layout params are captured once in the constructor, then changed and applied again on
 * each call.
 */
package doc.freelance.droid.com.dokumenty.util;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import doc.freelance.droid.com.dokumenty.DocumentListController;
import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.NotesController;
import doc.freelance.droid.com.dokumenty.NotificationsPanel;
import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.RecordListController;
import doc.freelance.droid.com.dokumenty.RestHours.RestHoursListController;
import doc.freelance.droid.com.dokumenty.RosterListController;

import java.util.ArrayList;
import java.util.List;

public class BrightnessChanger {

    MainActivity mainActivity;
    ContentResolver contentResolver;
    WindowManager.LayoutParams layoutParams;
    List<View> viewsToChangeList;
    /**
     * Read by changeBrightNess and changeViews. setIsNightMode only stores it and redraws nothing.
     */
    boolean isNightMode = false;

    public BrightnessChanger(MainActivity mainActivity){
        this.mainActivity = mainActivity;
        contentResolver = mainActivity.getContentResolver();
        layoutParams = mainActivity.getWindow().getAttributes();
        viewsToChangeList = new ArrayList<>();
    }

    public boolean isNightMode(){return  isNightMode;}
    public void setIsNightMode(boolean isNight){this.isNightMode = isNight;}

    public  void changeBrightNess(){
        // If the setting cannot be read, this stays 0, and normal mode then applies a brightness
        // of 0.
        int currentBrightness = 0;
        try {
            currentBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if(isNightMode){
            layoutParams.screenBrightness = 0.1f;
            // Changing the captured params alone has no effect until they are passed back to the
            // window.
            mainActivity.getWindow().setAttributes(layoutParams);
        }
        else{
            // The float cast avoids integer division, which would give 0 for every value under
            // 255. For example, a system value of 128 gives about 0.50.
            layoutParams.screenBrightness = (float) currentBrightness / 255;
            mainActivity.getWindow().setAttributes(layoutParams);
        }
    }

    public void changeToNightMode(){
        isNightMode = true;
        // The flag is set first because changeBrightNess and changeViews both read it.
        changeBackground(R.color.backgroundnight, true);
        changeBrightNess();
        changeViews();
    }

    public void changeToNormalMode(){
        isNightMode = false;
        changeBackground(R.color.background, false);
        changeBrightNess();
        changeViews();
    }

    /**
     * The isNightMode parameter shadows the field, so the choice below depends only on the
     * argument. In normal mode, five form windows get their own card colours and the rest get the
     * given colour. In night mode, every listed view gets the given colour. Each id looked up here
     * is expected to be in the activity's layout.
     */
    public void changeBackground(int color, boolean isNightMode){
        int backgroundStatic = this.mainActivity.getResources().getColor(color);
        int notesBackground = this.mainActivity.getResources().getColor(R.color.notes_cardview_background);
        int shipBackground = this.mainActivity.getResources().getColor(R.color.new_ship_background);
        int booksBackground = this.mainActivity.getResources().getColor(R.color.record_book_cardview_background);
        int scrollViewBackground = this.mainActivity.getResources().getColor(R.color.new_ship_background);
        int appraisalBackground = this.mainActivity.getResources().getColor(R.color.appraisal_cardview_background);

        if(!isNightMode) {
            this.mainActivity.findViewById(R.id.new_note_window).setBackgroundColor(notesBackground);
            this.mainActivity.findViewById(R.id.ship_window).setBackgroundColor(shipBackground);
            this.mainActivity.findViewById(R.id.book_scroll).setBackgroundColor(booksBackground);
            this.mainActivity.findViewById(R.id.ship_scroll).setBackgroundColor(scrollViewBackground);
            this.mainActivity.findViewById(R.id.scrollViewAppraisalAdd).setBackgroundColor(appraisalBackground);
        }
        else{
            this.mainActivity.findViewById(R.id.new_note_window).setBackgroundColor(backgroundStatic);
            this.mainActivity.findViewById(R.id.ship_window).setBackgroundColor(backgroundStatic);
            this.mainActivity.findViewById(R.id.book_scroll).setBackgroundColor(backgroundStatic);
            this.mainActivity.findViewById(R.id.ship_scroll).setBackgroundColor(backgroundStatic);
            this.mainActivity.findViewById(R.id.scrollViewAppraisalAdd).setBackgroundColor(backgroundStatic);
        }

        this.mainActivity.findViewById(R.id.new_roster_window).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.new_certificate_window).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.content_main).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.document_list).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.notification_list).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.feedback_window).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.sea_record_list).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.roster_list).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.info_window).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.terms_window).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.notes_list).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.rest_hours_list).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.scrollViewDocumentAdd).setBackgroundColor(backgroundStatic);
        this.mainActivity.findViewById(R.id.appraisal_list).setBackgroundColor(backgroundStatic);


        ViewFlipper viewFlipper = (ViewFlipper) this.mainActivity.findViewById(R.id.viewflipper);


        // rebuild the controller of the currently shown page so it picks up the new colors
        switch (viewFlipper.getDisplayedChild()) {
            case 1:
            case 2:
                this.mainActivity.certificateStore = new DocumentListController(this.mainActivity);
                break;
            case 3:
                MainActivity.notifications = new NotificationsPanel(this.mainActivity);
                break;
            case 5:
            case 6:
                this.mainActivity.recordBookStore = new RecordListController(this.mainActivity);
                break;
            case 7:
            case 8:
                this.mainActivity.rosterStore = new RosterListController(this.mainActivity);
                break;
            case 11:
            case 12:
                this.mainActivity.noteStore = new NotesController(this.mainActivity);
                break;
            case 13:
            case 14:
                this.mainActivity.restHoursStore = new RestHoursListController(this.mainActivity);
                break;
        }
    }

    /**
     * The same view can be added more than once; it is then simply recoloured again.
     */
    public void registerLayout(View calendarView){
        viewsToChangeList.add(calendarView);
    }

    public void unregisterLayouts(){
        viewsToChangeList.clear();
    }

    public void changeViews(){
        // In normal mode the registered views get the calendar colour, not the page colour used in
        // changeBackground.
        int backgroundColor = isNightMode ? R.color.backgroundnight : R.color.calendar_background;
        for(View calendarView: viewsToChangeList){
            calendarView.setBackgroundColor(mainActivity.getResources().getColor(backgroundColor));
            calendarView.invalidate();
        }

    }

}
