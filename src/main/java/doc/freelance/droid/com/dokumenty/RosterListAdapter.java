/*
 * Shows the rosters from the DocumentManager as cards and routes taps back into itself. A card tap
 * goes from RosterViewHolder to onItemClick, which opens that roster in preview through
 * RosterFormHelper and switches to window 8. Each card's popup menu offers edit (preview, then
 * editor) and delete after a confirmation dialog. Pressing the popup button stores the card's
 * roster id in selectedRosterId, and the menu actions read that field later, so they act on the
 * last card whose button was pressed. Binding also computes an inclusive day count for each roster
 * and greys out rosters that ended before today.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RosterListAdapter extends RecyclerView.Adapter<RosterListAdapter.RosterViewHolder> implements AdapterView.OnItemClickListener
    {
    /**
     * As an inner class it reads the adapter's activity and itemClickListener, so holders can only
     * be built after the constructor has set both.
     */
    public class RosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
        // layout elements
        public         View     card;
        ImageButton popupMenuButton;
        TextView titleView;
        TextView datesView;
        TextView totalTimeView;
        RelativeLayout cardLayout;
        ImageButton infoButton;
        ImageView iconView;

        // cache the colors
        int cardBackgroundColor;
        int whiteColor;
        /**
         * The title's own colors from the layout, kept so a recycled card that showed a past
         * roster can return to normal colors.
         */
        ColorStateList textColors;

        public RosterViewHolder(View cardView)
            {
            super(cardView);
            card = cardView;
            // grab the elements
            popupMenuButton = (ImageButton) cardView.findViewById(R.id.cardview_roster_popupMenuButton);
            titleView = (TextView) cardView.findViewById(R.id.cardview_roster_title);
            datesView = (TextView) cardView.findViewById(R.id.cardview_roster_dates_string);
            totalTimeView = (TextView) cardView.findViewById(R.id.cardview_roster_total_time);
            cardLayout = (RelativeLayout) cardView.findViewById(R.id.roster_card_view_ll);
            infoButton = (ImageButton) cardView.findViewById(R.id.cardview_roster_info);
            iconView = (ImageView) cardView.findViewById(R.id.cardview_roster_icon);

            // set the cardView's onClick method to forward to the item click listener
            cardView.setOnClickListener(this);

            // cache the colors
            cardBackgroundColor = activity.getResources().getColor(R.color.card_view_background);
            whiteColor = activity.getResources().getColor(R.color.white);
            // Read here, before onBindViewHolder ever recolors the title, so it holds the layout's
            // default colors.
            textColors = titleView.getTextColors();
            }

        @Override
        public void onClick(View view)
            {
        // Passes no AdapterView and uses the card's view id as the id; the position is the
        // holder's current adapter position, which onItemClick uses as an index into rosters.
        itemClickListener.onItemClick(null, view, getAdapterPosition(), view.getId());
            }
        }

    /**
     * Always this adapter itself, set in the constructor.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Stays true only until the first scale animation starts, so only cards bound before that
     * moment are animated.
     */
    private boolean animateNewItems;
    private DocumentManager rosterRepository;
    /**
     * Fetched from the repository once, in the constructor; getItemCount and binding index into
     * this list.
     */
    private List<Roster> rosters;

    private Drawable shipIcon;
    private Drawable courseIcon;
    private Drawable otherIcon;

    private MainActivity activity;

    /**
     * Id of the roster whose popup button was pressed last; if the tag does not parse as an int,
     * the previous value stays.
     */
    private int selectedRosterId;

    /**
     * Returns to the list in window 7, puts the form back into preview mode so the options menu is
     * rebuilt for it, and shows the add button.
     */
    public static void showList(ViewFlipper viewFlipper, MainActivity activity)
        {
        activity.showWindow(7);
        // reset the form mode
        RosterFormHelper.mode = 1;
        activity.invalidateOptionsMenu();
        ((FloatingActionButton) viewFlipper.findViewById(R.id.fab_roster_add)).show();
        }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
        Log.d("Dokumenty", "onItemClick id: " + id + ", pos: " + position);
        Roster rosterForPosition = rosters.get(position);
        if (rosterForPosition != null)
            {
            // fill the values and show roster in a preview mode
            RosterFormHelper.showRosterPreview(view, rosterForPosition, activity);
            // show the roster preview screen
            activity.showWindow(8);
            }
        }

    public RosterListAdapter(DocumentManager rosterRepository, MainActivity activity, boolean animateFirstListLoading)
        {
        this.rosterRepository = rosterRepository;
        this.rosters = this.rosterRepository.getRosters();
        this.itemClickListener = this;
        this.activity = activity;
        this.animateNewItems = animateFirstListLoading;
        Resources resources = this.activity.getResources();
        // Icons are loaded once and shared by all cards instead of being loaded on every bind.
        shipIcon = resources.getDrawable(R.drawable.roster_ship_icon);
        courseIcon = resources.getDrawable(R.drawable.roster_course_icon);
        otherIcon = resources.getDrawable(R.drawable.roster_other_icon);
        }

    @Override
    public RosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
        // inflate the CardView for the roster record
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.roster_cardview, parent, false);
        // create a new RosterViewHolder and initialize its fields
        return new RosterViewHolder(cardView);
        }

    @Override
    public void onBindViewHolder(final RosterViewHolder viewHolder, final int pos)
        {
        // animate the card on first load
        if (animateNewItems)
            {
            playScaleAnimation(viewHolder.itemView);
            }
        // use the card background in night mode, white otherwise
        viewHolder.cardLayout.setBackgroundColor(activity.brightnessChanger.isNightMode() ? viewHolder.cardBackgroundColor : viewHolder.whiteColor);

        // if the popup menu button is clicked, show the popup menu from that element
        // A new listener replaces the previous one on every bind. It reads the roster id from the
        // title's tag at click time instead of capturing pos, so the id follows whatever roster
        // the holder currently shows. The button's parent must contain the title view.
        viewHolder.popupMenuButton.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View v)
                {
                ViewGroup view = (ViewGroup) v.getParent();
                // read the id as we need it
                TextView roster_title_cardview_tv = (TextView) view.findViewById(R.id.cardview_roster_title);
                String mRosterIdString = roster_title_cardview_tv.getTag().toString();
                try
                    {
                    RosterListAdapter.this.selectedRosterId = Integer.parseInt(mRosterIdString);
                    }
                catch (NumberFormatException e)
                    {
                    Log.e("Dokumenty", "Invalid ID format: " + mRosterIdString);
                    }
                Log.d("SeaRecordsListAdapter", "mRosterId: " + RosterListAdapter.this.selectedRosterId + ", name: " + roster_title_cardview_tv.getText());
                showRosterMenu(v);
                }
            });

        // cache the resources
        Resources resources = viewHolder.card.getContext().getResources();
        // get the roster record entry at this position
        Roster roster = rosters.get(pos);
        // Stays null when the type matches no case, and is then appended as the text "null".
        String rosterTypeLabel = null;

        // show the icon depending on type
        switch (roster.getType()){
        case Ship:
            viewHolder.iconView.setBackground(shipIcon);
            rosterTypeLabel = activity.getResources().getString(R.string.roster_button_ship);
            break;
        case Course:
            viewHolder.iconView.setBackground(courseIcon);
            rosterTypeLabel = activity.getResources().getString(R.string.roster_button_course);
            break;
        case Other:
            viewHolder.iconView.setBackground(null); // clear first, then set
            viewHolder.iconView.setBackground(otherIcon);
            rosterTypeLabel = activity.getResources().getString(R.string.roster_button_other);
            break;
        default:
            break;
            }

        // show the roster name: position in the list, type and name
        StringBuilder titleBuilder = new StringBuilder();
        // Numbering is one-based: position 0 with type Ship and name "A" gives "1. " plus the ship
        // label, ": " and "A".
        titleBuilder.append(pos + 1).append(". ");
        titleBuilder.append(rosterTypeLabel).append(": ").append(roster.getName());
        viewHolder.titleView.setText(titleBuilder);
        // The popup button listener reads the id back from this tag.
        viewHolder.titleView.setTag(roster.getId());

        // show the dates
        viewHolder.datesView.setText(resources.getString(R.string.roster_list_dates, roster.getDateFrom(), roster.getDateTill()));

        // display the total time
        viewHolder.totalTimeView.setText(resources.getString(R.string.roster_list_total_time, formatDuration(roster, resources)));

        // decorate depending on the end date in past or future
        if(isPastDate(roster.getDateTill())){
            viewHolder.titleView.setTextColor(resources.getColor(R.color.borderGrey));
            viewHolder.datesView.setTextColor(resources.getColor(R.color.borderGrey));
            viewHolder.totalTimeView.setTextColor(resources.getColor(R.color.borderGrey));
        } else {
            viewHolder.titleView.setTextColor(viewHolder.textColors);
            viewHolder.datesView.setTextColor(viewHolder.textColors);
            viewHolder.totalTimeView.setTextColor(viewHolder.textColors);
        }

        // only display the note button if the note is not empty
        if(roster.getNotes() == null || roster.getNotes().isEmpty()){
            viewHolder.infoButton.setVisibility(View.GONE);
        } else {
            viewHolder.infoButton.setVisibility(View.VISIBLE);
        }
        }

    /**
     * Compares the parsed end date with today at 00:00 local time and returns true only when the
     * end is strictly before it; an unparsable date, or one exactly at today's midnight, counts as
     * not past.
     */
    private boolean isPastDate(String rosterEndDate) {
        boolean past = false;
        Date endDate = AppHelper.parseDate(rosterEndDate, "dd/MM/yyyy");
        if(endDate == null) return past;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date now = cal.getTime();
        if(endDate.before(now)){
            past = true;
        } else if(endDate.after(now)){
            past = false;
        }
        return  past;

    }

    /**
     * Scales the card from nothing to full size about its centre over 700 ms.
     */
    protected void playScaleAnimation(View cardView){
        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(700);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
                // Cleared as soon as an animation starts, so cards bound after that appear without
                // scaling.
                animateNewItems = false;
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                animateNewItems = false;
            }
        });
        cardView.startAnimation(scale);
    }

    /**
     * The popup is anchored to the pressed button, and that button is also handed on as the anchor
     * for the menu actions.
     */
    private void showRosterMenu(View view)
        {
        // create the popup menu for the roster
        final PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.roster_menu, popupMenu.getMenu());
        setMenuListener(popupMenu, view);
        popupMenu.show();
        }


    private void setMenuListener(final PopupMenu popupMenu, final View anchor)
        {
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
            @Override
            public boolean onMenuItemClick(MenuItem item)
                {
                switch (item.getItemId()) {
                // the roster needs to be removed
                case R.id.roster_remove:
                    Log.d("SeaRecordsListAdapter", "Remove pressed");
                    Resources resources = anchor.getResources();
                    AlertDialog confirmDialog = new AlertDialog.Builder(anchor.getContext())
                                                            .setTitle(resources.getString(R.string.dialog_title))
                                                            .setMessage(resources.getString(R.string.dialog_message))
                                                            .setNegativeButton(Html.fromHtml("<font color='#00cc00'>"
                                                                                             + resources.getString(R.string.dialog_yes)
                                                                                             + "</font>"), new DialogInterface.OnClickListener()
                                                                {
                                                                @Override public void onClick(DialogInterface dialogInterface, int which)
                                                                    {
                                                                    // remove the element from the list
                                                                    int rosterPosition = findPositionById(selectedRosterId);
                                                                    // A Roster built from the id alone is what
                                                                    // deleteRoster receives.
                                                                    Roster roster = new Roster(selectedRosterId);
                                                                    // remove from database
                                                                    rosterRepository.deleteRoster(roster);
                                                                    // remove from display
                                                                    notifyItemRemoved(rosterPosition);
                                                                    // Rebinds the rows from the removed position on, so
                                                                    // their "n." numbering shifts down by one.
                                                                    notifyItemRangeChanged(rosterPosition, rosters.size());
                                                                    Log.d("Dokumenty", "Removal was accepted by user of with id "
                                                                                    + selectedRosterId
                                                                                    + " with position "
                                                                                    + rosterPosition);
                                                                    }
                                                                })
                                                            .setPositiveButton(Html.fromHtml("<font color='#ff0000'>"
                                                                                             + resources.getString(R.string.dialog_no)
                                                                                             + "</font>"), null).show();
                    // change color:
                    confirmDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                                    .setTextColor(resources.getColor(R.color.colorPrimary));
                    // change color of the positive button
                    confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setTextColor(resources.getColor(R.color.colorPrimary));
                    break;
                case R.id.roster_edit:
                    Log.d("SeaRecordsListAdapter", "Edit pressed");
                    // get position from roster id
                    int index = findPositionById(selectedRosterId);
                    // find the root view of the anchor
                    View mainView = anchor.getRootView();
                    // find the roster window within that root view
                    View rosterWindowView = mainView.findViewById(R.id.new_roster_window);
                    // fill the values and show roster in a preview mode
                    RosterFormHelper.showRosterPreview(rosterWindowView, rosters.get(index), activity);
                    // switch the form to edit mode
                    RosterFormHelper.showRosterEditor(rosterWindowView, activity);
                    // show the roster screen
                    activity.showWindow(8);
                    // Rebinds every card after the form is opened.
                    RosterListAdapter.this.notifyDataSetChanged();
                    break;
                default:
                    Log.d("SeaRecordsListAdapter", "Error retrieving keypressed, item: " + item.getItemId());
                    break;
                    }
                // Returns false for every item, the handled cases included.
                return false;
                }
            });
        }

    /**
     * Linear scan over a fresh list from the repository rather than the adapter's cached list;
     * returns -1 when no roster has the id.
     */
    public int findPositionById(int rosterId)
        {
        List<Roster> rosters = rosterRepository.getRosters();
        for (int i = 0; i < rosters.size(); i++)
            {
            Roster rosterLooped = rosters.get(i);
            if (rosterLooped.getId() == rosterId)
                {
                return i;
                }
            }
        return -1;
        }

    /**
     * Counts days inclusively: the till date is cut to midnight and moved one day on, then the
     * from time is subtracted. With a from date at midnight and both dates on the same day, the
     * gap is 24 hours, which gives 1 day. Math.round absorbs a 23- or 25-hour day across a clock
     * change, which still counts as 1.
     */
    public StringBuilder formatDuration(CharSequence fromDateString, CharSequence tillDateString, Resources resources){
        Date fromDate = AppHelper.parseDate(fromDateString + "", "dd/MM/yyyy"); // dd/MM/yyyy
        Calendar fromCal = Calendar.getInstance();
        Date tillDate = AppHelper.parseDate(tillDateString + "", "dd/MM/yyyy"); // dd/MM/yyyy
        Calendar tillCal = Calendar.getInstance();
        // An unparsable date falls back to the current time; for the from date this is moot,
        // because a null from date always takes the zero branch below.
        fromCal.setTime(fromDate!=null?fromDate:new Date());
        tillCal.setTime(tillDate!=null?tillDate:new Date());
        // The 'till date' should be INCLUSIVE, so reset it to midnight and add one day
        tillCal.set(Calendar.HOUR_OF_DAY, 0);
        tillCal.set(Calendar.MINUTE, 0);
        tillCal.set(Calendar.SECOND, 0);
        tillCal.set(Calendar.MILLISECOND, 0);
        tillCal.add(Calendar.DATE, 1); // one more day added to include the till date
        StringBuilder totalTimeString = new StringBuilder("");
        // A count is only made when the shifted till moment is strictly after the from moment;
        // otherwise, or when the from date did not parse, the zero-days text is shown.
        if (fromDate != null && !tillCal.before(fromCal) && !tillCal.equals(fromCal))
            {
            // the period has a positive length
            int days = (int) Math.round((tillCal.getTimeInMillis() - fromCal.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
            totalTimeString = new StringBuilder(resources.getQuantityString(R.plurals.days, days, days));
            }
        else
            {
            // show that no days were counted
            totalTimeString.append(resources.getQuantityString(R.plurals.days, 0, 0));
            }
        return totalTimeString;
        }
    // helper method formatting the duration of a roster
    public StringBuilder formatDuration(Roster roster, Resources resources){
        return formatDuration(roster.getDateFrom(), roster.getDateTill(), resources);
    }


    @Override
    public int getItemCount()
        {
        return rosters.size();
        }

    /**
     * Each position is its own view type, so RecyclerView only hands a recycled holder back to the
     * same position.
     */
    @Override
    public int getItemViewType(int position)
        {
        return position;
        }
    }
