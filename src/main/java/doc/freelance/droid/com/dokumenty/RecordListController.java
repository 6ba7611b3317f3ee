/*
 * Manages the sea-service list by wiring a RecyclerView to an adapter over the shared
 * DocumentManager records, with a sort spinner, two floating buttons and a banner. It offers
 * adding, updating and removing records. The constructor builds these parts in a fixed order, and
 * the banner's load result later calls setupFabs again to lift the buttons above it or return them
 * to the bottom. Sorting reorders the records inside DocumentManager and installs a new adapter.
 * Static helpers open a record in RecordBookScreen's edit form, filter records by date range,
 * build and save a text-table export, and hand that file to a share chooser.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import doc.freelance.droid.com.dokumenty.statistics.SeaRecordStatisticsDialog;
import doc.freelance.droid.com.dokumenty.statistics.StatisticsManager;
import doc.freelance.droid.com.dokumenty.util.RecyclerScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordListController {
	
	
	/**
	 * Kept equal to the RecyclerView's adapter. Each sort replaces both together.
	 */
	SeaRecordsListAdapter adapter;
	/**
	 * Passed to the first adapter that createAdapter builds.
	 */
	boolean firstRun = true;
	public boolean adShown = false;
	private final MainActivity activity;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private DocumentManager recordManager;
	
	/**
	 * Static, so it outlives an instance, but the constructor resets it. While false, it stops the
	 * spinner's first selection callback from re-sorting the list.
	 */
	static boolean sortInitialized = false;
	
	private AdView adView;
	
	/**
	 * True until the first setupFabs call. While it is true, a non-full version leaves the button
	 * layout params exactly as inflated.
	 */
	public boolean fabLayoutPending = true;
	
	/**
	 * The RecyclerView must be found and given its layout manager before createAdapter runs, and
	 * adapter is read back from it afterwards. setupFabs runs before setupAds, so fabLayoutPending
	 * is already false when a load callback calls setupFabs again. showHelpHint runs last and
	 * reads the banner's visibility at that moment.
	 */
	public RecordListController(MainActivity activity) {
		firstRun = true;
		sortInitialized = false;
		this.activity = activity;
		recyclerView = (RecyclerView) this.activity.findViewById(R.id.main_recycler_view_record);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this.activity);
		recyclerView.setLayoutManager(layoutManager);
		recordManager = DocumentManager.getInstance(this.activity);
		recyclerView.setAdapter(createAdapter(this.activity));
		adapter = (SeaRecordsListAdapter) recyclerView.getAdapter();
		setupSortSpinner();
		setupFabs();

		registerStatistics();
		setupAds(this.activity);
		showHelpHint();
	}

	private void registerStatistics() {
		StatisticsManager.getInstance().updateRecordAndRosterStatistics(recordManager);
	}
	
	/**
	 * Picks the help image variant for a visible banner or a hidden one, based on visibility at
	 * call time.
	 */
	private void showHelpHint() {
		AdView adView = (AdView) activity.findViewById(R.id.adViewRecordBook);
		int helpId = adView.getVisibility() == View.VISIBLE ? R.drawable.help_record_book_ads :
			R.drawable.help_record_book;
		activity.adController.scheduleDisplayLater(helpId);
	}

	private void setupFabs() {
		// Clearing all listeners first keeps repeated calls from stacking scroll listeners on the
		// list.
		recyclerView.clearOnScrollListeners();
		FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fab_record_add);
		ColorStateList tint = fab.getBackgroundTintList();
		FloatingActionButton statsFab = (FloatingActionButton) activity.findViewById(R.id.fab_record_statistics);
		
		RecyclerScrollListener addFabListener = new RecyclerScrollListener(fab);
		RecyclerScrollListener statsFabListener = new RecyclerScrollListener(statsFab);
		
		recyclerView.addOnScrollListener(addFabListener);
		recyclerView.addOnScrollListener(statsFabListener);
		
		AdView adView = (AdView) activity.findViewById(R.id.adViewRecordBook);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fab.getLayoutParams();
		FrameLayout.LayoutParams statsParams = (FrameLayout.LayoutParams) statsFab.getLayoutParams();
		// When a banner is visible after the first layout pass, both buttons get a 55 dp bottom
		// margin so they sit above it. Gravity is cleared and then set to bottom-right for add and
		// bottom-left for statistics.
		if (!activity.isFullVersion() && adView != null && adView.getVisibility() == View.VISIBLE &&
				!fabLayoutPending) {
			params.gravity = 0;
			statsParams.gravity = 0;
			params.bottomMargin = AppHelper.dpToPx(55);
			statsParams.bottomMargin = AppHelper.dpToPx(55);
			
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			statsParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		} else if (activity.isFullVersion() || !fabLayoutPending){
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.fab_margin);
			statsParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			statsParams.bottomMargin = (int) activity.getResources().getDimension(R.dimen.fab_margin);
		}
		
		fabLayoutPending = false;
		
		// the buttons are replaced by new ones so the changed layout params take effect
		FloatingActionButton newAdd = new FloatingActionButton(activity);
		FloatingActionButton newStats = new FloatingActionButton(activity);
		
		newAdd.setImageDrawable(activity.getResources().getDrawable(R.drawable.plus));
		newAdd.setId(R.id.fab_record_add);
		newAdd.setLayoutParams(params);
		newAdd.setBackgroundTintList(tint);
		
		newStats.setImageDrawable(activity.getResources().getDrawable(R.drawable.statistics));
		newStats.setId(R.id.fab_record_statistics);
		newStats.setLayoutParams(statsParams);
		
		// The new buttons reuse the old ids, so later findViewById calls, including the next
		// setupFabs, find them. The scroll listeners are moved onto them with changeFab.
		ViewGroup parent = (ViewGroup) fab.getParent();
		parent.removeView(fab);
		parent.removeView(statsFab);
		
		parent.addView(newAdd);
		parent.addView(newStats);
		
		addFabListener.changeFab(newAdd);
		statsFabListener.changeFab(newStats);
		
		newAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecordBookScreen.clearRecord();
				// The child at index 6 of the flipper is replaced with a freshly inflated form, so
				// no text from the last record remains. Calling clearRecord first makes
				// showAddForm create an empty record.
				activity.contentFlipper.removeViewAt(6);
    			View view = activity.getLayoutInflater().inflate(R.layout.new_book, null);
    			activity.contentFlipper.addView(view, 6);
	    		RecordBookScreen.showAddForm(activity.findViewById(R.id.viewflipper), activity);
				activity.showWindow(6);
			}
		});
		
		newStats.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Statistics open only in the full version. Otherwise the billing info screen is
				// shown.
				if (activity.isFullVersion()) {
					SeaRecordStatisticsDialog dialog = new SeaRecordStatisticsDialog(activity,
						StatisticsManager.getInstance().getRecordStatistics());
					dialog.show();					
				} else {
					activity.billing.showInfoScreen();
				}
			}
		});
	}
	
	/**
	 * Returns null when no record overlaps the range, and then nothing is written. Rows are
	 * numbered downward from the record count: with three records sorted newest first, the newest
	 * gets 3 and the oldest gets 1. The table is saved to filename before its rendered text is
	 * returned.
	 */
	public static StringBuilder buildExport(final MainActivity activity, Date from, Date till, String filename) {
		List<SeaRecord> records = filterRecordsByDate(activity, from, till);
		if (records == null || records.isEmpty())
			return null;
		
        TextTable tt = new TextTable();
        
        // add header
        tt.addRow(activity.getString(R.string.no), activity.getString(R.string.vessel), 
        	activity.getString(R.string.ship_owner), activity.getString(R.string.type),
        	activity.getString(R.string.call_sign), activity.getString(R.string.dwtgrt),
        	activity.getString(R.string.enghp), activity.getString(R.string.voyage_type),
        	activity.getString(R.string.signon), activity.getString(R.string.signoff),
        	activity.getString(R.string.rank), activity.getString(R.string.seatime));
        
        int num = records.size();
        for (SeaRecord c : records) {
		    tt.addRow("" + (num--), c.getShipName(), 
		    	c.getOwner(), c.getShipType(), c.getSign(), c.weightLabel(),
		    	c.powerLabel(), c.getVoyageType(), c.getJoinDate(), c.getLeaveDate(),
		    	c.getRank(), SeaRecordsListAdapter.durationText(c.getJoinDate(), c.getLeaveDate(),
		    		activity.getResources()).toString());		    
        }
        
        Log.d("SeaRecordsList", tt.toString());
        tt.saveToFile(activity, filename);
        return tt.render();
	}
	
	/**
	 * Keeps each record whose service period overlaps from..till, with both ends inclusive because
	 * before and after are strict. A record with no leave date counts as still running and ends
	 * now. For example, with a range of 01/01 to 31/01 and a record that joined 15/12 and left
	 * 10/01, the leave date is not before the start and the join date is not after the end, so the
	 * record is kept. The result is sorted by join date, newest first.
	 */
	public static List<SeaRecord> filterRecordsByDate(MainActivity activity, Date from, Date till) {
		List<SeaRecord> result = new ArrayList<SeaRecord>();
		
        for (SeaRecord r : DocumentManager.getInstance(activity).getSeaRecords()) {
        	Date joinDate = AppHelper.parseDefaultDate(r.getJoinDate());
        	Date leaveDate = AppHelper.parseDefaultDate(r.getLeaveDate());
        	if (leaveDate == null) 
        		leaveDate = new Date();
        	if (!(leaveDate.before(from) || joinDate.after(till))) {
        		result.add(r);
        	}
        }
        
        DocumentManager.sortByJoinDateDescending(result);
		return result;
	}
	
	/**
	 * Unlike the record-book screen, this banner loads at once. Only the first successful load
	 * re-lays out the buttons above it, because adShown stops later loads from rebuilding them. A
	 * failed load always lays them out without the banner.
	 */
	private void setupAds(MainActivity activity) {
    	adView = (AdView) this.activity.findViewById(R.id.adViewRecordBook);
    	
    	if (activity.isFullVersion()) {
    		adView.setVisibility(View.GONE);
        } else {
        	this.activity.adController.loadAdNow(adView);
    		
	        adView.setAdListener(new AdListener() {
	
	    		@Override
	    		public void onAdLoaded() {
	    			super.onAdLoaded();
	    			adView.setAlpha(0.1f);
	    			adView.animate().alpha(1.0f).setDuration(1500).setInterpolator(new LinearInterpolator());
	    			adView.setVisibility(View.VISIBLE);
	    			if (!adShown) {
	    				setupFabs();
	    			}
	    			adShown = true;
	    		}
	    		
	    		@Override
	    		public void onAdFailedToLoad(int errorCode) {
	    			super.onAdFailedToLoad(errorCode);
	    			adView.setVisibility(View.GONE);
	    			setupFabs();
	    			adShown = false;
	    		}
	    	});
        }
	}
	
	private SeaRecordsListAdapter createAdapter(MainActivity activity) {
		return new SeaRecordsListAdapter(recordManager, this.activity, firstRun);
	}

	/**
	 * The position is taken before deletion because notifyItemRemoved needs the old index. An id
	 * not in the list returns false without calling the manager. Otherwise the method returns the
	 * manager's delete result.
	 */
	public boolean remove(SeaRecord record) {
		Log.d("SeaRecordsList", "Remove Sea record pressed");
		int index = indexOfRecord(record.getId());
		if (index == -1)
			return false;
		boolean result = recordManager.deleteSeaRecord(record);
		adapter.notifyItemRemoved(index);
		recyclerView.removeAllViews();
		return result;
	}
	
	/**
	 * No insert position is computed here, so the whole list is refreshed after the manager adds
	 * the record.
	 */
	public boolean add(SeaRecord record) {
		boolean result = recordManager.addSeaRecord(record);
		adapter.notifyDataSetChanged();
		recyclerView.removeAllViews();
		return result;
	}

	/**
	 * Opens the record RecordBookScreen last held in the edit form, through showRecord's copy.
	 */
	public static boolean addSimilar(MainActivity activity) {
		SeaRecord record = RecordBookScreen.getCurrentRecord();
		return showRecord(record, activity);
	}
	
	/**
	 * The copy keeps edits away from the passed record. showPreview fills the fields and makes the
	 * copy currentRecord, so showAddForm then enables those filled fields instead of starting
	 * empty. Always returns true.
	 */
	public static boolean showRecord(SeaRecord record, MainActivity activity) {
		SeaRecord copy = new SeaRecord(record);
		RecordBookScreen.showPreview(activity.contentFlipper, copy, activity);
		RecordBookScreen.showAddForm(activity.contentFlipper, activity);
		activity.showWindow(6);
		return true;
	}

	
	public boolean update(SeaRecord record) {
		boolean result = recordManager.updateSeaRecord(record);
		adapter.notifyDataSetChanged();
		recyclerView.removeAllViews();
		return result;
	}
	
	/**
	 * setSelection restores the saved mode. The first onItemSelected that follows only stores that
	 * mode, because sortInitialized is still false. Later picks re-sort the list and store the new
	 * mode.
	 */
	public void setupSortSpinner() {
		// sort spinner
		final Spinner sortSpinner = (Spinner) activity.findViewById(R.id.sort_spinner_record);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
				R.array.filters_for_records_array, R.layout.sort_spinner_item);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner.setAdapter(adapter);
		sortSpinner.setSelection(AppHelper.getSearchSortMode(activity.getBaseContext()));
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				RecordListController.this.adapter.setAnimateEntries(true);
				
				// Position 0 sorts by ship name, 1 by join date ascending and 2 by join date
				// descending. Any other position changes nothing but still marks the spinner as
				// initialised.
				switch(position) {
				case 0:
					Log.e("SeaRecordsList", "Sort requested by ship name");
					if (sortInitialized)
						sortByShipName();
					AppHelper.setSearchSortMode(activity.getBaseContext(), AppHelper.SearchSortMode.ByShipName);
					
					break;
				case 1:
					Log.e("SeaRecordsList", "Sort requested by joinng date");
					if (sortInitialized)
						sortByJoinDate();
					AppHelper.setSearchSortMode(activity.getBaseContext(), AppHelper.SearchSortMode.FirstTop);
					break;
				case 2:
					Log.e("SeaRecordsList", "Sort requested by joing desc");
					if (sortInitialized)
						sortByJoinDateDesc();
					AppHelper.setSearchSortMode(activity.getBaseContext(), AppHelper.SearchSortMode.LastTop);
					break;
				}
				sortInitialized = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
	}
	
	/**
	 * Each sort reorders DocumentManager's list and installs a new adapter. It also updates the
	 * adapter field, so add, update and remove notify the adapter on screen.
	 */
	public void sortByShipName() {
		recordManager.sortSeaRecordsByName();
		recyclerView.setAdapter(adapter = new SeaRecordsListAdapter(recordManager, activity, true));
	}
	
	public void sortByJoinDate() {
		recordManager.sortSeaRecordsByJoinDate();
		recyclerView.setAdapter(adapter = new SeaRecordsListAdapter(recordManager, activity, true));
	}
	
	public void sortByJoinDateDesc() {
		recordManager.sortSeaRecordsByJoinDateDescending();
		recyclerView.setAdapter(adapter = new SeaRecordsListAdapter(recordManager, activity, true));
	}
	
	/**
	 * Linear scan of the manager's list that returns the first matching position, or -1 when the
	 * id is absent.
	 */
	public int indexOfRecord(int id) {
		List<SeaRecord> records = recordManager.getSeaRecords();
		for (int i = 0; i < records.size(); ++i) {
			if (records.get(i).getId() == id)
				return i;
		}
		return -1;
	}
	
	/**
	 * Both date buttons start at today, so pressing OK without changes exports records that
	 * overlap today. The file name is built in the app's external files directory with a
	 * timestamp. An empty export shows an error toast and shares nothing.
	 */
	public static void shareSeaService(final MainActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
    		.setTitle(activity.getResources().getString(R.string.dialog_share_alert_title));
    	
        final View root = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        builder.setView(root);
        
        final Button fromBtn = (Button) root.findViewById(R.id.dialog_share_date_from);
        final Button tillBtn = (Button) root.findViewById(R.id.dialog_share_date_till);
        
        fromBtn.setText(AppHelper.formatDefaultDate(new Date()));
    	tillBtn.setText(AppHelper.formatDefaultDate(new Date()));
    	
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Log.e("SeaRecordsList", "Share chosen for SeaRecord");
            	
            	Date from = AppHelper.parseDefaultDate(fromBtn.getText().toString());
            	Date till = AppHelper.parseDefaultDate(tillBtn.getText().toString());
            	
            	String filename = activity.getExternalFilesDir(null) + "/" + "SeamansBook_" +
            		AppHelper.currentTimestamp() + ".txt";
            	
            	StringBuilder content = buildExport(activity, from, till, filename);
            	if (content == null) {
            		Toast.makeText(activity, R.string.roster_share_error,
        				Toast.LENGTH_LONG).show();
            		return;
            	}
            	
            	shareFile(activity, filename, content,
            			fromBtn.getText().toString(), tillBtn.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        
        fromBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	onTimePickClicked(v, activity, root);
            }
        });

        tillBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	onTimePickClicked(v, activity, root);
            }
        });
        
        AlertDialog dialog = builder.create();
    	dialog.show();
    	dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
    	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
	}
	
	/**
	 * Hands the dialog root and the clicked button's id to the picker fragment, which decides
	 * which widget it updates.
	 */
	public static void onTimePickClicked(View v, final MainActivity activity, View target) {
        RosterDatePickerFragment newFragment =
        	(RosterDatePickerFragment) new RosterDatePickerFragment().setTarget(target, v.getId());
        newFragment.show(activity.getSupportFragmentManager(), "Date Picker");
    }
	
	/**
	 * Sends the saved file as a text/plain stream. The subject joins the share-subject string, the
	 * from label and date, and the till label and date, in that order.
	 */
	public static void shareFile(Context context, String filename, StringBuilder description,
			String from, String till) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename))); 
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,  context.getResources().getString(R.string.record_book_share_subject) + 
	        	context.getResources().getString(R.string.from2) + from + 
	        	context.getResources().getString(R.string.till2) + till);
		context.startActivity(Intent.createChooser(sendIntent, "Share"));
	}
}
