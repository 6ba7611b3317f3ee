/*
 * Drives the single record-book screen in two modes. showPreview fills every field from a record
 * and disables them, while showAddForm enables the same fields, attaches the call-sign filter and
 * fills in defaults for entry. Both methods share the static currentRecord and viewMode, so other
 * code reads the last record shown and the mode it is in. Calling showPreview and then showAddForm
 * on the same view gives an edit form pre-filled from that record. Calling showAddForm alone
 * starts from whatever currentRecord holds, and creates an empty record when it is null. The
 * preview path also starts the banner load through loadAdBanner.
 */
package doc.freelance.droid.com.dokumenty;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.Date;

public class RecordBookScreen {
	
	/**
	 * Values for viewMode. After each mode switch the activity's options menu is invalidated, so
	 * it is rebuilt for the new mode.
	 */
	public static final int VIEW = 1;
	public static final int EDIT = 2;
	public static int viewMode = VIEW;
	
	/**
	 * Record the screen is showing or editing. showPreview sets it, newRecord replaces it, and
	 * clearRecord nulls it so the next showAddForm begins with a fresh record.
	 */
	private static SeaRecord currentRecord = null;
	
	protected static void newRecord() {
		currentRecord = new SeaRecord();
	}
	
	protected static SeaRecord getCurrentRecord() {
		return currentRecord;
	}
	
	protected static void clearRecord() {
		currentRecord = null;
	}
	
	/**
	 * Stores the reference it is given as currentRecord, so later changes made through
	 * getCurrentRecord reach that same object. showRecord passes a copy for this reason.
	 */
	public static void showPreview(final View view, SeaRecord record, final MainActivity activity) {
		currentRecord = record;
    	viewMode = VIEW;
    	activity.invalidateOptionsMenu();
		Log.d("Dokumenty", "SeaRecord preview: " + record.toString());
    	// Fields are looked up from the root view, so any view inside the screen can be passed in.
    	View rootView = view.getRootView();
    	
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.book_scroll);
        // Resets to the top so a record opened after scrolling through a previous one starts at
        // its first field.
        scrollView.scrollTo(0, 0);
        
    	// get fields
		EditText bookShipNameEdit = (EditText) rootView.findViewById(R.id.book_ship_name_edit);
        EditText bookVesselEdit = (EditText) rootView.findViewById(R.id.book_vessel_edit);
        EditText bookCallSignEdit = (EditText) rootView.findViewById(R.id.book_call_sign_edit);
        EditText bookRegistryPortEdit = (EditText) rootView.findViewById(R.id.book_registry_port_edit);
        EditText bookImoEdit = (EditText) rootView.findViewById(R.id.book_imo_edit);
        EditText bookPowerEdit = (EditText) rootView.findViewById(R.id.book_power_engine_edit);
        EditText bookWeightEdit = (EditText) rootView.findViewById(R.id.book_dwt_grt_edit);
        EditText bookOwnerEdit = (EditText) rootView.findViewById(R.id.book_ship_owner_edit);
        EditText bookPlaceEdit = (EditText) rootView.findViewById(R.id.book_join_place_edit);
        EditText bookLeavePlaceEdit = (EditText) rootView.findViewById(R.id.book_leave_place_edit);
        EditText bookVoyageEdit = (EditText) rootView.findViewById(R.id.book_voyage_type_edit);
        EditText bookRankEdit = (EditText) rootView.findViewById(R.id.book_rank_edit);
        
        TextView seaTimeTextView = (TextView) rootView.findViewById(R.id.book_sea_time);
        
        Spinner hpKwSpinner = (Spinner) rootView.findViewById(R.id.book_hp_kw_spinner);
        Spinner dwtGrtSpinner = (Spinner) rootView.findViewById(R.id.book_dwt_grt_edit_spinner);
        
        final Button joinDate = (Button) rootView.getRootView().findViewById(R.id.book_join_date_edit);
        final Button leaveDate = (Button) rootView.getRootView().findViewById(R.id.book_leave_date_edit);
		
        // fill and disable fields
        bookShipNameEdit.setText(record.getShipName());
        bookShipNameEdit.setEnabled(false);
        bookVesselEdit.setText(record.getShipType());
        bookVesselEdit.setEnabled(false);
        bookCallSignEdit.setText(record.getSign());
        bookCallSignEdit.setEnabled(false);
        bookRegistryPortEdit.setText(record.getPort());
        bookRegistryPortEdit.setEnabled(false);
        bookImoEdit.setText(record.getImo());
        bookImoEdit.setEnabled(false);
        bookPowerEdit.setText(String.valueOf(record.getPower()));
        bookPowerEdit.setEnabled(false);
        hpKwSpinner.setEnabled(false);
        bookWeightEdit.setText(String.valueOf(record.getWeight()));
        bookWeightEdit.setEnabled(false);
        dwtGrtSpinner.setEnabled(false);
        
		// A new adapter is attached on each call, and the selection then follows the record's
		// flags: index 0 when isHp is true and index 1 otherwise. The weight spinner does the same
		// with isDwt.
		ArrayAdapter<CharSequence> powerAdapter = ArrayAdapter.createFromResource(
				view.getContext(), R.array.book_power_array, R.layout.power_spinner_item );
		powerAdapter.setDropDownViewResource(R.layout.expiry_spinner_dropdown);
		hpKwSpinner.setAdapter(powerAdapter);
		hpKwSpinner.setSelection(record.isHp() ? 0 : 1);
		
		ArrayAdapter<CharSequence> weightAdapter = ArrayAdapter.createFromResource(
				view.getContext(), R.array.book_dwt_grt_array, R.layout.power_spinner_item );
		weightAdapter.setDropDownViewResource(R.layout.expiry_spinner_dropdown);
		dwtGrtSpinner.setAdapter(weightAdapter);
		dwtGrtSpinner.setSelection(record.isDwt() ? 0 : 1);
		
        bookOwnerEdit.setText(record.getOwner());
        bookPlaceEdit.setText(record.getJoinPlace());
        bookLeavePlaceEdit.setText(record.getLeavePlace());
        bookVoyageEdit.setText(record.getVoyageType());
        bookRankEdit.setText(record.getRank());
        
        // set dates
        joinDate.setText(record.getJoinDate());
        leaveDate.setText(record.getLeaveDate());
        seaTimeTextView.setText(SeaRecordsListAdapter.recordDurationText(record, rootView.getContext().getResources()));
        
        // disable fields
        bookOwnerEdit.setEnabled(false);
        bookPlaceEdit.setEnabled(false);
        bookLeavePlaceEdit.setEnabled(false);
        bookVoyageEdit.setEnabled(false);
        bookRankEdit.setEnabled(false);
        joinDate.setEnabled(false);
        leaveDate.setEnabled(false);
        
        // this call paint record book in night mode
        if (activity.brightnessChanger.isNightMode()) {
            view.setBackgroundColor(activity.getResources().getColor(R.color.backgroundnight));
        }
        
        // set help dialog res id
        MainActivity.helpDialog.setHelpImage(R.drawable.help_record_book_detail);
        
		loadAdBanner(activity);
	}
    
    /**
     * Uses currentRecord as it stands, so a record left by showPreview becomes the form's data and
     * only a null record is replaced by an empty one. Spinners, date buttons and the call-sign
     * field are found under view, and the other fields under the root view.
     */
    public static void showAddForm(View view, final MainActivity activity) {
    	if (currentRecord == null)
    		newRecord();
    	
    	viewMode = EDIT;
    	activity.invalidateOptionsMenu();
    	
        // power
        Spinner hpKwSpinner = (Spinner) view.findViewById(R.id.book_hp_kw_spinner);
		ArrayAdapter<CharSequence> powerAdapter = ArrayAdapter.createFromResource(
				view.getContext(), R.array.book_power_array, R.layout.power_spinner_item );
		powerAdapter.setDropDownViewResource(R.layout.expiry_spinner_dropdown);
		hpKwSpinner.setAdapter(powerAdapter);
		
        // weight
        Spinner dwtGrtSpinner = (Spinner) view.findViewById(R.id.book_dwt_grt_edit_spinner);
		ArrayAdapter<CharSequence> weightAdapter = ArrayAdapter.createFromResource(
				view.getContext(), R.array.book_dwt_grt_array, R.layout.power_spinner_item );
		weightAdapter.setDropDownViewResource(R.layout.expiry_spinner_dropdown);
		dwtGrtSpinner.setAdapter(weightAdapter);
		// Selections are set only after both adapters are attached. Index 0 means isHp or isDwt is
		// true, and index 1 means false.
		hpKwSpinner.setSelection(currentRecord.isHp() ? 0 : 1);
		dwtGrtSpinner.setSelection(currentRecord.isDwt() ? 0 : 1);
		
		// dates
        final Button joinDate = (Button) view.findViewById(R.id.book_join_date_edit);
        final Button leaveDate = (Button) view.findViewById(R.id.book_leave_date_edit);
        // Only an unset join date defaults to today in dd/MM/yyyy. An existing date keeps whatever
        // text the button already shows.
        if (currentRecord.getJoinDate() == null) {
        	joinDate.setText(AppHelper.formatDate(new Date(), "dd/MM/yyyy"));
        }
        
    	// call sign accepts only digits and capital letters
        EditText signEdit = (EditText) view.findViewById(R.id.book_call_sign_edit);
        // The input type asks the keyboard for capitals, while the filter below enforces the rule
        // on every insertion, pasted text included.
        signEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        InputFilter filter = new InputFilter() { 
        		@Override 
        		public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) { 
        			for (int i = start; i < end; i++) {
        				char c = source.charAt(i);
        				if(!Character.isLetterOrDigit(c)) {
        					Toast.makeText(view.getContext(), R.string.book_only_digits_warning, Toast.LENGTH_SHORT).show();
        					return "";
        				}
        				if ((Character.isLetter(c)) && !Character.isUpperCase(c)) {
        					Toast.makeText(view.getContext(), R.string.book_only_capital_letters, Toast.LENGTH_SHORT).show();
        					return "";
        				}
                    } 
        			return null;
                } 
            };
        
        signEdit.setFilters(new InputFilter[] { filter });
        
    	View rootView = view.getRootView();
    	
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.book_scroll);
        scrollView.scrollTo(0, 0);
        
    	// get fields
		EditText bookShipNameEdit = (EditText) rootView.findViewById(R.id.book_ship_name_edit);
        EditText bookVesselEdit = (EditText) rootView.findViewById(R.id.book_vessel_edit);
        EditText bookCallSignEdit = (EditText) rootView.findViewById(R.id.book_call_sign_edit);
        EditText bookRegistryPortEdit = (EditText) rootView.findViewById(R.id.book_registry_port_edit);
        EditText bookImoEdit = (EditText) rootView.findViewById(R.id.book_imo_edit);
        EditText bookPowerEdit = (EditText) rootView.findViewById(R.id.book_power_engine_edit);
        EditText bookWeightEdit = (EditText) rootView.findViewById(R.id.book_dwt_grt_edit);
        EditText bookOwnerEdit = (EditText) rootView.findViewById(R.id.book_ship_owner_edit);
        EditText bookPlaceEdit = (EditText) rootView.findViewById(R.id.book_join_place_edit);
        EditText bookLeavePlaceEdit = (EditText) rootView.findViewById(R.id.book_leave_place_edit);
        EditText bookVoyageEdit = (EditText) rootView.findViewById(R.id.book_voyage_type_edit);
        EditText bookRankEdit = (EditText) rootView.findViewById(R.id.book_rank_edit);
        
        TextView seaTimeTextView = (TextView) rootView.findViewById(R.id.book_sea_time);
        
        // Every input, spinner and date button is re-enabled because a preceding showPreview on
        // the same layout disabled them.
        bookShipNameEdit.setEnabled(true);
        bookVesselEdit.setEnabled(true);
        signEdit.setEnabled(true);
        bookRegistryPortEdit.setEnabled(true);
        bookImoEdit.setEnabled(true);
        bookPowerEdit.setEnabled(true);
        bookShipNameEdit.setEnabled(true);
        bookVesselEdit.setEnabled(true);
        bookCallSignEdit.setEnabled(true);
        bookRegistryPortEdit.setEnabled(true);
        bookImoEdit.setEnabled(true);
        bookPowerEdit.setEnabled(true);
        bookWeightEdit.setEnabled(true);
        dwtGrtSpinner.setEnabled(true);
        hpKwSpinner.setEnabled(true);
        bookOwnerEdit.setEnabled(true);
        bookPlaceEdit.setEnabled(true);
        bookLeavePlaceEdit.setEnabled(true);
        bookVoyageEdit.setEnabled(true);
        bookRankEdit.setEnabled(true);
        joinDate.setEnabled(true);
        leaveDate.setEnabled(true);
        
        // Sea time is computed from the date buttons' current text, so it already reflects a join
        // date defaulted just above.
        seaTimeTextView.setText(SeaRecordsListAdapter.durationText(joinDate.getText().toString(),
        		leaveDate.getText().toString(),  rootView.getContext().getResources()));
        
        // this call paint record book in night mode
        if (activity.brightnessChanger.isNightMode()) {
            view.findViewById(R.id.book_scroll).setBackgroundColor(activity.getResources().getColor(R.color.backgroundnight));
        }
        // Help for the add form is scheduled through the ad controller instead of being set
        // directly on the help dialog.
        activity.adController.scheduleDisplay(R.drawable.help_record_book_add);
    }
    
    /**
     * In the full version the banner is hidden. Otherwise it loads with a delay; when onAdLoaded() fires it
     * fades in from alpha 0.1 to 1 over 1500 ms, and a failed load hides it.
     */
    public static void loadAdBanner(final MainActivity activity) {
    	
    	// The banner is looked up on the activity, so it must be in the current layout when this
    	// runs.
    	final AdView adView = (AdView) activity.findViewById(R.id.adViewRecordBookAdd);
    	
    	if (activity.isFullVersion()) {
        	adView.setVisibility(View.GONE);
        } else {
        	activity.adController.loadAdWithDelay(adView);
        	adView.setAdListener(new AdListener() {
        		@Override
        		public void onAdLoaded() {
        			super.onAdLoaded();
        			// Alpha is lowered before the view is made visible, so the banner starts the
        			// fade faint rather than at full opacity.
        			adView.setAlpha(0.1f);
        			adView.animate().alpha(1.0f).setDuration(1500).setInterpolator(new LinearInterpolator());
        			adView.setVisibility(View.VISIBLE);
        		}
        		
        		@Override
        		public void onAdFailedToLoad(int errorCode) {
        			super.onAdFailedToLoad(errorCode);
        			adView.setVisibility(View.GONE);
        		}
        	});
        }
    }
}
