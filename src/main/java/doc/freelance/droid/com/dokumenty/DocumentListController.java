/*
 * Runs the main certificate list screen. It connects a RecyclerView to the DocumentManager's list
 * through DocumentListAdapter, keeps that adapter in step after add, update, remove and re-sort,
 * and places the floating buttons around an optional banner ad. The sort order is picked in a
 * spinner and saved through AppHelper; each re-sort attaches a new adapter, and the adapter field
 * is reassigned every time. Sharing is static and needs no instance: a dialog offers either the
 * stored image files as they are or PDFs built from them, with one or two images per page. Each
 * document with images gets its own PDF worker thread; a Handler on the calling thread counts the
 * replies and passes the finished paths to a second Handler that opens the send chooser.
 */
package doc.freelance.droid.com.dokumenty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import doc.freelance.droid.com.dokumenty.statistics.DocumentStatisticsDialog;
import doc.freelance.droid.com.dokumenty.statistics.StatisticsManager;
import doc.freelance.droid.com.dokumenty.util.RecyclerScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DocumentListController {

    /**
     * Static, so it outlives the instance, but the constructor resets it to false. While it is
     * false, the spinner's first selection event only saves the mode and does not re-sort.
     */
    static boolean sortChanged = false;
    private final MainActivity activity;
    /**
     * Static, so the button listeners can dismiss whichever share dialog was shown last; set after
     * its listeners are attached but before any click can happen.
     */
    private static AlertDialog shareDialog = null;
    /**
     * Static for the same reason as shareDialog, but for the one or two images per page chooser.
     */
    private static AlertDialog pageDialog = null;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private DocumentManager documentStore;
    /**
     * The adapter now attached to the RecyclerView; each sort method replaces it, so add, update
     * and remove always notify the current one.
     */
    DocumentListAdapter adapter;
    /**
     * After setupFabs runs, this refers to the button taken from the layout by the id fab. The
     * scroll listener hides and shows it.
     */
    FloatingActionButton mainFab;
    /**
     * The statistics button as first found in the layout; setupFabs swaps it for statisticsFab.
     */
    FloatingActionButton statisticsFabView;
    /**
     * Built in setupFabs with the main button's layout params and id. The scroll callbacks check
     * for null because they can run before it exists.
     */
    FloatingActionButton addFab;
    FloatingActionButton statisticsFab;
    private AdView adView;
    /**
     * Handed to the first adapter only; the sort methods always pass true.
     */
    boolean firstRun = true;
    /**
     * Set once the first ad has loaded, so that further ad loads do not lay out the buttons again.
     */
    public boolean adLoaded = false;
    /**
     * Static flag, true whenever the list is not idle, set on every scroll state change.
     */
    public static boolean scrolling = false;
    /**
     * True only until the first setupFabs call ends. On that call the free version keeps the
     * button placement from the XML layout.
     */
    public boolean initialLayout = true;

    /**
     * The steps run in a fixed order: the store must exist before the adapter, the adapter before
     * the sort spinner (its listener uses adapter), and setupFabs before setupAds, because ad
     * callbacks run setupFabs again.
     */
    public DocumentListController(MainActivity activity) {
        firstRun = true;
        sortChanged = false;
        this.activity = activity;
        this.recyclerView = (RecyclerView) activity.findViewById(R.id.main_recycler_view);
        this.recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows built, so scrolling back does not rebind them.
        this.recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Works out how far down the list is, as a percentage. Example: offset 400, extent
                // 1000, range 2000 gives a length of 1000 and 40 percent, so the buttons come
                // back. When everything fits, 0 over 0.0 is NaN, which the int cast turns into 0,
                // so the buttons show.
                final int currentScrollPosition = recyclerView.computeVerticalScrollOffset();
                final int scrollableHeight = recyclerView.computeVerticalScrollExtent();
                final float scrollableLength = recyclerView.computeVerticalScrollRange() - scrollableHeight;
                final int scrollPosition = (int) ((currentScrollPosition * 100.) / scrollableLength);
                // Buttons reappear only when scrolling stops above 85 percent, so near the end
                // they stay hidden and do not cover the last rows.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollPosition < 85) {
                    mainFab.show();
                    if (addFab != null) {
                        addFab.show();
                    }
                }

                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    scrolling = false;
                else
                    scrolling = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // && binds tighter than ||, so this hides on any downward move, and on an upward
                // move only while mainFab is shown.
                if (dy > 0 || dy < 0 && mainFab.isShown()) {
                    mainFab.hide();
                    if (addFab != null) {
                        addFab.hide();
                    }
                }

            }
        });
        layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Shared store returned by DocumentManager.getInstance; every list change goes through it.
        documentStore = DocumentManager.getInstance(this.activity);
        this.recyclerView.setAdapter(createAdapter(this.activity));
        adapter = (DocumentListAdapter) this.recyclerView.getAdapter();
        setupSortSpinner();
        this.updateStatistics(documentStore);
        setupFabs();
        setupAds(this.activity);
        showHelpHint();
    }

    /**
     * Rebuilds the shared statistics from the current store, so the statistics dialog reflects the
     * list at construction.
     */
    private void updateStatistics(DocumentManager documentStore) {
        StatisticsManager.getInstance().update(documentStore);
    }

    private void showHelpHint() {
        activity.adController.scheduleDisplayLater(R.drawable.help_certificate);
    }

    /**
     * Runs from the constructor and again from ad callbacks. Each run takes the buttons now in the
     * layout, sets their gravity and bottom margin, and puts fresh copies that share those layout
     * params in their place.
     */
    private void setupFabs() {
        mainFab = (FloatingActionButton) activity.findViewById(R.id.fab);
        AdView mAdView = (AdView) activity.findViewById(R.id.adViewDocument);
        // These params objects are reused by the new buttons below, so the gravity and margin
        // changes apply to them.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainFab.getLayoutParams();
        ColorStateList colorStateList = mainFab.getBackgroundTintList();
        statisticsFabView = (FloatingActionButton) activity.findViewById(R.id.fab_statistics);
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) statisticsFabView.getLayoutParams();
        RecyclerScrollListener listener = new RecyclerScrollListener(statisticsFabView);
        recyclerView.addOnScrollListener(listener);
        FloatingActionButton mMultipleSelectionFab = (FloatingActionButton) activity.findViewById(R.id.fab_multiple_share_selection);

        // place the fabs above a visible ad, else at the default margin

        if (!activity.isFullVersion() && mAdView != null && mAdView.getVisibility() == View.VISIBLE && !initialLayout) {
            params.gravity = Gravity.NO_GRAVITY;
            params2.gravity = Gravity.NO_GRAVITY;
            params.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
            params2.gravity = (Gravity.BOTTOM | Gravity.LEFT);
            params.bottomMargin = AppHelper.dpToPx(55);
            params2.bottomMargin = AppHelper.dpToPx(55);
        } else if (activity.isFullVersion() || !initialLayout) {
            params.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
            params2.gravity = (Gravity.BOTTOM | Gravity.LEFT);
            params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.fab_margin);
            params2.bottomMargin = (int) activity.getResources().getDimension(R.dimen.fab_margin);
        }
        // From here on, both branches above apply on later calls.
        initialLayout = false;

        // Add new certificate button


        addFab = new FloatingActionButton(activity);
        addFab.setImageDrawable(activity.getResources().getDrawable(R.drawable.plus));
        // Reusing the original ids lets a later setupFabs call find these replacements through
        // findViewById, since the originals are removed from the hierarchy below.
        addFab.setId(R.id.fab);
        addFab.setLayoutParams(params);
        addFab.setBackgroundTintList(colorStateList);

        statisticsFab = new FloatingActionButton(activity);
        statisticsFab.setImageDrawable(activity.getResources().getDrawable(R.drawable.statistics));
        statisticsFab.setId(R.id.fab_statistics);
        statisticsFab.setLayoutParams(params2);
        // Gives the scroll listener the new statistics button, since the view it was built with is
        // removed below.
        listener.changeFab(statisticsFab);

        ViewGroup myRoot = (ViewGroup) mainFab.getParent();

        // The old buttons come out and the new ones go in. The multiple selection button is added
        // back last, so it takes the main button's params and is drawn above the others in the
        // frame.
        myRoot.removeView(mainFab);
        myRoot.removeView(statisticsFabView);
        myRoot.removeView(mMultipleSelectionFab);
        mMultipleSelectionFab.setLayoutParams(params);

        myRoot.addView(addFab);
        myRoot.addView(statisticsFab);
        myRoot.addView(mMultipleSelectionFab);
        myRoot.invalidate();

        addFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the third child of contentFlipper with a newly inflated new_certificate
                // layout, so each add starts from a fresh form and not from the state of the last
                // one.
                DocumentPreviewHelper.clearThumbnails(v);
                activity.contentFlipper.removeViewAt(2);
                View newCertificateView = activity.getLayoutInflater().inflate(R.layout.new_certificate, null);

                activity.contentFlipper.addView(newCertificateView, 2);
                DocumentPreviewHelper.editDocument(activity.findViewById(R.id.viewflipper), activity);
                activity.showWindow(2);
            }

        });

        statisticsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Statistics need the full version; otherwise the billing info screen opens.
                if (activity.isFullVersion()) {
                    DocumentStatisticsDialog d = new DocumentStatisticsDialog(activity, StatisticsManager.getInstance().getDocumentStatistics());
                    d.show();
                } else {
                    activity.billing.showInfoScreen();
                }
            }
        });

        mMultipleSelectionFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the adapter's static selection set. shareDocuments copies it and shows a
                // toast if it is empty.
                DocumentListController.shareDocuments(activity, DocumentListAdapter.mSelectedDocuments);
            }
        });


    }

    /**
     * The full version hides the banner. Otherwise an ad loads now, and the listener moves the
     * buttons to match whether an ad is shown.
     */
    private void setupAds(MainActivity activity) {
        adView = (AdView) activity.findViewById(R.id.adViewDocument);
        if (activity.isFullVersion()) {
            adView.setVisibility(View.GONE);
        } else {
            activity.adController.loadAdNow(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Fades the banner in from 0.1 to full opacity over 1500 ms.
                    adView.setAlpha(0.1f);
                    adView.animate().alpha(1f).setDuration(1500).setInterpolator(new LinearInterpolator());
                    adView.setVisibility(View.VISIBLE);
                    // Buttons are moved above the ad only on the first successful load; later
                    // loads leave them in place.
                    if (!adLoaded) {
                        setupFabs();
                    }
                    adLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // On failure the banner is hidden and the buttons go back to the standard
                    // margin. adLoaded is cleared, so the next successful load moves them up
                    // again.
                    DocumentListController.this.adView.setVisibility(View.GONE);
                    setupFabs();
                    adLoaded = false;
                }
            });
        }
    }

    private DocumentListAdapter createAdapter(MainActivity activity) {
        return new DocumentListAdapter(documentStore, this.activity, firstRun);
    }

    /**
     * Gets the position before deleting, so notifyItemRemoved gets the row's old index. An id not
     * in the list returns false and leaves the store as it is.
     */
    public boolean remove(Document document) {
        int comparisonIndex = findPositionById(document.getId());
        if (comparisonIndex == -1) {
            return false;
        } else {
            boolean res = documentStore.deleteDocument(document);
            adapter.notifyItemRemoved(comparisonIndex);
            recyclerView.removeAllViews();
            return res;
        }
    }

    public boolean add(Document document) {
        // A full data change notice is used because the new row's position is not known here.
        boolean res = documentStore.addDocument(document);
        adapter.notifyDataSetChanged();
        recyclerView.removeAllViews();
        return res;
    }

    public boolean update(Document document) {
        boolean res = documentStore.updateDocument(document);
        adapter.notifyDataSetChanged();
        recyclerView.removeAllViews();
        return res;
    }


    public void setupSortSpinner() {
        Spinner spinner = (Spinner) activity.findViewById(R.id.sort_spinner);
// Create an ArrayAdapter using the string array and the sort spinner item layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.filters_array, R.layout.sort_spinner_item);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // The stored mode is 0 creation, 1 expiry, 2 name; the spinner lists name first.
        spinner.setSelection((AppHelper.getSortMode(activity.getBaseContext()) + 1) % 3);
        // Example: a stored mode of 2 (name) selects position (2 + 1) % 3 = 0, which case 0
        // handles as name; a stored mode of 1 (expiry) selects position 2.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // Animates rows on the adapter attached at the time of selection, before any
                // re-sort replaces it.
                DocumentListController.this.adapter.setAnimateItems(true);

                switch (position) {
                    case 0:
                        Log.e("Dokumenty", "Sort requested by Name");
                        if (sortChanged) {
                            sortByName();
                        }
                        AppHelper.setSortMode(activity.getBaseContext(), AppHelper.SortMode.ByName);
                        break;
                    case 1:
                        Log.e("Dokumenty", "Sort requested by creation date");
                        if (sortChanged) {
                            sortByCreationDate();
                        }
                        AppHelper.setSortMode(activity.getBaseContext(), AppHelper.SortMode.ByCreation);

                        break;
                    case 2:
                        Log.e("Dokumenty", "Sort requested by expiration days");
                        if (sortChanged) {
                            sortByExpirationDate();
                        }
                        AppHelper.setSortMode(activity.getBaseContext(), AppHelper.SortMode.ByExpirationDate);

                        break;
                }
                // Set after the switch, so only the selection event that comes with setting up the
                // spinner skips the re-sort.
                sortChanged = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sorts the store's list in place and attaches a new adapter over it instead of notifying the
     * old one.
     */
    public void sortByCreationDate() {
        documentStore.sortDocumentsByDate();
        recyclerView.setAdapter(adapter = new DocumentListAdapter(documentStore, activity, true));
    }

    public void sortByExpirationDate() {
        documentStore.sortDocumentsByExpiry();
        recyclerView.setAdapter(adapter = new DocumentListAdapter(documentStore, activity, true));
    }

    public void sortByName() {
        documentStore.sortDocumentsByName();
        recyclerView.setAdapter(adapter = new DocumentListAdapter(documentStore, activity, true));
    }

    /**
     * Linear search over the store's current order; returns the index of the first document with
     * the id, or -1 if none has it.
     */
    public int findPositionById(int id) {
        List documents = documentStore.getDocuments();
        int length = documents.size();
        for (int j = 0; j < length; j++) {
            Document compareDocument = (Document) documents.get(j);
            if (compareDocument.getId() == id) {
                return j;
            }
        }

        return -1;
    }

    /**
     * Wraps a single document in a set, so single and multiple sharing share one dialog.
     */
    public static void shareDocument(final Activity activity, final Document document) {
        Set<Document> selectedDocuments = new HashSet<Document>();
        selectedDocuments.add(document);
        shareDocuments(activity, selectedDocuments);
    }

    public static void shareDocuments(final Activity activity, final Set<Document> selectedDocuments) {
        // A null or empty selection shows a toast and opens no dialog, so later steps always have
        // at least one document.
        if (selectedDocuments == null || selectedDocuments.isEmpty()) {
            Toast.makeText(activity, activity.getResources().getString(R.string.cert_share_multiple_empty), Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog's buttons use this copy, so they share the set as it was when the dialog
        // opened, whatever later happens to the caller's set.
        final Set<Document> selectedDocumentsCopy = new HashSet<Document>(selectedDocuments);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.share_alert_title));
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View v = inflater.inflate(R.layout.share_alert, null);
        builder.setView(v);

        v.findViewById(R.id.share_jpg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShareIntent(activity, selectedDocumentsCopy);
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            }
        });

        v.findViewById(R.id.share_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPageChooser(activity, selectedDocumentsCopy);
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            }
        });

        shareDialog = builder.create();
        shareDialog.show();
        // Runs as soon as the dialog shows, not after a choice is made.
        DocumentListAdapter.setNormalMode(activity);
    }

    /**
     * Asks whether each PDF page holds one or two images, then passes that count on to
     * sharePdfPages.
     */
    private static void showPageChooser(final Activity activity, final Set<Document> selectedDocumentsCopy) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View v = inflater.inflate(R.layout.share_alert_page_number, null);
        builder.setView(v);

        v.findViewById(R.id.share_number_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePdfPages(activity, selectedDocumentsCopy, 1);
                if (pageDialog != null && pageDialog.isShowing()) {
                    pageDialog.dismiss();
                }
            }
        });

        v.findViewById(R.id.share_number_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePdfPages(activity, selectedDocumentsCopy, 2);
                if (pageDialog != null && pageDialog.isShowing()) {
                    pageDialog.dismiss();
                }
            }
        });

        pageDialog = builder.create();
        pageDialog.show();
    }

    /**
     * Adds a file URI for every stored path of every document, skipping documents with null paths.
     * It also writes a text body with each document's name, number, issue and expiry date, and
     * opens the system chooser.
     */
    public static void sendShareIntent(Context context, Set<Document> selectedDocuments) {

        ArrayList<Uri> uris = new ArrayList<Uri>();

        for (Document selectedDocument : selectedDocuments) {
            String[] paths = selectedDocument.getPaths();

            if (paths != null) {
                for (String path : paths) {
                    File fileIn = new File(path);
                    Uri u = Uri.fromFile(fileIn);
                    uris.add(u);
                }
            }
        }

        Intent emailIntent = new Intent();
        StringBuilder subjectBuilder = new StringBuilder();
        emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Wildcard type, because the attachments are just image files taken from stored paths.
        emailIntent.setType("*/*");
        Resources resources = context.getResources();
        subjectBuilder.append(resources.getString(R.string.share_title)).append(" \"").append(resources.getString(R.string.app_name)).append("\"");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectBuilder.toString());

        StringBuilder stringBuilder = new StringBuilder();
        for (Document document : selectedDocuments) {
            stringBuilder.append("\n");
            stringBuilder.append("************************************\n");

            stringBuilder.append(resources.getString(R.string.cert_title)).append(": ").append(document.getName()).append("\n\n");
            stringBuilder.append(resources.getString(R.string.cert_cert_number)).append(": ").append(document.getCertNumber()).append("\n\n");
            stringBuilder.append(resources.getString(R.string.cert_issue_date)).append(": ").append(document.getIssueDate()).append("\n");
            stringBuilder.append(resources.getString(R.string.cert_expiry_date)).append(": ").append(document.getExpirationDate());
            stringBuilder.append("\n");
            stringBuilder.append("\n");

        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.share_certifacates)));
    }

    /**
     * generatePdfs calls the handler once, with msg.obj set to the list of PDF paths.
     */
    private static void sharePdfPages(final Context context, final Set<Document> selectedDocuments, final int pageOnPages) {
        generatePdfs(context, selectedDocuments, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Intent emailIntent = new Intent();
                StringBuilder subjectBuilder = new StringBuilder();
                ArrayList<Uri> uris = new ArrayList<Uri>();
                List<String> filePaths = (List<String>) msg.obj;

                emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                for (String path : filePaths) {
                    File fileIn = new File(path);
                    // A save that fails still reports its path, and any old file was deleted
                    // first, so this check drops PDFs that were not written.
                    if (fileIn.exists()) {
                        Uri u = Uri.fromFile(fileIn);
                        uris.add(u);
                    }
                }

                // With no PDFs left, no stream extra is added, and the chooser shares only the
                // text.
                if (!uris.isEmpty()) {
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                emailIntent.setType("*/*");
                Resources resources = context.getResources();
                subjectBuilder.append(resources.getString(R.string.share_title)).append(" \"").append(resources.getString(R.string.app_name)).append("\"");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectBuilder.toString());

                StringBuilder stringBuilder = new StringBuilder();
                for (Document document : selectedDocuments) {
                    stringBuilder.append("\n");
                    stringBuilder.append("************************************\n");

                    stringBuilder.append(resources.getString(R.string.cert_title)).append(": ").append(document.getName()).append("\n\n");
                    stringBuilder.append(resources.getString(R.string.cert_cert_number)).append(": ").append(document.getCertNumber()).append("\n\n");
                    stringBuilder.append(resources.getString(R.string.cert_issue_date)).append(": ").append(document.getIssueDate()).append("\n");
                    stringBuilder.append(resources.getString(R.string.cert_expiry_date)).append(": ").append(document.getExpirationDate());
                    stringBuilder.append("\n");
                    stringBuilder.append("\n");
                }

                emailIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
                context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.share_certifacates)));
            }
        }, pageOnPages);
    }

    /**
     * The Handler built here with the default constructor runs on the calling thread's looper, so
     * count and filePaths change on that thread only. Each document sends exactly one message,
     * whether or not it has images.
     */
    private static void generatePdfs(final Context context, final Set<Document> selectedDocuments, final Handler handler, final int pageOnPages) {

        final ProgressDialog progress = AppHelper.showProgressDialog(context, R.string.progres_title_pdf, 0);
        final int total = selectedDocuments.size();
        Handler handlerThreadPdf = new Handler() {
            int count = 0;
            List<String> filePaths = new ArrayList<String>();

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every reply counts, including the null ones from documents with no images, so
                // count reaches total even when some documents make no PDF.
                count++;
                String path = "";
                if (msg.obj instanceof String) {
                    path = (String) msg.obj;
                }

                Log.d("Dokumenty", "Share pdf file : " + path + " still missing: " + (total - count));
                // Null replies keep path as an empty string and are not added to the list.
                if (!"".equals(path)) {
                    filePaths.add(path);
                }

                // When the last reply arrives, the path list goes to the caller's handler and the
                // progress dialog closes.
                if (count == total) {
                    Message msgTransmit = obtainMessage();
                    msgTransmit.obj = filePaths;
                    handler.sendMessage(msgTransmit);
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }
        };

        // A file name met before gets the document id, so no two threads write the same file.
        Set<String> pdfNames = new HashSet<String>();
        for (final Document document : selectedDocuments) {
            // A document has a PDF made only if its first path is non-empty. Otherwise a null
            // reply is sent straight away so the count still adds up.
            if (document.getPaths() != null && document.getPaths().length != 0 && !document.getPaths()[0].isEmpty()) {
                // Example: a document named Boat gives certificate_Boat.pdf in the public Download
                // directory, a second one named Boat certificate_Boat_<id>.pdf.
                String pdfName = document.getName().replaceAll("[\\\\/:*?\"<>|]", "_");
                // pdfNames.add returns false for a name seen before, which is what adds the id
                // suffix.
                final String pdfPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/certificate_" + pdfName + (pdfNames.add(pdfName) ? "" : "_" + document.getId()) + ".pdf";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on each worker before PDFBox is used on it.
                        com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(context);
                        File certFile = new File(pdfPath);
                        // Any earlier file at this path is removed first, so the exists check in
                        // sharePdfPages cannot pick up a stale PDF.
                        if (certFile.exists()) {
                            certFile.delete();
                        }
                        com.tom_roush.pdfbox.pdmodel.PDDocument pdf = new com.tom_roush.pdfbox.pdmodel.PDDocument();
                        try {
                            writePdfPages(pdf, document.getPaths(), pageOnPages);
                            pdf.save(pdfPath);
                            pdf.close();
                            MediaScannerConnection.scanFile(context, new String[]{pdfPath}, null, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Message msgTransmit = Message.obtain();
                        msgTransmit.obj = pdfPath;
                        // Sent even after an IOException, so the waiting handler always gets one
                        // reply per document.
                        handlerThreadPdf.sendMessage(msgTransmit);
                    }
                }).start();
            } else {
                Message msgTransmit = Message.obtain();
                msgTransmit.obj = null;
                handlerThreadPdf.sendMessage(msgTransmit);

            }
        }
    }

    /**
     * Adds pages to pdf for every path whose file exists. With 1 per page each image gets its own
     * A4 portrait page; with 2, a landscape page opens on the 1st, 3rd, 5th image. Example: three
     * images at 2 per page give two pages: images 1 and 2 side by side, image 3 alone.
     */
    private static void writePdfPages(com.tom_roush.pdfbox.pdmodel.PDDocument pdf, String[] paths, int pageOnPages) throws IOException {
        PDPage page = null;
        PDPageContentStream pageContent = null;
        int count = 0;

        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    File imageFile = new File(path);
                    if (imageFile.exists()) {
                        // Only files that exist are counted, so count is the image's place among
                        // the images actually drawn and chooses left or right.
                        count++;
                        if (pageOnPages == 1) {
                            page = new PDPage(com.tom_roush.pdfbox.pdmodel.common.PDRectangle.A4);
                            pdf.addPage(page);
                            pageContent = new PDPageContentStream(pdf, page);
                        } else if (count % 2 == 1) {
                            Log.d("Dokumenty", "newpage");
                            // two images per page: page with swapped width and height
                            com.tom_roush.pdfbox.pdmodel.common.PDRectangle pageSize = new com.tom_roush.pdfbox.pdmodel.common.PDRectangle(com.tom_roush.pdfbox.pdmodel.common.PDRectangle.A4.getHeight(), com.tom_roush.pdfbox.pdmodel.common.PDRectangle.A4.getWidth());
                            page = new PDPage(pageSize);
                            pdf.addPage(page);
                            pageContent = new PDPageContentStream(pdf, page);
                        }

                        // Each file is read as a JPEG into the PDF.
                        com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject image = com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory.createFromStream(pdf, new FileInputStream(path));

                        placeImage(pageContent, page, image, pageOnPages, count);

                        // Closes the page's content after every image at 1 per page, after every
                        // second image at 2 per page, or when count reaches the number of stored
                        // paths.
                        if (pageOnPages == 1 || count % 2 == 0 || count == paths.length) {
                            pageContent.close();
                            Log.d("Dokumenty", "close i:" + count);

                        }
                    }

                }
            }
            // A missing file leaves the last page half full and its content still open.
            if (pageContent != null) pageContent.close();
        }

    }

    /**
     * Draws one image scaled to fit its slot. position is its 1-based count among drawn images; it
     * chooses the left or right half when two go on one page.
     */
    public static void placeImage(PDPageContentStream pageContent, PDPage page, com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject image, int pageOnPages, final int position) throws IOException {

        // image scaling: width factor first, else height factor, else unscaled

        float margin;
        if (pageOnPages == 1) {
            margin = 60;
        } else {
            margin = 45;
        }
        // Slot width is the page width divided by images per page, minus the margin. Example: A4
        // portrait is about 595 by 842 points; a 1000 by 1500 image at 1 per page gives (595 - 60)
        // / 1000 = 0.535, and 1500 * 0.535 = 802.5 fits within 842 - 30, so the scale is 0.535.
        float scaleWidth = (page.getMediaBox().getWidth() / pageOnPages - margin) / image.getWidth();
        float scaleHeight = (page.getMediaBox().getHeight() - 60) / image.getHeight();
        float scale = 1f;
        // The width factor is used only if it shrinks the image and the scaled height still fits.
        // The height factor is used only if it shrinks and the scaled width fits the slot. An
        // image smaller than the slot stays at scale 1.
        if (scaleWidth < 1 && image.getHeight() * scaleWidth <= page.getMediaBox().getHeight() - 30) {
            scale = scaleWidth;
        } else if (scaleHeight < 1 && image.getWidth() * scaleHeight <= page.getMediaBox().getWidth() / pageOnPages - 30) {
            scale = scaleHeight;
        }
        Log.d("Dokumenty", "image size w:" + image.getWidth() * scale + ", h:" + image.getHeight() * scale);
        float leftMargin = 30;
        if (pageOnPages == 1) {
            leftMargin = 30;
        } else {
            // The first image of a pair gets 30 / 1 = 30, the second 30 / 2 = 15, measured from
            // the middle of the page. Example: on a landscape A4 page about 842 wide the second
            // image starts at 421 + 15 = 436.
            leftMargin = 30 / ((position - 1) % 2 + 1);
        }
        // (pageOnPages - 1) * ((position - 1) % 2) is 1 only for the second image of a
        // two-per-page layout, shifting it by half of the page width. The y value is half of
        // what remains of the page height after the scaled image height.
        pageContent.drawImage(image,
                page.getMediaBox().getWidth() / 2f * (pageOnPages - 1) * ((position - 1) % 2) + leftMargin,
                (page.getMediaBox().getHeight() - image.getHeight() * scale) / 2f,
                image.getWidth() * scale,
                image.getHeight() * scale);
    }

    /**
     * Shares a plain text message about the app through the system chooser; no documents are
     * involved.
     */
    public static void shareApp(Context context) {
        String textMessage = context.getResources().getString(R.string.shared_message);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.shared_subject)); //optional

        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share1)));
    }

    /**
     * Looks the id up in the store itself, not through the adapter or list positions.
     */
    public Document findById(int value) {

        return documentStore.findDocument(value);
    }
}
