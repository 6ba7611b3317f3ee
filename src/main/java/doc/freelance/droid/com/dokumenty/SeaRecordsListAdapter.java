/*
 * Shows the sea records from DocumentManager as numbered cards in a RecyclerView and routes taps
 * on them. Each bind fills a card's three text rows from a SeaRecord, stores the record id as the
 * tag of the number view, and wires the card's menu button. Pressing that button copies the tag
 * into selectedRecordId, and the popup's edit, add-similar and remove actions turn it back into a
 * list position with positionOfId. A tap on the card body goes through the holder to the adapter's
 * own onItemClick, which previews the record at that position. The static daysBetween and
 * durationText compute the sea-time day count shown in the third row.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the sea record cards, backed by the list the repository returns from
 * getSeaRecords(). It is also its own item click listener. Each card stores its record id as the
 * tag of the number text, and the popup menu handlers read it back from there.
 */
public class SeaRecordsListAdapter extends RecyclerView.Adapter implements
        AdapterView.OnItemClickListener {
    /**
     * This is the list object the repository returned at construction. Positions, the item count
     * and the card numbering all come from it, and the shown code never fetches it again.
     */
    private List<SeaRecord> records;
    private DocumentManager repository;
    private AdapterView.OnItemClickListener itemClickListener;
    private MainActivity activity;
    /**
     * When true, each bound card plays the scale-in animation. The animation listener clears the
     * flag, and setAnimateEntries can set it again.
     */
    private boolean animateEntries;
    /**
     * Id of the record whose menu button was pressed last. All popups share it, so the menu
     * actions and the delete dialog act on the card that opened the latest menu.
     */
    private int selectedRecordId;

    /**
     * Holds one card's views, looked up once when the holder is created. Both colors are read from
     * the outer activity here, so the adapter's activity must be set before any holder exists, as
     * the constructor does.
     */
    public class SeaRecordViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public View rootView;
        TextView numberText;
        TextView firstRowText;
        TextView secondRowText;
        TextView thirdRowText;
        ImageButton menuButton;
        int recordId;
        int cardColor;
        int bookColor;
        RelativeLayout cardLayout;

        public SeaRecordViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            menuButton = (ImageButton) itemView.findViewById(R.id.popupMenu_button_record);
            numberText = (TextView) itemView.findViewById(R.id.cardview_searecord_number);
            firstRowText = (TextView) itemView.findViewById(R.id.cardview_searecord_first_row);
            secondRowText = (TextView) itemView.findViewById(R.id.cardview_searecord_second_row);
            thirdRowText = (TextView) itemView.findViewById(R.id.cardview_searecord_third_row);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.sea_record_card_view_rl);
            itemView.setOnClickListener(this);
            cardColor = activity.getResources().getColor(R.color.card_view_background);
            bookColor = activity.getResources().getColor(R.color.record_book_cardview_background);
        }

        @Override
        public void onClick(View v) {
            // Forwards to itemClickListener, which the constructor sets to this adapter. The
            // parent is null and the view id is passed as the id, so onItemClick works from the
            // adapter position alone.
            itemClickListener.onItemClick(null, v, getAdapterPosition(), v.getId());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecord((SeaRecordViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    public SeaRecordsListAdapter(DocumentManager repository, MainActivity activity, boolean animateEntries) {
        this.repository = repository;
        records = this.repository.getSeaRecords();
        itemClickListener = this;
        this.activity = activity;
        this.animateEntries = animateEntries;
    }

    public SeaRecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.sea_record_cardview, parent, false);
        return new SeaRecordViewHolder(v);
    }

    /**
     * Fills the card with the record at the given position. The card
     * background depends on whether night mode is on.
     */
    public void bindRecord(SeaRecordViewHolder holder, int position) {
        // Cards bound before the first animation starts all scale in. Once the listener clears the
        // flag, later binds, such as those during scrolling, show the card without the effect.
        if (animateEntries)
            playEntryAnimation(holder.itemView);
        // Night mode uses the general card background, otherwise the record-book background. Both
        // colors were cached in the holder.
        holder.cardLayout.setBackgroundColor(activity.brightnessChanger.isNightMode() ? holder.cardColor : holder.bookColor);
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The id is read back from the card itself rather than from the position. For this
                // to work, the button's parent must be the layout that also holds the number view
                // whose tag bindRecord set to the record id.
                ViewGroup linLayout = (ViewGroup) v.getParent();
                String idTag = linLayout.findViewById(R.id.cardview_searecord_number)
                        .getTag().toString();
                try {
                    selectedRecordId = Integer.parseInt(idTag);
                } catch (NumberFormatException ex) {
                    Log.e("Dokumenty", "Invalid ID format: " + idTag);
                }
                TextView name = (TextView) linLayout.findViewById(R.id.cardview_searecord_first_row);
                Log.d("SeaRecordsListAdapter", "mSeaRecordId: " + selectedRecordId + ", name: " + name.getText());
                showPopupMenu(v);
            }
        });
        Resources res = holder.rootView.getContext().getResources();

        SeaRecord record = records.get(position);
        // Numbering is one-based and positional, so position 0 shows "1.". The number shifts when
        // earlier items are removed, while the tag keeps the record id.
        holder.numberText.setText(String.valueOf(position + 1) + ".");
        holder.numberText.setTag(record.getId());

        StringBuilder firstRow = new StringBuilder(record.getShipName())
                .append(", ").append(record.getShipType());
        // Rank is appended only when present, giving "ship, type" or "ship, type, rank".
        if (record.getRank() != null && !record.getRank().isEmpty())
            firstRow.append(", ").append(record.getRank());

        holder.firstRowText.setText(firstRow);

        StringBuilder secondRow = new StringBuilder("<font color='#3F51B5'>")
                .append(activity.getString(R.string.from))
                .append(record.getJoinDate())
                .append(", ").append(activity.getString(R.string.till))
                .append("</font>");
        // A null or empty leave date means the person is still aboard, so the red on-board text
        // replaces the date. Html.fromHtml turns the font tags into colored spans.
        if (record.getLeaveDate() == null || record.getLeaveDate().isEmpty())
            secondRow.append("<font color='#ff0000'>")
                    .append(activity.getString(R.string.on_board))
                    .append("</font>");
        else
            secondRow.append("<font color='#3F51B5'>")
                    .append(record.getLeaveDate())
                    .append("</font>");

        holder.secondRowText.setText(Html.fromHtml(secondRow.toString()));

        // With no leave date, the count runs up to today, as daysBetween substitutes the current
        // date.
        StringBuilder thirdRow = new StringBuilder(res.getString(R.string.cardview_sea_time)).append(" ")
                .append(recordDurationText(record, res));
        holder.thirdRowText.setText(thirdRow);
        holder.recordId = record.getId();
    }

    protected void playEntryAnimation(View view) {
        // Scales from zero to full size on both axes around the view's centre over 700 ms.
        ScaleAnimation scalingAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scalingAnimation.setDuration(700);
        scalingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag is cleared at start, so cards bound while this animation runs do not
                // start their own.
                animateEntries = false;
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                animateEntries = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(scalingAnimation);
    }

    private void showPopupMenu(View view) {
        final PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.sea_record_menu, popup.getMenu());
        attachMenuActions(popup, view);
        popup.show();
    }

    private void attachMenuActions(final PopupMenu currPopup, final View anchorView) {
        currPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.record_edit:
                        Log.e("SeaRecordsListAdapter", "Edit pressed SeaRecordBook");
                        // Edit previews the record, opens the add form in the same window, then
                        // switches to window 6, which is also the window a card tap shows.
                        // positionOfId throws IllegalArgumentException if the id is no longer in
                        // records.
                        int position = positionOfId(selectedRecordId);
                        View mainRootView = anchorView.getRootView();
                        View recordRootView = mainRootView.findViewById(R.id.new_book_record_window);
                        RecordBookScreen.showPreview(recordRootView,
                                records.get(position), activity);
                        RecordBookScreen.showAddForm(recordRootView, activity);
                        activity.showWindow(6);
                        notifyDataSetChanged();
                        break;
                    case R.id.record_add_similar:
                        // Resolves the chosen record the same way as edit and hands it to
                        // RecordListController.
                        int posit = positionOfId(selectedRecordId);
                        RecordListController.showRecord(records.get(posit), activity);
                        break;
                    case R.id.record_remove:
                        Log.d("SeaRecordsListAdapter", "Remove pressed SeaRecordBook");
                        Resources res = anchorView.getResources();
                        // The negative button carries the "yes" label and performs the delete. The
                        // positive "no" button has no listener, so it only dismisses the dialog.
                        AlertDialog dialog = new AlertDialog.Builder(anchorView.getContext())
                                .setTitle(res.getString(R.string.dialog_title))
                                .setMessage(res.getString(R.string.dialog_message))
                                .setNegativeButton(Html.fromHtml("<font color='#00cc00'>" +
                                                res.getString(R.string.dialog_yes) + "</font>"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // The position is resolved before deleteSeaRecord,
                                                // while the id can still be found in records.
                                                int position = positionOfId(selectedRecordId);
                                                repository.deleteSeaRecord(new SeaRecord(
                                                        selectedRecordId));
                                                // notifyItemRemoved animates the card out. The range
                                                // change then rebinds the cards after it, so their
                                                // one-based numbers shift down by one.
                                                notifyItemRemoved(position);
                                                notifyItemRangeChanged(position, records.size());
                                                Log.d("SeaRecordsListAdapter",
                                                        "Removal was accepted by user of with id " +
                                                                selectedRecordId + " with position " +
                                                                position);
                                            }
                                        }
                                ).setPositiveButton(Html.fromHtml("<font color='#ff0000'>" +
                                                res.getString(R.string.dialog_no) + "</font>"),
                                        null
                                )
                                .show();
                        // An AlertDialog's buttons can only be fetched after show(), so the
                        // recoloring comes after the builder chain.
                        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(
                                res.getColor(R.color.colorPrimary));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                                res.getColor(R.color.colorPrimary));
                        break;
                    default:
                        Log.d("SeaRecordsListAdapter", "Error retrieving keypressed, item: " + item.getItemId());
                }
                // Returning false reports the click as not consumed; the chosen action has already
                // run above.
                return false;
            }
        });
    }

    /**
     * Number of days from day1 up to and including day2 (today when day2 is
     * missing); 0 when day1 is missing or does not come before that.
     */
    public static int daysBetween(CharSequence day1, CharSequence day2) {
        // Concatenating with "" turns each CharSequence into a String, and a null argument into
        // the text "null". Both dates are parsed with the dd/MM/yyyy pattern.
        Date startDate = AppHelper.parseDate(day1 + "", "dd/MM/yyyy");
        Calendar c_start = Calendar.getInstance();
        Date endDate = AppHelper.parseDate(day2 + "", "dd/MM/yyyy");
        Calendar c_end = Calendar.getInstance();
        if (startDate != null)
            c_start.setTime(startDate);
        if (endDate != null)
            c_end.setTime(endDate);
        else
            c_end.setTime(new Date());
        // Only the end is moved to midnight and then one day forward, which makes the end day
        // inclusive. For example, a start at midnight of day 1 and an end on day 3 give an end of
        // the midnight after day 3, which is 3 days.
        c_end.set(Calendar.HOUR_OF_DAY, 0);
        c_end.set(Calendar.MINUTE, 0);
        c_end.set(Calendar.SECOND, 0);
        c_end.set(Calendar.MILLISECOND, 0);
        c_end.add(Calendar.DATE, 1);
        int daysBetween = 0;

        // Returns 0 when the start could not be parsed or does not lie before the adjusted end,
        // for example a leave date earlier than the join date. Joining and leaving on the same day
        // still counts as 1.
        if (startDate == null || c_end.before(c_start) || c_end.equals(c_start))
            return daysBetween;

        int MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
        long end = c_end.getTimeInMillis();

        long start = c_start.getTimeInMillis();

        // Rounded, so a day made 23 or 25 hours long by a daylight-saving change still counts once.
        daysBetween = (int) Math.round((end - start) / (double) MILLIS_IN_DAY);
        return daysBetween;
    }

    /**
     * Compute time record based on two strings with dates using Resources
     *
     * @param joinDate  join date on ship
     * @param leaveDate leave date from ship
     * @param resources android resources to be used for textual representations
     * @return duration of the sea record in days
     */
    public static StringBuilder durationText(CharSequence joinDate, CharSequence leaveDate, Resources resources) {
        int daysBetween = daysBetween(joinDate, leaveDate);
        // getQuantityString picks the plural form for the count and also formats the count into
        // that form.
        return new StringBuilder(resources.getQuantityString(R.plurals.days, daysBetween, daysBetween));
    }

    public static StringBuilder recordDurationText(SeaRecord record, Resources resources) {
        return durationText(record.getJoinDate(), record.getLeaveDate(), resources);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("Dokumenty", "onItemClick id: " + id + ", pos: " + position);
        // The position comes from getAdapterPosition in SeaRecordViewHolder.onClick.
        SeaRecord record = records.get(position);
        if (record != null) {
            RecordBookScreen.showPreview(view, record, activity);
            activity.showWindow(6);
        }
    }

    public void setAnimateEntries(boolean animateEntries) {
        this.animateEntries = animateEntries;
    }

    public static void showList(ViewFlipper recordView, MainActivity activity) {
        // Switches to window 5 and puts RecordBookScreen back into VIEW mode. The options menu is
        // invalidated so it is rebuilt for that mode, and then the add button inside recordView is
        // shown.
        activity.showWindow(5);
        RecordBookScreen.viewMode = RecordBookScreen.VIEW;
        activity.invalidateOptionsMenu();
        FloatingActionButton btn = (FloatingActionButton) recordView.findViewById(R.id.fab_record_add);
        btn.show();
    }

    /**
     * Linear search by record id that returns the first match. It throws IllegalArgumentException
     * when no record has the id, so callers must pass only ids currently in records.
     */
    public int positionOfId(int id) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getId() == id)
                return i;
        }
        throw new IllegalArgumentException();
    }
}
