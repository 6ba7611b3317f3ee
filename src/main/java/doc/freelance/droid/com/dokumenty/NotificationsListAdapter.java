/*
 * Shows reminder entries as cards, marks an entry as read when it is tapped, and opens the
 * document or note it refers to. Reminders are read from DocumentManager once, in the constructor.
 * Each card's menu button records the entry's notificationId in selectedId, and the remove actions
 * turn that id back into a position through findPositionById. The static unreadCount tracks the
 * unread total, and every change to it is pushed to the activity's badge through decrementUnread.
 * Removing one entry or clearing them all goes through a confirmation dialog.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.DialogInterface;
import android.content.res.Resources;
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

import java.util.List;

public class NotificationsListAdapter extends RecyclerView.Adapter
        implements AdapterView.OnItemClickListener {

    private DocumentManager dataManager;
    private AdapterView.OnItemClickListener itemClickListener;
    private List<Notification> items;
    private MainActivity activity;
    /**
     * Static, so it is shared by every instance. Each new adapter resets it from the database
     * count.
     */
    private static int unreadCount = 0;
    /**
     * Notification id of the card whose menu was opened last. The remove dialogs act on it.
     */
    private int selectedId;
    private boolean animate;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindNotification((NotificationViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createNotificationViewHolder(viewGroup, i);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Log.d("Dokumenty", "Noti onItemClick id: " + l + ", pos: " + i);
        // i is the adapter position passed in by NotificationViewHolder.onClick.
        Notification item = items.get(i);

        // Only the first tap on an unread entry changes anything. It sets the flag, saves it with
        // updateReminder, lowers the badge count and redraws the row in read colours.
        if (!item.isRead()) {
            item.setRead(true);
            dataManager.updateReminder(item);
            decrementUnread();
            notifyItemChanged(i);
        }

        // ids from 1000000000 upwards refer to notes, lower ones to documents
        if (item.getCertId() < 1000000000) {
                Document document = dataManager.findDocument(item.getCertId());

                if (null != document) {
                    DocumentPreviewHelper.showDocument(view, document, activity);
                    activity.showWindow(2);
                }
        } else {
            // Strips the offset to get the note id. For example, a cert id of 1000000007 opens
            // note 7.
            Note note = dataManager.findNote(item.getCertId() - 1000000000);

            if (null != note) {
                NoteEditor.showNote(view, note, activity);
                activity.showWindow(12);
            }
        }
    }

    public NotificationsListAdapter(DocumentManager dataManager, MainActivity activity, boolean animateItems) {
        this.dataManager = dataManager;
        items = this.dataManager.getReminders();
        itemClickListener = this;
        this.activity = activity;
        animate = animateItems;
        // Sets the shared counter from the data manager, so it matches the database each time an
        // adapter is built.
        unreadCount = getUnreadCount();
    }

    public NotificationViewHolder createNotificationViewHolder(ViewGroup viewGroup, final int i) {
        // Every row inflates the same card layout, whatever view type i holds.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_cardview, viewGroup, false);
        return new NotificationViewHolder(itemView);
    }

    @SuppressWarnings("ResourceType")
    public void bindNotification(NotificationViewHolder notificationViewHolder, final int i) {
        notificationViewHolder.cardLayout.setBackgroundColor(
                activity.brightnessChanger.isNightMode() ?
                        notificationViewHolder.cardBackground : notificationViewHolder.whiteBackground);

        notificationViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup viewGroup = (ViewGroup) v.getParent();
                View view = viewGroup.findViewById(R.id.noti_title_id);
                // The tag is the Integer notificationId stored on the title view in this method,
                // further down.
                String id = view.getTag().toString();

                try {
                    // If parsing fails, selectedId keeps the value from the previous tap.
                    selectedId = Integer.parseInt(id.toString());
                } catch (NumberFormatException nfe) {
                    Log.e("Dokumenty", "Invalid ID format: " + id.toString());
                }

                showPopupMenu(v);
            }
        });

        Notification item = items.get(i);

        int color;
        int titleColor;

        // Read entries show primary-dark date and message text with a black title. Unread entries
        // show all three in EMERG. Every branch sets every colour, so a reused holder does not
        // keep an old state.
        if (item.isRead()) {
            color = notificationViewHolder.itemView.getRootView().getResources().getColor(R.color.colorPrimaryDark);
            titleColor = notificationViewHolder.itemView.getRootView().getResources().getColor(R.color.black);
        } else {
            color = notificationViewHolder.itemView.getRootView().getResources().getColor(R.color.EMERG);
            titleColor = notificationViewHolder.itemView.getRootView().getResources().getColor(R.color.EMERG);
        }

        notificationViewHolder.titleView.setText(item.getTitle());
        notificationViewHolder.titleView.setTextColor(titleColor);
        notificationViewHolder.titleView.setTag(item.getNotificationId());
        notificationViewHolder.dateView.setText(item.getDate());
        notificationViewHolder.dateView.setTextColor(color);
        notificationViewHolder.messageView.setText(item.getMessage());
        notificationViewHolder.messageView.setTextColor(color);
        notificationViewHolder.notifId = item.getNotificationId();

        // Animates after the row's data is bound. The same flag rules apply as in animateAppear.
        if (animate) {
            animateAppear(notificationViewHolder.itemView);
        }
    }

    protected void animateAppear(View view) {
        // Scales from 0 to full size on both axes around the view's centre over 700 ms.
        ScaleAnimation fadeIn = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        fadeIn.setDuration(700);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clearing the flag on start stops rows bound later from animating. Rows bound
                // before any animation starts all animate.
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

    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        // The menu comes from R.menu.noti_menu, which offers removing one entry or all of them.
        inflater.inflate(R.menu.noti_menu, popup.getMenu());
        setPopupListener(popup, view);
        popup.show();
    }

    private void setPopupListener(PopupMenu popup, final View anchor) {
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.noti_remove:
                        Log.d("NotificationsListAdapt", "noti_remove pressed");

                        Resources res = anchor.getResources();
                        AlertDialog dlg = new AlertDialog.Builder(anchor.getContext())
                                .setTitle(res.getString(R.string.dialog_title))
                                .setMessage(res.getString(R.string.dialog_message))
                                .setNegativeButton(Html.fromHtml("<font color='#00cc00'>" + res.getString(R.string.dialog_yes) + "</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface confDialog, int which) {
                                        // Throws IllegalArgumentException if no entry has
                                        // selectedId.
                                        int position = findPositionById(selectedId);
                                        Notification notification = items.get(position);

                                        // The list, counter and badge are updated only when
                                        // deleteReminder reports success. The read flag is checked
                                        // on the entry that was just removed, so only an unread
                                        // entry lowers the count.
                                        if (dataManager.deleteReminder(notification)) {
                                            if (!notification.isRead()) decrementUnread();
                                            notifyItemRemoved(position);
                                            // Rebinds every row from the removed position onwards,
                                            // since their positions have shifted.
                                            notifyItemRangeChanged(position, items.size());

                                            Log.d("Dokumenty", "Noti:Removal was accepted by user of with id "
                                                    + selectedId + " with position " + position + ", new size: " + items.size());
                                        }
                                    }
                                })
                                .setPositiveButton(Html.fromHtml("<font color='#ff0000'>" + res.getString(R.string.dialog_no) + "</font>"), null)
                                .show();

                        dlg.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.colorPrimary));
                        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.colorPrimary));
                        break;

                    case R.id.noti_remove_all:
                        Log.d("NotificationsListAdapt", "noti_remove pressed");

                        res = anchor.getResources();
                        dlg = new AlertDialog.Builder(anchor.getContext())
                                .setTitle(res.getString(R.string.dialog_title2))
                                .setMessage(res.getString(R.string.dialog_message))
                                .setNegativeButton(Html.fromHtml("<font color='#00cc00'>" + res.getString(R.string.dialog_yes) + "</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface confDialog, int which) {
                                        // This lookup runs before clearing and its result is used
                                        // only in the log below. An id that is not in the list
                                        // throws here, before anything is cleared.
                                        int position = findPositionById(selectedId);
                                        dataManager.clearReminders();
                                        // The badge is set to 0 directly rather than through
                                        // decrementUnread.
                                        activity.updateBadge(0);
                                        notifyDataSetChanged();

                                        Log.d("Dokumenty", "Removal was accepted by user of with id "
                                                + selectedId + " with position " + position);
                                    }
                                })
                                .setPositiveButton(Html.fromHtml("<font color='#ff0000'>" + res.getString(R.string.dialog_no) + "</font>"), null)
                                .show();

                        dlg.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.colorPrimary));
                        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.colorPrimary));
                        break;

                    default:
                        Log.d("NotificationsListAdapt", "Error retrieving keypressed, item: " + item.getItemId());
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
        return items.size();
    }

    /**
     * Returning the position makes every row its own view type. A holder is therefore reused only
     * for the same position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    // find an item in a list from it's id
    public int findPositionById(int id) {
        Log.d("NotificationsListAdapt", "getListPositionFromId" + id + ", size: " + items.size());

        // Linear search by notificationId. It logs each entry it checks, returns the first match,
        // and throws IllegalArgumentException when nothing matches.
        for (int i = 0; i < items.size(); i++) {
            Log.d("NotificationsListAdapt", "current pos: " + i + ", with name: " + items.get(i).getTitle());

            if (items.get(i).getNotificationId() == id) {
                return i;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Queries DocumentManager on each call; it does not read the cached static counter.
     */
    public int getUnreadCount() {
        return dataManager.countUnreadReminders();
    }

    /**
     * Never goes below 0. The badge is updated on every call, even when the count is already 0.
     */
    void decrementUnread() {
        if (unreadCount > 0) {
            unreadCount--;
        }

        activity.updateBadge(unreadCount);
    }

    /**
     * Looks up the card's child views and both background colours once, when the holder is
     * created. bindNotification picks the background based on night mode.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View cardView;
        ImageButton menuButton;
        TextView titleView;
        TextView dateView;
        TextView messageView;

        RelativeLayout cardLayout;
        int cardBackground;
        int whiteBackground;

        int notifId;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            menuButton = (ImageButton) itemView.findViewById(R.id.popupMenu_button_notification);
            titleView = (TextView) itemView.findViewById(R.id.noti_title_id);
            dateView = (TextView) itemView.findViewById(R.id.noti_date_id);
            messageView = (TextView) itemView.findViewById(R.id.noti_message_id);
            itemView.setOnClickListener(this);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.notification_card_view_rl);
            cardBackground = activity.getResources().getColor(R.color.card_view_background);
            whiteBackground = activity.getResources().getColor(R.color.white);
        }

        @Override
        public void onClick(View view) {
            // Forwards to the adapter's onItemClick with a null AdapterView, the current adapter
            // position and the card view's id.
            itemClickListener.onItemClick(null, view, getAdapterPosition(), view.getId());
        }
    }
}
