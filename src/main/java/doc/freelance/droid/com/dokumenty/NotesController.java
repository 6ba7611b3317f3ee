/*
 * Connects the notes list screen to the DocumentManager store: the constructor builds a
 * RecyclerView with a linear layout and a NotesListAdapter, lays out the add button and starts
 * loading the banner. add, update and remove write through the store and then refresh the adapter,
 * while indexOfNoteId and findById look notes up. The add button is rebuilt by setupFab when the
 * banner loads or fails, so its placement follows the banner's visibility. The static shareNote
 * builds a share intent from a note and its photo files.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import doc.freelance.droid.com.dokumenty.util.RecyclerScrollListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NotesController {

	private final MainActivity								activity;
	private RecyclerView											recyclerView;
	private RecyclerView.LayoutManager							layoutManager;
	private DocumentManager noteRepository;
	NotesListAdapter													adapter;
	boolean																		showAds	= true;
	private AdView																		adView;
	/**
	 * Set once the banner first loads so later loads do not rebuild the add button; a failed load
	 * resets it.
	 */
	public boolean adLoaded = false;
	/**
	 * True until the first setupFab call, which leaves the button's layout untouched unless the
	 * app is the full version.
	 */
	public boolean fabLayoutPending = true;
	static boolean initialized = false;


	public NotesController(MainActivity activity) {
		super();
		showAds = true;
		initialized = false;
		this.activity = activity;
		recyclerView = (RecyclerView) activity.findViewById(R.id.main_recycler_view_notes);

		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this.activity);

		recyclerView.setLayoutManager(layoutManager);
		noteRepository = DocumentManager.getInstance(this.activity);
		final NotesListAdapter noteListAdapter = createAdapter(this.activity);

		recyclerView.setAdapter(noteListAdapter);
		adapter = (NotesListAdapter) recyclerView.getAdapter();
		setupFab();
		setupAdListener(this.activity);
		updateHelpIcon();

	}

	/**
	 * Picks the help image according to whether the banner is visible when the controller is
	 * built.
	 */
	private void updateHelpIcon() {
		AdView adr = (AdView) activity.findViewById(R.id.adViewNotes);
		int res = R.drawable.help_notes;
		if (adr.getVisibility() == View.VISIBLE) {
			res = R.drawable.help_notes_ads;
		}
		activity.adController.scheduleDisplayLater(res);

	}

	/**
	 * Replaces the add button with a new one that copies the old tint and layout params and takes
	 * over its scroll listener. On a free version with a visible banner, after the first call, it
	 * is anchored above the banner's top right with a 55dp margin; in the full version, or on a
	 * later call without a visible banner, it sits at the bottom right with the standard margin.
	 */
	private void setupFab() {
		FloatingActionButton oldFab = (FloatingActionButton) activity.findViewById(R.id.fab_notes);
		ColorStateList tint = oldFab.getBackgroundTintList();
		RecyclerScrollListener scrollFabListener = new RecyclerScrollListener(oldFab);
		recyclerView.addOnScrollListener(scrollFabListener);
		AdView adr = (AdView) activity.findViewById(R.id.adViewNotes);
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) oldFab.getLayoutParams();
		if (!activity.isFullVersion() && (adr != null && adr.getVisibility() == View.VISIBLE) && !fabLayoutPending) {
			lp.gravity = 0;
			lp.setAnchorId(R.id.adViewNotes);
			lp.anchorGravity = Gravity.TOP|Gravity.RIGHT;
			lp.bottomMargin = AppHelper.dpToPx(55);
		} else {
			if (activity.isFullVersion() || !fabLayoutPending){
				lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
				lp.bottomMargin = (int)(activity.getResources().getDimension(R.dimen.fab_margin));
			}
		}
		fabLayoutPending = false;
		FloatingActionButton fab = new FloatingActionButton(activity);
		fab.setImageDrawable(activity.getResources().getDrawable(R.drawable.plus));
		fab.setId(R.id.fab_notes);
		fab.setLayoutParams(lp);
		fab.setBackgroundTintList(tint);
		ViewGroup vp = (ViewGroup) oldFab.getParent();
		vp.removeView(oldFab);
		vp.addView(fab);
		scrollFabListener.changeFab(fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing thumbnails also resets the current note, so editNote starts a new one
				// in the freshly inflated layout at window 12.
				NoteEditor.clearThumbnails(view);
				activity.contentFlipper.removeViewAt(12);
				View v = activity.getLayoutInflater().inflate(R.layout.new_note, null);
				activity.contentFlipper.addView(v, 12);
				NoteEditor.editNote(activity.findViewById(R.id.viewflipper), activity);
				activity.showWindow(12);
			}
		});
	}

	/**
	 * On the first successful load the banner fades in and the add button is rebuilt above it;
	 * each failure hides the banner, rebuilds the button and resets adLoaded so a later success
	 * rebuilds it again.
	 */
	private void setupAdListener(MainActivity activity) {
		adView = (AdView) this.activity.findViewById(R.id.adViewNotes);
		if (!activity.isFullVersion()) {
			this.activity.adController.loadAdNow(adView);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setAlpha(0.1f);
					adView.animate().alpha(1f).setDuration(1500).setInterpolator(new LinearInterpolator());
					adView.setVisibility(View.VISIBLE);
					if (!adLoaded){
						setupFab();
					}
					adLoaded = true;
				}
				@Override
				public void onAdFailedToLoad(int error) {
					super.onAdFailedToLoad(error);
					adView.setVisibility(View.GONE);
					setupFab();
					adLoaded = false;
				}

			});
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	private NotesListAdapter createAdapter(MainActivity activity){
		return new NotesListAdapter(noteRepository, this.activity, showAds);
	}

	/**
	 * Returns false without touching the store when the id is not in the list. The index is taken
	 * before deletion so the adapter gets the removed item's old position.
	 */
	public boolean remove(Note note) {
		Log.d("NotesList", "Remove pressed id : " + note.getId());
		boolean result = false;
		int index = indexOfNoteId(note.getId());
		if (index == -1) {
			return result;
		} else {
			result = noteRepository.deleteNote(note);
			adapter.notifyItemRemoved(index);
			recyclerView.removeAllViews();
		}
		return result;
	}

	/**
	 * Returns the store's result and refreshes the whole list whatever that result is.
	 */
	public boolean add(Note note) {
		boolean result;
		result = this.noteRepository.addNote(note);
		adapter.notifyDataSetChanged();
		recyclerView.removeAllViews();
		return result;
	}

	public boolean update(Note note) {
		boolean result;
		result = this.noteRepository.updateNote(note);
		adapter.notifyDataSetChanged();
		recyclerView.removeAllViews();
		return result;
	}

	/**
	 * Linear scan of the store's list giving the first index with that id, or -1.
	 */
	public int indexOfNoteId(int id) {
		List<? extends Note> list = noteRepository.getNotes();
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == id) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Copies the bundled logo into the certificate directory only when the file is missing; if the
	 * file cannot be opened the error is printed and the path is still returned.
	 */
	public static String getLogoPath(Context context) {
		final File logo = new File(PhotoTaker.certificateDirectory + "cmate_logo.jpg");
		if (!(logo.exists())) {
			try {
				AppHelper.copyStream(context.getResources().openRawResource(R.drawable.cmate_logo), new FileOutputStream(logo));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return logo.getAbsolutePath();
	}

	public static void shareNote(Context context, Note note) {
		getLogoPath(context);
		ArrayList<Uri> photoUris = new ArrayList<>();
		if (note.getPaths() != null) {
			for (String path : note.getPaths()) {
				File f = new File(path);
				photoUris.add(Uri.fromFile(f));
			}
		}
		Intent sendIntent = new Intent();
		StringBuilder b = new StringBuilder();
		sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUris);
		sendIntent.setType("*/*");
		Resources res = context.getResources();
		// Subject is the share title, the app name in quotes, then the note title; the text lists
		// title, creation date, the reminder date only when set, and the body last.
		b.append(res.getString(R.string.share_title)).append(" \"")
				.append(res.getString(R.string.app_name)).append("\"").append(", ")
				.append(res.getString(R.string.note)).append(": ").append(note.getTitle());
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, b.toString());
		b = new StringBuilder();
		b.append(res.getString(R.string.note_title)).append(": ")
				.append(note.getTitle()).append("\n\n");
		b.append(res.getString(R.string.creation_date))
				.append(note.getDate()).append("\n");
		if (note.getRemindDate() != null
				&& !note.getRemindDate().isEmpty()) {
			b.append(res
					.getString(R.string.remind_date))
					.append(": ")
					.append(note.getRemindDate())
					.append("\n");
		}
		b.append("\n" + res
				.getString(R.string.message)).append(": ")
				.append("\n").append(note.getBody());
		sendIntent.putExtra(Intent.EXTRA_TEXT, b.toString());
		context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_notes)));

	}

	public Note findById(int id) {
		return noteRepository.findNote(id);
	}

}
