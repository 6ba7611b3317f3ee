/*
 * A RecyclerView adapter that lists the appraisals held by the DocumentManager as cards, each
 * showing a number, name, issue date, score face and comment and photo indicators. A tap on a card
 * either opens its preview or, in multiple-sharing mode, toggles it in a static selection set.
 * Each card's popup menu edits, shares or deletes it, resolving the card through an id stored in
 * the name view's tag and the shared selectedId field. Static helpers switch the screen between
 * normal mode and multiple-sharing mode by swapping floating buttons, and going back to normal
 * mode clears the selection.
 */
package doc.freelance.droid.com.dokumenty.appraisal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import doc.freelance.droid.com.dokumenty.DocumentManager;
import doc.freelance.droid.com.dokumenty.DocumentPreviewHelper;
import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive untyped and are cast. The adapter is
 * also its own item click listener, which its holders forward card taps to.
 */
public class AppraisalListAdapter extends RecyclerView.Adapter implements AdapterView.OnItemClickListener {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        // The cast holds because onCreateViewHolder only ever creates AppraisalViewHolder
        // instances.
        bindViewHolder((AppraisalViewHolder) v, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAppraisalViewHolder(viewGroup, i);
    }


    /**
     * NORMAL opens a preview on tap; MULTIPLE_SHARING makes a tap add or remove the card from
     * selectedItems.
     */
    private enum SelectionMode {
        NORMAL,
        MULTIPLE_SHARING
    }

    private List<Appraisal> items;

    /**
     * Both fields are static, so they are shared by every adapter instance and survive the adapter
     * being rebuilt; only restoreNormalLayout empties the set.
     */
    public static Set<Appraisal> selectedItems = new HashSet<>();
    public static SelectionMode mode = SelectionMode.NORMAL;
    /**
     * Id of the card whose popup menu was opened last; set in the popup button's click handler and
     * read by every menu action and by the delete dialog.
     */
    private int selectedId;

    private DocumentManager repository;

    private AdapterView.OnItemClickListener itemClickListener;
    private MainActivity activity;

    /**
     * Loaded once in the constructor and reused for every card's score face.
     */
    private Drawable faceRed;
    private Drawable faceGreen;
    private Drawable faceOrange;

    //animation
    private boolean animateNewItems;


    /**
     * Switches the activity to the list window, sets the AppraisalViews mode and invalidates the
     * options menu so it is rebuilt. An empty list only shows a toast; the screen still opens in
     * normal mode, which also clears any earlier selection.
     */
    public static void showList(ViewFlipper root, MainActivity activity) {
        activity.showWindow(15);
        AppraisalViews.mode = 1;
        activity.invalidateOptionsMenu();

        DocumentManager rep = DocumentManager.getInstance(activity);
        List<Appraisal> appraisals = rep.getAppraisals();
        if (appraisals.isEmpty()) {
            Toast.makeText(activity, R.string.list_empty, Toast.LENGTH_LONG).show();
        }

        //Start with visible fab button and invisible multiple sharing fab button
        FloatingActionButton appraisalAddnewFab = (FloatingActionButton) root.findViewById(R.id.fab_appraisal);
        appraisalAddnewFab.show();

        showNormalMode(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Log.d("AppraisalListAdapter", "onItemClick id: "+id+", pos: "+pos);

        // pos comes from the holder's getAdapterPosition, and items is the list fetched when the
        // adapter was built.
        Appraisal appraisal = items.get(pos);

        if (appraisal != null) {
            if (mode == SelectionMode.MULTIPLE_SHARING) {
                toggleSelection(view, appraisal);
            }
            else {
                AppraisalViews.showPreview(view, appraisal, activity);

                activity.showWindow(16);
            }
        }
    }


    /**
     * The item list is fetched once here; later repository changes are not read again by this
     * adapter.
     */
    public AppraisalListAdapter(DocumentManager repository, MainActivity activity, boolean animate) {
        this.repository = repository;
        this.items = this.repository.getAppraisals();

        this.itemClickListener = this;

        this.activity = activity;
        //animation
        this.animateNewItems = animate;

        Resources resources = this.activity.getResources();
        faceRed = resources.getDrawable(R.drawable.face_red);
        faceGreen = resources.getDrawable(R.drawable.face_green);
        faceOrange = resources.getDrawable(R.drawable.face_orange);
    }

    public AppraisalViewHolder createAppraisalViewHolder(ViewGroup parent, int viewType) {
        AppraisalViewHolder result;
        // attachToRoot is false because RecyclerView attaches the card itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.appraisal_cardview, parent, false);

        result = new AppraisalViewHolder(v);

        return result;
    }

    public void bindViewHolder(AppraisalViewHolder holder, final int pos) {
        // Colors come from the holder, which resolved both once, and are picked by the activity's
        // current night mode at every bind.
        holder.layout.setBackgroundColor(activity.brightnessChanger.isNightMode() ?
                holder.nightBackgroundColor : holder.dayBackgroundColor);

        ImageButton popupMenuButton = holder.popupMenuButton;
        popupMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) v.getParent();

                // The popup needs the item's id, and it is read back from the tag that
                // bindViewHolder put on the name view. If the tag does not parse as an integer,
                // selectedId keeps the value from the previous popup.
                String id = parent.findViewById(R.id.cardview_appraisal_name).getTag().toString();

                try {
                    selectedId = Integer.parseInt(id);
                }
                catch (NumberFormatException nfe) {
                    Log.e("AppraisalListAdapter", "Invalid ID format: "+id);
                }

                Log.d("AppraisalListAdapter",
                        "mCertId: "+ selectedId +", name: "+((TextView) parent.findViewById(R.id.cardview_appraisal_name)).getText());

                // The menu actions run later and read selectedId, not the card's position, so this
                // order matters: selectedId must be set before the menu opens.
                showPopupMenu(v);
            }
        });


        Resources res = holder.cardView.getContext().getResources();

        Appraisal appraisal = items.get(pos);

        // The issue date is inserted into the format from the appraisals_issue_date_list string
        // resource.
        String formattedDate = String.format(res.getString(R.string.appraisals_issue_date_list), appraisal.getIssueDate());

        String name = appraisal.getName();
        Integer id = appraisal.getId();

        // Numbering is display order, not the id: the item at position 0 named "Report" shows as
        // "1.Report". The id goes into the tag for the popup handler to parse.
        holder.nameView.setText((pos+1)+"."+name);  //numbered list;
        holder.nameView.setTag(id);
        holder.issueDateView.setText(formattedDate);
        holder.itemId = appraisal.getId();

        // Scores -1, 0 and 1 map to red, orange and green; any other score leaves whatever
        // background the face view already had.
        switch (appraisal.getScore()) {
            case -1:
                holder.faceImage.setBackground(faceRed);
                break;
            case 0:
                holder.faceImage.setBackground(faceOrange);
                break;
            case 1:
                holder.faceImage.setBackground(faceGreen);
                break;
        }

        // A null or empty comment hides the comment button entirely (GONE, so it takes no space).
        if (appraisal.getComment() == null || appraisal.getComment().isEmpty()) {
            holder.commentButton.setVisibility(View.GONE);
        }
        else {
            holder.commentButton.setVisibility(View.VISIBLE);
        }

        // The camera indicator is shown only when the appraisal has at least one path.
        if (appraisal.getPaths() == null || appraisal.getPaths().length <= 0) {
            holder.cameraView.setVisibility(View.GONE);
        }
        else {
            holder.cameraView.setVisibility(View.VISIBLE);
        }

        //animation
        if (animateNewItems) {
            animateIn(holder.cardView);
        }
    }

    /**
     * Scales the card from zero to full size around its center over 700 ms.
     */
    protected void animateIn(View view) {
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(700);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clearing the flag as soon as an animation starts means only cards bound before
                // that moment animate; cards bound later by scrolling appear without the effect.
                animateNewItems = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateNewItems = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(scale);
    }

    /**
     * Inflates cardview_menu anchored to the pressed button and wires its actions before showing
     * it.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.cardview_menu, popup.getMenu());
        setPopupMenuListener(popup, view);
        popup.show();
    }

    private void setPopupMenuListener(PopupMenu popup, final View v) {
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // None of the actions use the card's position directly; each looks up selectedId,
                // so the item acted on is the one whose popup was opened last.
                switch (item.getItemId()) {
                    case R.id.document_edit:
                        Log.d("AppraisalListAdapter", "Edit pressed");

                        int pos = findPositionById(selectedId);
                        // The edit views are found from the root view, because they live outside
                        // the card.
                        View part = v.getRootView().findViewById(R.id.new_appraisal_window);

                        AppraisalViews.showPreview(part, items.get(pos), activity);
                        AppraisalViews.showEdit(part, activity);

                        activity.showWindow(16);

                        // A full refresh, since the edit can change any displayed field.
                        notifyDataSetChanged();
                        break;

                    case R.id.document_share:
                        Log.d("AppraisalListAdapter", "Share pressed");

                        // Shares only the single appraisal under the menu, independent of the
                        // multiple-sharing selection.
                        pos = findPositionById(selectedId);
                        AppraisalList.share(activity, items.get(pos));
                        break;

                    case R.id.document_remove:
                        Log.d("AppraisalListAdapter", "Remove pressed");

                        //show remove dialog
                        Resources res = v.getResources();

                        // The confirming action is attached to the negative button, which carries
                        // the dialog_yes label in green; the positive button carries dialog_no in
                        // red and only dismisses the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
                        .setTitle(res.getString(R.string.dialog_title))
                        .setMessage(res.getString(R.string.dialog_message))
                        .setNegativeButton(Html.fromHtml("<font color='#00cc00'>"+
                                res.getString(R.string.dialog_yes)+"</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is looked up before the delete, while the item is
                                // still in items. findPositionById throws if selectedId is no longer
                                // present.
                                int pos = findPositionById(selectedId);

                                repository.deleteAppraisal(new Appraisal(selectedId));
                                notifyItemRemoved(pos);
                                // Rebinds from the removed position to the end so the displayed
                                // numbers (pos+1) of the following cards are redrawn.
                                AppraisalListAdapter.this.notifyItemRangeChanged(pos, items.size());

                                Log.d("AppraisalListAdapter", "Removal was accepted by user of with id "+selectedId+" with position "+pos);
                            }
                        })

                        .setPositiveButton(Html.fromHtml("<font color='#ff0000'>"+
                                res.getString(R.string.dialog_no)+"</font>"), null);

                        AlertDialog dialog = builder.show();
                        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        neutralButton.setTextColor(res.getColor(R.color.colorPrimary));
                        positiveButton.setTextColor(res.getColor(R.color.colorPrimary));

                        break;

                    default:
                        Log.e("AppraisalListAdapter", "Error retrieving keypressed, item: "+item.getItemId());
                        break;
                }

                return false;
            }
        });
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every position is its own view type, so a holder is only reused for the same position;
     * createAppraisalViewHolder ignores the type and inflates the same layout.
     */
    @Override
    public int getItemViewType(int pos) {
        return pos;
    }

    /**
     * Linear scan returning the first match: with ids [7, 3, 9], id 3 gives 1. An id not found
     * throws IllegalArgumentException instead of returning -1, so callers get no index to check.
     */
    public int findPositionById(int id) {
        int pos = -1;

        for (int i = 0; i < items.size(); ++i) {
            Appraisal appraisal = items.get(i);

            if (appraisal.getId() == id) {
                pos = i;
                break;
            }
        }

        if (pos == -1) {
            throw new IllegalArgumentException();
        }

        return pos;
    }

    //set mode methods below

    public static void showNormalMode(Activity activity) {
        mode = SelectionMode.NORMAL;
        restoreNormalLayout(activity);
    }

    /**
     * Enters multiple-sharing mode: hides the add and statistics buttons, shows the multiple-share
     * button and explains the mode in a toast. The selection set is not cleared here, only when
     * normal mode is restored.
     */
    public static void shareSelected(Activity activity) {
        mode = SelectionMode.MULTIPLE_SHARING;

        FloatingActionButton addNew = (FloatingActionButton) activity.findViewById(R.id.fab_appraisal);
        FloatingActionButton statsFab = (FloatingActionButton) activity.findViewById(R.id.fab_appraisal_statistics);
        FloatingActionButton multipleShare = (FloatingActionButton) activity.findViewById(R.id.fab_appraisal_multiple_share_selection);

        addNew.setVisibility(View.GONE);
        statsFab.setVisibility(View.GONE);
        multipleShare.setVisibility(View.VISIBLE);

        Toast.makeText(activity, activity.getResources().getString(R.string.appraisal_share_multiple_toast), Toast.LENGTH_LONG).show();
    }



    /**
     * Set.add returns false when the appraisal is already selected, and that case becomes the
     * deselect path. Whether two appraisals count as the same is decided by Appraisal's equality.
     */
    private void toggleSelection(View view, Appraisal apr) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.cardview_appraisal_ll);

        if (selectedItems.add(apr)) {
            layout.setBackgroundColor(view.getResources().getColor(R.color.backgroundGrey));
        }
        else {
            // Deselecting restores the day or night card color, the same colors the holder uses
            // when binding.
            int color = activity.brightnessChanger.isNightMode() ?
                    R.color.card_view_background : R.color.appraisal_cardview_background;
            layout.setBackgroundColor(view.getResources().getColor(color));

            selectedItems.remove(apr);
        }
    }

    /**
     * Restores normal mode: resets the background of every card currently attached to the
     * RecyclerView, shows the add and statistics buttons, hides the multiple-share button and
     * empties the static selection set. Cards that are not attached are recolored by
     * bindViewHolder when they are bound again.
     */
    private static void restoreNormalLayout(Activity activity) {
        FloatingActionButton addNew = (FloatingActionButton) activity.findViewById(R.id.fab_appraisal);
        FloatingActionButton statsFab = (FloatingActionButton) activity.findViewById(R.id.fab_appraisal_statistics);
        FloatingActionButton multipleShare = (FloatingActionButton) activity.findViewById(R.id.fab_appraisal_multiple_share_selection);
        RecyclerView view = (RecyclerView) activity.findViewById(R.id.appraisal_recycler_view);

        // The recolor step is skipped when the list view is not on screen or has no children; the
        // buttons and the selection are still reset.
        if (view != null && view.getChildCount() != 0) {
            //restore background color of all items
            int size = view.getChildCount();

            for (int i = 0; i < size; ++i) {
                // Each child is the root of an inflated card and is cast to LinearLayout; the
                // inner layout that actually carries the color is then looked up by id.
                LinearLayout ll = (LinearLayout) view.getChildAt(i);

                if (ll == null) {
                    continue;
                }

                ll = (LinearLayout) ll.findViewById(R.id.cardview_appraisal_ll);

                if (ll == null) {
                    continue;
                }

                // The cast to MainActivity is needed to read brightnessChanger, so this path
                // expects a MainActivity even though the parameter type is Activity.
                int color = ((MainActivity) activity).brightnessChanger.isNightMode() ?
                        R.color.card_view_background : R.color.appraisal_cardview_background;
                ll.setBackgroundColor(activity.getResources().getColor(color));
            }
        }

        //restore appearance
        addNew.setVisibility(View.VISIBLE);
        statsFab.setVisibility(View.VISIBLE);
        multipleShare.setVisibility(View.GONE);

        //clear collection of selected items in global list
        selectedItems.clear();
    }

    /**
     * An inner class, so it can read the adapter's activity and click listener; it is only created
     * through createAppraisalViewHolder.
     */
    public class AppraisalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int itemId;

        public View cardView;
        TextView nameView;
        TextView issueDateView;
        private ImageView faceImage;
        ImageButton commentButton;
        ImageButton popupMenuButton;
        TextView cameraView;
        LinearLayout layout;

        /**
         * Resolved once per holder so binding only needs to pick one by night mode.
         */
        private int nightBackgroundColor;
        private int dayBackgroundColor;


        public AppraisalViewHolder(View view) {
            super(view);
            cardView = view;

            popupMenuButton = (ImageButton) view.findViewById(R.id.cardview_appraisal_popupMenu_button);
            nameView = (TextView) view.findViewById(R.id.cardview_appraisal_name);
            issueDateView = (TextView) view.findViewById(R.id.cardview_appraisal_issue_date);
            faceImage = (ImageView) view.findViewById(R.id.cardview_appraisal_face_image);
            layout = (LinearLayout) view.findViewById(R.id.cardview_appraisal_ll);
            commentButton = (ImageButton) view.findViewById(R.id.cardview_appraisal_comment);
            cameraView = (TextView) view.findViewById(R.id.cardview_appraisal_camera);

            // The whole card is clickable; the popup button has its own listener set at bind time.
            view.setOnClickListener(this);

            //getResources
            nightBackgroundColor = activity.getResources().getColor(R.color.card_view_background);
            dayBackgroundColor= activity.getResources().getColor(R.color.appraisal_cardview_background);
        }

        @Override
        public void onClick(View view) {
            // Forwards as an AdapterView-style click with no parent, the holder's current adapter
            // position and the view's id, so both tap modes run in the adapter's onItemClick.
            itemClickListener.onItemClick(null, view, getAdapterPosition(), view.getId());
        }

    }
}
