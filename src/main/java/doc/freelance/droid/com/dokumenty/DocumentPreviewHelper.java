/*
 * Drives one document form in two modes, read-only preview (showDocument) and add/edit
 * (editDocument), both working on a static current document and the same views. Photos appear as
 * pairs of an ImageView thumbnail and a delete ImageButton added next to each other in a
 * RelativeLayout. styleThumbnail gives the pairs consecutive ids from 1001 and lays them out three
 * per row. The delete listener shifts later images back, removes the last pair and records the
 * deleted path with addImagePath. Preview also loads the banner ad, and both modes post a help
 * screen through the activity's adController.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DocumentPreviewHelper
{

	/**
	 * Shared by the preview and edit flows; clearThumbnails sets it to null, which makes the next
	 * editDocument start from a new Document.
	 */
	private static Document currentDocument = null;
	public static int          mode         = 1;                 // 1
	// -
	// certificate
	// preview;
	// 2 -
	// adding/editing
	// certificate
	private static String[]    imagePaths   = null;

	protected static void resetDocument()
	{
		currentDocument = new Document();

	}

	protected static void clearThumbnails(View rootView)
	{

		// Dropping the document here ends both preview and editing of it, not just the thumbnails.
		currentDocument = null;

		ViewGroup thumbContainer = (ViewGroup) rootView.findViewById(R.id.photo_tumb_container);

		if (thumbContainer != null)
		{
			for (int i = 0; i < thumbContainer.getChildCount(); i++)
			{
				View child = thumbContainer.getChildAt(i);
				if (child instanceof ImageView)
				{
					ImageView imgVw = (ImageView) child;
					// Bitmaps are detached before the views are removed, and System.gc below only
					// requests a collection.
					imgVw.setImageBitmap(null);
				}
			}

			thumbContainer.removeAllViews();
			System.gc();
		}
	}

	protected static Document getCurrentDocument()
	{
		return currentDocument;
	}

	protected static void addPhoto(final View rootView, String imgPath)
	{

		// A null path or a path to a missing file adds no pair, and nothing reports it.
		if (imgPath != null)
		{
			File imgFile = new File(imgPath);

			if (imgFile.exists())
			{
				// Switches the buttons row to its middle background and shows the thumbnail row;
				// deleteClickListener restores the bottom background and hides the row once the
				// last pair is gone.
				rootView.getRootView().findViewById(R.id.photo_buttons_row)
				        .setBackground(ContextCompat.getDrawable(rootView.getContext(), R.drawable.multitext_middle));
				rootView.getRootView().findViewById(R.id.photo_tumb_row).setVisibility(View.VISIBLE);

				View titleView = rootView.findViewById(R.id.photo_row_title);

				titleView.setVisibility(View.VISIBLE);

				ImageView img = new ImageView(rootView.getContext());
				ImageButton btn = new ImageButton(rootView.getContext());

				// This must run before the two addView calls, because styleThumbnail takes the
				// highest child id already present: the new image gets max + 1 and its button max
				// + 2.
				styleThumbnail(rootView, img, btn);

				// The tag holds the file path, which thumbClickListener decodes and
				// deleteClickListener moves or records.
				img.setTag(imgPath);

				// Picasso loads the file asynchronously, resized to the view's bounds and
				// center-cropped.
				com.squareup.picasso.Picasso.with(rootView.getContext()).load(imgFile).fit().centerCrop().into(img);

				RelativeLayout thumbContainer = (RelativeLayout) rootView.getRootView().findViewById(R.id.photo_tumb_container);

				// The image is added first and then the button; deleteClickListener relies on each
				// image sitting directly before its button.
				thumbContainer.addView(img);
				thumbContainer.addView(btn);
			}
		}
	}

	public static void styleThumbnail(View rootView, ImageView img, ImageButton btn)
	{

		if (img != null)
		{
			// Ids alternate between image and button, for example 1001/1002 for the first pair and
			// 1003/1004 for the second, because findMaxThumbId starts from 1000 and the button
			// takes id + 1.
			final View thumbContainer = rootView.findViewById(R.id.photo_tumb_container);

			// give unique ID
			final int id = findMaxThumbId(thumbContainer) + 1;

			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(DocumentPreviewHelper.dpToPx(80, rootView.getContext()),
					DocumentPreviewHelper.dpToPx(120, rootView.getContext()));

			imgParams.setMargins(5, 5, 5, 5);
			// align based on thumb position
			switch ((id - 1000) % 6)
			{
				// Image ids sit at odd offsets from 1000, so offset mod 6 cycles through 1, 3 and
				// 5. Offset 1 starts a row at the left edge, while 3 and 5 go right of the image
				// two ids back. For example, 1003 sits right of 1001, 1005 right of 1003, and 1007
				// starts a new row.
				case 0:
					break;
				case 3:
				case 5:
					imgParams.addRule(RelativeLayout.RIGHT_OF, id - 2);
					break;
			}

			// Offsets of 7 and up, meaning the fourth image onwards, go below the image six ids
			// back, which is the one above in the same column; for example, 1009 sits below 1003
			// and right of 1007.
			if (((id - 1000) / 7) >= 1)
			{
				imgParams.addRule(RelativeLayout.BELOW, id - 6);
			}

			img.setLayoutParams(imgParams);

			img.setId(id);
			img.setAdjustViewBounds(true);
			img.setScaleType(ScaleType.FIT_XY);

			// padding - convert dp to px
			final int paddingDp = 4;
			int padding = DocumentPreviewHelper.dpToPx(paddingDp, rootView.getContext());

			img.setPadding(padding, padding, padding, padding);

			img.setBackground(ContextCompat.getDrawable(rootView.getContext(), R.drawable.rectangle));

			// thumb click
			img.setOnClickListener(thumbClickListener);

			int size = DocumentPreviewHelper.dpToPx(20, rootView.getContext());
			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(size, size);
			// The 20 dp delete button is pinned over the top-right corner of its image through the
			// image's id.
			btnParams.addRule(RelativeLayout.ALIGN_TOP, id);
			btnParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
			btn.setLayoutParams(btnParams);

			// delete icon
			btn.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), android.R.drawable.ic_delete));

			btn.setScaleType(ScaleType.FIT_XY);

			btn.setPadding(0, 0, 0, 0);

			// deleting
			btn.setId(id + 1);
			btn.setBackground(ContextCompat.getDrawable(rootView.getContext(), R.drawable.circle_button2));
			btn.setOnClickListener(deleteClickListener);
		}
	}

	static int dpToPx(int dp, Context ctx)
	{
		float density = ctx.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example, 4 dp at density 2.625 gives 10.5 + 0.5, which
		// truncates to 11 px.
		return (int) (dp * density + 0.5f);
	}

	static int findMaxThumbId(View thumbContainer)
	{

		// set basic value if container is not in place
		int max = thumbContainer instanceof ViewGroup ? 1000 : -1;

		// Child ids below 1000 never raise the result, so an empty group gives 1000; a null or
		// non-group container gives -1, which makes the next thumbnail id 0.
		if (thumbContainer instanceof ViewGroup)
		{
			ViewGroup container = (ViewGroup) thumbContainer;

			for (int i = 0; i < container.getChildCount(); i++)
			{
				View child = container.getChildAt(i);
				if (max < child.getId())
				{
					max = child.getId();
				}
			}
		}
		return max;
	}

	public static void showDocument(View rootView, Document document, final MainActivity activity)
	{

		// set currentDocument
		currentDocument = document;

		// Switching to preview mode, and invalidating the options menu makes the activity rebuild
		// it.
		mode = 1;
		activity.invalidateOptionsMenu();

		Log.d("Dokumenty", "Document preview: " + document.toString());
		// Lookups below go through the window's root view, so any view inside the form works as
		// the argument.
		rootView = rootView.getRootView();
		// document name
		EditText editText = (EditText) rootView.findViewById(R.id.cert_name_edit);
		editText.setFocusable(false);
		editText.setText(document.getName());
		// cert number
		editText = (EditText) rootView.findViewById(R.id.cert_cert_number_edit);
		editText.setText(document.getCertNumber());
		editText.setEnabled(false);
		editText.setClickable(false);

		// issue date button
		Button issueDateBtn = (Button) rootView.findViewById(R.id.cert_date);
		issueDateBtn.setClickable(false);
		issueDateBtn.setEnabled(false);
		issueDateBtn.setText(document.getIssueDate());

		// expiry date button
		Button expiryDateBtn = (Button) rootView.findViewById(R.id.cert_expiry_date);
		expiryDateBtn.setClickable(false);
		expiryDateBtn.setEnabled(false);
		expiryDateBtn.setText(document.getExpirationDate().toString());

		// unlimited switch
		SwitchCompat switchUnlimited = (SwitchCompat) rootView.findViewById(R.id.cert_switch_unlimited);

		// remind X days before expiry date
		TextView daysTextView = (TextView) rootView.findViewById(R.id.cert_days_string);

		// remind days+expiry date textView
		TextView reminderText = (TextView) rootView.findViewById(R.id.cert_remind_before_string);

		Spinner notiSpinner = (Spinner) rootView.findViewById(R.id.cert_expiry_noti_spinner);

		switchUnlimited.setClickable(false);
		// checking switch unlimited
		ViewGroup expirationLinear = (ViewGroup) rootView.findViewById(R.id.linear_expiry);
		// Removing and re-adding the switch in both branches moves it to the end of the expiry
		// row.
		expirationLinear.removeView(switchUnlimited);

		// An expiry stored as the literal "unlimited" shows today's date in white on the button
		// and hides the reminder controls.
		if (document.getExpirationDate().equals("unlimited"))
		{
			switchUnlimited.setChecked(true);
			expirationLinear.addView(switchUnlimited);
			switchUnlimited.setTextColor(rootView.getContext().getResources().getColor(R.color.colorPrimary));

			expiryDateBtn.setText(AppHelper.formatDate(new Date(), "dd/MM/yyyy"));

			expiryDateBtn.setTextColor(rootView.getContext().getResources().getColor(R.color.white));
			reminderText.setTextColor(rootView.getContext().getResources().getColor(R.color.white));
			daysTextView.setVisibility(View.GONE);
			notiSpinner.setVisibility(View.GONE);

		} else
		{
			switchUnlimited.setClickable(false);
			switchUnlimited.setChecked(false);
			expirationLinear.addView(switchUnlimited);
			switchUnlimited.setTextColor(rootView.getContext().getResources().getColor(R.color.backgroundGrey));

			expiryDateBtn.setTextColor(rootView.getContext().getResources().getColor(R.color.colorPrimary));
			reminderText.setTextColor(rootView.getContext().getResources().getColor(R.color.black));
			daysTextView.setVisibility(View.VISIBLE);
			notiSpinner.setVisibility(View.VISIBLE);
		}


		// For "unlimited" or any unparsable date, daysBetween returns -1, which is mapped to
		// spinner text "0" below.
		int daysBetween = DocumentPreviewHelper.daysBetween(document.getNotificationDate() , document.getExpirationDate());

		Resources res = rootView.getContext().getResources();

		// The plural form is chosen from the day count itself.
		String txt = res.getQuantityString( R.plurals.reminder_days, daysBetween );

		String spinnerTxt = String.valueOf(daysBetween);

		if(daysBetween == -1){
			txt = res.getQuantityString( R.plurals.reminder_days, daysBetween);
			spinnerTxt = "0";
		}

		daysTextView.setText(txt);

		// notification spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(rootView.getContext(), R.array.expiry_array, R.layout.expiry_spinner_item);

		adapter.setDropDownViewResource(R.layout.expiry_spinner_dropdown);
		notiSpinner.setAdapter(adapter);

		notiSpinner.setClickable(false);
		notiSpinner.setEnabled(false);

		// calculate spinner item position in array
		int spinnerIndex = AppHelper.indexOfSpinnerItem(notiSpinner, spinnerTxt);

		Log.e("Dokumenty", "calculated notificationPeriod " + spinnerTxt + " at position " + spinnerIndex);

		// When the text matches no spinner item (index -1), position 1 is selected instead.
		notiSpinner.setSelection(spinnerIndex == - 1 ? 1 : spinnerIndex);

		// hide adding document layout
		rootView.findViewById(R.id.photo_buttons_row).setVisibility(View.GONE);
		// These rows are hidden here, but addPhoto below makes the title and thumbnail row visible
		// again as soon as one stored file exists.
		rootView.findViewById(R.id.photo_row_title).setVisibility(View.GONE);
		rootView.findViewById(R.id.photo_tumb_row).setVisibility(View.GONE);

		// clear thumbnails(if any have been added)
		ViewGroup thumbContainer = (ViewGroup) rootView.findViewById(R.id.photo_tumb_container);
		// Clears pairs left from an earlier preview or edit before this document's photos are
		// added.
		thumbContainer.removeAllViews();

		TouchImageView fullImage = (TouchImageView) rootView.findViewById(R.id.expanded_image);
		fullImage.setVisibility(View.INVISIBLE);

		String[] imgPaths = document.getPaths();

		if (imgPaths != null)
		{
			for (String imgPath : imgPaths)
			{
				addPhoto(rootView, imgPath);
			}
		}

		// Preview shows thumbnails without their delete buttons; editDocument makes the buttons
		// visible again.
		for (int i = 0; i < thumbContainer.getChildCount(); i++)
		{
			View child = thumbContainer.getChildAt(i);
			if (child instanceof ImageButton)
			{
				ImageButton imgButton = (ImageButton) child;
				imgButton.setVisibility(View.GONE);
			}
		}

		activity.adController.scheduleDisplay(R.drawable.help_certificate_detail);

		loadAdBanner(activity);
	}

	// edit/adding document listener
	public static void editDocument(View rootView, MainActivity activity)
	{
		// Starts a fresh list of deleted photo paths for this edit.
		imagePaths = null;

		// new, empty document for editing
		if (currentDocument == null)
		{
			resetDocument();
		}
		mode = 2;
		activity.invalidateOptionsMenu();

		// document name
		EditText editText = (EditText) rootView.findViewById(R.id.cert_name_edit);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		// cert number
		EditText certNumberEdit = (EditText) rootView.findViewById(R.id.cert_cert_number_edit);
		certNumberEdit.setEnabled(true);
		certNumberEdit.setClickable(true);

		// issueDate button
		Button issueDateBtn = (Button) rootView.findViewById(R.id.cert_date);

		// expiryDate Button
		Button expiryDateBtn = (Button) rootView.findViewById(R.id.cert_expiry_date);

		// A new document, or one missing a name or issue date, gets today in both date buttons;
		// otherwise the buttons keep their current text.
		if (currentDocument.getIssueDate().isEmpty() || currentDocument.getName().isEmpty())
		{
			// set current date in butons
			String currentDate = AppHelper.formatDate(new Date(), "dd/MM/yyyy");
			issueDateBtn.setText(currentDate);
			expiryDateBtn.setText(currentDate);
		}
		issueDateBtn.setClickable(true);
		issueDateBtn.setEnabled(true);

		// unlimited switch
		SwitchCompat switchUnlimited = (SwitchCompat) rootView.findViewById(R.id.cert_switch_unlimited);

		// remind X days before expiry date
		TextView daysTextView = (TextView) rootView.findViewById(R.id.cert_days_string);

		// remind days+expiry date textView
		TextView reminderText = (TextView) rootView.findViewById(R.id.cert_remind_before_string);

		// setting edit text focus
		editText.setFocusableInTouchMode(true);
		editText.setFocusable(true);

		// setting up enable/disable options
		switchUnlimited.setClickable(true);
		switchUnlimited.setEnabled(true);

		// The switch state comes from the stored expiry, not from the switch's current state;
		// unlimited disables the expiry button and shows today's date in white.
		if (currentDocument.getExpirationDate().equals("unlimited"))
		{
			switchUnlimited.setChecked(true);
			switchUnlimited.setTextColor(rootView.getContext().getResources().getColor(R.color.colorPrimary));
		} else
		{
			switchUnlimited.setChecked(false);
			switchUnlimited.setTextColor(rootView.getContext().getResources().getColor(R.color.backgroundGrey));
		}

		if (switchUnlimited.isChecked())
		{
			expiryDateBtn.setClickable(false);
			expiryDateBtn.setEnabled(false);
			String currentDate = AppHelper.formatDate(new Date(), "dd/MM/yyyy");
			expiryDateBtn.setText(currentDate);

			expiryDateBtn.setTextColor(rootView.getContext().getResources().getColor(R.color.white));
			daysTextView.setTextColor(rootView.getContext().getResources().getColor(R.color.white));
			reminderText.setTextColor(rootView.getContext().getResources().getColor(R.color.white));
		} else
		{
			expiryDateBtn.setClickable(true);
			expiryDateBtn.setEnabled(true);
			daysTextView.setTextColor(rootView.getContext().getResources().getColor(R.color.black));
			reminderText.setTextColor(rootView.getContext().getResources().getColor(R.color.black));
		}

		// notification spinner
		Spinner notiSpinner = (Spinner) rootView.findViewById(R.id.cert_expiry_noti_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(rootView.getContext(), R.array.expiry_array,
				                                                                    R.layout.expiry_spinner_item);

		adapter.setDropDownViewResource(R.layout.expiry_spinner_dropdown);
		notiSpinner.setAdapter(adapter);

		notiSpinner.setClickable(true);
		notiSpinner.setEnabled(true);

		// Without a notification date the spinner defaults to position 1, the same fallback used
		// for an unmatched period.
		if (currentDocument.getNotificationDate() == null || currentDocument.getNotificationDate().isEmpty())
		{
			notiSpinner.setSelection(1);
		} else
		{
			// format notification remind period
			int daysBetween = daysBetween(currentDocument.getNotificationDate(), currentDocument.getExpirationDate());

			// For example, a notification date of "20/02/2020" and an expiry of "21/03/2020" give
			// "30", which is then looked up among the spinner items.
			String spinnerTxt = String.valueOf(daysBetween);


			// calculate spinner item position in array
			int spinnerIndex = AppHelper.indexOfSpinnerItem(notiSpinner, spinnerTxt);

			Log.e("Dokumenty", "calculated notificationPeriod " + spinnerTxt + " at position " + spinnerIndex);

			notiSpinner.setSelection(spinnerIndex == - 1 ? 1 : spinnerIndex);
		}

		// show adding document layout
		rootView.findViewById(R.id.photo_buttons_row).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.photo_row_title).setVisibility(View.VISIBLE);

		ViewGroup thumbContainer = (ViewGroup) rootView.findViewById(R.id.photo_tumb_container);

		// Delete buttons hidden by showDocument are shown again for editing.
		for (int i = 0; i < thumbContainer.getChildCount(); i++)
		{
			View child = thumbContainer.getChildAt(i);
			if (child instanceof ImageButton)
			{
				ImageButton imgButton = (ImageButton) child;

				imgButton.setVisibility(View.VISIBLE);
			}
		}

		// Night mode only recolours the form background here.
		if (activity.brightnessChanger.isNightMode())
		{
			View rl = rootView.findViewById(R.id.scrollViewDocumentAdd);
			rl.setBackgroundColor(activity.getResources().getColor(R.color.backgroundnight));
		}

		activity.adController.scheduleDisplay(R.drawable.help_certificate_add);
	}

	/**
	 * Returns whole days from notification to expiry, rounded, so a 23-hour day at a clock change
	 * still counts, e.g. "01/03/2020" to "15/03/2020" gives 14. Returns -1 if either string fails
	 * to parse as dd/MM/yyyy.
	 */
	public static int daysBetween(String notificationDate, String expirationDate)
	{
		int numDays = -1;
		// The locale is fixed so that parsing does not depend on the device language; the format
		// is lenient by default, so "32/01/2020" is read as 1 February.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		Date notiDate, expDate;
		long difference = 0;
		try
		{
			notiDate = dateFormat.parse(notificationDate);
			expDate = dateFormat.parse(expirationDate);
			difference = expDate.getTime() - notiDate.getTime();
			numDays = (int) Math.round(difference / (24.0 * 60 * 60 * 1000));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return numDays;
	}

	public static void addImagePath(String path)
	{
		// Each call copies the array into one a slot longer and appends the path at the end,
		// keeping duplicates.
		if (imagePaths == null)
		{
			imagePaths = new String[]{path};
		} else
		{
			String[] copy = imagePaths;
			imagePaths = new String[imagePaths.length + 1];

			System.arraycopy(copy, 0, imagePaths, 0, copy.length);
			imagePaths[imagePaths.length - 1] = path;
		}
	}

	public static void loadAdBanner(final MainActivity activity)
	{
		final AdView adView;
		adView = (AdView) activity.findViewById(R.id.adViewDocumentAdd);
		// In the full version the banner is hidden and no ad is loaded.
		if (activity.isFullVersion())
		{
			adView.setVisibility(View.GONE);
		} else
		{
			// This runs before setAdListener, so the first call sees no listener and scheduleAd
			// posts with delay 0. On later calls the listener set earlier is present, and the load
			// is posted at 3800 ms.
			activity.adController.loadAdWithDelay(adView);

			// add load ad listener
			adView.setAdListener(new AdListener()
			{

				// fade the banner in
				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					// The banner starts at 10% opacity and fades to full over 1500 ms.
					adView.setAlpha(0.10f);
					adView.animate().alpha(1f).setDuration(1500).setInterpolator(new LinearInterpolator());

					adView.setVisibility(View.VISIBLE);
				}


				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					super.onAdFailedToLoad(errorCode);
					// A failed load leaves the banner GONE, so it takes no layout space.
					adView.setVisibility(View.GONE);
				}
			});
		}
	}

	// on thumbnail click listener
	static View.OnClickListener thumbClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{

			Log.d("Dokumenty", "thumb click");
			View container = view.getRootView();

			TouchImageView imageView = (TouchImageView) container.findViewById(R.id.expanded_image);

			// Decodes the full file from the path in the tag, separately from Picasso's resized
			// thumbnail.
			Bitmap bitmap = BitmapFactory.decodeFile((String) (view.getTag()));

			// animation
			imageView.zoomFromThumb((ImageView) view, imageView, bitmap);
		}
	};

	// delete thumbnail
	static View.OnClickListener deleteClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{

			// The clicked button sits at buttonIndex and its image at buttonIndex - 1. Instead of
			// removing the middle pair, each later image's drawable and path move two slots back
			// and the last pair is removed. That keeps the remaining ids and layout rules intact.
			// Example: children 1001..1006, deleting button 1004 (index 3) copies index 4 into 2,
			// then removes indices 5 and 4.
			ViewGroup container = (ViewGroup) view.getParent();

			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// Images sit at even indices and buttons at odd ones, so the clicked button's image is
			// at buttonIndex - 1.
			int buttonIndex = container.indexOfChild(view);

			int max = container.getChildCount();

			// save image path
			String imgPath = (String) container.getChildAt(buttonIndex - 1).getTag();

			addImagePath(imgPath);

			// Deleting the last pair needs no shift.
			if (buttonIndex < max - 1)
			{
				// shift the following thumbnails one slot back
				for (int i = buttonIndex + 1; i < max; i += 2)
				{
					// Here i points at the image of each later pair, and its drawable and tag move
					// to the image two slots back.
					ImageView nextImg = (ImageView) container.getChildAt(i);
					ImageView img = (ImageView) container.getChildAt(i - 2);
					img.setImageDrawable(nextImg.getDrawable());
					img.setTag(nextImg.getTag());
				}
			}
			// The last child is removed first so that the former index max - 2 becomes the last
			// child; reversing the two calls would no longer reach the final pair.
			container.removeView(container.getChildAt(max - 1));
			container.removeView(container.getChildAt(max - 2));

			// With no thumbnails left, this undoes what addPhoto set up: bottom background and
			// hidden row.
			if (container.getChildCount() == 0)
			{
				View buttons = container.getRootView().findViewById(R.id.photo_buttons_row);
				// remove border
				buttons.setBackground(ContextCompat.getDrawable(buttons.getContext(), R.drawable.multitext_bottom));

				View tumbRow = container.getRootView().findViewById(R.id.photo_tumb_row);
				tumbRow.setVisibility(View.GONE);

			}
		}
	};
}
