/*
 * Binds the stored documents to card views in a RecyclerView and handles taps on them, either
 * opening a document or, in multiple-sharing mode, toggling it in a shared selection. Each card
 * shows the name, the issue and expiry dates, a remaining-time text, a red, yellow or green light
 * and a preview taken from the first of its paths that exists on disk. A card's overflow button
 * stores the card's document id in mCertId. The popup menu it opens then edits, shares or deletes
 * the document found by that id. The selection mode and the selected set are static, so showList,
 * setNormalMode and shareSelected switch modes and reset card colours and floating buttons without
 * an adapter instance.
 */
package doc.freelance.droid.com.dokumenty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/* Adapter for the document cards. Clicks on a card are forwarded to an
 * AdapterView.OnItemClickListener.
 * */

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.DocumentViewHolder> implements
        AdapterView.OnItemClickListener {

    /**
     * Id of the document whose popup menu was opened last. It is written by the overflow button's
     * click and read by every menu action, including the delete confirmation that runs later. A
     * tag that fails to parse leaves the previous id in place.
     */
    private int mCertId;
    private DocumentManager store;
    /**
     * When true, onBindViewHolder runs the scale-in animation on each bound card; animateView sets
     * it back to false.
     */
    private boolean animateItems;
    private MainActivity activity;
    /**
     * Always this adapter, set in the constructor; each view holder forwards its card clicks
     * through it.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Taken from the store once, in the constructor. Positions, the item count and id lookups all
     * use this list.
     */
    private List<Document> documents;

    private Drawable defaultPreview;
    private Drawable redLightIcon,yellowLightIcon,greenLightIcon;

    /**
     * Shared by all adapter instances. toggleSelection adds and removes entries and
     * resetCardColors clears the set. Membership depends on Document's equals and hashCode.
     */
    public static Set<Document> mSelectedDocuments = new HashSet<>();
    /**
     * NORMAL opens a tapped document; MULTIPLE_SHARING toggles it in mSelectedDocuments instead.
     */
    public static SelectionMode mSelectionMode = SelectionMode.NORMAL;

    private enum SelectionMode { NORMAL, MULTIPLE_SHARING }

    /**
     * Switches the activity to window 1 with the preview helper in mode 1 and rebuilds the options
     * menu. The store is read only to show a toast when there are no documents. Both floating
     * buttons are shown, and setNormalMode then leaves sharing mode and clears any selection.
     */
    public static void showList(ViewFlipper vf, MainActivity activity)  {
        activity.showWindow(1);
        DocumentPreviewHelper.mode = 1;
        activity.invalidateOptionsMenu();
        DocumentManager store = DocumentManager.getInstance(activity);
        List<Document> documents = store.getDocuments();
        if (documents.isEmpty()) {
            Toast.makeText(activity, R.string.list_empty, Toast.LENGTH_LONG).show();
        }
        FloatingActionButton fab = (FloatingActionButton) vf.findViewById(R.id.fab);
        fab.show();
        FloatingActionButton fabStat = (FloatingActionButton) vf.findViewById(R.id.fab_statistics);
        fabStat.show();

        setNormalMode(activity);
    }

    public void setAnimateItems(boolean animateItems) {
        this.animateItems = animateItems;
    }

    /**
     * Called by DocumentViewHolder.onClick with a null adapter view, the adapter position and the
     * card view's id. The view passed is the card itself, which toggleSelection searches for its
     * card layout.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Log.d("Dokumenty", "onItemClick id: " + id + ", pos: " + pos);
        Document document = documents.get(pos);

        if (document == null) return;
        else if (mSelectionMode == SelectionMode.MULTIPLE_SHARING) {
            toggleSelection(view, document);
        }
        else {
            // I have found document which represents onclick
            DocumentPreviewHelper.showDocument(view, document, activity);
            activity.showWindow(2);
        }
    }

    /**
     * Caches the store's current document list and loads the default preview and the three light
     * drawables once, so binding reuses the same Drawable objects for every card.
     */
    public DocumentListAdapter(DocumentManager store, MainActivity act, boolean animateItems) {
        this.store = store;
        this.documents = store.getDocuments();
        itemClickListener = this;
        this.activity = act;
        this.animateItems = animateItems;

        Resources res = this.activity.getResources();
        defaultPreview = res.getDrawable(R.drawable.default_image_preview);
        redLightIcon = res.getDrawable(R.drawable.red_light_icon);
        yellowLightIcon = res.getDrawable(R.drawable.yellow_light_icon);
        greenLightIcon = res.getDrawable(R.drawable.green_light_icon);
    }

    /**
     * Inflates one card without attaching it; the RecyclerView attaches it.
     */
    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup view, int i) {
        View v = LayoutInflater.from(view.getContext()).inflate(R.layout.document_cardview, view, false);
        return new DocumentViewHolder(v);
    }

    /**
     * Fills the card for position i. The background follows the activity's night mode. The light
     * is red once the expiry date is past, yellow once only the notification date is past, and
     * green otherwise. A document whose expiry or notification date is "unlimited" gets the
     * unlimited text and sets neither flag, so its light stays green.
     */
    @Override
    public void onBindViewHolder(DocumentViewHolder viewHolder, int i) {
        boolean expiringSoon = false, expired = false;
        if (activity.brightnessChanger.isNightMode())
            viewHolder.cardLayout.setBackgroundColor(viewHolder.nightBackground);
        else {
            viewHolder.cardLayout.setBackgroundColor(viewHolder.dayBackground);
        }

        if (animateItems) animateView(viewHolder.itemView);
        // The listener reads the id from the name view's tag, set below, so it uses the document
        // shown on the card at click time rather than capturing position i.
        viewHolder.popupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The button's parent is searched for cert_name, so the button and the name view
                // must share a parent in the card layout.
                ViewGroup rootView = (ViewGroup)view.getParent();
                String cid = rootView.findViewById(R.id.cert_name).getTag().toString();
                try {
                    mCertId = Integer.parseInt(cid.toString());
                } catch (NumberFormatException nex) {
                    Log.e("Dokumenty", "Invalid ID format: " + cid.toString());
                }

                Log.d("DocumentListAdapter", "mCertId: " + mCertId + ", name: " + ((TextView)rootView.findViewById(R.id.cert_name)).getText());
                showPopupMenu(view);
            }
        });

        Resources res =  viewHolder.v.getContext().getResources();
        Document doc = documents.get(i);
        String createDate = String.format(res.getString(R.string.cardview_cert_issue_date), doc.getIssueDate());
        String expiryDate = String.format(res.getString(R.string.cardview_cert_expiry_date), doc.getExpirationDate());
        // "unlimited" is a stored marker, not a date; it is replaced with the localised unlimited
        // text.
        if ("unlimited".equals(doc.getExpirationDate())) {
            expiryDate = String.format(res.getString(R.string.cardview_cert_expiry_date), res.getString(R.string.cert_expiry_unlimited));
        }
        String name = doc.getName();
        Integer id = doc.getId();

        viewHolder.nameText.setText(name);
        // Read back by the overflow button's listener to set mCertId.
        viewHolder.nameText.setTag(id);
        viewHolder.createDateText.setText(createDate);
        viewHolder.expiryDateText.setText(expiryDate);
        viewHolder.certId = doc.getId();

        if (doc.getExpirationDate().equals("unlimited") || doc.getNotificationDate().equals("unlimited")){
            Log.d("Dokumenty", "Notification set to unlimited for " + doc.toString());
            String verb = res.getString(R.string.cardview_cert_expiry_noti);
            String val = res.getString(R.string.cert_expiry_unlimited);
            viewHolder.remainingDaysText.setText(verb + " " + val);
        } else {
            // describeExpiry expects a dd/MM/yyyy date and returns an empty string when parsing
            // fails.
            String remainingDays = describeExpiry(doc.getExpirationDate(), res);
            viewHolder.remainingDaysText.setText(remainingDays);
            // The red colour is applied only when describeExpiry returns exactly the expired
            // string.
            if (remainingDays.equals(res.getString(R.string.expired)))
                viewHolder.remainingDaysText.setTextColor(res.getColor(android.R.color.holo_red_dark));
            // Both checks compare against the current date through AppHelper. In the light choice
            // below, expired takes priority over expiringSoon.
            expiringSoon = AppHelper.isPastDate(doc.getNotificationDate());
            expired = AppHelper.isPastDate(doc.getExpirationDate());
        }

        if (expired)
            viewHolder.lightIndicator.setBackground(redLightIcon);
        else if (expiringSoon)
            viewHolder.lightIndicator.setBackground(yellowLightIcon);
        else
            viewHolder.lightIndicator.setBackground(greenLightIcon);

        String[] allPaths = documents.get(i).getPaths();
        // A document with no paths shows the default drawable as its background. When every path
        // points to a missing file, the image view is left as it was.
        if (allPaths == null || allPaths.length < 1) {
            viewHolder.previewImage.setBackground(defaultPreview);
        } else {
            String imagePath = findExistingFile(allPaths);
            Log.d("Dokumenty", "im:" + imagePath);
            if (imagePath != null) {
                // Decoded through AppHelper with a 125 by 125 request size for the thumbnail.
                Bitmap bMap = AppHelper.decodeSampledBitmap(
                        imagePath, 125,125);

                // FIXME: memory and CPU health might be better affected if bitmap list is introduced
                viewHolder.previewImage.setImageBitmap(bMap);
            }
        }
    }

    /* This method is called anytime there is a need to reference an image.
    *   Returns first file which exists or null if path/s is/are set but link points to invalid file.
    * */
    private String findExistingFile(String[] allPaths) {
        // Skips null and empty entries. For paths {"", "/a.jpg", "/b.jpg"} where only /b.jpg
        // exists, the result is "/b.jpg".
        for (int j = 0; j < allPaths.length; j++) {
            if (allPaths[j]!=null && !allPaths[j].isEmpty() && new File(allPaths[j]).exists())
                return allPaths[j];
        }
        return null;
    }

    /**
     * Scales the card from zero to full size around its centre over 700 ms. The flag is cleared as
     * soon as any animation starts, so only cards bound before that moment animate; later binds,
     * such as while scrolling, show without it.
     */
    protected void animateView(View view) {
        ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(700);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animateItems = false;
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                animateItems = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Builds the card menu anchored to the overflow button and attaches the actions before showing
     * it.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.cardview_menu, popup.getMenu());
        bindMenuActions(popup, view);
        popup.show();
    }

    /**
     * Every action finds its document through mCertId, which the overflow click sets just before
     * the menu opens.
     */
    private void bindMenuActions(PopupMenu popup, final View view) {
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // all editing is actually done in Edit mode
                switch (item.getItemId()) {
                    case R.id.document_edit:
                        Log.d("DocumentListAdapter", "Edit pressed");
                        // Throws IllegalArgumentException if the id is not in the cached list.
                        int pos = findPositionByCertId(mCertId);
                        View rootView = view.getRootView();
                        // The document is loaded into the existing new_certificate_window view,
                        // found from the root view, and switched to edit mode; then window 2 is
                        // shown.
                        View documentWindow = rootView.findViewById(R.id.new_certificate_window);
                        // just reuse already available window, provide document and show window
                        DocumentPreviewHelper.showDocument(documentWindow, documents.get(pos), activity);
                        DocumentPreviewHelper.editDocument(documentWindow, activity);
                        activity.showWindow(2);
                        notifyDataSetChanged();
                        break;
                    case R.id.document_share:
                        Log.d("DocumentListAdapter", "Share pressed");
                        pos = findPositionByCertId(mCertId);
                        // Shares only this one document; sharing several goes through
                        // shareSelected.
                        DocumentListController.shareDocument(activity, documents.get(pos));
                        break;
                    case R.id.document_remove:
                        Log.d("DocumentListAdapter", "Remove pressed");
                        final Resources res = view.getResources();

                            // Only the negative button deletes. The positive button has no
                            // listener and only closes the dialog.
                            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(view.getContext())
                                    .setTitle(res.getString(R.string.dialog_title))
                                    .setMessage(res.getString(R.string.dialog_message))
                                    .setNegativeButton(Html.fromHtml("<font color='#00cc00'>" +
                                                     res.getString(R.string.dialog_yes) +
                                                     "</font>"), new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The position is looked up before the delete so that
                                            // the removal notifications below can use it.
                                            int pos = findPositionByCertId(mCertId);
                                            // The store receives a Document built from the id
                                            // alone.
                                            store.deleteDocument(new Document(mCertId));

                                            // notifyListener and update items
                                            notifyItemRemoved(pos);
                                            // Rebinds from the removed position onward so the
                                            // later cards refresh their bound data.
                                            notifyItemRangeChanged(pos, documents.size());

                                            // deactivate any notifications that might have been associated
                                            NotificationsAlarm.cancelAlarm(view.getContext(), new Document(mCertId));
                                            Log.d("Dokumenty", "Removal was accepted by user of with id " + mCertId + " with position " + pos);
                                        }})
                                    .setPositiveButton(Html.fromHtml("<font color='#ff0000'>" + res.getString(R.string.dialog_no) + "</font>"), null)
                                    .show();
                        // Button colours can be set only after show(), because that is when the
                        // dialog creates its buttons.
                        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.colorPrimary));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.colorPrimary));
                        break;

                    default: Log.e("DocumentListAdapter", "Error retrieving keypressed, item: " + item.getItemId());
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    /**
     * Returns "" if the date does not parse as dd/MM/yyyy and the expired text if it lies before
     * now. Otherwise it returns the lead-in text followed by the non-zero parts of the difference.
     * For a difference of {1, 0, 5}, the result is the lead-in, the one-year plural and the
     * five-day plural; an all-zero difference gives the lead-in alone.
     */
    public String describeExpiry(String expiryDate, Resources res) {
        Calendar calToday = Calendar.getInstance();
        Calendar calExpiryDate = Calendar.getInstance();

        Date dateExpiryDate = AppHelper.parseDate(expiryDate, "dd/MM/yyyy");

        if (dateExpiryDate == null) return "";
        else calExpiryDate.setTime(dateExpiryDate);

        if (calExpiryDate.before(calToday)) return activity.getString(R.string.expired);
        else {
            // Read as years, months and days, matching the plural resources used below.
            int[] diff = AppHelper.dateDifference(calToday, calExpiryDate);

            StringBuilder sb = new StringBuilder("");
            sb.append(res.getString(R.string.cardview_cert_expiry_noti));
            if (diff[0]>0) sb.append(String.format(res.getQuantityString(R.plurals.years, diff[0], diff[0])));
            if (diff[1]>0) sb.append(String.format(res.getQuantityString(R.plurals.months, diff[1], diff[1])));
            if (diff[2]>0) sb.append(String.format(res.getQuantityString(R.plurals.days, diff[2], diff[2])));

            return sb.toString();
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Each position is its own view type, so a holder is reused only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up every card view once and resolves the day and night background colours from the
     * activity's resources.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View v;
        ImageButton popupButton;
        TextView nameText, createDateText, expiryDateText;
        int certId;
        private TextView remainingDaysText;

        private ImageView previewImage, lightIndicator;
        LinearLayout cardLayout;
        int nightBackground, dayBackground;

        public DocumentViewHolder(View v) {
            super(v);
            this.v = v;
            popupButton = (ImageButton) this.v.findViewById(R.id.popupMenu_button);
            nameText = (TextView) this.v.findViewById(R.id.cert_name);
            createDateText = (TextView) this.v.findViewById(R.id.cert_create_date_cardview);
            expiryDateText = (TextView) this.v.findViewById(R.id.cert_expiry_date_cardview);
            remainingDaysText = (TextView) this.v.findViewById(R.id.remaining_days_number);

            previewImage = (ImageView) this.v.findViewById(R.id.cardview_document_preview);
            lightIndicator = (ImageView) this.v.findViewById(R.id.light_indicator);
            cardLayout = (LinearLayout) this.v.findViewById(R.id.document_cardview);
            // The whole card is clickable; clicks go through onClick to the adapter's onItemClick.
            v.setOnClickListener(this);
            nightBackground = activity.getResources().getColor(R.color.card_view_background);
            dayBackground = activity.getResources().getColor(R.color.white);
        }

        @Override
        public void onClick(View view) {
            // Passes the current adapter position, so a card moved by earlier removals still maps
            // to its document.
            itemClickListener.onItemClick(null, view, getAdapterPosition(), view.getId());
        }
    }

    /**
     * Scans the cached list in order and returns the first index with a matching id.
     */
    public int findPositionByCertId(int id) {
        for(int i = 0; i < documents.size(); i++) {
            if (documents.get(i).getId() == id)
                return i;
        }

        // no document with this id in the list
        throw new IllegalArgumentException();
    }

    /**
     * Leaves sharing mode, restores card colours and floating buttons, and empties the selection.
     */
    public static void setNormalMode(Activity activity) {
        mSelectionMode = SelectionMode.NORMAL;
        resetCardColors(activity);
    }

    /**
     * Only switches the mode and the buttons. The selection itself is built by taps that
     * onItemClick routes to toggleSelection.
     */
    public static void shareSelected(Activity activity) {
        mSelectionMode = SelectionMode.MULTIPLE_SHARING;
        FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fab);
        FloatingActionButton fabStat = (FloatingActionButton) activity.findViewById(R.id.fab_statistics);
        FloatingActionButton fabMulti = (FloatingActionButton) activity.findViewById(R.id.fab_multiple_share_selection);
        fab.setVisibility(View.GONE);
        fabStat.setVisibility(View.GONE);
        fabMulti.setVisibility(View.VISIBLE);

        Toast.makeText(activity, activity.getResources().getString(R.string.cert_share_multiple_toast), Toast.LENGTH_LONG).show();
    }

    /**
     * add returns false when the document is already selected, so a second tap deselects it and
     * restores the day or night background.
     */
    private void toggleSelection(View view, Document doc) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.document_cardview);
        if (DocumentListAdapter.mSelectedDocuments.add(doc)) {
            int selectedColor = R.color.backgroundGrey;
            layout.setBackgroundColor(view.getResources().getColor(selectedColor));
        }
        else {
            // this is NOT super efficient but will do for now
            int unselectedColor = activity.brightnessChanger.isNightMode()?
                    R.color.card_view_background : R.color.white;
            layout.setBackgroundColor(view.getResources().getColor(unselectedColor));
            mSelectedDocuments.remove(doc);
        }
    }

    /**
     * Recolours only the cards currently attached as children of the RecyclerView; each child must
     * be a LinearLayout that contains document_cardview. The set is cleared and the normal buttons
     * restored even when no list is on screen.
     */
    private static void resetCardColors(Activity activity) {
        FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fab);
        FloatingActionButton fabStat = (FloatingActionButton) activity.findViewById(R.id.fab_statistics);
        FloatingActionButton fabMulti = (FloatingActionButton) activity.findViewById(R.id.fab_multiple_share_selection);
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.main_recycler_view);
        if (recyclerView != null && recyclerView.getChildCount() != 0) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                LinearLayout layout = (LinearLayout) recyclerView.getChildAt(i);
                if (layout == null) continue;

                layout = (LinearLayout) layout.findViewById(R.id.document_cardview);
                if (layout != null) {
                    int unselectedColor = ((MainActivity) activity).brightnessChanger.isNightMode()?
                            R.color.card_view_background : R.color.white;
                    layout.setBackgroundColor(activity.getResources().getColor(unselectedColor));
                }
            }
        }
        fab.setVisibility(View.VISIBLE);
        fabStat.setVisibility(View.VISIBLE);
        fabMulti.setVisibility(View.GONE);
        mSelectedDocuments.clear();
    }
}
