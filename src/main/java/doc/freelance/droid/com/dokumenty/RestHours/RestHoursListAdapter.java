/*
 * Shows the store's rest-hour entries as cards in a RecyclerView and routes the user's actions on
 * them. Tapping a card opens a RestHoursMonthFragment for the current month, passing the card's
 * list position. Each card's menu button records the card's entry id in selectedId and opens a
 * popup. Its edit item fills and unlocks the ship window, and its remove item deletes the entry
 * after a confirmation dialog. Positions come from the adapter and ids from the title view's tag;
 * getListPositionFromId maps an id back to a position in hours.
 */
package doc.freelance.droid.com.dokumenty.RestHours;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.roomorama.caldroid.CaldroidFragment;

import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.DocumentManager;

import java.util.Calendar;
import java.util.List;

public class RestHoursListAdapter extends RecyclerView.Adapter implements AdapterView.OnItemClickListener {

    private static final String TAG = RestHoursListAdapter.class.getSimpleName();
    /**
     * Entry id of the card whose menu button was pressed last. The popup's edit and remove items
     * act on it, and it keeps its previous value when the tag fails to parse.
     */
    private int selectedId;
    private List<RestEntry> hours ;
    private MainActivity activity;
    private boolean shouldAnimate;
    private AdapterView.OnItemClickListener itemClickListener;
    private DocumentManager store;
    /**
     * Written on each card tap: false when the device calendar's week starts on Sunday, true for
     * any other first day.
     */
    public static boolean mondayFirst = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((RestHoursViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createRestHoursViewHolder(viewGroup, position);
    }

    /**
     * Switches the activity to the list window in preview mode and shows the add button; a toast
     * tells the user when there are no entries yet. invalidateOptionsMenu runs after windowMode is
     * set, so the menu is rebuilt for mode 1.
     */
    public static void showList(ViewFlipper flipper, MainActivity act) {
        act.showWindow(13);
        RestHoursWindow.windowMode = 1;
        act.invalidateOptionsMenu();

        if (DocumentManager.getInstance(act).getRestEntries().isEmpty()) {
            Toast.makeText(act, R.string.list_empty, Toast.LENGTH_LONG).show();
        }
        final FloatingActionButton fab = (FloatingActionButton) flipper.findViewById(R.id.fab_rest_hours);
        fab.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "onItemClick id: " + id + ", pos: " + position);
        // A card tapped while its position is unknown, e.g. during a removal animation, opens
        // nothing.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RestEntry entry = hours.get(position);
        if (entry != null) {
            RestHoursMonthFragment calendarFragment = new RestHoursMonthFragment();
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based while the month argument is one-based, e.g. March gives
            // 2 + 1 = 3. The calendar always opens on today's month, whatever the entry holds.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("sixWeeksInCalendar", true);
            // Example: a device whose week starts on Saturday is not Sunday, so it gets a Monday
            // start and mondayFirst is true.
            if (cal.getFirstDayOfWeek() == Calendar.SUNDAY) {
                args.putInt("startDayOfWeek", CaldroidFragment.SUNDAY);
                mondayFirst = false;
            } else {
                args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
                mondayFirst = true;
            }
            // The month fragment looks its entry up again by this index in the store's list, so
            // the index must name the same entry in hours and in that list.
            args.putInt("ship_position", position);
            calendarFragment.setArguments(args);

            RestHoursListController.fragmentKind = RestHoursListController.FragmentKind.MONTH_FRAGMENT;

            FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
            t.setCustomAnimations(R.anim.left_slide_in, android.R.anim.slide_out_right);
            // The fragment is added over the list and put on the back stack, so Back removes it.
            // The content flipper is hidden while the fragment is shown.
            t.add(R.id.fragment_container, calendarFragment, "MonthFragment");
            t.addToBackStack(null);
            t.commit();
            activity.contentFlipper.setVisibility(View.GONE);
        }
    }

    public RestHoursListAdapter(DocumentManager store, MainActivity activity, boolean shouldAnimate) {
        this.store = store;
        // hours is the list returned here at construction. Size, binding and id lookups all read
        // it, and refresh() does not fetch it again.
        this.hours = this.store.getRestEntries();
        // Holder clicks go through this field, which points at the adapter itself.
        itemClickListener = this;
        this.activity = activity;
        this.shouldAnimate = shouldAnimate;
    }

    public RestHoursViewHolder createRestHoursViewHolder(ViewGroup parent, int location) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rest_hours_cardview, parent, false);
        return new RestHoursViewHolder(rootView);
    }

    public void bindViewHolder(RestHoursViewHolder holder, int position) {
        // shouldAnimate is cleared as soon as a scale animation starts, so cards bound after that
        // appear without scaling.
        if (shouldAnimate) {
            playScaleAnimation(holder.itemView);
        }

        // Night mode uses the plain card background and day mode the ship background. Both colours
        // are read once in the holder's constructor.
        holder.cardLayout.setBackgroundColor(activity.brightnessChanger.isNightMode() ? holder.cardColor: holder.shipColor);

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup parent = (ViewGroup) view.getParent();
                // The tag read here is the entry id that binding stores on the title view. It is
                // found through the menu button's parent, so the button must stay a sibling of the
                // title view in the card layout.
                String idText = parent.findViewById(R.id.cardview_rest_hours_title).getTag().toString();
                try {
                    selectedId = Integer.parseInt(idText);
                } catch (NumberFormatException nfe) {
                    Log.e(TAG, "Invalid ID format: " + idText);
                }
                Log.d(TAG, "mCertId: " + selectedId + ", title: " + ((TextView) parent.findViewById(R.id.cardview_rest_hours_title)).getText());
                showPopupMenu(view);
            }
        });

        Resources res = activity.getResources();

        // The entry is read again on every bind, so rebinding after refresh() shows its current
        // values.
        RestEntry hour = hours.get(position);
        holder.hourId = hour.getId();
        // Numbering is one-based: position 0 shows "1.".
        holder.numberView.setText((position+1)+".");
        holder.titleView.setText(hour.getDisplayName(activity));
        holder.titleView.setTag(Integer.valueOf(holder.hourId));
        // The plural form is chosen by the work hours cut to an int, while the unconverted value
        // is passed as the format argument. For 7.5 hours, the quantity 7 picks the form and 7.5
        // is what gets formatted.
        holder.workHoursView.setText(res.getQuantityString(R.plurals.rest_hours_work_hours, (int) hour.getWorkHours(), hour.getWorkHours()));
    }

    /**
     * Scales the view in from its center; starting it clears the animate flag.
     */
    protected void playScaleAnimation(View view) {
        // Scales both axes from 0 to 1 around the view's centre over 700 ms.
        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(700l);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                shouldAnimate = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                shouldAnimate = false;
            }
        } );
        view.startAnimation(anim);
    }

    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.rest_hours_menu, popup.getMenu());

        setupPopupMenu(popup, view);

        popup.show();
    }

    private void setupPopupMenu(PopupMenu popup, final View anchor) {

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // Both items resolve selectedId to a position at click time. getListPositionFromId
                // throws IllegalArgumentException when no entry has that id.
                switch (item.getItemId()) {
                    case R.id.rest_hours_edit:
                        final int entryPosition = getListPositionFromId(selectedId);
                        Log.d(TAG, "Edit pressed with pos " + entryPosition);

                        View root = anchor.getRootView();
                        View ship_windows = root.findViewById(R.id.ship_window);

                        // Fills the ship window with the entry read-only, then unlocks its fields,
                        // so the edit form starts from the stored values.
                        RestHoursWindow.showPreview(ship_windows, hours.get(entryPosition), activity);
                        RestHoursWindow.enableEditing(ship_windows, activity);
                        activity.showWindow(14);
                        break;
                    case R.id.rest_hours_remove:
                        // The position is captured before the dialog opens and is used for the
                        // removal notices after the user confirms.
                        final int position = getListPositionFromId(selectedId);
                        final Resources res = anchor.getResources();
                        final AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(anchor.getContext())
                                .setTitle(res.getString(R.string.dialog_title))
                                .setMessage(res.getString(R.string.dialog_message))
                                .setPositiveButton(Html.fromHtml("<font color='#00cc00'>" + res.getString(R.string.dialog_yes) + "</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes by id through a RestEntry built from selectedId
                                        // alone. It then tells the RecyclerView which row went and
                                        // that the rows after it moved up.
                                        store.deleteRestEntry(new RestEntry(selectedId));

                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(position, hours.size());
                                        Log.d(TAG, "Removal was accepted by user of with id " + selectedId + " with position " + position );
                                    }
                                })
                                .setNegativeButton(Html.fromHtml("<font color='#ff0000'>" + res.getString(R.string.dialog_no) + "</font>"), null)
                                .show();

                        // AlertDialog only returns its buttons once it has been shown, so these
                        // calls come after show().
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(res.getColor(R.color.colorPrimary));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.colorPrimary));
                        break;
                    default:
                        Log.d(TAG, "Error retrieving keypressed, item: " + item.getItemId());
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Rebinds every card from the store's live entry list, e.g. after a day edit changed an
     * entry's work hours.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, which reaches
        // onCreateViewHolder as its int argument.
        return position;
    }

    /**
     * Linear search over hours by entry id that returns the first match. It throws
     * IllegalArgumentException with no message when nothing matches, e.g. for the id of an entry
     * already removed.
     */
    public int getListPositionFromId(int id) {
        Log.d(TAG, "getListPositionFromId" + id);
        for (int i = 0; i < this.hours.size(); i++) {
            if (hours.get(i).getId() == id) {
                return i;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Holds one card's views. A click anywhere on the card forwards to itemClickListener with the
     * holder's current adapter position.
     */
    public class RestHoursViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View root;
        int hourId;
        ImageButton menuButton;
        private TextView numberView;
        TextView titleView;
        TextView workHoursView;
        LinearLayout cardLayout;
        /**
         * Card backgrounds for night mode and day mode respectively, read once per holder.
         */
        int cardColor;
        int shipColor;

        public RestHoursViewHolder(View v) {
            super(v);
            root = v;
            menuButton = (ImageButton) v.findViewById(R.id.cardview_rest_hours_popupMenuButton);
            numberView = (TextView) v.findViewById(R.id.cardview_rest_hours_number);
            titleView = (TextView) v.findViewById(R.id.cardview_rest_hours_title);
            workHoursView = (TextView) v.findViewById(R.id.cardview_rest_hours_work_hours);
            v.setOnClickListener(this);
            cardLayout = (LinearLayout) v.findViewById(R.id.rest_hours_card_view_ll);
            cardColor = activity.getResources().getColor(R.color.card_view_background);
            shipColor = activity.getResources().getColor(R.color.new_ship_background);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION, which onItemClick ignores. The adapter view
            // argument is null and the id is the clicked view's id.
            RestHoursListAdapter.this.itemClickListener.onItemClick(null, v, getAdapterPosition(), v.getId());
        }
    }
}
