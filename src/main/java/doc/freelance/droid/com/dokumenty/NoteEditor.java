/*
 * Drives the note detail screen through static state: currentNote is the note shown or edited,
 * mode is 1 while viewing and 2 while editing, and pendingPaths gathers paths of thumbnails
 * deleted during an edit. showNote fills the views read-only and rebuilds thumbnails through
 * addPhoto, hiding their delete buttons; editNote then makes the same views editable and shows
 * those buttons. Each thumbnail is an ImageView followed by its delete ImageButton in one
 * RelativeLayout, with ids from 1001 upward, and deleteClickListener relies on that pairing and
 * order.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Date;

/**
 * Logic for showing and editing notes.
 * <p/>
 * Gallery thumbnail click listener, delete click listener.
 */
public class NoteEditor {

	/**
	 * Set by showNote, replaced with a fresh note by startNewNote, and reset to null by
	 * clearThumbnails so the next editNote starts a new note.
	 */
	private static Note currentNote = null;

	protected static void startNewNote() {
		currentNote = new Note();
	}

	/**
	 * Drops each thumbnail's bitmap before removing every child, then requests a garbage
	 * collection; the current note is cleared even when the container is not found.
	 */
	protected static void clearThumbnails(View rootView) {
		currentNote = null;
		ViewGroup thumbContainer = (ViewGroup) rootView.findViewById(R.id.note_photo_tumb_container);
		if (thumbContainer != null) {
			for (int i = 0; i < thumbContainer.getChildCount(); i++) {
				View child = thumbContainer.getChildAt(i);
				if (child instanceof ImageView) {
					ImageView img = (ImageView) child;
					img.setImageBitmap(null);
				}
			}
			thumbContainer.removeAllViews();
			System.gc();
		}
	}

	protected static Note getCurrentNote() {
		return currentNote;
	}

	/**
	 * Does nothing for a null path or a missing file. Otherwise it shows the thumbnail row and its
	 * title, gives the buttons row the middle background, and appends the ImageView before its
	 * delete button, the order deleteClickListener relies on.
	 */
	protected static void addPhoto(View rootView, String full_path) {
		if (full_path != null) {
			File img = new File(full_path);
			if (img.exists()) {
				rootView.getRootView().findViewById(R.id.note_photo_buttons_row)
						.setBackground(ContextCompat.getDrawable(rootView.getContext(), R.drawable.multitext_middle));
				rootView.getRootView().findViewById(R.id.note_photo_tumb_row).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.note_photo_row_title).setVisibility(View.VISIBLE);
				ImageView tumb = new ImageView(rootView.getContext());
				ImageButton deleteBtn = new ImageButton(rootView.getContext());
				setupThumbnailViews(rootView, tumb, deleteBtn);
				// The tag keeps the full path, which thumbClickListener decodes and
				// deleteClickListener records as removed.
				tumb.setTag(full_path);
				// Picasso loads the file asynchronously, scaled to the view's size with a centre
				// crop.
				Picasso.with(rootView.getContext())
						.load(img)
						.fit()
						.centerCrop()
						.into(tumb);
				RelativeLayout rl = (RelativeLayout) rootView.getRootView().findViewById(R.id.note_photo_tumb_container);
				rl.addView(tumb);
				rl.addView(deleteBtn);
			}
		}
	}

	/**
	 * Lays out a thumbnail and its delete button three per row. Ids come from the container's
	 * current children, so this must run before the pair is added: the first thumbnail gets 1001
	 * and its button 1002. With n = id - 1000, n % 6 of 3 or 5 puts the thumbnail right of the one
	 * two ids earlier, and n / 7 of at least 1 puts it below the one six ids earlier; so 1003 and
	 * 1005 sit beside 1001, and 1007 starts the second row under 1001.
	 */
	public static void setupThumbnailViews(View rootView, ImageView tumb, ImageButton deleteBtn) {
		if (tumb != null) {
			View rl = rootView.findViewById(R.id.note_photo_tumb_container);
			int newMax = findMaxChildId(rl) + 1;
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(dpToPx(80, rootView.getContext()), dpToPx(120, rootView.getContext()));
			// Margins are raw pixels, unlike the sizes converted from dp.
			rlp.setMargins(5, 5, 5, 5);
			if ((newMax - 1000) % 6 == 3 || (newMax - 1000) % 6 == 5) {
				rlp.addRule(RelativeLayout.RIGHT_OF, newMax - 2); //right of the previous thumbnail
			}
			if ((newMax - 1000) / 7 >= 1) {
				rlp.addRule(RelativeLayout.BELOW, newMax - 6); //below the thumbnail one row up
			}
			tumb.setLayoutParams(rlp);
			tumb.setId(newMax);
			tumb.setAdjustViewBounds(true);
			tumb.setScaleType(ImageView.ScaleType.FIT_XY);
			int p = dpToPx(4, rootView.getContext());
			tumb.setPadding(p, p, p, p);
			tumb.setBackground(ContextCompat.getDrawable(rootView.getContext(), R.drawable.rectangle));
			tumb.setOnClickListener(thumbClickListener);
			// The 20dp delete button is pinned to the thumbnail's top-right corner and takes the
			// next id.
			int delPx = dpToPx(20, rootView.getContext());
			rlp = new RelativeLayout.LayoutParams(delPx, delPx);
			rlp.addRule(RelativeLayout.ALIGN_TOP, newMax);
			rlp.addRule(RelativeLayout.ALIGN_RIGHT, newMax);
			deleteBtn.setLayoutParams(rlp);
			deleteBtn.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), android.R.drawable.ic_delete));
			deleteBtn.setScaleType(ImageView.ScaleType.FIT_XY);
			deleteBtn.setPadding(0, 0, 0, 0);
			deleteBtn.setId(newMax + 1);
			deleteBtn.setBackground(ContextCompat.getDrawable(rootView.getContext(), R.drawable.circle_button2));
			deleteBtn.setOnClickListener(deleteClickListener);
		}
	}

	/**
	 * Decodes the full image from the path in the tag and zooms it from the tapped thumbnail into
	 * the expanded image view.
	 */
	static View.OnClickListener thumbClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("Dokumenty", "thumb click");
			TouchImageView currentThumb = (TouchImageView) v.getRootView().findViewById(R.id.note_expanded_image);
			Bitmap bi = BitmapFactory.decodeFile((String) v.getTag());
			currentThumb.zoomFromThumb((ImageView) v, currentThumb, bi);
		}

	};

	/**
	 * Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
	 */
	static int dpToPx(int dp, Context c) {
		float density = c.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Returns -1 for a view that is not a group, otherwise the largest child id but no less than
	 * 1000, so an empty container yields 1000.
	 */
	static int findMaxChildId(View vp) {
		int res = -1;
		if (vp instanceof ViewGroup) {
			ViewGroup rl = (ViewGroup) vp;
			res = 1000;
			for (int i = 0; i < rl.getChildCount(); i++) {
				View v = rl.getChildAt(i);
				if (res < v.getId()) {
					res = v.getId();
				}
			}
		}
		return res;
	}

	/**
	 * Records the tapped thumbnail's path in pendingPaths, moves each later image and tag two
	 * children back, then removes the last pair, so the remaining views keep the ids and layout
	 * rules from setupThumbnailViews. Example: with six children and the button at index 3 tapped,
	 * child 4's image and tag move to child 2, then children 5 and 4 are removed.
	 */
	static View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewGroup rl = (ViewGroup) v.getParent();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int last = rl.getChildCount();
			int currentIndex = rl.indexOfChild(v);
			// The thumbnail sits just before its delete button, so the previous index holds the
			// path.
			String tagTobeRemoved = (String) rl.getChildAt(currentIndex - 1).getTag();
			addPendingPath(tagTobeRemoved);
			// shift the following thumbnails one slot back, then drop the last pair
			if (currentIndex < last - 1) {
				int newCurrent = currentIndex + 1;
				while (newCurrent < last) {
					ImageView old = (ImageView) rl.getChildAt(newCurrent);
					ImageView other = (ImageView) rl.getChildAt(newCurrent - 2);
					other.setImageDrawable(old.getDrawable());
					other.setTag(old.getTag());
					newCurrent = newCurrent + 2;
				}
			}
			// The last child goes first so that last - 2 still points at the last thumbnail.
			rl.removeView(rl.getChildAt(last - 1));
			rl.removeView(rl.getChildAt(last - 2));
			// With no photos left, the buttons row gets the bottom background again and the
			// thumbnail row is hidden.
			if (rl.getChildCount() == 0) {
				View buttonsRow = rl.getRootView().findViewById(R.id.note_photo_buttons_row);
				buttonsRow.setBackground(ContextCompat.getDrawable(buttonsRow.getContext(), R.drawable.multitext_bottom));
				rl.getRootView().findViewById(R.id.note_photo_tumb_row).setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Sets mode 1 and refreshes the options menu, fills title and body with focus off, and sets
	 * the reminder switch and date row from the reminder date. The container is emptied before
	 * thumbnails are rebuilt from the note's paths, so ids restart at 1001, and their delete
	 * buttons are then hidden.
	 */
	public static void showNote(View rootView, final Note note, final MainActivity activity) {
		currentNote = note;
		mode = 1;
		activity.invalidateOptionsMenu();
		Log.d("Dokumenty", "Note preview: " + note.toString());
		rootView = rootView.getRootView();
		ScrollView v = (ScrollView) rootView.findViewById(R.id.note_scroll);
		v.scrollTo(0, 0);
		EditText note_title = (EditText) rootView.findViewById(R.id.note_title_edit);
		note_title.setFocusable(false);
		note_title.setText(note.getTitle());
		EditText note_body = (EditText) rootView.findViewById(R.id.note_note);
		note_body.setFocusable(false);
		note_body.setText(note.getBody());
		View date_row = rootView.findViewById(R.id.note_remind_date_row);
		View switch_row = rootView.findViewById(R.id.note_switch_row);
		SwitchCompat switch_row_switch = (SwitchCompat) rootView.findViewById(R.id.note_switch_date);
		switch_row_switch.setClickable(false);
		// The switch is detached while its state is set and then added back as the last child of
		// the same parent.
		ViewGroup vg = (ViewGroup) switch_row_switch.getParent();
		vg.removeView(switch_row_switch);
		Button date_btn = (Button) rootView.findViewById(R.id.note_date);
		date_btn.setClickable(false);
		date_btn.setEnabled(false);
		// A null or empty reminder date counts as no reminder.
		if (note.getRemindDate() != null && !note.getRemindDate().isEmpty()) {
			date_btn.setText(note.getRemindDate());
			date_row.setVisibility(View.VISIBLE);
			switch_row.setBackground(ContextCompat.getDrawable(rootView.getContext(), R.drawable.multitext_top));
			switch_row_switch.setChecked(true);
		} else {
			date_btn.setText("");
			date_row.setVisibility(View.GONE);
			switch_row.setBackground(ContextCompat.getDrawable(rootView.getContext(), R.drawable.multitext_round));
			switch_row_switch.setChecked(false);
		}
		vg.addView(switch_row_switch);
		rootView.findViewById(R.id.note_photo_buttons_row).setVisibility(View.GONE);
		rootView.findViewById(R.id.note_photo_row_title).setVisibility(View.GONE);
		rootView.findViewById(R.id.note_photo_tumb_row).setVisibility(View.GONE);
		ViewGroup thumbContainer = (ViewGroup) rootView.findViewById(R.id.note_photo_tumb_container);
		thumbContainer.removeAllViews();
		TouchImageView expanded = (TouchImageView) rootView.findViewById(R.id.note_expanded_image);
		expanded.setVisibility(View.INVISIBLE); //hide
		if (note.getPaths() != null) {
			for (String s : note.getPaths()) {
				addPhoto(rootView, s);
			}
		}
		for (int i = 0; i < thumbContainer.getChildCount(); i++) {
			View child = thumbContainer.getChildAt(i);
			if (child instanceof ImageButton) {
				ImageButton btn = (ImageButton) child;
				btn.setVisibility(View.GONE);
			}
		}
		if (activity != null) {
			if (activity.brightnessChanger != null) {
				if (activity.brightnessChanger.isNightMode()) {
					rootView.setBackgroundColor(activity.getResources().getColor(R.color.backgroundnight));
				}
			}
			activity.adController.scheduleDisplay(R.drawable.help_notes_detail);
			setupAd(activity);
		}
	}

	/**
	 * Set to 1 by showNote and to 2 by editNote.
	 */
	public static int mode = 1;

	/**
	 * Makes the already filled views editable rather than loading note data: clears pendingPaths
	 * so removals from an earlier session are forgotten, creates a note when none is current, sets
	 * mode 2, and shows the photo buttons and each delete button.
	 */
	public static void editNote(View rootView, MainActivity activity) {
		pendingPaths = null;
		if (currentNote == null) {
			startNewNote();
		}
		//get controls - listeners and enable buttons
		mode = 2;
		activity.invalidateOptionsMenu();
		rootView = rootView.getRootView();
		EditText note_title = (EditText) rootView.findViewById(R.id.note_title_edit);
		note_title.setFocusable(true);
		note_title.setFocusableInTouchMode(true);
		EditText note = (EditText) rootView.findViewById(R.id.note_note);
		note.setFocusable(true);
		note.setFocusableInTouchMode(true);
		SwitchCompat switch_row_switch = (SwitchCompat) rootView.findViewById(R.id.note_switch_date);
		switch_row_switch.setClickable(true);
		switch_row_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				View rootView = buttonView.getRootView();
				View date_row = rootView.findViewById(R.id.note_remind_date_row);
				View switch_row = rootView.findViewById(R.id.note_switch_row);
				if (isChecked) {
					Button date_btn = (Button) rootView.findViewById(R.id.note_date);
					// Turning the switch on while the date button is empty fills in the current
					// time.
					if (date_btn != null && (date_btn.getText() == null || date_btn.getText().length() < 1)) {
						date_btn.setText(AppHelper.formatDate(new Date(), "dd/MM/yyyy, HH:mm"));
					}
					if (date_row != null && switch_row != null) {
						date_row.setVisibility(View.VISIBLE);
						switch_row.setBackground(ContextCompat.getDrawable(rootView.getContext(), R.drawable.multitext_top));
					}
				} else {
					if (date_row != null && switch_row != null) {
						date_row.setVisibility(View.GONE);
						switch_row.setBackground(ContextCompat.getDrawable(rootView.getContext(), R.drawable.multitext_round));
					}
				}
			}
		});
		Button date_btn = (Button) rootView.findViewById(R.id.note_date);
		date_btn.setClickable(true);
		date_btn.setEnabled(true);
		rootView.findViewById(R.id.note_photo_buttons_row).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.note_photo_row_title).setVisibility(View.VISIBLE);
		ViewGroup thumbContainer = (ViewGroup) rootView.findViewById(R.id.note_photo_tumb_container);
		for (int i = 0; i < thumbContainer.getChildCount(); i++) {
			View child = thumbContainer.getChildAt(i);
			if (child instanceof ImageButton) {
				ImageButton btn = (ImageButton) child;
				btn.setVisibility(View.VISIBLE);
			}
		}
		if (activity.brightnessChanger.isNightMode()) {
			rootView.findViewById(R.id.new_note_window).setBackgroundColor(activity.getResources().getColor(R.color.backgroundnight));
		}
		activity.adController.scheduleDisplay(R.drawable.help_notes_add);
	}

	// paths of thumbnails removed while editing
	private static String[] pendingPaths = null;

	/**
	 * Grows the array by one per call and appends the path, keeping removal order and duplicates;
	 * {"a"} plus "b" becomes {"a", "b"}.
	 */
	public static void addPendingPath(String tagTobeRemoved) {
		if (pendingPaths == null) {
			pendingPaths = new String[]{tagTobeRemoved};
		} else {
			String[] oldPaths = pendingPaths;
			pendingPaths = new String[pendingPaths.length + 1];
			System.arraycopy(oldPaths, 0, pendingPaths, 0, oldPaths.length);
			pendingPaths[pendingPaths.length - 1] = tagTobeRemoved;
		}
	}

	/**
	 * Hides the detail banner in the full version; otherwise starts loading it, fades it in from
	 * 0.1 to full opacity over 1.5 seconds on success, and hides it on failure.
	 */
	public static void setupAd(final MainActivity activity) {
		final AdView adr = (AdView) activity.findViewById(R.id.adViewNotesAdd);
		if (!activity.isFullVersion()) {
			activity.adController.loadAdNow(adr);
			adr.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adr.setAlpha(0.1f);
					adr.animate().alpha(1f).setDuration(1500).setInterpolator(new LinearInterpolator());
					adr.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int error) {
					super.onAdFailedToLoad(error);
					adr.setVisibility(View.GONE);
				}

			});
		} else {
			adr.setVisibility(View.GONE);
		}
	}

}
