/*
 * Hosts the whole app in one activity: a ViewFlipper holds numbered windows for home, the lists
 * and detail forms of documents, record book, rosters, notes, rest hours and appraisals, plus
 * notifications, feedback, info and terms, while settings and contacts are fragments placed in a
 * container with the flipper hidden. Drawer taps and home-screen buttons reach navigateTo, and
 * showWindow sets the displayed child, the title and the checked drawer item together. Toolbar
 * actions read the displayed child and static mode fields of the per-section helpers to decide
 * whether to save, edit, share or remove. Each save handler validates its form, copies the fields
 * into the helper's current item and calls add and then update on the matching store. Banner and
 * interstitial ads, billing state, runtime permission requests with codes 11 to 14, and photo or
 * file results from a separate activity are coordinated here as well.
 */
package doc.freelance.droid.com.dokumenty;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItem;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import doc.freelance.droid.com.dokumenty.RestHours.RestHoursDaysFragment;
import doc.freelance.droid.com.dokumenty.RestHours.RestHoursListAdapter;
import doc.freelance.droid.com.dokumenty.RestHours.RestHoursListController;
import doc.freelance.droid.com.dokumenty.RestHours.RestHoursListController.FragmentKind;
import doc.freelance.droid.com.dokumenty.RestHours.RestHoursWindow;
import doc.freelance.droid.com.dokumenty.RestHours.RestEntry;
import doc.freelance.droid.com.dokumenty.appraisal.Appraisal;
import doc.freelance.droid.com.dokumenty.appraisal.AppraisalList;
import doc.freelance.droid.com.dokumenty.appraisal.AppraisalListAdapter;
import doc.freelance.droid.com.dokumenty.appraisal.AppraisalViews;
import doc.freelance.droid.com.dokumenty.contacts.ContactsMainFragment;
import doc.freelance.droid.com.dokumenty.contacts.ContactsManager;
import doc.freelance.droid.com.dokumenty.util.BrightnessChanger;
import doc.freelance.droid.com.dokumenty.util.BrightnessObserver;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the drawer listener so that onNavigationItemSelected receives drawer taps. Several
 * fields are static (instance, notifications, helpDialog, permissions, contactsMode, exitPressed),
 * so they belong to the class rather than to one activity object; onCreate reassigns instance,
 * helpDialog and permissions, and setupNotificationBadge reassigns notifications, each time the
 * activity is created.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Panel of pending reminders. setupNotificationBadge replaces it when the activity is created,
     * and navigateTo replaces it each time the notifications item is opened; its count feeds the
     * badge.
     */
    public static NotificationsPanel notifications;
    static int pendingRequests = 0;
    /**
     * Set to this in onCreate. The rate-dialog button listeners use it as the context for their
     * preference writes.
     */
    static MainActivity instance;
    /**
     * One full-screen help dialog shared by all windows; showHelp swaps its image before showing
     * it, and the feedback route preloads the feedback image.
     */
    public static FullScreenDialog helpDialog;
    BrightnessObserver brightnessObserver;

    /**
     * Set by the first back press on the home window. A delayed message clears it 3000 ms later,
     * and the second press clears it at once.
     */
    private static boolean exitPressed = false;

    /**
     * True while the contacts fragment replaces the flipper. The flipper still reports a displayed
     * child in this mode, so where each handler tests this flag relative to its window checks
     * decides which branch wins.
     */
    public static boolean contactsMode = false;

    ContactsMainFragment contactsFragment = null;

    /**
     * True while the settings fragment fills fragment_container with the flipper hidden. Back
     * press and drawer navigation both remove the fragment tagged settings and clear this flag.
     */
    boolean settingsOpen = false;
    /**
     * Its child index is the window id used throughout: 0 home, 1 and 2 document list and detail,
     * 3 notifications, 4 feedback, 5 and 6 record book list and detail, 7 and 8 roster list and
     * detail, 9 info, 10 terms, 11 and 12 notes, 13 and 14 rest hours list and entry, 15 and 16
     * appraisal list and detail, matching the titles set in showWindow.
     */
    public ViewFlipper contentFlipper;
    /**
     * Per-section stores. navigateTo builds a new one each time its section is opened, and several
     * save and remove paths create one lazily when the field is still null.
     */
    public DocumentListController certificateStore;
    public RecordListController recordBookStore;
    public RosterListController rosterStore;
    public RestHoursListController restHoursStore;
    public AppraisalList appraisalStore;

    public NotesController noteStore;

    /**
     * Created in onCreate before setupAds, which needs isPremium. Only isPremium returning 2
     * counts as the full version in isFullVersion.
     */
    public Billing billing;


    /**
     * Action view of the notifications drawer item; updateBadge writes the pending count into it.
     */
    private TextView notificationBadge;
    private Object pendingBadge;
    /**
     * Counts home resumes and navigations since the last interstitial. -1 means the stored value
     * has not been read yet: setupAds then restores it from preferences, and onStop writes it
     * back.
     */
    int interstitialCounter = -1;

    /**
     * The ContactsManager singleton, assigned when navigateTo opens contacts, together with
     * contactsMode. The contacts branches of back press and the toolbar call into it.
     */
    private ContactsManager contactsEditor;

    /**
     * Ad helper built on the main-thread handler. The lifecycle callbacks below pause, resume,
     * cancel and destroy its work in step with the activity.
     */
    public AdLoader adController;

    public BrightnessChanger brightnessChanger;

    /**
     * Shared by the ad loader and the brightness observer, both of which onCreate builds right
     * after it.
     */
    Handler handler; //this is main thread handler


    /**
     * Builds the activity in a fixed order: locale, layout, handler-based helpers, billing and
     * ads, permissions, toolbar and drawer, an optional jump to the item named by a notification
     * intent, home icons, trial and badge state, and finally the help and rate dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Dokumenty", "onCreate: ");
        super.onCreate(savedInstanceState);

        // Colouring the navigation bar needs API 21, so older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        Log.d("Dokumenty", "Started C mate apk with version: " + AppHelper.getVersionCode(getBaseContext()));

        // Assigned before any listener that reads it is created.
        instance = this;

        //try getting certificate id if started through notification
        Intent intent = getIntent();

        // The locale is applied before setContentView so that the inflated layout resolves its
        // strings in the chosen language.
        AppHelper.applyLocale(getBaseContext(), "MainActivity onCreate");
        setContentView(R.layout.activity_main);

        // Must follow setContentView, because it looks up the home table rows.
        fixSamsungLayout(this);

        // The handler is created first because AdLoader and BrightnessObserver both take it in
        // their constructors.
        handler = new Handler();
        adController = new AdLoader(handler, getBaseContext());

        // Billing must exist before setupAds and isFullVersion run, since both call
        // billing.isPremium.
        billing = new Billing(this);

        setupAds();

        // The observer is given the changer and the shared handler; it is registered here and
        // unregistered in onDestroy.
        brightnessChanger = new BrightnessChanger(this);
        brightnessObserver = new BrightnessObserver(handler, getBaseContext(), brightnessChanger);
        brightnessObserver.registerObserver();

        // Storage permissions are requested with code 11. The trial starts here only when both are
        // already granted; otherwise onRequestPermissionsResult starts it once the user grants
        // them.
        permissions = new PermissionHelper(this);
        if (!permissions.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                || !permissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.requestPermissions(11, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            AppHelper.startTrialIfNeeded(this);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        contentFlipper = (ViewFlipper) findViewById(R.id.viewflipper);


        // Meaning of the CertID extra: -1 when absent, 0 to 999999999 a document id, and
        // 1000000000 or more a note id offset by that amount.
        int intentId = -1;

        if (intent != null) {
            // getIntExtra falls back to -1, so a normal launch matches neither branch below.
            intentId = intent.getIntExtra("CertID", -1);
            Log.d("Dokumenty", "Intent id: " + intentId + ", " + intentId);

        }
        //certificate selected
        if (intentId > -1 && intentId < 1000000000) {
            Log.d("Dokumenty", "Preview from notification doc id: " + intentId);
            // The store is built here only for the lookup. When the id is not found, no window
            // change is made.
            certificateStore = new DocumentListController(this);
            Document doc = certificateStore.findById(intentId);
            if (doc != null) {
                DocumentPreviewHelper.showDocument(contentFlipper, doc, this);
                showWindow(2);
            }
        } else if (intentId >= 1000000000) {
            //note selected, its id is shifted by 1000000000
            Log.d("Dokumenty", "Preview from notification note id: " + intentId);
            // Example: an extra of 1000000007 looks up note 7 and opens window 12 on it.
            noteStore = new NotesController(this);
            Note note = noteStore.findById(intentId - 1000000000);
            if (note != null) {
                NoteEditor.showNote(contentFlipper, note, this);
                showWindow(12);
            }
        }


        // Picasso loads each home icon into its button, resized with fit() to the button's bounds.
        ImageButton img = (ImageButton) findViewById(R.id.imageButton);

        com.squareup.picasso.Picasso.with(this).load(R.drawable.ic_menu_document).fit().into(img);

        ImageButton seaman = (ImageButton) findViewById(R.id.imageButton2);
        com.squareup.picasso.Picasso.with(this).load(R.drawable.ic_menu_seamansbook).fit().into(seaman);

        img = (ImageButton) findViewById(R.id.imageButton3);
        com.squareup.picasso.Picasso.with(this).load(R.drawable.ic_menu_message).fit().into(img);


        img = (ImageButton) findViewById(R.id.imageButton5);
        com.squareup.picasso.Picasso.with(this).load(R.drawable.ic_menu_roster).fit().into(img);


        img = (ImageButton) findViewById(R.id.imageButton4);
        com.squareup.picasso.Picasso.with(this).load(R.drawable.ic_menu_rest_hours).fit().into(img);

        img = (ImageButton) findViewById(R.id.imageButton6);
        com.squareup.picasso.Picasso.with(this).load(R.drawable.ic_notes).fit().into(img);

        // Meaning of isPremium values in this class: above 0 shows the PRO drawer entry and allows
        // backup, exactly 2 turns ads off, and 0 triggers the one-time trial-end alert below.
        int isprem = billing.isPremium(this);
        boolean premium = (isprem > 0);

        billing.navigationPROSetvisibility(premium);
        // The shown flag is stored right after the alert, so later launches skip it.
        if (isprem == 0 && !AppHelper.isTrialMessageEndShown(this)){
            billing.alert(R.string.trial_end);
            AppHelper.setTrialMessageEndShown(this);
        }

        img = (ImageButton) findViewById(R.id.imageButton7);
        com.squareup.picasso.Picasso.with(this).load(R.drawable.ic_menu_contacts).fit().into(img);

        img = (ImageButton) findViewById(R.id.imageButton8);
        com.squareup.picasso.Picasso.with(this).load(R.drawable.ic_appraisal).fit().into(img);

        // The badge TextView is the action view of the notifications drawer item;
        // setupNotificationBadge and updateBadge need it assigned first.
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_noti);
        notificationBadge = (TextView) MenuItemCompat.getActionView(item);

        // Styles the badge and fills it with the current reminder count.
        setupNotificationBadge();

        // Created before any toolbar help tap can reach showHelp; the next call hands the home
        // help image to the ad loader.
        helpDialog = new FullScreenDialog(this);
        adController.scheduleDisplayLater(R.drawable.help_main);

        // Shown when AppHelper reports it is due. Its buttons postpone it, switch it off, or open
        // the store page.
        if (AppHelper.shouldDisplayRatePopup(this)) {
            showRateDialog();
        }


    }

    /**
     * Adds a top margin to the four home table rows on one device model. Returns early when Build
     * reports no manufacturer or model, since both are dereferenced below.
     */
    private void fixSamsungLayout(MainActivity mainActivity) {
        //increase the top margin of the home screen rows on Samsung J710F
        if (Build.MANUFACTURER == null || Build.MODEL == null
                ) return;

        Log.d("Dokumenty", "Manufacturer: " + Build.MANUFACTURER + " Model: " + Build.MODEL);

        // The model is matched by substring, and the manufacturer by substring after lower-casing.
        if (Build.MODEL.contains("J710F") && Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            int[] rowids = {R.id.table_row_1, R.id.table_row_2, R.id.table_row_3, R.id.table_row_4};

            for (int i = 0; i < 4; i++) {
                TableRow row = (TableRow) mainActivity.findViewById(rowids[i]);
                TableLayout.LayoutParams params = (TableLayout.LayoutParams) row.getLayoutParams();
                // LayoutParams margins are in pixels, so this is 22 px whatever the screen
                // density.
                params.topMargin = 22;
                row.setLayoutParams(params);
            }
        }
    }


    /**
     * Pauses the banner while the activity is not in front; onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        adController.pauseAd();
    }

    /**
     * Each resume re-applies the locale, reconnects and reloads ads, and may show an interstitial
     * before this resume is counted.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d("Dokumenty", "onResume: ");
        AppHelper.applyLocale(getBaseContext(), "MainActivity onResume");

        adController.checkConnectivity();
        adController.resumeAd();
        setupAds();
        // The check sees the count before this resume is added. Example: a restored count of 9
        // shows nothing and becomes 10; the next navigateTo raises it to 11, which is above 10, so
        // the ad shows if it is loaded.
        showInterstitialIfDue();

        interstitialCounter++;

        // The tab strip belongs to contacts, so a resume outside contacts hides it.
        TabLayout tab = (TabLayout) findViewById(R.id.TabLayout);
        if (tab != null && !contactsMode){
            tab.setVisibility(View.GONE);
        }

    }

    /**
     * Stops background work when the activity leaves the screen: interrupts rest-hours loading
     * threads, cancels pending ad work and stores the interstitial count.
     */
    @Override
    protected void onStop() {
        Log.d("Dokumenty", "onStop: ");
        super.onStop();
        //останавливаем загрузку rest hours
        if (RestHoursListController.activeThreads != null && RestHoursListController.activeThreads.size() != 0) {
            // Interrupting only signals each thread; none is joined or waited for here.
            for (Thread th : RestHoursListController.activeThreads) {
                th.interrupt();
                Log.d("Dokumenty", "onStop: RestHours loading thread stopped");
            }
        }
        adController.cancelPending();
        adController.stopConnectivityCheck();
        // The count saved here is what setupAds reads back the next time the field is -1.
        AppHelper.setHomeOpeningCounter(this, interstitialCounter);

    }

    /**
     * Releases what onCreate set up: the brightness observer, the billing connection and the
     * banner.
     */
    @Override
    public void onDestroy() {
        Log.d("Dokumenty", "onDestroy: ");
        if (brightnessObserver != null) {
            brightnessObserver.unRegisterObserver();
        }
        if (billing != null) {
            billing.finish();
        }
        adController.destroyAd();
        super.onDestroy();
    }



    /**
     * Only isPremium value 2 counts; other positive values still show ads.
     */
    public boolean isFullVersion(){
        return (billing.isPremium(this) == 2);
    }

    /**
     * Handles back in priority order: open drawer, settings, contacts, the rest-hours month and
     * day views, list and info windows, home, then detail windows that may hold unsaved input; any
     * other child uses the default behaviour. The month and day checks come before the list branch
     * because window 13 also appears in that list.
     */
    @Override
    public void onBackPressed() {
        // Any pending ad display is cancelled on every back press.
        adController.cancelPending();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (settingsOpen) {
            //если открыты настройки то закрываем панель
            FragmentManager fm = getFragmentManager();
            // Removes the fragment tagged settings, shows the flipper again and rebuilds the
            // toolbar menu.
            FragmentTransaction transaction = fm.beginTransaction();
            android.app.Fragment fragment = fm.findFragmentByTag("settings");
            transaction.remove(fragment);
            transaction.commit();
            contentFlipper.setVisibility(View.VISIBLE);
            settingsOpen = false;
            invalidateOptionsMenu();
        } else if (contactsMode) {
            //если открыт список контактов то закрываем
            //но сначала уточнить, если в редактировании
            if (ContactsManager.mode == ContactsManager.ContactMode.EDIT) {
                // In edit mode a dialog asks first: the green negative button labelled yes
                // discards by refreshing the contacts view, and the red positive button labelled
                // no only closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.dialog_message_changes2))
                        .setNegativeButton(Html.fromHtml("<font color='#00cc00'>" + getResources().getString(R.string.dialog_yes) + "</font>"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                contactsEditor.refreshView();
                            }
                        })
                        .setPositiveButton(Html.fromHtml("<font color='#ff0000'>" + getResources().getString(R.string.dialog_no) + "</font>"), null)
                        .create();
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                // Outside edit mode the contacts view is refreshed straight away.
                contactsEditor.refreshView();
            }
        } else if (contentFlipper.getDisplayedChild() == 13
                && RestHoursListController.fragmentKind == FragmentKind.MONTH_FRAGMENT) {
            // The month view lives in the support fragment manager: the fragment tagged
            // MonthFragment is removed and the back stack popped, after which the rest-hours list
            // underneath becomes visible.
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            Fragment frag = fm.findFragmentByTag("MonthFragment");
            android.support.v4.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(frag);
            //убираем из бэкстека
            fm.popBackStack();
            contentFlipper.setVisibility(View.VISIBLE);
            // NOT_FRAGMENT tells back press, the menu and help that the plain list is showing
            // again.
            RestHoursListController.fragmentKind = FragmentKind.NOT_FRAGMENT;

            invalidateOptionsMenu();
        } else if (contentFlipper.getDisplayedChild() == 13
                && RestHoursListController.fragmentKind == FragmentKind.DAY_FRAGMENT) {
            //если данные не менялись возвращаемся к списку дней
            if (RestHoursDaysFragment.hoursChanged) {
                // With unsaved day changes a dialog decides; passing false makes its yes button
                // return to the month view instead of navigating away.
                confirmDayFragment(this, false, 0);
            } else {
                returnToMonthView();
            }
        } else if (contentFlipper.getDisplayedChild() == 1
                   || contentFlipper.getDisplayedChild() == 3
                   || contentFlipper.getDisplayedChild() == 4
                   || contentFlipper.getDisplayedChild() == 5
                   || contentFlipper.getDisplayedChild() == 7
                   || contentFlipper.getDisplayedChild() == 11
                   || contentFlipper.getDisplayedChild() == 10
                   || contentFlipper.getDisplayedChild() == 9
                   || contentFlipper.getDisplayedChild() == 13
                   || contentFlipper.getDisplayedChild() == 15

        ) {
            // List, notifications, feedback, info and terms windows go straight back to home.
            showWindow(0);
            invalidateOptionsMenu();
        } else if (contentFlipper.getDisplayedChild() == 0) {
            // On home, back needs a second press within three seconds to leave.
            confirmExit();
        } else if (contentFlipper.getDisplayedChild() == 2) {
            //если документ в редактировании то проверяем есть ли незаконченный ввод
            EditText editText = (EditText) findViewById(R.id.cert_name_edit);
            // A focusable name field means the document form is in edit mode, so confirmation is
            // asked before discarding; otherwise the list is shown directly.
            if (editText != null && editText.isFocusable()) {
                confirmDiscard(this, 2);
            } else {
                clearWindowErrors(2);
            }
        } else if (contentFlipper.getDisplayedChild() == 6) {
            //если запись в бортжурнале то проверяем есть ли незаконченный ввод
            EditText editText = (EditText) findViewById(R.id.book_ship_name_edit);
            // Record and roster forms signal edit mode by an enabled name field instead of
            // focusability.
            if (editText != null && editText.isEnabled()) {
                confirmDiscard(this, 6);
            } else {
                clearWindowErrors(6);
            }
        } else if (contentFlipper.getDisplayedChild() == 8) {
            //если экран ростера то проверяем есть ли незаконченный ввод
            EditText editText = (EditText) findViewById(R.id.roster_name_edit);
            editText.isEnabled();
            if (editText != null && editText.isEnabled()) {
                confirmDiscard(this, 8);
            } else {
                clearWindowErrors(8);
            }
        } else if (contentFlipper.getDisplayedChild() == 12) {
            //если заметка то проверяем есть ли незаконченный ввод
            EditText editText = (EditText) findViewById(R.id.note_title_edit);
            // Same test as documents, on the note title.
            if (editText != null && editText.isFocusable()) {
                confirmDiscard(this, 12);
            } else {
                clearWindowErrors(12);
            }
        } else if (contentFlipper.getDisplayedChild() == 14) {
            // The rest-hours entry window judges edit mode by the focusability of its seafarer
            // field.
            EditText editText = (EditText) findViewById(R.id.ship_seafarer_edit);
            if (editText != null && editText.isFocusable()) {
                confirmDiscard(this, 14);
            } else {
                clearWindowErrors(14);
            }
        } else if (contentFlipper.getDisplayedChild() == 16) {
            //если оценка то проверяем есть ли незаконченный ввод
            EditText editText = (EditText) findViewById(R.id.appraisal_name_edit);
            // Same test as documents, on the appraisal name.
            if (editText != null && editText.isFocusable()) {
                confirmDiscard(this, 16);
            } else {
                clearWindowErrors(16);
            }
        } else {
            // Any displayed child not listed above uses the default back behaviour.
            super.onBackPressed();
        }
    }

    /**
     * Shows the rating prompt built from its own layout with three buttons. Tapping outside does
     * not dismiss it, so the user must pick one.
     */
    private void showRateDialog() {
        View view = getLayoutInflater().inflate(R.layout.rate_dialog_layout, null);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setTitle(getString(R.string.dialog_message_rating))
                .setMessage(R.string.rate_apk_message)
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        Button btn = (Button) view.findViewById(R.id.dialogLaterButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Later pushes the next prompt back by a week.
                AppHelper.delayRatePopupOneWeek(instance);
                dialog.dismiss();
            }
        });

        btn = (Button) view.findViewById(R.id.dialogCancelButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel and OK both store the same -2 first-launch value, so they share whatever
                // effect that value has on shouldDisplayRatePopup.
                AppHelper.setFirstLaunchDate(instance, -2L);
                dialog.dismiss();
            }
        });

        btn = (Button) view.findViewById(R.id.dialogOkButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store listing for this app's package name through an ACTION_VIEW
                // intent, then records the same -2 value as Cancel.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
                AppHelper.setFirstLaunchDate(instance, -2L);
                dialog.dismiss();
            }
        });
    }

    /**
     * The first press shows a toast and sets exitPressed; a second press while it is set sends the
     * task to the background instead of finishing the activity.
     */
    private void confirmExit() {
        //second press within 3 seconds moves the app to the background
        if (!exitPressed) {
            Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
            exitPressed = true;
            // A Handler created here on the main thread clears the flag 3000 ms later; after a
            // second press the flag is already false.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    exitPressed = false;
                }
            }.sendEmptyMessageDelayed(0, 3000);
        } else {
            exitPressed = false;
            this.moveTaskToBack(true);
        }
    }


    /**
     * Leaves a detail window for its list and clears validation highlights. Values 2, 16, 8, 14
     * and 12 pick documents, appraisals, rosters, rest hours and notes; any other value goes to
     * the record-book list, which is how window 6 is served.
     */
    private void clearWindowErrors(int windowType) {
        if (windowType == 2) {

            // The list is shown first; the store is created afterwards only if no earlier path has
            // made one.
            DocumentListAdapter.showList(contentFlipper, this);
            if (certificateStore == null) {
                certificateStore = new DocumentListController(this);
            }

            // A zoomed photo left open on the detail screen is hidden so it does not stay over the
            // list.
            TouchImageView expandedImageView = (TouchImageView) findViewById(R.id.expanded_image);
            if (expandedImageView != null) {
                expandedImageView.setVisibility(View.INVISIBLE);
            }
            //очищаем ошибки
            EditText editText = (EditText) findViewById(R.id.cert_name_edit);
            if (editText != null) {
                editText.setBackground(null);
            }
        } else if (windowType == 16) {

            //снова ставим адаптер
            AppraisalListAdapter.showList(contentFlipper, this);

            // Both the name field and the date button may carry the red outline set by
            // validateDateField.
            EditText editText = (EditText) findViewById(R.id.appraisal_name_edit);
            Button button = (Button) findViewById(R.id.appraisal_date);

            if (editText != null) {
                editText.setBackground(null);
            }
            if (button != null) {
                button.setBackground(null);
            }
        } else if (windowType == 8) {
            //снова ставим адаптер ростеров
            RosterListAdapter.showList(contentFlipper, this);
            // Only the roster name field is ever outlined by validateRoster, so only it is reset.
            clearRosterError(contentFlipper);
        } else if (windowType == 14) {
            //очищаем ошибки
            EditText editText = (EditText) findViewById(R.id.ship_ship_name_edit);
            // Only the vessel name field is outlined by validateRestHoursName, so only it is
            // reset.
            if (editText != null) {
                editText.setBackground(null);
            }
            RestHoursListAdapter.showList(contentFlipper, this);
        } else if (windowType == 12) {
            // Same pattern as documents: hide the zoomed photo, ensure the store exists, reset the
            // title outline, then show the notes list.
            TouchImageView expandedImageView = (TouchImageView) findViewById(R.id.note_expanded_image);
            if (expandedImageView != null) {
                expandedImageView.setVisibility(View.INVISIBLE);
            }
            if (noteStore == null) {
                noteStore = new NotesController(this);
            }
            //очищаем ошибки
            EditText editText = (EditText) findViewById(R.id.note_title_edit);
            if (editText != null) {
                editText.setBackground(null);
            }
            NotesListAdapter.showList(contentFlipper, this);
        } else {
            // Resets the three fields validateBookFields can outline, after the record-book list
            // is shown.
            SeaRecordsListAdapter.showList(contentFlipper, this);
            clearBookErrors(contentFlipper);
        }
    }

    /**
     * Home-screen banner, looked up again on every setupAds call.
     */
    protected AdView adView;

    /**
     * Runs from onCreate and from every onResume, so each step tolerates repeats: the banner is
     * requested each time, while the interstitial is built once and the counter restored only
     * while it is -1.
     */
    private void setupAds() {

        // MobileAds is initialised with the app id from resources on each call.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_app_id));

        adView = (AdView) findViewById(R.id.adView);
        // The full version hides the banner; otherwise a request is made and the banner is shown
        // only once an ad arrives.
        if (!isFullVersion()) {
            adController.loadAdNow(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Premium state is read again when the ad arrives, so an upgrade made after
                    // the request started keeps the banner hidden.
                    if(!isFullVersion()){
                        adView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load hides the banner so it takes no space.
                    adView.setVisibility(View.GONE);
                }

            });
        } else {
            adView.setVisibility(View.GONE);
        }



        // The interstitial exists only without the full version; once created it stays for the
        // life of this activity.
        if (!isFullVersion()) {
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_home_screen));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // After an interstitial closes, the next one starts loading and the count
                        // starts again from zero.
                        MainActivity.this.loadInterstitial();
                        interstitialCounter = 0;
                    }
                });

                loadInterstitial();
            }

            // -1 marks a counter not yet read, so the stored value is loaded only on the first
            // pass.
            if (interstitialCounter == -1) {
                interstitialCounter = AppHelper.getHomeOpeningCounter(this);
            }
        }

    }

    /**
     * Requests an interstitial with a default request; called when the ad is created and after
     * each close.
     */
    private void loadInterstitial() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Null until setupAds runs without the full version; showInterstitialIfDue does nothing while
     * it is null.
     */
    private InterstitialAd interstitialAd;

    /**
     * Shows the home interstitial once the count is above 10 and an ad is loaded. With the full
     * version the count is held at 0 instead.
     */
    private void showInterstitialIfDue() {
        if (interstitialAd == null) return;

        if (isFullVersion()) {
            interstitialCounter = 0;
        } else {
            Log.d("Dokumenty", "Main interstitial counter: " + interstitialCounter);
            // Example: a count of 11 with a loaded ad shows it and resets to 0; with no ad loaded
            // yet the count keeps rising, and the ad shows at the first later check where one is
            // ready.
            if (interstitialCounter > 10 && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialCounter = 0;
            }
        }
    }


    /**
     * Asks before leaving an edited detail window. The green negative button labelled yes runs
     * clearWindowErrors for that window; the red positive button labelled no keeps the user in the
     * form. Touching outside does not dismiss the dialog.
     */
    private void confirmDiscard(Context context, final int windowType) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.dialog_message_changes2))
                .setNegativeButton(Html.fromHtml("<font color='#00cc00'>" + context.getResources().getString(R.string.dialog_yes) + "</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MainActivity.this.clearWindowErrors(windowType);
                    }
                })
                .setPositiveButton(Html.fromHtml("<font color='#ff0000'>" + context.getResources().getString(R.string.dialog_no) + "</font>"), null)
                .create();


        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Button colours are set after show() because AlertDialog creates its buttons only when it
        // is shown.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Same dialog as confirmDiscard, but yes continues to the chosen drawer destination and
     * rebuilds the menu.
     */
    private void confirmNavigation(final int itemId) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialog_message_changes2))
                .setNegativeButton(Html.fromHtml("<font color='#00cc00'>" + getResources().getString(R.string.dialog_yes) + "</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        navigateTo(itemId);
                        invalidateOptionsMenu();
                    }
                })
                .setPositiveButton(Html.fromHtml("<font color='#ff0000'>" + getResources().getString(R.string.dialog_no) + "</font>"), null)
                .create();


        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Confirms leaving an edited rest-hours day. closeDay true is the drawer case: the day view is
     * closed and navigation goes on to itemId. false is the back-press case: only the month view
     * comes back, and itemId is ignored.
     */
    private void confirmDayFragment(Context context, final boolean closeDay, final int itemId) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.dialog_message_changes2))
                .setNegativeButton(Html.fromHtml("<font color='#00cc00'>" + context.getResources().getString(R.string.dialog_yes) + "</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (closeDay) {
                            MainActivity.this.closeDayFragment();
                            navigateTo(itemId);
                        } else {
                            MainActivity.this.returnToMonthView();
                        }
                    }
                })
                .setPositiveButton(Html.fromHtml("<font color='#ff0000'>" + context.getResources().getString(R.string.dialog_no) + "</font>"), null)
                .create();


        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Tears down the day view entirely: pops the framework back stack that holds the day fragment,
     * also pops the support back stack where the month view is found, marks no view open and shows
     * the flipper again.
     */
    private void closeDayFragment() {
        android.app.FragmentManager fm = getFragmentManager();
        android.app.Fragment frag = fm.findFragmentByTag("DayFragment");
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.remove(frag);
        fm.popBackStack();

        //убираем из бэкстека
        getSupportFragmentManager().popBackStack();

        RestHoursListController.fragmentKind = FragmentKind.NOT_FRAGMENT;
        contentFlipper.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Goes back one level from day to month: only the framework back stack is popped, so the
     * support stack keeps the month view, and MONTH_FRAGMENT makes back press, help and the menu
     * treat the screen as the month view.
     */
    private void returnToMonthView() {
        android.app.FragmentManager fm = getFragmentManager();
        android.app.Fragment frag = fm.findFragmentByTag("DayFragment");
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.remove(frag);
        fm.popBackStack();
        RestHoursListController.fragmentKind = FragmentKind.MONTH_FRAGMENT;
        invalidateOptionsMenu();

    }


    /**
     * Inflates every toolbar action; onPrepareOptionsMenu then decides which ones are visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    /**
     * Dispatches toolbar actions by the displayed window, with contacts mode as the fallback. The
     * save handlers only call getRootView on the view they receive, so passing documentView for
     * every window still reaches the right fields.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        View documentView = findViewById(R.id.new_certificate_window);
        View bookView = findViewById(R.id.new_book_record_window);
        View rosterView = findViewById(R.id.new_roster_window);
        View noteView = findViewById(R.id.new_note_window);
        View appraisalView = findViewById(R.id.new_appraisal_window);

        switch (id) {
            // Help chooses its image from the current window.
            case R.id.action_info_toolbar:
                //найти какое окно отображено и показать по нему хелп
                showHelp();
                break;
            case R.id.action_save_toolbar:
                //сохранить изменения
                if (contentFlipper.getDisplayedChild() == 2) {
                    // Save goes to the handler of the displayed form: 2 documents, 6 records, 8
                    // rosters, 12 notes, 14 rest hours, 16 appraisals, 13 the open day view.
                    onDocumentSaveClicked(documentView);
                } else if (contentFlipper.getDisplayedChild() == 6) {
                    onRecordSaveClicked(documentView);
                } else if (contentFlipper.getDisplayedChild() == 8) {
                    onRosterSaveClicked(documentView);
                } else if (contentFlipper.getDisplayedChild() == 12) {
                    saveNote(documentView);
                } else if (contentFlipper.getDisplayedChild() == 14) {
                    saveRestHours(documentView);
                } else if (contentFlipper.getDisplayedChild() == 16) {
                    onAppraisalSaveClicked(documentView);
                } else if (contentFlipper.getDisplayedChild() == 13) {
                    // The day view is a framework fragment, so it is found through
                    // getFragmentManager and saves itself.
                    android.app.FragmentManager fm = getFragmentManager();
                    RestHoursDaysFragment frag = (RestHoursDaysFragment) fm.findFragmentByTag("DayFragment");
                    frag.saveDay();
                } else if (contactsMode) {
                    // Contacts is the last choice, reached only when the flipper shows none of the
                    // windows above.
                    contactsEditor.saveEdits();
                }
                break;
            case R.id.action_edit:
                //на редактирование
                if (contentFlipper.getDisplayedChild() == 2) {
                    // Edit switches the current detail window into its form mode through that
                    // section's helper.
                    DocumentPreviewHelper.editDocument(documentView, this);
                } else if (contentFlipper.getDisplayedChild() == 6) {
                    RecordBookScreen.showAddForm(bookView, this);
                } else if (contentFlipper.getDisplayedChild() == 8) {
                    RosterFormHelper.showRosterEditor(rosterView, this);
                } else if (contentFlipper.getDisplayedChild() == 12) {
                    NoteEditor.editNote(noteView, this);
                } else if (contentFlipper.getDisplayedChild() == 16) {
                    AppraisalViews.showEdit(appraisalView, this);
                } else if (contactsMode) {
                    contactsEditor.openEditor();
                }
                break;
            case R.id.action_share:
                //на шаринг
                if (contentFlipper.getDisplayedChild() == 2) {
                    // Single-item share for detail windows, and whole-list share for rosters on
                    // window 7 and sea service on window 5.
                    DocumentListController.shareDocument(this, DocumentPreviewHelper.getCurrentDocument());
                } else if (contentFlipper.getDisplayedChild() == 7) {
                    RosterListController.shareRosters(this);
                } else if (contentFlipper.getDisplayedChild() == 5) {
                    RecordListController.shareSeaService(this);
                } else if (contentFlipper.getDisplayedChild() == 12) {
                    NotesController.shareNote(this, NoteEditor.getCurrentNote());
                } else if (contentFlipper.getDisplayedChild() == 16) {
                    AppraisalList.shareAppraisal(this, AppraisalViews.getCurrentAppraisal());
                } else if (contactsMode) {
                    contactsEditor.shareContact();
                }

                break;
            //akcje dla wybanych docow
            case R.id.action_share_multiple:
                // Shares the items selected in the document list (1) or the appraisal list (15).
                if (contentFlipper.getDisplayedChild() == 1) {
                    DocumentListAdapter.shareSelected(this);
                } else if (contentFlipper.getDisplayedChild() == 15) {
                    AppraisalListAdapter.shareSelected(this);
                }

                break;
            case R.id.action_add_similar:

                // Adds a new record based on the current one through the record-book store.
                recordBookStore.addSimilar(this);

                break;
            case R.id.action_remove:
                // Contacts use their own delete dialog; all other windows share the dialog built
                // below.
                if (contactsMode) {
                    contactsEditor.showDeleteDialog();

                } else {
                    // Resources and the dialog context come from the document form root looked up
                    // above.
                    Resources res = documentView.getResources();

                    final MainActivity activity = this;

                    AlertDialog dialog = new AlertDialog.Builder(documentView.getContext()).setTitle(res.getString(R.string.dialog_title)).setMessage(res.getString(R.string.dialog_message))
                            .setNegativeButton(Html.fromHtml("<font color='#00cc00'>" + res.getString(R.string.dialog_yes) + "</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The displayed child is read when yes is tapped, not when the
                                    // dialog opened, to decide which item to delete.
                                    Log.d("Dokumenty", "display'" + contentFlipper.getDisplayedChild());
                                    if (contentFlipper.getDisplayedChild() == 2) {
                                        if (certificateStore == null) {
                                            certificateStore = new DocumentListController(activity);
                                        }
                                        // After the document is removed its reminder alarm is
                                        // cancelled, then the list is rebuilt.
                                        certificateStore.remove(DocumentPreviewHelper.getCurrentDocument());
                                        //после удаления удаляем напоминание
                                        NotificationsAlarm.cancelAlarm(MainActivity.this, DocumentPreviewHelper.getCurrentDocument());
                                        DocumentListAdapter.showList(contentFlipper, activity);
                                    } else if (contentFlipper.getDisplayedChild() == 6) {
                                        recordBookStore.remove(RecordBookScreen.getCurrentRecord());
                                        SeaRecordsListAdapter.showList(contentFlipper, activity);
                                    } else if (contentFlipper.getDisplayedChild() == 8) {
                                        rosterStore.remove(RosterFormHelper.getCurrentRoster());
                                        RosterListAdapter.showList(contentFlipper, activity);
                                    } else if (contentFlipper.getDisplayedChild() == 12) {
                                        Log.d("Dokumenty", "Removal note");
                                        if (noteStore == null) {
                                            noteStore = new NotesController(activity);
                                        }
                                        // Notes carry reminder alarms too, which are cancelled
                                        // with the note.
                                        noteStore.remove(NoteEditor.getCurrentNote());
                                        NotificationsAlarm.cancelAlarm(MainActivity.this, NoteEditor.getCurrentNote());
                                        NotesListAdapter.showList(contentFlipper, activity);
                                    } else if (contentFlipper.getDisplayedChild() == 14) {
                                        //remove ship
                                        Log.d("Dokumenty", "Removal ship rest7 hours");
                                        // The rest-hours entry shown in window 14 is removed and
                                        // the list shown again.
                                        restHoursStore.remove(RestHoursWindow.getCurrentEntry());
                                        RestHoursListAdapter.showList(contentFlipper, activity);
                                    } else if (contentFlipper.getDisplayedChild() == 16) {
                                        Log.d("Dokumenty", "Removal appraisal");
                                        // The appraisal store is created lazily because this path
                                        // can be reached without passing through navigateTo.
                                        if (appraisalStore == null) {
                                            appraisalStore = new AppraisalList(activity);
                                        }
                                        appraisalStore.remove(AppraisalViews.getCurrentAppraisal());
                                        AppraisalListAdapter.showList(contentFlipper, activity);
                                    }
                                    Log.d("Dokumenty", "Removal was accepted by user with id ");
                                }
                            })
                            .setPositiveButton(Html.fromHtml("<font color='#ff0000'>" + res.getString(R.string.dialog_no) + "</font>"), null)
                            .show();

                    // Colours are applied only after show() has created the buttons.
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.colorPrimary));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.colorPrimary));
                }
                break;
            // The sea-service share is offered as its own entry on window 5, doing the same as the
            // share action there.
            case R.id.action_share_sea_service:
                if (contentFlipper.getDisplayedChild() == 5) {
                    RecordListController.shareSeaService(this);
                }
                break;
        }

        // Returns the superclass result so unhandled ids keep their default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the vessel name, copies the ship form into the current rest-hours entry and saves
     * it; the given view only supplies a root for the keyboard redraw.
     */
    private void saveRestHours(View restHoursView) {
        View views = restHoursView.getRootView();

        hideKeyboard(views);
        RestEntry entry;

        // All fields are read from inside ship_window.
        View shipView = findViewById(R.id.ship_window);

        EditText shipNameEdit = (EditText) shipView.findViewById(R.id.ship_ship_name_edit);

        // Nothing is saved when the name is empty or duplicated; the validator has already shown
        // the reason.
        if (validateRestHoursName(shipNameEdit)) {
            entry = RestHoursWindow.getCurrentEntry();

            EditText imoEdit = (EditText) shipView.findViewById(R.id.ship_imo_edit);
            EditText rankEdit = (EditText) shipView.findViewById(R.id.ship_rank_edit);
            EditText seafarerEdit = (EditText) shipView.findViewById(R.id.ship_seafarer_edit);
            EditText flagEdit = (EditText) shipView.findViewById(R.id.ship_flag_edit);
            RadioButton master = (RadioButton) shipView.findViewById(R.id.ship_radioButton);

            entry.setVesselName(shipNameEdit.getText() + "");
            entry.setImoNumber(imoEdit.getText() + "");
            entry.setPosition(rankEdit.getText() + "");
            entry.setSeafarer(seafarerEdit.getText() + "");
            entry.setFlag(flagEdit.getText() + "");
            // The radio button's checked state becomes the watch-keeper flag.
            entry.setWatchKeeper(master.isChecked());

            if (restHoursStore == null) {
                restHoursStore = new RestHoursListController(this);
            }
            // add returning false is treated as an existing entry, so update is tried, and the
            // update toast appears only when update succeeds; all six save handlers in this class
            // follow this add-then-update pattern.
            if (!restHoursStore.add(entry)) {
                if (restHoursStore.update(entry)) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.update_ok), Toast.LENGTH_SHORT).show();
                }
            }

            RestHoursListAdapter.showList(contentFlipper, this);
        }
    }

    /**
     * Lets other code redraw the rest-hours list without reopening it; does nothing until a store
     * with an adapter exists.
     */
    public void refreshRestHoursList() {
        if (restHoursStore != null && restHoursStore.adapter != null) {
            restHoursStore.adapter.refresh();
        }
    }


    /**
     * Chooses the help image for the current screen and shows helpDialog. List windows with a
     * banner have an ads variant chosen by the banner's visibility, detail windows choose by their
     * helper's mode with 2 selecting the add image, and window 13 depends on which rest-hours view
     * is open.
     */
    private void showHelp() {
        int helpIcon = R.drawable.help_main;
        if (contactsMode) {
            // In contacts mode the manager supplies the image for its own current mode.
            helpIcon = ContactsManager.getInstance().getModeIcon();
        } else {
            switch (contentFlipper.getDisplayedChild()) {
                case 1:
                    helpIcon = R.drawable.help_certificate;
                    break;
                case 2:
                    // Mode 2 is the add form; any other mode shows the detail image.
                    helpIcon = (DocumentPreviewHelper.mode == 2) ? R.drawable.help_certificate_add : R.drawable.help_certificate_detail;
                    break;
                case 3:
                    helpIcon = R.drawable.help_message;
                    break;
                case 4:
                    helpIcon = R.drawable.help_feedback;
                    break;
                case 5:
                    AdView recordBookAd = (AdView) findViewById(R.id.adViewRecordBook);
                    // The image variant follows whether the record-book banner is currently
                    // visible.
                    helpIcon = (recordBookAd.getVisibility() == View.VISIBLE) ? R.drawable.help_record_book_ads : R.drawable.help_record_book;
                    break;
                case 6:
                    helpIcon = (RecordBookScreen.viewMode == RecordBookScreen.EDIT) ? R.drawable.help_record_book_add : R.drawable.help_record_book_detail;
                    break;
                case 7:
                    AdView rosterAd = (AdView) findViewById(R.id.adViewRoster);
                    helpIcon = (rosterAd.getVisibility() == View.VISIBLE) ? R.drawable.help_roster_ads : R.drawable.help_roster;
                    break;
                case 8:
                    helpIcon = (RosterFormHelper.mode == 2) ? R.drawable.help_roster_add : R.drawable.help_roster_detail;
                    break;
                case 11:
                    AdView notesAd = (AdView) findViewById(R.id.adViewNotes);
                    helpIcon = (notesAd.getVisibility() == View.VISIBLE) ? R.drawable.help_notes_ads : R.drawable.help_notes;

                    break;
                case 12:
                    helpIcon = (NoteEditor.mode == 2) ? R.drawable.help_notes_add : R.drawable.help_notes_detail;

                    break;
                case 13:
                    // Window 13 hosts three views, told apart by fragmentKind: the list, the day
                    // view and the month view.
                    if (RestHoursListController.fragmentKind == FragmentKind.NOT_FRAGMENT) {
                        AdView restHoursAd = (AdView) findViewById(R.id.adViewRestHours);
                        helpIcon = (restHoursAd.getVisibility() == View.VISIBLE) ? R.drawable.help_rest_hours_ads : R.drawable.help_rest_hours;
                    } else if (RestHoursListController.fragmentKind == FragmentKind.DAY_FRAGMENT) {
                        helpIcon = R.drawable.help_rest_hours_day;
                    } else if (RestHoursListController.fragmentKind == FragmentKind.MONTH_FRAGMENT) {
                        helpIcon = R.drawable.help_rest_hours_month;
                    } else {
                        // A fragmentKind outside the three known values passes 0, meaning no
                        // image.
                        helpIcon = 0;
                    }
                    break;
                case 14:
                    // Window 14 has only an add image; other modes pass 0.
                    helpIcon = (RestHoursWindow.windowMode == 2) ? R.drawable.help_rest_hours_add : 0;

                    break;
                case 15:
                    AdView appraisalAd = (AdView) findViewById(R.id.adViewAppraisal);
                    helpIcon = (true) ? R.drawable.help_appraisal : 0;

                    break;
                case 16:
                    helpIcon = (AppraisalViews.mode == 2) ? R.drawable.help_appraisal_add : R.drawable.help_appraisal_detail;
                    break;
            }
        }
        // Windows 0, 9 and 10 are not in the switch and keep the home help image.
        helpDialog.setHelpImage(helpIcon);
        helpDialog.show();
    }

    /**
     * Sets the visibility of the eight toolbar actions for the current screen. Branches run in
     * order: forms in edit mode, detail windows in view mode, list windows, the rest-hours day
     * view and entry, and only then settings and the three contact modes, so a matching flipper
     * window takes precedence over those states.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //что будет отображаться
        int item = contentFlipper.getDisplayedChild();
        // Document form in mode 2 shows save, remove and help, with edit and share hidden.
        if (item == 2 && DocumentPreviewHelper.mode == 2) {
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);


        } else if (item == 12 && NoteEditor.mode == 2) {
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);


        } else if (item == 6 && RecordBookScreen.viewMode == RecordBookScreen.EDIT) {
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);

        } else if (item == 8 && RosterFormHelper.mode == 2) {
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);


        } else if (item == 16 && AppraisalViews.mode == 2) {
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);

        } else if (item == 6) {
            // A record in view mode offers edit, add-similar and remove.
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_add_similar).setVisible(true);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (item == 2) {
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (item == 1) {
            // The document list offers only multi-select share and help.
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(true);
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (item == 12) {
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (item == 8) {
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (item == 16) {
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (item == 15) {
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(true);
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (item == 7) {
            // The roster list shares the whole list; the single items are not removable from here.
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (item == 5) {
            // The record-book list offers only the sea-service share and help.
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(true);
        } else if (item == 13 &&
                RestHoursListController.fragmentKind == FragmentKind.DAY_FRAGMENT) {
            //save changes
            menu.findItem(R.id.action_edit).setVisible(false);
            // The day view only saves; it cannot be removed from the toolbar.
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (item == 14) {
            //not shareable, not editable, save-able, deletable
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (settingsOpen) {
            //remove all
            menu.findItem(R.id.action_edit).setVisible(false);
            // Settings hide every action, help included.
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_info_toolbar).setVisible(false);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (contactsMode && ContactsManager.mode == ContactsManager.ContactMode.ADD) {
            // Adding a contact offers only save and help.
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (contactsMode && ContactsManager.mode == ContactsManager.ContactMode.VIEW) {
            // Viewing a contact offers edit, share and remove.
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else if (contactsMode && ContactsManager.mode == ContactsManager.ContactMode.EDIT) {
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
            menu.findItem(R.id.action_info_toolbar).setVisible(true);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);
        } else {
            //убираем кнопки все
            menu.findItem(R.id.action_edit).setVisible(false);
            // The fallback hides the item actions and does not touch action_info_toolbar.
            menu.findItem(R.id.action_add_similar).setVisible(false);
            menu.findItem(R.id.action_save_toolbar).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_share_multiple).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_share_sea_service).setVisible(false);

        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles drawer taps: stops ad work, closes settings, then asks before leaving an unsaved
     * form or day view, tears down the month view, or navigates directly. Contacts mode is handled
     * afterwards by its own branch. Finally the menu is rebuilt, the drawer closed with a fade and
     * the keyboard hidden; returning true shows the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        final int itemId = item.getItemId();

        // Pending and running ad display is stopped before any screen change.
        adController.cancelPending();
        adController.pauseAd();

        //если настройки открыты то закрываем их
        if (settingsOpen) {
            // Same settings teardown as back press, but navigation continues afterwards.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            android.app.Fragment fragment = fm.findFragmentByTag("settings");
            transaction.remove(fragment);
            transaction.commit();
            settingsOpen = false;
            contentFlipper.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        }

        // Mode 1 (VIEW for records) is the read-only state; any other mode on windows 2, 6, 8, 14
        // or 12 means the form may hold unsaved input, so the user is asked before leaving.
        if ((contentFlipper.getDisplayedChild() == 2
                && DocumentPreviewHelper.mode != 1)
                || (contentFlipper.getDisplayedChild() == 6 &&
                RecordBookScreen.viewMode != RecordBookScreen.VIEW)
                || (contentFlipper.getDisplayedChild() == 8 &&
                RosterFormHelper.mode != 1)
                || (contentFlipper.getDisplayedChild() == 14 &&
                RestHoursWindow.windowMode != 1)
                || (contentFlipper.getDisplayedChild() == 12 && NoteEditor.mode != 1)) {
            //если есть незаконченный ввод то спрашиваем
            confirmNavigation(itemId);
        } else if (contentFlipper.getDisplayedChild() == 13
                && RestHoursListController.fragmentKind == FragmentKind.MONTH_FRAGMENT) {
            // Unlike back press, the month view is removed here and then navigation continues to
            // the chosen item.
            android.support.v4.app.FragmentManager pm = getSupportFragmentManager();
            android.support.v4.app.Fragment frag = pm.findFragmentByTag("MonthFragment");
            android.support.v4.app.FragmentTransaction fragmentTransaction = pm.beginTransaction();
            fragmentTransaction.remove(frag);
            pm.popBackStack();

            RestHoursListController.fragmentKind = FragmentKind.NOT_FRAGMENT;
            contentFlipper.setVisibility(View.VISIBLE);
            navigateTo(itemId);
        } else if (contentFlipper.getDisplayedChild() == 13
                && RestHoursListController.fragmentKind == FragmentKind.DAY_FRAGMENT) {
            // An edited day asks first; an unchanged day is closed and left straight away.
            if (RestHoursDaysFragment.hoursChanged) {
                confirmDayFragment(this, true, itemId);
            } else {
                closeDayFragment();
                navigateTo(itemId);
            }
        } else if (!contactsMode) {
            // Outside contacts the target opens now; in contacts mode navigation waits for the
            // branch below so the contact fragments are removed first.
            navigateTo(itemId);
        }

        //ответить на изменения в контактах
        if (contactsMode) {
            // Edit mode asks first; on yes the contact fragments are removed, the flipper shown
            // again and only then is the target opened.
            if (ContactsManager.mode == ContactsManager.ContactMode.EDIT) {
                ContactsManager.getInstance();
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.dialog_message_changes2))
                        .setNegativeButton(Html.fromHtml("<font color='#00cc00'>" + getResources().getString(R.string.dialog_yes) + "</font>"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Fragments go first, then hideContacts clears the mode, so
                                // navigateTo runs with contactsMode false.
                                clearContactFragments();
                                //возвращаем контакты в нормальное состояние
                                hideContacts();
                                navigateTo(itemId);
                                invalidateOptionsMenu();
                            }
                        })
                        .setPositiveButton(Html.fromHtml("<font color='#ff0000'>" + getResources().getString(R.string.dialog_no) + "</font>"), null)
                        .create();


                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                // Outside edit mode the same teardown runs without asking.
                clearContactFragments();
                hideContacts();
                navigateTo(itemId);
            }
        }

        //обновить меню навигации
        invalidateOptionsMenu();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The drawer fades from half to full opacity over 1200 ms as it closes.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);
        fadeInAnimation.setDuration(1200);

        drawer.setAnimation(fadeInAnimation);

        drawer.closeDrawer(Gravity.START);

        // Any focused input gives up the soft keyboard.
        View vi = getCurrentFocus();
        if (vi != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
        }

        return true;
    }

    /**
     * Opens the screen for a drawer item id. Each call counts toward the interstitial before
     * anything else. Section items build a new store and show its list, so every visit starts from
     * a fresh store; settings and contacts fill the fragment container and hide the flipper;
     * backup and PRO go through billing.
     */
    public void navigateTo(int itemId) {

        // Counted before the check, so a call that takes the count from 10 to 11 can show the ad
        // at once.
        interstitialCounter++;
        showInterstitialIfDue();

        if (itemId == R.id.nav_home) {
            showWindow(0);
        } else if (itemId == R.id.nav_gallery) {
            certificateStore = new DocumentListController(this);
            DocumentListAdapter.showList(contentFlipper, this);
        } else if (itemId == R.id.nav_slideshow) {
            recordBookStore = new RecordListController(this);
            SeaRecordsListAdapter.showList(contentFlipper, this);
        } else if (itemId == R.id.nav_noti) {
            // A fresh panel is built; the toast only notes an empty reminder list, and the window
            // opens either way.
            notifications = new NotificationsPanel(this);

            if (DocumentManager.getInstance(this).getReminders().isEmpty()) {
                Toast.makeText(this, R.string.list_empty, Toast.LENGTH_LONG).show();
            }
            showWindow(3);
        } else if (itemId == R.id.nav_notes) {
            //на notes
            noteStore = new NotesController(this);
            NotesListAdapter.showList(contentFlipper, this);
        } else if (itemId == R.id.nav_roster) {
            //на ростеры
            rosterStore = new RosterListController(this);
            RosterListAdapter.showList(contentFlipper, this);
        } else if (itemId == R.id.nav_rest_hours) {
            restHoursStore = new RestHoursListController(this);
            RestHoursListAdapter.showList(contentFlipper, this);


        } else if (itemId == R.id.nav_backup) {
            // Backup needs any positive isPremium value; without one the PRO info screen appears
            // instead.
            if (billing.isPremium(this) > 0) {
                Backup.startBackupWithPermissions(this);
            } else {
                Log.d("Dokumenty", "Not premium version");
                billing.showInfoScreen();
            }
        } else if (itemId == R.id.nav_pro) {
            billing.showInfoScreen();
        } else if (itemId == R.id.nav_share) {

            DocumentListController.shareApp(this);


        } else if (itemId == R.id.nav_send) {
            showWindow(4);
            // The feedback help image is loaded when the window opens; showHelp sets it again when
            // help is tapped.
            helpDialog.setHelpImage(R.drawable.help_feedback);
        } else if (itemId == R.id.nav_info) {
            showWindow(9);
        } else if (itemId == R.id.nav_terms) {
            showWindow(10);
        } else if (itemId == R.id.settings) {
            // Settings is a framework fragment tagged settings; back press and drawer navigation
            // find it by that tag to remove it.
            settingsOpen = true;

            setTitle("C mate  - " + getString(R.string.settings));
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setCheckedItem(R.id.settings);

            getFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingsFragment(), "settings").commit();

            contentFlipper.setVisibility(View.GONE);
        } else if (itemId == R.id.nav_appraisals) {
            appraisalStore = new AppraisalList(this);
            AppraisalListAdapter.showList(contentFlipper, this);
        } else if (itemId == R.id.nav_contacts) {

            // showWindow(0) leaves the flipper on home, so onPrepareOptionsMenu, which tests
            // flipper windows before contacts, reaches the contact branches.
            showWindow(0);
            contactsMode = true;
            setTitle("C mate  - " + getString(R.string.contacts));
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setCheckedItem(R.id.nav_contacts);

            // The manager singleton is given this activity and a new main fragment on every visit.
            contactsEditor = ContactsManager.getInstance();
            contactsEditor.setActivity(this);
            contactsFragment = ContactsMainFragment.newInstance();
            contactsEditor.setMainFragment(contactsFragment);

            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.left_slide_in, android.R.anim.slide_out_right);
            // commitAllowingStateLoss lets the replace proceed even when the activity state has
            // already been saved.
            transaction.replace(R.id.fragment_container, contactsFragment, "contact_list").commitAllowingStateLoss();

            invalidateOptionsMenu();
            contentFlipper.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves contacts mode: shows the flipper, hides the tab strip and rebuilds the menu. The
     * contact fragments are removed separately by clearContactFragments.
     */
    private void hideContacts() {
        contactsMode = false;
        contentFlipper.setVisibility(View.VISIBLE);
        TabLayout tabsLayout = (TabLayout) findViewById(R.id.TabLayout);
        tabsLayout.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    /**
     * Removes whichever of the four contact fragment tags are present, in one transaction.
     */
    private void clearContactFragments() {

        List<android.support.v4.app.Fragment> fragments = new ArrayList<>();

        android.support.v4.app.FragmentManager fragMan = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
        fragments.add(fragMan.findFragmentByTag("contact_list"));
        fragments.add(fragMan.findFragmentByTag("contact_edit"));
        fragments.add(fragMan.findFragmentByTag("contacts_view"));
        fragments.add(fragMan.findFragmentByTag("contacts_add"));

        for (android.support.v4.app.Fragment fragment : fragments) {


            // A tag that is not attached gives null and is skipped.
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }

        }
        fragmentTransaction.commit();
    }

    /**
     * Shows the date picker with the tapped view's id as its target.
     */
    public void onTimePickClicked(View view) {
        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setTargetId(view.getId());
        dialog.show(getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Assigned in onCreate; the photo and file handlers read it.
     */
    static PermissionHelper permissions;

    /**
     * Needs the camera and both storage permissions; otherwise all three are requested with code
     * 12, whose result handler calls takePhoto once they are granted.
     */
    public void onPhotoClicked(View v) {
        if (permissions.hasPermission(Manifest.permission.CAMERA)
                && permissions.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && permissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d("Dokumenty", "requested to take picture: ");
            takePhoto();

        } else {
            permissions.requestPermissions(12, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Starts the photo activity with request code 69. The extras record which window asked and
     * which item is being edited, so a result can be routed back and a cancel can reopen that item
     * through handlePhotoFailed.
     */
    private void takePhoto() {
        Intent intent = new Intent(this, PhotoTaker.class);
        intent.putExtra("requestCode", 69);
        if (contactsMode) {
            // Contacts use 17, an id no flipper child has, together with the edited contact's id.
            intent.putExtra("displayed_window", 17);
            intent.putExtra("item_number", ContactsManager.editedContactId);
        } else {
            intent.putExtra("displayed_window", contentFlipper.getDisplayedChild());
            // Only documents, notes and appraisals send an item_number; on other windows it is
            // left out, and handlePhotoFailed then reads 0.
            switch (contentFlipper.getDisplayedChild()) {
                case 2:
                    intent.putExtra("item_number", DocumentPreviewHelper.getCurrentDocument().getId());
                    break;
                case 12:
                    intent.putExtra("item_number", NoteEditor.getCurrentNote().getId());
                    break;
                case 15:
                case 16:
                    intent.putExtra("item_number", AppraisalViews.getCurrentAppraisal().getId());
                    break;
            }
        }
        startActivityForResult(intent, 69);
    }

    /**
     * File picking needs only the storage permissions, requested with code 13 when missing.
     */
    public void onFileClicked(View v) {
        if ((permissions.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && permissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            //launch file picker
            pickFile();

        } else {
            permissions.requestPermissions(13, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Same activity with request code 29; no item_number is sent for file picks.
     */
    private void pickFile() {
        Intent intent = new Intent(this, PhotoTaker.class);
        intent.putExtra("requestCode", 29);
        intent.putExtra("displayed_window", contentFlipper.getDisplayedChild());
        startActivityForResult(intent, 29);
    }

    /**
     * Home-screen buttons build a throwaway ActionMenuItem only to read back the id they pass in,
     * then open that section through navigateTo without the drawer handling.
     */
    public void onClickMainDocuments(View view) {
        navigateTo(new ActionMenuItem(this, 0, R.id.nav_gallery, 0, 0, null).getItemId());
    }

    public void onClickedMainRecordsBook(View view) {
        navigateTo(new ActionMenuItem(this, 0, R.id.nav_slideshow, 0, 0, null).getItemId());
    }

    public void onClickMainMessage(View view) {
        navigateTo(new ActionMenuItem(this, 0, R.id.nav_noti, 0, 0, null).getItemId());
    }

    public void onClickMainRoster(View view) {
        navigateTo(new ActionMenuItem(this, 0, R.id.nav_roster, 0, 0, null).getItemId());
    }

    /**
     * Roster type buttons: tapping the already selected one does nothing, otherwise
     * RosterFormHelper switches the type.
     */
    public void onClickRosterOtherButton(View view) {
        //меняем значение а также и внешний вид кнопки
        View v = view.getRootView();
        Button otherButton = (Button) v.findViewById(R.id.roster_other);
        if (!otherButton.isSelected()) {
            RosterFormHelper.selectRosterType(otherButton, view);
        }
        Log.d("Dokumenty", "Roster Other button pressed");
    }

    public void onClickRosterShipButton(View view) {
        //меняем значение а также и внешний вид кнопки
        View v = view.getRootView();
        Button shipButton = (Button) v.findViewById(R.id.roster_ship);
        if (!shipButton.isSelected()) {
            RosterFormHelper.selectRosterType(shipButton, view);
        }
        Log.d("Dokumenty", "Roster Ship button pressed");
    }

    public void onClickRosterCourseButton(View view) {
        //меняем значение а также и внешний вид кнопки
        View v = view.getRootView();
        Button courseButton = (Button) v.findViewById(R.id.roster_course);
        if (!courseButton.isSelected()) {
            RosterFormHelper.selectRosterType(courseButton, view);
        }
        Log.d("Dokumenty", "Roster Course button pressed");
    }

    /**
     * Saves the document form. An empty name stops with a red outline and a toast. Otherwise the
     * expiry and reminder dates are worked out, fields and photo paths copied into the current
     * document, it is added or updated, its alarm set, and the store sorted by the saved sort mode
     * before the list is shown.
     */
    public void onDocumentSaveClicked(View documentView) {
        hideKeyboard(documentView.getRootView());
        EditText nameEdit = (EditText) documentView.getRootView().findViewById(R.id.cert_name_edit);
        EditText numberEdit = (EditText) documentView.getRootView().findViewById(R.id.cert_cert_number_edit);
        Button issuedEdit = (Button) documentView.getRootView().findViewById(R.id.cert_date);
        Button expiryEdit = (Button) documentView.getRootView().findViewById(R.id.cert_expiry_date);

        SwitchCompat switchUnlimited = (SwitchCompat) documentView.getRootView().findViewById(R.id.cert_switch_unlimited);
        Spinner notiSpinner = (Spinner) documentView.getRootView().findViewById(R.id.cert_expiry_noti_spinner);

        String expiryNotificationDate, expiryDate;
        if (nameEdit.getText() == null || nameEdit.getText().toString().isEmpty()) {
            //если поле пустое помечаем его
            nameEdit.setBackground(getResources().getDrawable(R.drawable.red_rectangle));
            Toast.makeText(getBaseContext(), getResources().getString(R.string.create_nok), Toast.LENGTH_SHORT).show();
        } else {
            nameEdit.setBackground(null);
            // Unlimited documents store the literal text unlimited for both dates.
            if (switchUnlimited.isChecked()) {
                expiryDate = "unlimited";
                expiryNotificationDate = "unlimited";
                Log.d("Dokumenty", "Notification date and expiration date set to unlimited" +
                        "for cert with name " + nameEdit.getText().toString());
            } else {
                // dd/MM/yyyy with the English locale keeps parsing and formatting independent of
                // the device language.
                SimpleDateFormat dFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                String daysStr = (String) notiSpinner.getSelectedItem();
                // The reminder is the expiry date moved back that many calendar days, formatted
                // back to dd/MM/yyyy.
                long days = 0;
                long difference = 0;

                expiryNotificationDate = null;
                expiryDate = null;

                Date d = null;
                try {
                    // A parse failure leaves both dates null, and the save goes on with those
                    // nulls.
                    Date expiry = dFormat.parse(expiryEdit.getText().toString());
                    difference = expiry.getTime();
                    days = Integer.parseInt(daysStr);
                    //напоминание за выбранное количество дней до окончания
                    Calendar reminder = Calendar.getInstance();
                    reminder.setTimeInMillis(difference);
                    // Example: an expiry on the 10th of a month with 7 selected gives a reminder
                    // on the 3rd; Calendar.add rolls back across month and year boundaries.
                    reminder.add(Calendar.DATE, (int) -days);
                    d = reminder.getTime();

                    expiryNotificationDate = dFormat.format(d);
                    expiryDate = expiryEdit.getText().toString();

                    Log.d("Dokumenty", "Before calculated " + expiry.toString() + " // " + days);
                    Log.d("Dokumenty", "Calculated date " + d.toString() + " // " + expiryNotificationDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            // The current document is updated in place, whether it is new or already stored.
            Document cert = DocumentPreviewHelper.getCurrentDocument();

            cert.setName(nameEdit.getText().toString());
            cert.setCertNumber(numberEdit.getText().toString());
            cert.setIssueDate(issuedEdit.getText().toString());
            cert.setExpirationDate(expiryDate);
            cert.setNotificationDate(expiryNotificationDate);
            //читаем пути изображений из миниатюр и записываем в документ
            RelativeLayout documentLayout = (RelativeLayout) documentView.getRootView().findViewById(R.id.photo_tumb_container);
            // Each thumbnail ImageView holds its file path in its tag; tags without a slash or
            // backslash are skipped.
            View child;
            String filename;
            String savedImagesPath[] = null;
            for (int i = 0; i < documentLayout.getChildCount(); i++) {
                child = documentLayout.getChildAt(i);
                if (child instanceof ImageView) {
                    Object tag = child.getTag();
                    if (tag != null && tag instanceof String) {
                        filename = (String) tag;
                        if (filename.contains("/") || filename.contains("\\")) {
                            savedImagesPath = AppHelper.appendString(savedImagesPath, filename);
                        }
                    }
                }
            }
            // The array stays null until a path is appended, so a document without photos is saved
            // with null paths.
            cert.setPaths(savedImagesPath);

            if (certificateStore == null) {
                certificateStore = new DocumentListController(this);
            }
            if (!certificateStore.add(cert)) {
                if (certificateStore.update(cert)) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.update_ok), Toast.LENGTH_SHORT).show();
                }
            }

            //update notifications
            NotificationsAlarm.setAlarm(this, cert);

            // Sort modes 0, 1 and 2 are creation date, expiry date and name; any other value
            // leaves the order as it is.
            switch (AppHelper.getSortMode(this)) {
                case 0:
                    certificateStore.sortByCreationDate();
                    break;
                case 1:
                    certificateStore.sortByExpirationDate();
                    break;
                case 2:
                    certificateStore.sortByName();
                    break;
            }
            DocumentListAdapter.showList(contentFlipper, this);

        }
    }

    /**
     * Saves the record-book form: ship name, vessel type and rank are required, the other fields
     * are copied as typed, power and weight become value:unit strings, and the store is sorted by
     * the saved search sort mode.
     */
    public void onRecordSaveClicked(View recordView) {
        View views = recordView.getRootView();

        hideKeyboard(views);

        EditText shipNameEdit, vesselEdit, callSignEdit, registryPort, imoEdit, powerEdit, dwtEdit, ownerEdit, joinPlaceEdit, dockPlaceEdit,
                voyageTypeEdit, rankEdit;
        Spinner hpKwSpinner, dwtSpinner;
        Button joinDateEdit, dockDateEdit;

        shipNameEdit = (EditText) views.findViewById(R.id.book_ship_name_edit);
        vesselEdit = (EditText) views.findViewById(R.id.book_vessel_edit);
        callSignEdit = (EditText) views.findViewById(R.id.book_call_sign_edit);
        registryPort = (EditText) views.findViewById(R.id.book_registry_port_edit);
        imoEdit = (EditText) views.findViewById(R.id.book_imo_edit);
        powerEdit = (EditText) views.findViewById(R.id.book_power_engine_edit);
        dwtEdit = (EditText) views.findViewById(R.id.book_dwt_grt_edit);
        ownerEdit = (EditText) views.findViewById(R.id.book_ship_owner_edit);
        joinPlaceEdit = (EditText) views.findViewById(R.id.book_join_place_edit);
        dockPlaceEdit = (EditText) views.findViewById(R.id.book_leave_place_edit);
        voyageTypeEdit = (EditText) views.findViewById(R.id.book_voyage_type_edit);
        rankEdit = (EditText) views.findViewById(R.id.book_rank_edit);
        hpKwSpinner = (Spinner) views.findViewById(R.id.book_hp_kw_spinner);
        dwtSpinner = (Spinner) views.findViewById(R.id.book_dwt_grt_edit_spinner);
        // Join and leave dates are read from button text holding the picked dates.
        joinDateEdit = (Button) views.getRootView().findViewById(R.id.book_join_date_edit);
        dockDateEdit = (Button) views.getRootView().findViewById(R.id.book_leave_date_edit);

        if (validateBookFields(shipNameEdit, vesselEdit, rankEdit)) {
            SeaRecord record = RecordBookScreen.getCurrentRecord();
            record.setShipName(shipNameEdit.getText().toString());
            record.setShipType(vesselEdit.getText().toString());
            record.setSign(callSignEdit.getText().toString());
            record.setPort(registryPort.getText().toString());
            record.setImo(imoEdit.getText().toString());
            //значение и единица из дропдауна через двоеточие
            StringBuilder powerSpec = new StringBuilder(powerEdit.getText()).append(":").append(hpKwSpinner.getSelectedItem().toString());
            // Example: 1200 with unit U selected is stored as 1200:U, and an empty number still
            // gives :U.
            StringBuilder weightSpec = new StringBuilder(dwtEdit.getText()).append(":").append(dwtSpinner.getSelectedItem());
            record.setPowerSpec(powerSpec.toString());
            record.setWeightSpec(weightSpec.toString());

            record.setOwner(ownerEdit.getText().toString());
            record.setJoinPlace(joinPlaceEdit.getText().toString());
            record.setLeavePlace(dockPlaceEdit.getText().toString());
            record.setVoyageType(voyageTypeEdit.getText().toString());
            record.setRank(rankEdit.getText().toString());
            record.setJoinDate(joinDateEdit.getText().toString());
            record.setLeaveDate(dockDateEdit.getText().toString());

            // The store may be null when the form was reached without navigateTo, so it is created
            // here.
            if (recordBookStore == null) {
                recordBookStore = new RecordListController(this);
            }
            if (!recordBookStore.add(record)) {
                if (recordBookStore.update(record)) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.update_ok), Toast.LENGTH_SHORT).show();
                }
            }

            // Modes 0, 1 and 2 sort by ship name, by join date ascending and by join date
            // descending.
            switch (AppHelper.getSearchSortMode(this)) {
                case 0:
                    recordBookStore.sortByShipName();
                    break;
                case 1:
                    recordBookStore.sortByJoinDate();
                    break;
                case 2:
                    recordBookStore.sortByJoinDateDesc();
                    break;
            }
            SeaRecordsListAdapter.showList(contentFlipper, this);


        }
    }

    /**
     * Saves the roster form after checking the name, the type, the date order and overlap with
     * same-type rosters; the type comes from RosterFormHelper.selectedType, not from the buttons.
     */
    public void onRosterSaveClicked(View rosterView) {
        View rosterRoot = rosterView.getRootView();
        hideKeyboard(rosterRoot);
        EditText nameEdit = (EditText) rosterRoot.findViewById(R.id.roster_name_edit);
        Button fromDateEdit = (Button) rosterRoot.findViewById(R.id.roster_from_date);
        Button tillDateEdit = (Button) rosterRoot.findViewById(R.id.roster_till_date);

        EditText noteEdit = (EditText) rosterRoot.findViewById(R.id.roster_note);

        // The date strings are read once and passed to the validator before the same buttons are
        // read again for saving.
        String from = fromDateEdit.getText().toString();
        String till = tillDateEdit.getText().toString();

        //checking for from < till
        //checking for other roster

        if (validateRoster(nameEdit, RosterFormHelper.selectedType, from, till)) {
            //заполняем ростер введенными значениями и добавляем
            Roster newRoster = RosterFormHelper.getCurrentRoster();
            // The current roster is updated in place before add or update.
            newRoster.setType(RosterFormHelper.selectedType);
            newRoster.setName(nameEdit.getText().toString());
            newRoster.setDateFrom(fromDateEdit.getText().toString());
            newRoster.setDateTill(tillDateEdit.getText().toString());
            if (noteEdit.getText().toString() != null) {
                newRoster.setNotes(noteEdit.getText().toString());
            }

            if (rosterStore == null) {
                rosterStore = new RosterListController(this);
            }
            if (!rosterStore.add(newRoster)) {
                if (rosterStore.update(newRoster)) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.update_ok), Toast.LENGTH_SHORT).show();
                }
            }
            // Rosters are sorted again after add or update; none of the other save
            // handlers in this class call a sort step.
            rosterStore.sortRosters();
            RosterListAdapter.showList(contentFlipper, this);

        }
    }

    /**
     * Saves the note form; a non-empty title is the only requirement.
     */
    private void saveNote(View noteView) {
        View rootView = noteView.getRootView();

        hideKeyboard(rootView);
        EditText titleEditText = (EditText) rootView.findViewById(R.id.note_title_edit);
        EditText noteEditText = (EditText) rootView.findViewById(R.id.note_note);
        Button dateButton = (Button) rootView.findViewById(R.id.note_date);
        SwitchCompat dateSwitch = (SwitchCompat) rootView.findViewById(R.id.note_switch_date);

        // On an empty title nothing is saved and the list is not shown.
        if (!validateNotEmpty(titleEditText)) return;


            Note note = NoteEditor.getCurrentNote();
            note.setTitle(titleEditText.getText().toString());
            note.setText(noteEditText.getText().toString());
            // The reminder date is kept only while the date switch is on; turning the switch off
            // clears it and cancels the alarm below.
            if (dateSwitch.isChecked()) {
                note.setRemindDate(dateButton.getText().toString());
            } else {
                //без даты
                note.setRemindDate(null);
            }

            //читаем пути изображений из миниатюр и записываем в заметку
            RelativeLayout documentLayout = (RelativeLayout) rootView.getRootView().findViewById(R.id.note_photo_tumb_container);
            View child;
            String filename;
            String savedImagesPath[] = null;
            // Same thumbnail scan as documents: string tags with a path separator become the
            // note's paths, null when none.
            for (int i = 0; i < documentLayout.getChildCount(); i++) {
                child = documentLayout.getChildAt(i);
                if (child instanceof ImageView) {
                    Object tag = child.getTag();
                    if (tag != null && tag instanceof String) {
                        filename = (String) tag;
                        if (filename.contains("/") || filename.contains("\\")) {
                            savedImagesPath = AppHelper.appendString(savedImagesPath, filename);
                        }
                    }
                }
            }
            note.setPaths(savedImagesPath);

            // The store may be null when the note was opened from a notification, so it is created
            // here.
            if (noteStore == null) {
                noteStore = new NotesController(this);
            }
            if (!noteStore.add(note)) {
                if (noteStore.update(note)) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.update_ok), Toast.LENGTH_SHORT).show();
                }
            }

            //update notifications
            if (dateSwitch.isChecked()) {
                //если включено то ставим напоминание
                NotificationsAlarm.setAlarm(this, note);
                //если нет то отменяем
            } else {
                // Cancelling on each dateless save also removes an alarm set by an earlier save of
                // the same note.
                NotificationsAlarm.cancelAlarm(this, note);
            }

            NotesListAdapter.showList(contentFlipper, this);

    }

    /**
     * Saves the appraisal form: name and date are required, then name, date, note, photo paths and
     * score are copied in before add or update.
     */
    public void onAppraisalSaveClicked(View recordView) {
        View rootView = recordView.getRootView();
        hideKeyboard(rootView);

        Resources resources = rootView.getResources();

        EditText nameEdit = (EditText) rootView.findViewById(R.id.appraisal_name_edit);
        Button button = (Button) rootView.getRootView().findViewById(R.id.appraisal_date);
        TextView noteEdit = (TextView) rootView.findViewById(R.id.appraisal_note);

        ImageButton redFaceButton = (ImageButton) rootView.findViewById(R.id.appraisal_face_red);
        ImageButton orangeFaceButton = (ImageButton) rootView.findViewById(R.id.appraisal_face_orange);
        ImageButton greenFaceButton = (ImageButton) rootView.findViewById(R.id.appraisal_face_green);

        // validateDateField has already marked the missing field and shown a toast when it returns
        // false.
        if (!validateDateField(nameEdit, button)) return;

            Appraisal appraisal = AppraisalViews.getCurrentAppraisal();
            appraisal.setName(nameEdit.getText().toString());
            appraisal.setDate(button.getText().toString());
            if (noteEdit != null) {
                noteEdit.getText().toString();
            }
            // The note text is copied as typed, so an empty field stores an empty string.
            appraisal.setNote(noteEdit.getText().toString());

            //читаем пути изображений из миниатюр и записываем в оценку
            RelativeLayout documentLayout = (RelativeLayout) rootView.getRootView().findViewById(R.id.appraisal_photo_tumb_container);
            View child;
            String filename;
            String savedImagesPath[] = null;
            for (int i = 0; i < documentLayout.getChildCount(); i++) {
                child = documentLayout.getChildAt(i);
                if (child instanceof ImageView) {
                    Object tag = child.getTag();
                    if (tag != null && tag instanceof String) {
                        filename = (String) tag;
                        if (filename.contains("/") || filename.contains("\\")) {
                            savedImagesPath = AppHelper.appendString(savedImagesPath, filename);
                        }
                    }
                }
            }
            appraisal.setPaths(savedImagesPath);

            //оценка хранится в теге зеленой кнопки
            Object scoreTag = rootView.getRootView().findViewById(R.id.appraisal_face_green).getTag();

            // The score is taken only when the tag holds an Integer; otherwise the appraisal keeps
            // its previous score.
            if (scoreTag != null && scoreTag instanceof Integer) {
                appraisal.setScore((Integer) scoreTag);
            }

            if (appraisalStore == null) {
                appraisalStore = new AppraisalList(this);
            }
            if (!appraisalStore.add(appraisal)) {
                if (appraisalStore.update(appraisal)) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.update_ok), Toast.LENGTH_SHORT).show();
                }
            }

            // The list is shown after every successful save, whether it was an add or an update.
            AppraisalListAdapter.showList(contentFlipper, this);
        }


    //прячет клавиатуру и перерисовывает окно
    private void hideKeyboard(View views) {
        // Hides the soft keyboard for the focused view; only when the keyboard was actually hidden
        // are the given views laid out and redrawn again.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
                views.forceLayout();
                views.invalidate();
            }
        }

    }

    /**
     * Checks ship name, vessel type and rank in that order and reports only the first empty one:
     * it is outlined red, scrolled to and focused, and later fields are not examined. Returns true
     * only when all three hold text.
     */
    private boolean validateBookFields(EditText nameEdit, EditText vesselEdit, EditText rankEdit) {
        boolean returnCondition = false;
        if (nameEdit.getText() == null || nameEdit.getText().toString().isEmpty()) {
            //если поле пустое помечаем его
            nameEdit.setBackground(getResources().getDrawable(R.drawable.red_rectangle));
            // requestChildFocus asks the parent to bring the field into view and give it focus.
            nameEdit.getParent().requestChildFocus(nameEdit, nameEdit);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.book_dialog_create_nok), Toast.LENGTH_SHORT).show();
        } else {
            nameEdit.setBackground(null);
            if (vesselEdit.getText() == null || vesselEdit.getText().toString().isEmpty()) {
                vesselEdit.setBackground(getResources().getDrawable(R.drawable.red_rectangle));
                vesselEdit.getParent().requestChildFocus(vesselEdit, vesselEdit);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.book_dialog_create_nok), Toast.LENGTH_SHORT).show();
            } else {
                vesselEdit.setBackground(null);
                if (rankEdit.getText() == null || rankEdit.getText().toString().isEmpty()) {
                    rankEdit.setBackground(getResources().getDrawable(R.drawable.red_rectangle));
                    rankEdit.getParent().requestChildFocus(rankEdit, rankEdit);
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.book_dialog_create_nok), Toast.LENGTH_SHORT).show();
                } else {
                    rankEdit.setBackground(null);
                    returnCondition = true;
                }
            }
        }
        return returnCondition;
    }

    /**
     * Clears the red outline from the three fields validateBookFields can mark.
     */
    private void clearBookErrors(View v) {
        EditText inner = (EditText) v.findViewById(R.id.book_ship_name_edit);
        inner.setBackground(null);

        inner = (EditText) v.findViewById(R.id.book_vessel_edit);
        inner.setBackground(null);

        inner = (EditText) v.findViewById(R.id.book_rank_edit);
        inner.setBackground(null);
    }

    /**
     * Rejects an empty name, a missing type, a from date after the till date, or a range
     * overlapping another roster of the same type. The roster being edited is recognised by the id
     * in the name field's tag and left out of the comparison.
     */
    private boolean validateRoster(EditText nameEdit, Roster.RosterType type, String fromDate, String tilDate) {
        if (nameEdit.getText() == null || nameEdit.getText().toString().isEmpty()) {
            //если поле пустое помечаем его
            nameEdit.setBackground(getResources().getDrawable(R.drawable.red_rectangle));
            nameEdit.getParent().requestChildFocus(nameEdit, nameEdit);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.book_dialog_create_nok), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            nameEdit.setBackground(null);
        }
        // A null type means no type button has been chosen.
        if (type == null) {
            Toast.makeText(getBaseContext(), R.string.roster_type_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        //check for syntax (from > till)
        Date fromDt = AppHelper.parseDefaultDate(fromDate);
        // Parsed with AppHelper's default date format; equal from and till dates pass this check.
        Date tilDt = AppHelper.parseDefaultDate(tilDate);
        if (fromDt.after(tilDt)) {
            Toast.makeText(getBaseContext(), R.string.roster_invalid_date, Toast.LENGTH_LONG).show();
            return false;
        }
        //check for overlapping rosters according to type
        for (Roster r : DocumentManager.getInstance(this).getRosters()) {
            //у нового ростера тега нет
            int id = (nameEdit.getTag() == null) ? -699666999 : (int) nameEdit.getTag();
            // Rosters of other types may overlap freely; only same-type rosters other than the
            // edited one are compared.
            if (r.getType().equals(type) && r.getId() != id) {
                //compare dates
                Date fromInner = AppHelper.parseDefaultDate(r.getDateFrom());
                Date tilInner = AppHelper.parseDefaultDate(r.getDateTill());


                // Two ranges are apart only when one ends strictly before the other starts.
                // Example with days of one month: existing 1 to 10 and new 11 to 20 passes, while
                // new 10 to 20 fails because the shared day 10 counts as overlap.
                if ((tilDt.before(fromInner)) || fromDt.after(tilInner)) {
                    //normal
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.roster_already_exists, type.toString()), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears the outline validateRoster puts on the name field.
     */
    private void clearRosterError(View v) {
        EditText inner = (EditText) v.findViewById(R.id.roster_name_edit);
        inner.setBackground(null);
    }

    /**
     * Outlines and focuses the field when empty; otherwise clears the outline and returns true.
     */
    private boolean validateNotEmpty(EditText editText) {
        boolean returnCondition = false;

        if (editText.getText() == null || editText.getText().toString().isEmpty()) {
            //если поле пустое помечаем его
            editText.setBackground(getResources().getDrawable(R.drawable.red_rectangle));
            editText.getParent().requestChildFocus(editText, editText);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.book_dialog_create_nok), Toast.LENGTH_SHORT).show();
        } else {
            editText.setBackground(null);
            returnCondition = true;
        }

        return returnCondition;
    }

    /**
     * Requires a vessel name that no other rest-hours entry uses. The entry's own id comes from
     * the name field's tag; when the tag is missing or not an int the cast throws and -1 is used
     * instead.
     */
    private boolean validateRestHoursName(EditText name) {
        int shipId;
        try {
            shipId = (int) name.getTag();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Dokumenty", "checkForMandatoryRestHoursFields: ExceptionParsing getTag to int  ", e);
            shipId = -1;
        }

        if (name.getText() == null || name.getText().toString().isEmpty()) {
            //если поле пустое помечаем его
            name.setBackground(getResources().getDrawable(R.drawable.red_rectangle));
            name.getParent().requestChildFocus(name, name);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.book_dialog_create_nok), Toast.LENGTH_SHORT).show();
            return false;
        } else {

            //check for duplicates
            for (RestEntry s : DocumentManager.getInstance(this).getRestEntries()) {
                // Names are compared with equals, so differences in case or spacing count as
                // different names.
                if (s.getId() != shipId &&
                        s.getVesselName().equals(name.getText().toString())) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.rest_hours_name_duplicated), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // After a duplicate the field keeps whatever background it had; the outline is cleared
            // only on success.
            name.setBackground(null);
            return true;
        }
    }

    /**
     * Requires a non-empty name and date button text. An empty name is outlined and the date is
     * not checked; an empty date outlines the button but sends focus to the name field.
     */
    private boolean validateDateField(EditText editText, Button dateButton) {
        boolean returnCondition = false;

        if (editText.getText() == null || editText.getText().toString().isEmpty()) {
            //если поле пустое помечаем его
            editText.setBackground(getResources().getDrawable(R.drawable.red_rectangle));
            editText.getParent().requestChildFocus(editText, editText);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.book_dialog_create_nok), Toast.LENGTH_SHORT).show();
        } else {
            // The name outline is cleared only when the date is present as well.
            if (dateButton.getText() != null && !dateButton.getText().toString().isEmpty()) {
                editText.setBackground(null);
                returnCondition = true;
            } else {
                dateButton.setBackground(getResources().getDrawable(R.drawable.red_rectangle));
                dateButton.getParent().requestChildFocus(editText, editText);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.book_dialog_create_nok), Toast.LENGTH_SHORT).show();
            }


        }

        return returnCondition;
    }

    /**
     * Switches the document form between unlimited and dated expiry: when on, the expiry button is
     * disabled and whitened and the day label and reminder spinner hidden; when off, they return
     * and the button is enabled again. onDocumentSaveClicked reads the same switch to decide the
     * dates.
     */
    public void onSwitchUnlimitedClicked(View v) {
        ViewGroup root = (ViewGroup) v.getRootView();
        Button expiryEdit = (Button) root.findViewById(R.id.cert_expiry_date);

        TextView textView = (TextView) root.findViewById(R.id.cert_days_string);
        TextView remindText = (TextView) root.findViewById(R.id.cert_remind_before_string);
        Spinner notiSpinner = (Spinner) root.findViewById(R.id.cert_expiry_noti_spinner);

        SwitchCompat switchCompat = (SwitchCompat) v;
        if (switchCompat.isChecked()) {
            switchCompat.setTextColor(getResources().getColor(R.color.colorPrimary));

            expiryEdit.setTextColor(getResources().getColor(R.color.white));
            expiryEdit.setEnabled(false);
            remindText.setTextColor(v.getContext().getResources().getColor(R.color.white));
            textView.setVisibility(View.GONE);
            notiSpinner.setVisibility(View.GONE);
        } else {
            switchCompat.setTextColor(getResources().getColor(R.color.backgroundGrey));
            expiryEdit.setTextColor(getResources().getColor(R.color.colorPrimary));
            expiryEdit.setEnabled(true);
            expiryEdit.setClickable(true);
            remindText.setTextColor(v.getContext().getResources().getColor(R.color.black));
            textView.setTextColor(v.getContext().getResources().getColor(R.color.black));
            textView.setVisibility(View.VISIBLE);
            notiSpinner.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Sends feedback through FeedbackMailer with this activity.
     */
    public void onSendFeedbackClicked(View v) {
        FeedbackMailer.sendFeedback(this);

    }


    /**
     * Routes results from the photo activity and passes the rest to the billing helper. Nothing
     * runs when data is null. A successful photo (69) or file pick (29) hands the returned path to
     * the window named in the result's displayed_window extra, or to the contact being edited.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Log.d("Dokumenty", "MainActivity onActivityResult: requestCode: "
                    + requestCode + ": " + resultCode + ", data: " + data);
            // Only a cancelled photo (69) restores the calling
            // window; a cancelled file pick (29) falls through to the billing helper.
            if (resultCode == RESULT_CANCELED && requestCode == 69) {
                //photo failed, restore the window from which it was called
                handlePhotoFailed(data);
            } else if ((requestCode == 69 || requestCode == 29) && resultCode == RESULT_OK) {
                String filePath = data.getStringExtra("latestPhotoPath");
                int window = data.getIntExtra("displayed_window", -1);
                // The target window is read from the returned extras, not from the flipper's
                // current state.
                if (window == 2) {
                    View child = findViewById(R.id.new_certificate_window);
                    DocumentPreviewHelper.addPhoto(child, filePath);
                } else if (window == 12) {
                    View v = findViewById(R.id.new_note_window);
                    NoteEditor.addPhoto(v, filePath);
                } else if (window == 15 || window == 16) {
                    View v = findViewById(R.id.new_appraisal_window);
                    AppraisalViews.addPhoto(v, filePath);
                } else if (contactsMode) {
                    ContactsManager.getInstance().addPhoto(filePath);
                }
                Log.d("Dokumenty", "zdjecie: " + filePath);
                // Photo and file results return here, so they never reach the billing helper.
                return;
            }
            // When a billing helper exists it handles the result first, and results it does not
            // handle go to the superclass; with no helper the result is dropped.
            if (billing.getHelper() != null) {
                // Pass on the activity result to the helper for handling
                if (!billing.getHelper().handleActivityResult(requestCode, resultCode, data)) {
                    // not handled, so handle it ourselves
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d("Dokumenty", "onActivityResult handled by IABUtil.");
                }
            }
        }
    }

    /**
     * Reopens the item whose photo was cancelled: finds its position by id in the manager's list,
     * previews it, switches to edit mode, hands the returned path to addPhoto and shows the
     * window. Window 17 reopens contacts and lets the manager restore its state.
     */
    private void handlePhotoFailed(Intent data) {
        String filePath = data.getStringExtra("latestPhotoPath");
        // item_number falls back to 0 when the photo was requested from a window that did not send
        // one.
        int id = data.getIntExtra("item_number", 0);
        int window = data.getIntExtra("displayed_window", -1);
        int position = -1;
        Log.d("Dokumenty", "onPhotoActivityFailed: restoring window " + window);
        switch (window) {
            case 2:
                List<Document> docs = DocumentManager.getInstance(this).getDocuments();
                // The scan does not stop at a match, so with duplicate ids the last one wins; when
                // none matches, the preview is skipped but edit mode and the photo step still run
                // on the item the helper already holds.
                for (int i = 0; i < docs.size(); i++) {
                    if (docs.get(i).getId() == id) {
                        Log.d("Dokumenty", "Mainactivity onPhotoActivityFailed: found position from DocumentList: " + i);
                        position = i;
                    }
                }
                if (position >= 0)
                    DocumentPreviewHelper.showDocument(contentFlipper, docs.get(position), this);
                DocumentPreviewHelper.editDocument(contentFlipper, this);
                View v = findViewById(R.id.new_certificate_window);
                DocumentPreviewHelper.addPhoto(v, filePath);
                showWindow(2);
                break;
            case 12:
                List<Note> notes = DocumentManager.getInstance(this).getNotes();
                for (int i = 0; i < notes.size(); i++) {
                    if (notes.get(i).getId() == id) {
                        Log.d("Dokumenty", "Mainactivity onPhotoActivityFailed: found position from NoteList: " + i);
                        position = i;
                    }
                }
                if (position >= 0)
                    NoteEditor.showNote(contentFlipper, notes.get(position), this);
                NoteEditor.editNote(contentFlipper, this);
                v = findViewById(R.id.new_note_window);
                NoteEditor.addPhoto(v, filePath);
                showWindow(12);
                break;
            case 15:
            case 16:
                List<Appraisal> appraisals = DocumentManager.getInstance(this).getAppraisals();
                for (int i = 0; i < appraisals.size(); i++) {
                    if (appraisals.get(i).getId() == id) {
                        Log.d("Dokumenty", "Mainactivity onPhotoActivityFailed: found position from AppraislaList: " + i);
                        position = i;
                    }
                }
                if (position >= 0)
                    AppraisalViews.showPreview(contentFlipper, appraisals.get(position), this);
                AppraisalViews.showEdit(contentFlipper, this);
                v = findViewById(R.id.new_appraisal_window);
                AppraisalViews.addPhoto(v, filePath);
                showWindow(16);
                break;
            case 17:
                // Going through navigateTo also counts toward the interstitial.
                navigateTo(new ActionMenuItem(this, 0, R.id.nav_contacts, 0, 0, null).getItemId());
                ContactsManager.getInstance().restoreAfterPhoto(this, filePath);
                break;
        }
    }

    /**
     * Styles the badge text and seeds it from a new NotificationsPanel's count.
     */
    private void setupNotificationBadge() {
        notificationBadge.setGravity(Gravity.CENTER_VERTICAL);
        notificationBadge.setTypeface(null, Typeface.BOLD);
        notificationBadge.setTextColor(getResources().getColor(R.color.EMERG));

        notifications = new NotificationsPanel(this);

        updateBadge(notifications.getCount());

    }

    /**
     * Writes the count to the launcher icon through ShortcutBadger and to the drawer badge, and
     * swaps the home notifications icon to its red form while the count is not zero.
     */
    public void updateBadge(int number) {

        ShortcutBadger.applyCount(this, number);

        // Zero shows an empty badge instead of 0; 3 shows 3.
        String badgeCount = number == 0 ? "" : ("" + number);
        notificationBadge.setText(badgeCount);
        if (pendingBadge == null) {
        }
        if (number == 0) {
            ImageButton img = (ImageButton) findViewById(R.id.imageButton3);
            com.squareup.picasso.Picasso.with(this).load(R.drawable.ic_menu_message).fit().into(img);
        } else {
            ImageButton img = (ImageButton) findViewById(R.id.imageButton3);
            com.squareup.picasso.Picasso.with(this).load(R.drawable.ic_menu_message_red).fit().into(img);
        }
    }

    /**
     * Switches the flipper to windowId, then sets the title and the checked drawer item. List
     * windows get the app name plus the section and detail windows only the section; for example 5
     * gives app name - record-book title and 6 gives the record-book title alone.
     */
    public void showWindow(int windowId) {

        contentFlipper.setDisplayedChild(windowId);

        // Windows 0 and ids outside the switch keep the plain app name.
        String title = getString(R.string.app_name);

        int navigationid;



        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        switch (windowId) {
            case 0:
                navigationid = R.id.nav_home;
                break;
            case 1:
                title += " - " + getString(R.string.doc);
                navigationid = R.id.nav_gallery;
                break;
            case 2:
                title = getString(R.string.doc);
                navigationid = R.id.nav_gallery;
                break;
            case 3:
                navigationid = R.id.nav_noti;
                title += " - " + getString(R.string.notification);
                break;
            case 4:
                title += " - " + getString(R.string.suggestions);

                navigationid = R.id.nav_send;
                break;
            case 5:
                title += " - " + getString(R.string.book_title);
                navigationid = R.id.nav_slideshow;
                break;
            case 6:
                title = getString(R.string.book_title);
                navigationid = R.id.nav_slideshow;

                break;
            case 7:
                title += " - " + getString(R.string.roster_title_type);
                navigationid = R.id.nav_roster;

                break;
            case 8:
                title = getString(R.string.roster_title_type);
                navigationid = R.id.nav_roster;
                break;
            case 9:
                // Info and terms load HTML from string resources into their WebViews with an empty
                // base URL, JavaScript on and a transparent background, then scroll back to the
                // top.
                ScrollView scrollView = (ScrollView) contentFlipper.findViewById(R.id.info_scroll);
                title += " - " + getString(R.string.info_about);
                WebView infoWV = (WebView) contentFlipper.findViewById(R.id.info_body);
                infoWV.getSettings().setJavaScriptEnabled(true);
                infoWV.loadDataWithBaseURL("", getString(R.string.info_about_body), "text/html", "UTF-8", "");
                infoWV.setBackgroundColor(getResources().getColor(R.color.transparent));

                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
                invalidateOptionsMenu();
                navigationid = R.id.nav_info;
                break;
            case 10:
                scrollView = (ScrollView) contentFlipper.getCurrentView()
                        .findViewById(R.id.terms_scroll);
                title += " - " + getString(R.string.terms_title);
                WebView termsWV = (WebView) contentFlipper.findViewById(R.id.terms_body);
                termsWV.getSettings().setJavaScriptEnabled(true);
                termsWV.loadDataWithBaseURL("", getString(R.string.terms_body), "text/html", "UTF-8", "");
                termsWV.setBackgroundColor(getResources().getColor(R.color.transparent));

                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }

                navigationid = R.id.nav_terms;
                break;
            case 11:
                title += " - " + getString(R.string.note);
                navigationid = R.id.nav_notes;
                break;
            case 12:
                title = getString(R.string.note);
                navigationid = R.id.nav_notes;
                break;
            case 13:
                title += " - " + getString(R.string.rest_hours);
                navigationid = R.id.nav_rest_hours;
                break;
            case 14:
                title = getString(R.string.rest_hours);
                navigationid = R.id.nav_rest_hours;
                break;
            case 15:
                title += " - " + getString(R.string.appraisals);
                navigationid = R.id.nav_appraisals;
                break;
            case 16:
                title = getString(R.string.appraisals);
                navigationid = R.id.nav_appraisals;
                break;
            case 17:
                title += " - " + getString(R.string.contacts);
                navigationid = R.id.nav_contacts;
                break;
            // Unknown ids still check the home item, since setCheckedItem needs an id.
            default:
                navigationid = R.id.nav_home;
                break;
        }

        setTitle(title);
        // Checking the item keeps the drawer highlight in step when a window is opened from the
        // home screen or from back press.
        navigationView.setCheckedItem(navigationid);
    }

    /**
     * Each request code resumes the action that asked for it: 11 starts the trial, 12 takes the
     * photo, 13 picks a file, 14 shows the backup menu. Any denied permission shows the rationale
     * instead; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {

        switch (requestCode) {
            case 11:
                Log.d("Dokumenty", "request permissions result starting");
                int requestDenied = countDenied(requestedPermissions, grantResults);

                // One denial is enough to show the rationale instead of continuing.
                if (requestDenied > 0) {
                    permissions.showPermissionRationale();
                } else {
                    AppHelper.startTrialIfNeeded(this);
                }

                break;
            case 12:
                Log.d("Dokumenty", "request permissions result camera");
                requestDenied = countDenied(requestedPermissions, grantResults);
                if (requestDenied > 0) {
                    permissions.showPermissionRationale();
                } else {
                    takePhoto();
                }
                break;
            case 13:
                Log.d("Dokumenty", "request permissions result file pick");
                requestDenied = countDenied(requestedPermissions, grantResults);
                if (requestDenied > 0) {
                    permissions.showPermissionRationale();
                } else {
                    pickFile();
                }
                break;
            case 14:
                Log.d("Dokumenty", "request permissions result backup");
                requestDenied = countDenied(requestedPermissions, grantResults);
                if (requestDenied > 0) {
                    permissions.showPermissionRationale();
                } else {
                    Backup.showBackupMenu(this);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        }
    }

    /**
     * Counts results that are not PERMISSION_GRANTED. grantResults is indexed in step with
     * permissions, so the two arrays are read at matching positions.
     */
    int countDenied(String[] permissions, int[] grantResults) {
        int result = 0;

        for (int i = 0; i < permissions.length; i++) {
            Log.d("Dokumenty", "request permission: " + permissions[i] + ", r: " + grantResults[i]);

            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                result++;
            }
        }
        return result;
    }

    /**
     * Home buttons for contacts, appraisals, notes and rest hours open their sections through
     * navigateTo like the other home buttons.
     */
    public void onContactsClicked(View view) {
        navigateTo(new ActionMenuItem(this, 0, R.id.nav_contacts, 0, 0, null).getItemId());
    }

    public void onAppraisalClicked(View view) {
        navigateTo(new ActionMenuItem(this, 0, R.id.nav_appraisals, 0, 0, null).getItemId());
    }

    public void onNotesClicked(View view) {
        navigateTo(new ActionMenuItem(this, 0, R.id.nav_notes, 0, 0, null).getItemId());
    }

    public void onRestHoursClicked(View view) {
        navigateTo(new ActionMenuItem(this, 0, R.id.nav_rest_hours, 0, 0, null).getItemId());
    }
}
