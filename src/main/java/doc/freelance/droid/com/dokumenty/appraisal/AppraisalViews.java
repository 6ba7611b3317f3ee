/*
 * Switches an appraisal screen between a read-only preview (mode 1) and an editable form (mode 2),
 * and keeps a grid of photo thumbnails inside a RelativeLayout container. State is shared through
 * static fields: the current mode, the current Appraisal, and a list of paths of thumbnails the
 * user has deleted. addPhoto builds each thumbnail as an ImageView followed by its delete
 * ImageButton and places it through layoutThumb, which numbers children upward from 1000. The
 * delete listener depends on that image-then-button child order. showPreview fills the screen from
 * an Appraisal and locks it, while showEdit unlocks the same views and records the chosen face
 * score in button tags.
 */
package doc.freelance.droid.com.dokumenty.appraisal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import doc.freelance.droid.com.dokumenty.AppHelper;
import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.TouchImageView;

import java.io.File;
import java.util.Date;

public class AppraisalViews {

    /**
     * Set to 1 by showPreview and 2 by showEdit, each call being followed by invalidateOptionsMenu
     * so the menu can be rebuilt for the new mode.
     */
    public static int mode = 1;
    /**
     * Paths of thumbnails removed during the current edit, in removal order. It is reset to null
     * at the start of each showEdit.
     */
    private static String[] photoPaths = null;
    /**
     * Set to the previewed appraisal by showPreview, to a new one by startNew, and to null by
     * clearThumbs.
     */
    private static Appraisal appraisal = null;

    /**
     * The thumbnail's tag holds its file path (set in addPhoto), so the full-size bitmap is
     * decoded from disk on each tap and zoomed from the tapped thumbnail.
     */
    static View.OnClickListener thumbClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("Appraisal", "thumb click");
            TouchImageView expanded = (TouchImageView) v.getRootView().findViewById(R.id.appraisal_expanded_image);
            Bitmap bitmap = BitmapFactory.decodeFile((String) v.getTag());
            expanded.zoomFromThumb((ImageView) v, expanded, bitmap);
        }
    };

    /**
     * The container holds pairs (image at even index, its button at the next odd index), so the
     * thumbnail always sits just before the tapped button. Instead of removing the middle pair,
     * which would break the RIGHT_OF/BELOW rules that point at ids, later images are shifted back
     * one slot and the last pair is dropped.
     */
    static View.OnClickListener removeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            //remove thumbnail and move others on
            ViewGroup parent = (ViewGroup) v.getParent();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // last is read before any view is removed, so last-1 and last-2 below still index the
            // final button and image.
            int buttonIdx = parent.indexOfChild(v);
            int last = parent.getChildCount();


            //the matching thumbnail sits right before its button
            //add the file to the path list
            View foundThumb = parent.getChildAt(buttonIdx - 1);
            // Records the deleted file's path before its tag is overwritten by the shift below.
            addPhotoPath((String) foundThumb.getTag());

            //move the others
            if (buttonIdx < last - 1) {
                // i walks the later images only (odd buttonIdx + 1 is even), copying each drawable
                // and path tag two slots earlier. Example with children [I0,B0,I1,B1,I2,B2] and B0
                // tapped: I0 takes I1, then I1 takes I2. No copying is needed when the last button
                // is tapped.
                for (int i = buttonIdx + 1; i < last; i += 2) {
                    ImageView later = (ImageView) parent.getChildAt(i);
                    ImageView earlier = (ImageView) parent.getChildAt(i - 2);
                    earlier.setImageDrawable(later.getDrawable());

                    earlier.setTag(later.getTag());
                }
            }
            //remove last two views
            parent.removeView(parent.getChildAt(last-1));
            // After the last child is removed, last-2 is the new final index, so these two calls
            // drop the trailing image and button. Every remaining id, and so the grid layout,
            // stays unchanged.
            parent.removeView(parent.getChildAt(last - 2));

            // Reverses what addPhoto does: the button row gets the bottom-edge background back and
            // the thumbnail row is hidden.
            if (parent.getChildCount() == 0) {
                //All thumbnails removed -> adjust UI
                View buttons = parent.getRootView().findViewById(R.id.appraisal_photo_buttons_row);
                buttons.setBackground(android.support.v4.content.ContextCompat.getDrawable(buttons.getContext(), R.drawable.multitext_bottom));

                parent.getRootView().findViewById(R.id.appraisal_photo_tumb_row).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Only called from showEdit when no appraisal is loaded, so edit mode always has an object to
     * read the date, name and score from.
     */
    protected static void startNew() {
        appraisal = new Appraisal();
    }

    /**
     * Clears the current appraisal as well as the views. Bitmaps are detached from each ImageView
     * before the views are dropped.
     */
    protected static void clearThumbs(View v) {
        appraisal = null;
        ViewGroup container = (ViewGroup) v.findViewById(R.id.appraisal_photo_tumb_container);
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof ImageView) {
                    ((ImageView) child).setImageBitmap(null);
                }
            }
            container.removeAllViews();
            System.gc();
        }
    }

    public static Appraisal getCurrentAppraisal() {
        return appraisal;
    }

    /**
     * Files that do not exist, and a null name, are skipped silently. The thumbnail row, its title
     * and the middle-edge background on the button row are shown only when a thumbnail is actually
     * added.
     */
    public static void addPhoto(View activeView, String filename) {

        if (filename != null) {
            File imageFile = new File(filename);
            if (imageFile.exists()) {

                activeView.getRootView().findViewById(R.id.appraisal_photo_buttons_row)
                        .setBackground(android.support.v4.content.ContextCompat.getDrawable(activeView.getContext(), R.drawable.multitext_middle));
                activeView.getRootView().findViewById(R.id.appraisal_photo_tumb_row).setVisibility(View.VISIBLE);
                activeView.findViewById(R.id.appraisal_photo_row_title).setVisibility(View.VISIBLE);

                //an tumb holds the actual photo and a delete button in top right corner
                ImageView imgView = new ImageView(activeView.getContext());
                ImageButton imgButton = new ImageButton(activeView.getContext());


                // Runs before the two views are added, so maxChildId sees only the earlier pairs
                // and the new ids continue the sequence.
                layoutThumb(activeView, imgView, imgButton);

                // The path tag is read back by the zoom listener and by the delete listener.
                imgView.setTag(filename);

                // fit() measures the target, so it relies on the layout params set just above.
                Picasso.with(activeView.getContext()).load(imageFile).fit().centerCrop().into(imgView);

                RelativeLayout container = (RelativeLayout) activeView.getRootView().findViewById(R.id.appraisal_photo_tumb_container);
                container.addView(imgView);
                container.addView(imgButton);
            }
        }
    }

    /**
     * Gives the image the next free id after the container's highest and the button that id plus
     * one. Positions follow from the id alone: three thumbnails per row, each row below the one
     * three pairs earlier.
     */
    public static void layoutThumb(View activeView, ImageView imgView, ImageButton imgButton) {
        if (imgView != null) {
            /*###layout image view */
            final int MAX_RATIO = 6;

            // With an empty container maxChildId returns 1000, so the first image gets 1001 and
            // its button 1002. A missing container gives -1, so newId is 0.
            int newId = maxChildId(activeView.findViewById(R.id.appraisal_photo_tumb_container)) + 1;

            //the thumbs are layed out - image followed by button directly on top of it.
            //so first = imageview, second = button

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(dpToPx(80, activeView.getContext()), dpToPx(120, activeView.getContext()));
            imageParams.setMargins(5, 5, 5, 5);

            //RULE ONE: next to the previous picture
            int previous = (newId - 1000) % MAX_RATIO;   //remainder
            // Images get odd ids, so the offset from 1000 mod 6 is 1, 3 or 5. 1001 gives 1 (row
            // start), 1003 gives 3 (right of 1001), 1005 gives 5 (right of 1003), and 1007 gives 1
            // again, starting a new row.
            switch (previous) {
                case 3:
                case 5:
                    imageParams.addRule(RelativeLayout.RIGHT_OF, newId - 2);
                    break;
                default:
                    //new line
                    break;
            }

            //RULE TWO: if - maxRatio + 1
            int lineCount = (newId - 1000) / (MAX_RATIO + 1);
            // The offset divided by 7 is 0 for 1001..1005 and at least 1 from 1007 on. Each later
            // image is placed below the image 6 ids back, which is three pairs earlier: 1007 goes
            // below 1001 and 1011 below 1005.
            if (lineCount >= 1) {
                imageParams.addRule(RelativeLayout.BELOW, newId - MAX_RATIO);
            }
            imgView.setLayoutParams(imageParams);

            imgView.setId(newId);
            imgView.setAdjustViewBounds(true);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            int pad = dpToPx(4, activeView.getContext());
            imgView.setPadding(pad, pad, pad, pad);
            imgView.setBackground(android.support.v4.content.ContextCompat.getDrawable(activeView.getContext(), R.drawable.rectangle));
            imgView.setOnClickListener(thumbClickListener);

            /* layout image delete button */
            int size = dpToPx(20, activeView.getContext());
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(size, size);
            // The button shares its image's top and right edges, so it overlays that image's
            // corner.
            buttonParams.addRule(RelativeLayout.ALIGN_TOP, newId);
            buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, newId);
            imgButton.setLayoutParams(buttonParams);
            imgButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activeView.getContext(), android.R.drawable.ic_delete));
            imgButton.setScaleType(ImageView.ScaleType.FIT_XY);
            imgButton.setPadding(0, 0, 0, 0);

            // Keeps ids consecutive, so the next maxChildId call lands on the next odd number.
            imgButton.setId(newId + 1);  //the ID retained by delete button
            imgButton.setBackground(android.support.v4.content.ContextCompat.getDrawable(activeView.getContext(), R.drawable.circle_button2));
            imgButton.setOnClickListener(removeClickListener);
        }
    }

    static int dpToPx(int dp, Context context) {
        Resources r = context.getResources();
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 4 dp gives
        // 6.5, which becomes 6, and 80 dp gives 120.
        int px = (int) (r.getDisplayMetrics().density * dp + 0.5f);
        return px;
    }


    /**
     * Used only by layoutThumb, whose grid arithmetic measures offsets from 1000.
     */
    static int maxChildId(View v) {

        //returns highest Id currently assigned
        //This means the number is already occupied and taken.

        if (!(v instanceof ViewGroup)) {
            return -1;
        }
        ViewGroup parent = (ViewGroup) v;

        // The floor of 1000 means an empty group, or one whose children all have lower ids, still
        // yields 1000.
        int ret = 1000;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (ret < child.getId()) {
                ret = child.getId();
            }
        }
        return ret;
    }

    /**
     * Locks the shared form and shows the saved values. The appraisal field is replaced even when
     * app is null, but in that case the views are left untouched.
     */
    public static void showPreview(View parent, Appraisal app, MainActivity main) {

        appraisal = app;

        if (app != null ) {
            mode = 1;
            main.invalidateOptionsMenu();

            Log.d("Appraisal", "Appraisal preview: " + app.toString());

            View v = parent.getRootView();

            /***** NAME *****/
            EditText name = (EditText) v.findViewById(R.id.appraisal_name_edit);
            name.setFocusable(false);
            name.setText(app.getName());


            /***** DATE *****/
            Button date = (Button) v.findViewById(R.id.appraisal_date);
            date.setClickable(false);
            date.setEnabled(false);
            date.setText(app.getIssueDate());

            /* Photos */
            View photoButtonRow = v.findViewById(R.id.appraisal_photo_buttons_row);
            photoButtonRow.setVisibility(View.GONE);
            View photosTitle = v.findViewById(R.id.appraisal_photo_row_title);
            photosTitle.setVisibility(View.GONE);

            View photosRow = v.findViewById(R.id.appraisal_photo_tumb_row);
            photosRow.setVisibility(View.GONE);

            ViewGroup photoPanel = (ViewGroup)  v.findViewById(R.id.appraisal_photo_tumb_container);
            // Old thumbnails are dropped before the appraisal's photos are rebuilt. The rebuilt
            // ids therefore start again at 1001.
            photoPanel.removeAllViews();

            final TouchImageView expanded = (TouchImageView) v.findViewById(R.id.appraisal_expanded_image);
            expanded.setVisibility(View.INVISIBLE);

            //adding photo thumbnails
            String[] paths = app.getPaths();
            // addPhoto makes the thumbnail row and its title visible again, so they stay hidden
            // only when none of the paths yields a thumbnail. The photo button row stays hidden
            // because addPhoto changes only its background.
            if (paths != null) {
                for (String path : paths) {
                    addPhoto(v, path);
                }
            }


            //hide delete buttons - in case a delete thumb button stays there
            for (int i = 0; i < photoPanel.getChildCount(); i++) {
                View child = photoPanel.getChildAt(i);
                if (child instanceof ImageButton) {
                    child.setVisibility(View.GONE);
                }
            }


            /*** FACE ***/
            int score = app.getScore();
            // Only the face matching the score (-1 red, 0 orange, 1 green) stays visible, shown
            // with the rounded_button2a background. Any other score hides all three faces.
            ImageButton red = (ImageButton) v.findViewById(R.id.appraisal_face_red);
            if (score == -1) {
                red.setBackground(v.getResources().getDrawable(R.drawable.rounded_button2a));
                red.setVisibility(View.VISIBLE);
            } else {
                red.setBackground(v.getResources().getDrawable(R.drawable.rounded_button5a));
                red.setVisibility(View.GONE);
            }

            ImageButton orange = (ImageButton) v.findViewById(R.id.appraisal_face_orange);
            if (score == 0) {
                orange.setBackground(v.getResources().getDrawable(R.drawable.rounded_button2a));
                orange.setVisibility(View.VISIBLE);
            } else {
                orange.setBackground(v.getResources().getDrawable(R.drawable.rounded_button5a));
                orange.setVisibility(View.GONE);
            }

            ImageButton green = (ImageButton) v.findViewById(R.id.appraisal_face_green);
            if (score == 1) {
                green.setBackground(v.getResources().getDrawable(R.drawable.rounded_button2a));
                green.setVisibility(View.VISIBLE);
            } else {
                green.setBackground(v.getResources().getDrawable(R.drawable.rounded_button5a));
                green.setVisibility(View.GONE);
            }

            // The spacers between the faces are hidden so the single visible face is not padded
            // out.
            Space space1 = (Space) v.findViewById(R.id.face_space1);
            space1.setVisibility(View.GONE);
            Space space2 = (Space) v.findViewById(R.id.face_space2);
            space2.setVisibility(View.GONE);

            /*** smileys not too clickable here */
            red.setClickable(false);
            red.setEnabled(false);

            orange.setClickable(false);
            orange.setEnabled(false);

            green.setClickable(false);
            green.setEnabled(false);

            Picasso.with(main).load(R.drawable.face_red).fit().into(red);
            Picasso.with(main).load(R.drawable.face_orange).fit().into(orange);
            Picasso.with(main).load(R.drawable.face_green).fit().into(green);



            /*** APPRAISAL NOTE **/
            EditText note = (EditText) v.findViewById(R.id.appraisal_note);
            note.setText(app.getComment());
            note.setFocusable(false);

            //Ads
            main.adController.scheduleDisplay(R.drawable.help_appraisal_detail);

            // Unlike showEdit, the preview also loads the banner ad.
            loadAd(main);
        }

    }

    /**
     * Unlocks the views that showPreview locked. It is shown for the loaded appraisal or for a new
     * one from startNew.
     */
    public static void showEdit(View parent, MainActivity main) {
        // Each edit session starts a fresh list of deleted photo paths.
        photoPaths = null;

        if (appraisal == null) {
            startNew();
        }
        mode = 2;
        main.invalidateOptionsMenu();

        /***** APPRAISAL NAME ****/
        View name = parent.findViewById(R.id.appraisal_name_edit);
        name.setFocusable(true);
        name.setFocusableInTouchMode(true);
        name.requestFocus();

        /***** DATE *****/
        Button date = (Button) parent.findViewById(R.id.appraisal_date);
        //default to today's date
        if (appraisal.getIssueDate().isEmpty() || appraisal.getName().isEmpty()) {
            // Today's date is filled in when either the issue date or the name is empty. That
            // covers a fresh appraisal from startNew.
            date.setText(AppHelper.formatDate(new Date(), "dd/MM/yyyy"));
        }
        date.setClickable(true);
        date.setEnabled(true);



        /***** Photos ******/
        View photoButtonsRow = parent.findViewById(R.id.appraisal_photo_buttons_row);
        photoButtonsRow.setVisibility(View.VISIBLE);
        View photosTitle = parent.findViewById(R.id.appraisal_photo_row_title);
        photosTitle.setVisibility(View.VISIBLE);


        //change buttons
        ViewGroup photoPanel = (ViewGroup)  parent.findViewById(R.id.appraisal_photo_tumb_container);
        // Delete buttons hidden by showPreview are shown again so thumbnails can be removed.
        for (int i = 0; i < photoPanel.getChildCount(); i++) {
            View child = photoPanel.getChildAt(i);
            if (child instanceof ImageButton) {
                child.setVisibility(View.VISIBLE);
            }
        }


        /************** Night mode *****************/
        if (main.brightnessChanger.isNightMode()) {
            parent.findViewById(R.id.scrollViewAppraisalAdd).setBackgroundColor(main.getResources().getColor(R.color.backgroundnight));
        }

        /******************** Face ****************/

        View.OnClickListener faceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = v.getRootView();
                ImageButton red = (ImageButton) parent.findViewById(R.id.appraisal_face_red);
                ImageButton orange = (ImageButton) parent.findViewById(R.id.appraisal_face_orange);
                ImageButton green = (ImageButton) parent.findViewById(R.id.appraisal_face_green);

                //initialize all unchecked
                Drawable rd = parent.getResources().getDrawable(R.drawable.rounded_button5a);
                Drawable od = parent.getResources().getDrawable(R.drawable.rounded_button5a);
                Drawable gd = parent.getResources().getDrawable(R.drawable.rounded_button5a);
                Drawable check = parent.getResources().getDrawable(R.drawable.rounded_button2a);

                // The score comes from the tapped button's id. An id outside the three cases keeps
                // 0 and leaves all three unchecked.
                int score = 0;
                switch (v.getId()) {
                    case R.id.appraisal_face_red:    //red
                        score = -1;
                        rd = check;
                        break;
                    case R.id.appraisal_face_green:    //green
                        score = 1;
                        gd = check;
                        break;
                    case R.id.appraisal_face_orange:    //neutral
                        score = 0;
                        od = check;
                        break;
                }

                // The score is written to all three tags, so any face's tag holds the latest
                // choice after a tap.
                red.setBackground(rd);
                red.setTag(score);

                orange.setBackground(od);
                orange.setTag(score);

                green.setBackground(gd);
                green.setTag(score);
            }
        };

        Space space1 = (Space) parent.findViewById(R.id.face_space1);
        space1.setVisibility(View.VISIBLE);
        Space space2 = (Space) parent.findViewById(R.id.face_space2);
        space2.setVisibility(View.VISIBLE);

        ImageButton red = (ImageButton) parent.findViewById(R.id.appraisal_face_red);
        red.setVisibility(View.VISIBLE);
        red.setOnClickListener(faceClickListener);

        Picasso.with(main).load(R.drawable.face_red).fit().into(red);

        ImageButton orange = (ImageButton) parent.findViewById(R.id.appraisal_face_orange);
        orange.setVisibility(View.VISIBLE);
        orange.setOnClickListener(faceClickListener);

        Picasso.with(main).load(R.drawable.face_orange).fit().into(orange);

        ImageButton green = (ImageButton) parent.findViewById(R.id.appraisal_face_green);
        green.setVisibility(View.VISIBLE);
        green.setOnClickListener(faceClickListener);

        Picasso.with(main).load(R.drawable.face_green).fit().into(green);

        //setting default value
        int score = appraisal.getScore();

        // Same highlight rule as showPreview, but every face stays visible so another one can be
        // picked.
        if (score == -1) {
            red.setBackground(parent.getResources().getDrawable(R.drawable.rounded_button2a));
        } else {
            red.setBackground(parent.getResources().getDrawable(R.drawable.rounded_button5a));
        }

        if (score == 0) {
            orange.setBackground(parent.getResources().getDrawable(R.drawable.rounded_button2a));
        } else {
            orange.setBackground(parent.getResources().getDrawable(R.drawable.rounded_button5a));
        }

        if (score == 1) {
            green.setBackground(parent.getResources().getDrawable(R.drawable.rounded_button2a));
        } else {
            green.setBackground(parent.getResources().getDrawable(R.drawable.rounded_button5a));
        }

        red.setClickable(true);
        red.setEnabled(true);

        orange.setClickable(true);
        orange.setEnabled(true);

        green.setClickable(true);
        green.setEnabled(true);

        // Before any tap, only the green face's tag carries the loaded score. Green's tag
        // therefore holds the current selection both before and after a tap.
        green.setTag(score);

        /********************* Appraisal Note **************/

        EditText note = (EditText) parent.findViewById(R.id.appraisal_note);
        note.setFocusable(true);
        note.setFocusableInTouchMode(true);

        //Ads
        main.adController.scheduleDisplay(R.drawable.help_appraisal_add);

    }

    /**
     * Grows the array by one on each call and keeps insertion order: ["a"] plus "b" becomes
     * ["a","b"]. The first call creates a one-element array.
     */
    public static void addPhotoPath(String path) {
        if (photoPaths == null) {
            photoPaths = new String[]{path};
        } else {
            String[] old = photoPaths;
            photoPaths = new String[photoPaths.length + 1];
            System.arraycopy(old, 0, photoPaths, 0, old.length);
            photoPaths[photoPaths.length - 1] = path;
        }
    }

    public static void loadAd(final MainActivity mainActivity) {
        final AdView adView = (AdView) mainActivity.findViewById(R.id.adViewAppraisalAdd);
        // Full-version users never see the banner. Otherwise, whether the banner shows depends on
        // the load result in the listener below.
        if (mainActivity.isFullVersion()) {
            adView.setVisibility(View.GONE);
        } else {
            mainActivity.adController.loadAdWithDelay(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // On load the banner starts at 10% opacity and fades linearly to full over 1.5
                    // seconds. A failed load hides it.
                    adView.setAlpha(.1f);
                    adView.animate().alpha(1f).setDuration(1500).setInterpolator(new LinearInterpolator());

                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }
            });
        }
    }
}
