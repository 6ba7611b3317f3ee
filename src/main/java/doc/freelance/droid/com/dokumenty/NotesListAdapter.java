/*
 * Shows the user's notes as cards in a RecyclerView and runs the edit, share and remove actions
 * from each card's popup menu. The notes list is read from DocumentManager once, in the
 * constructor, and row positions index into that list. Each card's menu button records the note's
 * id in selectedId, and the popup handlers then turn that id back into a position with
 * findPositionById. Tapping a card goes through the holder's onClick to onItemClick, which opens
 * the note in NoteEditor. The static showList switches the activity to the notes window.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.List;

public class NotesListAdapter extends RecyclerView.Adapter
        implements AdapterView.OnItemClickListener {

    private DocumentManager dataManager;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Positions passed to onBindViewHolder, onItemClick and findPositionById are indexes into this
     * list.
     */
    private List<Note> notes;
    private MainActivity activity;
    /**
     * Id of the note whose menu button was tapped last. It is shared by all rows, so the popup
     * actions and the delete dialog act on whichever card opened the menu most recently.
     */
    private int selectedId;
    /**
     * While true, bindNote plays the scale-in animation. animateAppear sets it to false once any
     * animation starts, so only rows bound before that point animate.
     */
    private boolean animate;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because every holder comes from createNoteViewHolder.
        bindNote((NoteViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createNoteViewHolder(viewGroup, i);
    }

    /**
     * Switches the activity to window 11 and puts NoteEditor into mode 1. It does not build an
     * adapter; it only updates the UI around the list.
     */
    public static void showList(ViewFlipper viewFlipper, MainActivity activity) {
        activity.showWindow(11);
        NoteEditor.mode = 1;

        // Makes the activity rebuild its options menu, so the menu can reflect the mode set above.
        activity.invalidateOptionsMenu();

        DocumentManager dataManager = DocumentManager.getInstance(activity);
        // An empty notes list still shows the window; the toast only tells the user there is
        // nothing in it.
        if (dataManager.getNotes().isEmpty()) {
            Toast.makeText(activity, R.string.list_empty,
                    Toast.LENGTH_LONG).show();
        }

        // The add button is looked up inside the flipper and made visible each time the list is
        // shown.
        FloatingActionButton fab = (FloatingActionButton) viewFlipper.findViewById(R.id.fab_notes);
        fab.show();
    }

    /**
     * Called from NoteViewHolder.onClick with a null AdapterView, the holder's adapter position as
     * i and the card view's id as l. i must be a valid index into notes.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Log.d("Dokumenty", "onItemClick id: " + l + ", pos: " + i);
        Note note = notes.get(i);

        if (null != note) {
            // The note is loaded into the editor views first, then the activity switches to window
            // 12, where those views are shown.
            NoteEditor.showNote(view, note, activity);

            activity.showWindow(12);
        }
    }

    public NotesListAdapter(DocumentManager dataManager,
                            MainActivity activity, boolean animateItems) {
        this.dataManager = dataManager;
        notes = this.dataManager.getNotes();
        // Card clicks are routed through this field, so the adapter handles its own item clicks.
        itemClickListener = this;
        this.activity = activity;
        animate = animateItems;
    }

    /**
     * i is the view type from getItemViewType, which is the row position, and it is not used here.
     * Every row inflates the same card layout.
     */
    public NoteViewHolder createNoteViewHolder(ViewGroup viewGroup, final int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.note_cardview, viewGroup, false);
        NoteViewHolder noteViewHolder = new NoteViewHolder(itemView);

        return noteViewHolder;
    }

    @SuppressWarnings("ResourceType")
    public void bindNote(NoteViewHolder holder, final int i) {

        if (animate) {
            animateAppear(holder.itemView);
        }

        // Both colours were read in the holder's constructor. Night mode picks the darker card
        // colour and day mode picks the notes colour.
        holder.cardLayout.setBackgroundColor(
                activity.brightnessChanger.isNightMode() ?
                        holder.cardBackground : holder.notesBackground);

        holder.menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title view is found through the menu button's parent. This works only while
                // the button and the title share that parent in note_cardview.
                ViewGroup viewGroup = (ViewGroup) v.getParent();

                View view = viewGroup.findViewById(R.id.cardview_note_title);
                // The tag is the Integer note id that bindNote stored below, so toString gives its
                // decimal digits.
                String id = view.getTag().toString();

                try {
                    // If parsing fails, selectedId keeps the value from the previous tap.
                    selectedId = Integer.parseInt(id);
                } catch (NumberFormatException nfe) {
                    Log.e("Dokumenty", "Invalid ID format: " + id);
                }

                view = viewGroup.findViewById(R.id.cardview_note_title);

                Log.d("NotesListAdapter", "mCertId: " + selectedId + ", title: " + ((TextView) view).getText());

                showPopupMenu(v);
            }
        });

        Resources res = holder.cardView.getContext().getResources();

        Note note = notes.get(i);
        Integer id = note.getId();

        holder.titleView.setText(note.getTitle());
        // The id is stored on the title view so the menu button listener above can find which note
        // this card shows.
        holder.titleView.setTag(id);
        holder.messageView.setText(note.getBody());
        holder.dateView.setText(note.getDate());

        holder.noteId = note.getId();
        // Shows the note's own position value followed by a dot, so a position of 3 is shown as
        // "3.". This value comes from the Note, not from the row index.
        holder.numberView.setText(note.getPosition() + ".");


        // Both icons are set on every bind, as a recycled holder keeps what its last note set.
        if (!note.hasPaths()) {
            holder.photoIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.photoIcon.setVisibility(View.VISIBLE);
        }

        // A null or empty remind date both count as "no reminder".
        if (note.getRemindDate() == null || note.getRemindDate().isEmpty()) {
            holder.reminderIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.reminderIcon.setVisibility(View.VISIBLE);
        }
    }

    protected void animateAppear(View view) {
        // Scales from 0 to full size on both axes around the view's centre, 0.5 of its own width
        // and height.
        ScaleAnimation fadeIn = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        fadeIn.setDuration(700);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag is cleared on start as well as on end, so rows bound while this
                // animation is running do not start their own.
                animate = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animate = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(fadeIn);
    }

    /**
     * The menu comes from R.menu.cardview_menu and is anchored to the tapped menu button. Its
     * clicks are handled in setPopupListener.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.cardview_menu, popup.getMenu());
        setPopupListener(popup, view);
        popup.show();
    }

    private void setPopupListener(PopupMenu popup, final View anchor) {
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.document_edit:
                        Log.d("NotesListAdapter", "Edit pressed");

                        // Throws IllegalArgumentException if no note in the list has selectedId.
                        int position = findPositionById(selectedId);
                        // The editor window is found from the root view of the tapped button,
                        // because it lies outside the card.
                        View view = anchor.getRootView().findViewById(R.id.new_certificate_window);
                        NoteEditor.showNote(view, notes.get(position), activity);
                        // showNote fills the editor with the note, then editNote switches it to
                        // editing. The call order matters: editNote works on views that showNote
                        // has already filled.
                        NoteEditor.editNote(view, activity);
                        activity.showWindow(12);
                        // Rebinds every row so the list reflects any change to the notes.
                        notifyDataSetChanged();

                        break;

                    case R.id.document_share:
                        Log.d("NotesListAdapter", "Share pressed");

                        position = findPositionById(selectedId);
                        NotesController.shareNote(activity, notes.get(position));

                        break;

                    // Deletion runs only from the negative button. The positive button has no
                    // listener and just closes the dialog.
                    case R.id.document_remove:
                        Log.d("NotesListAdapter", "Remove pressed");

                        Resources res = anchor.getResources();
                        AlertDialog dialog = new AlertDialog.Builder(anchor.getContext())
                                .setTitle(res.getString(R.string.dialog_title))
                                .setMessage(res.getString(R.string.dialog_message))
                                .setNegativeButton(Html.fromHtml("<font color='#00cc00'>"
                                        + res.getString(R.string.dialog_yes)
                                        + "</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface confDialog, int which) {
                                        // The position is looked up before the note is deleted,
                                        // while the id can still be found in the list.
                                        int position = findPositionById(selectedId);
                                        // A Note built from the id alone is passed to deleteNote
                                        // and to cancelAlarm, so both work from the id.
                                        Note note = new Note(selectedId);
                                        dataManager.deleteNote(note);
                                        notifyItemRemoved(position);
                                        // Rebinds every row from the removed position onwards, so
                                        // their contents, such as the number label, are refreshed
                                        // after the shift.
                                        notifyItemRangeChanged(position, notes.size());

                                        // Cancels any reminder alarm scheduled for this note.
                                        NotificationsAlarm.cancelAlarm(anchor.getContext(), note);

                                        Log.d("Dokumenty", "Removal was accepted by user of with id "
                                                + selectedId + " with position " + position);
                                    }
                                })
                                .setPositiveButton(Html.fromHtml("<font color='#ff0000'>"
                                        + res.getString(R.string.dialog_no)
                                        + "</font>"), null)
                                .show();
                        // Both buttons get colorPrimary as their text colour once the dialog is
                        // showing. getButton returns the buttons only after show().
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(res.getColor(R.color.colorPrimary));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.colorPrimary));
                        break;

                    default:
                        Log.e("NotesListAdapter", "Error retrieving keypressed, item: "
                                + item.getItemId());

                        break;
                }
                // Every branch returns false, so each click is reported to PopupMenu as not
                // consumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Returning the position makes every row its own view type. A holder is therefore reused only
     * for the same position, and onCreateViewHolder receives the position as its type.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    // find an item in a list from it's id
    public int findPositionById(int id) {
        // Linear search by note id. It returns the first match and throws IllegalArgumentException
        // when nothing matches, including when the list is empty.
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).getId() == id) {
                return i;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Looks up the card's child views once, when the holder is created, and keeps the id of the
     * note last bound to it.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View cardView;
        ImageButton menuButton;
        TextView titleView;
        TextView messageView;
        TextView dateView;
        LinearLayout cardLayout;

        ImageButton photoIcon;
        ImageButton reminderIcon;

        int cardBackground;
        int notesBackground;

        int noteId;

        private TextView numberView;

        public NoteViewHolder(View itemView) {
            super(itemView);

            cardView = itemView;
            menuButton = (ImageButton) itemView.findViewById(R.id.cardview_note_popupMenuButton);
            numberView = (TextView) itemView.findViewById(R.id.cardview_note_number);
            titleView = (TextView) itemView.findViewById(R.id.cardview_note_title);
            messageView = (TextView) itemView.findViewById(R.id.cardview_note_message);
            dateView = (TextView) itemView.findViewById(R.id.cardview_note_date);
            photoIcon = (ImageButton) itemView.findViewById(R.id.cardview_note_photo_ic);
            reminderIcon = (ImageButton) itemView.findViewById(R.id.cardview_note_reminder_ic);

            itemView.setOnClickListener(this);

            cardLayout = (LinearLayout) itemView.findViewById(R.id.notes_card_view_ll);

            // Both background colours are read once per holder from the activity's resources.
            // bindNote chooses between them on each bind.
            cardBackground = activity.getResources().getColor(R.color.card_view_background);
            notesBackground = activity.getResources().getColor(R.color.notes_cardview_background);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, which can differ from the one
            // used at bind time once items have been removed.
            itemClickListener.onItemClick(null, view, getAdapterPosition(), view.getId());
        }
    }
}
