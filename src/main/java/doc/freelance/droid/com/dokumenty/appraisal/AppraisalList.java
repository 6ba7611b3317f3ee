/*
 * Builds and runs the appraisal list screen, and shares appraisals as images or as PDFs. The
 * constructor wires a RecyclerView to an adapter backed by DocumentManager, then swaps in new
 * floating buttons and loads the banner ad. Each time the ad loads or fails, the button layout is
 * rebuilt. add, update and remove write through DocumentManager and then refresh the adapter.
 * Sharing goes shareMultiple → shareFiles or sharePdf; sharePdf → generatePdfs, which builds one
 * PDF per appraisal on worker threads and reports back through Handlers on the calling thread.
 */
package doc.freelance.droid.com.dokumenty.appraisal;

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
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import doc.freelance.droid.com.dokumenty.AppHelper;
import doc.freelance.droid.com.dokumenty.DocumentManager;
import doc.freelance.droid.com.dokumenty.MainActivity;
import doc.freelance.droid.com.dokumenty.R;
import doc.freelance.droid.com.dokumenty.statistics.AppraisalStatisticsDialog;
import doc.freelance.droid.com.dokumenty.statistics.StatisticsManager;
import doc.freelance.droid.com.dokumenty.util.RecyclerScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppraisalList {

  private RecyclerView recyclerView;
  private RecyclerView.LayoutManager layoutManager;
  private DocumentManager documentManager;
  /**
   * Static, and reset to false by each new instance.
   */
  static boolean loading = false;
  /**
   * Static so the button listeners created inside shareMultiple can dismiss whichever share dialog
   * is showing.
   */
  private static AlertDialog shareDialog = null;
  AppraisalListAdapter adapter;
  private MainActivity activity;
  boolean adapterFlag = true;
  private AdView adView;
  /**
   * Becomes true after the first successful ad load, so later loads don't rebuild the buttons
   * again; a failed load sets it back to false.
   */
  public boolean adLoaded = false;
  /**
   * True only until the first setupFabs call; that first call leaves the free version's button
   * positions as the layout defines them.
   */
  public boolean firstLayout = true;

  public AppraisalList(MainActivity activity){

    adapterFlag = true;
    loading = false;
    this.activity = activity;
    recyclerView = (RecyclerView) activity.findViewById(R.id.appraisal_recycler_view);

    // To be used only if the changes in content do not affect the length of the RecyclerView.
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this.activity);
    recyclerView.setLayoutManager(layoutManager);

    // Must be assigned before createAdapter, which reads this field rather than taking it as a
    // parameter.
    documentManager = DocumentManager.getInstance(this.activity);

    recyclerView.setAdapter(createAdapter(this.activity));

    // Read back from the RecyclerView so add, update and remove can notify the same adapter
    // instance that was installed.
    adapter = (AppraisalListAdapter)recyclerView.getAdapter();

    initStatistics();

    setupFabs();
    setupAds(activity);

    setupHelp();
  }

  private void initStatistics() {
    StatisticsManager.getInstance().initAppraisalStatistics(documentManager);
  }

  private void setupHelp() {
    activity.adController.scheduleDisplayLater(R.drawable.help_appraisal);
  }

  /**
   * Runs from the constructor and again from the ad callbacks, so it must work when the current
   * buttons are already replacements from an earlier call; it finds them again by the ids reused
   * below. Each replacement copies the old button's layout params and tint, and the scroll
   * listeners are retargeted with changeFab so hide-on-scroll follows the new buttons.
   */
  private  void setupFabs() {
    FloatingActionButton oldFab = (FloatingActionButton) activity.findViewById(R.id.fab_appraisal);
    final RecyclerScrollListener scrollListener = new RecyclerScrollListener(oldFab);
    recyclerView.addOnScrollListener(scrollListener);

    ColorStateList tint = oldFab.getBackgroundTintList();
    AdView adView1 = (AdView)activity.findViewById(R.id.adViewAppraisal);
    FrameLayout.LayoutParams fabParams = (FrameLayout.LayoutParams)oldFab.getLayoutParams();
    FloatingActionButton oldStatsFab =  (FloatingActionButton) activity.findViewById(R.id.fab_appraisal_statistics);

    FrameLayout.LayoutParams statsfabParams = (FrameLayout.LayoutParams)oldStatsFab.getLayoutParams();
    final RecyclerScrollListener scrollListenerStats = new RecyclerScrollListener(oldStatsFab);
    recyclerView.addOnScrollListener(scrollListenerStats);
    final FloatingActionButton multiShare = (FloatingActionButton)activity.findViewById(R.id.fab_appraisal_multiple_share_selection);

    // Three outcomes. On the first call for the free version, neither branch runs and the params
    // stay as laid out. In the full version, or on a later call with no visible ad, the default
    // fab_margin is used. On a later call with the ad visible, the buttons get a 55 dp bottom
    // margin so they sit above the banner.
    if (!activity.isFullVersion() && (adView1 != null && adView1.getVisibility() == View.VISIBLE) && firstLayout == false) {
      fabParams.gravity = 0;
      statsfabParams.gravity = 0;
      /** FAB is below adview, but the same size, I need bigger margins */
      fabParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
      statsfabParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
      fabParams.bottomMargin = AppHelper.dpToPx(55);
      statsfabParams.bottomMargin = AppHelper.dpToPx(55);
    } else if (activity.isFullVersion() == true || firstLayout == false) {
      fabParams.gravity = Gravity.BOTTOM| Gravity.RIGHT;
      fabParams.bottomMargin = (int) activity.getResources().getDimension(R.dimen.fab_margin);
      statsfabParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
      statsfabParams.bottomMargin = (int) activity.getResources().getDimension(R.dimen.fab_margin);
    }
    // Cleared after the positioning check so only the constructor's call takes the untouched path.
    firstLayout = false;

    FloatingActionButton fab = new FloatingActionButton(activity);
    scrollListener.changeFab(fab);
    fab.setImageDrawable(activity.getResources().getDrawable(R.drawable.plus));
    fab.setId(R.id.fab_appraisal);
    fab.setLayoutParams(fabParams);
    fab.setBackgroundTintList(tint);


    FloatingActionButton fabStats = new FloatingActionButton(activity);
    fabStats.setImageDrawable(activity.getResources().getDrawable(R.drawable.statistics));
    fabStats.setId(R.id.fab_appraisal_statistics);
    fabStats.setLayoutParams(statsfabParams);
    scrollListenerStats.changeFab(fabStats);


    // The new buttons go into the same parent the old ones came from, which keeps the ids findable
    // on the next rebuild.
    ViewGroup parent = (ViewGroup) oldFab.getParent();
    parent.removeView(oldFab);
    parent.addView(fab);

    parent.removeView(oldStatsFab);
    parent.removeView(multiShare);

    // Gets the same params object as the add button, so the multi-share button takes the add
    // button's spot and any later change to those params moves both.
    multiShare.setLayoutParams(fabParams);

    parent.addView(fabStats);
    parent.addView(multiShare);

    parent.invalidate();

    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Index 16 is removed and a freshly inflated form is added at the same index, so the form
        // opens empty and the other flipper children keep their positions.
        AppraisalViews.clearThumbs(v);
        // 16 is the position of the appraisal form in the content flipper
        activity.contentFlipper.removeViewAt(16);
        LayoutInflater vi = activity.getLayoutInflater();
        View view = vi.inflate(R.layout.new_appraisal, null);
        activity.contentFlipper.addView(view, 16);
        AppraisalViews.showEdit(activity.findViewById(R.id.viewflipper), activity);
        activity.showWindow(16);
      }
    });


    fabStats.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only the full version opens the statistics dialog; otherwise the billing info screen is
        // shown.
        if (activity.isFullVersion()) {
          AppraisalStatisticsDialog statsDialog = new AppraisalStatisticsDialog(activity, StatisticsManager.getInstance().getAppraisalStatistics());
          statsDialog.show();
        } else {
          activity.billing.showInfoScreen();
        }
      }
    });

    multiShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shareMultiple(activity, AppraisalListAdapter.selectedItems);
      }
    });

  }

  private void setupAds(final MainActivity activity) {
    adView = (AdView)activity.findViewById(R.id.adViewAppraisal);
    if (activity.isFullVersion() == true) {
      adView.setVisibility(View.GONE);
    }  else {
      activity.adController.loadAdNow(adView);
      // The listener calls setupFabs so the button margins follow the ad's visibility.
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          super.onAdLoaded();

          // Fades the banner in from 10% to full opacity over 1.5 s.
          adView.setAlpha(0.1f);
          adView.animate().alpha(1f).setDuration(1500).setInterpolator(new LinearInterpolator());

          adView.setVisibility(View.VISIBLE);

          // Only the first load moves the buttons above the ad; a refresh while it is already
          // showing does not rebuild them.
          if (adLoaded == false) {
            setupFabs();
          }
          adLoaded = true;
        }

        @Override
        public void onAdFailedToLoad(int i) {
          super.onAdFailedToLoad(i);
          adView.setVisibility(View.GONE);
          // Hides the banner and rebuilds the buttons, which takes the default-margin branch
          // because firstLayout is already false.
          setupFabs();
          adLoaded = false;
        }
      });
    }
  }

  private AppraisalListAdapter createAdapter(MainActivity activity) {
    return new AppraisalListAdapter(documentManager, this.activity, adapterFlag);
  }


  /**
   * The position is looked up before deleting, because after the delete the list would no longer
   * contain the item. An id not in the list returns false and leaves storage untouched.
   */
  public boolean remove(Appraisal appraisal) {
    int position = findPosition(appraisal.getId());
    if (position == -1)
      return false;
    boolean result = documentManager.deleteAppraisal(appraisal);
    adapter.notifyItemRemoved(position);
    recyclerView.removeAllViews();

    return result;
  }
  public boolean add(Appraisal appraisal) {
    boolean result = documentManager.addAppraisal(appraisal);
    adapter.notifyDataSetChanged();
    recyclerView.removeAllViews();

    return result;
  }

  public boolean update(Appraisal appraisal) {
    boolean result = documentManager.updateAppraisal(appraisal);
    adapter.notifyDataSetChanged();
    recyclerView.removeAllViews();

    return result;
  }

  /**
   * Linear scan by id over the manager's current list. It returns the first match, or -1 when the
   * id is absent.
   */
  public int findPosition(int id) {
    List<Appraisal> appraisals = documentManager.getAppraisals();
    for (int i=0; i<appraisals.size(); i++) {
      if (appraisals.get(i).getId() == id)
        return i;
    }
    return -1;
  }

  public static void share(Activity activity, Appraisal appraisal) {
    Set<Appraisal> appraisals = new HashSet<Appraisal>();
    appraisals.add(appraisal);
    shareMultiple(activity, appraisals);
  }

  /**
   * A null or empty set only shows a toast. Otherwise the set is copied so later changes to the
   * caller's set, such as the selection set passed by the multi-share button, don't change what
   * either dialog button shares.
   */
  public static void shareMultiple(final Activity activity, Set<Appraisal> appraisals) {
    if (appraisals != null && !appraisals.isEmpty()) {
      final Set<Appraisal> copy = new HashSet<Appraisal>(appraisals);

      AlertDialog.Builder share = new AlertDialog.Builder(activity)
              .setTitle(activity.getResources().getString(R.string.share_alert_title));

      View v = LayoutInflater.from(activity).inflate(R.layout.share_alert, null);
      share.setView(v);
      View jpg = v.findViewById(R.id.share_jpg);
      jpg.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          shareFiles(activity, copy);
          if (shareDialog != null && shareDialog.isShowing())
            shareDialog.dismiss();
        }
      });

      View pdf = v.findViewById(R.id.share_pdf);
      pdf.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With method 1, each image gets its own portrait A4 page.
          sharePdf(activity, copy, 1);  // 1 image on 1 page, 2-> 2 images on 1 page
          if (shareDialog != null && shareDialog.isShowing())
            shareDialog.dismiss();
        }
      });

      // Stored in the static field before showing, so either button can dismiss it after starting
      // its share.
      shareDialog = share.create();
      shareDialog.show();
      AppraisalListAdapter.showNormalMode(activity);

    } else {
      Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.appraisal_share_multiple_empty), Toast.LENGTH_LONG);
      toast.show();
    }
  }

  public static void shareAppraisal(Activity context, Appraisal appraisal) {
    Set<Appraisal> appraisals = new HashSet<Appraisal>();
    appraisals.add(appraisal);
    shareMultiple(context, appraisals);

  }
  /**
   * Sends every stored image path of every appraisal as file Uris in one ACTION_SEND_MULTIPLE
   * chooser; appraisals whose paths are null add no files. The body text gets one block per
   * appraisal, in HashSet iteration order, which is not defined.
   */
  public static void shareFiles(Context context, Set<Appraisal> appraisals) {

    ArrayList<Uri> fileUris = new ArrayList<Uri>();
    for (Appraisal appraisal : appraisals) {
      String paths[] = appraisal.getPaths();
      if (paths != null) {
        for (String path : paths) {
          fileUris.add(Uri.fromFile(new File(path)));
        }
      }
    }

    Intent i = new Intent();
    StringBuilder sb = new StringBuilder();
    i.setAction(Intent.ACTION_SEND_MULTIPLE);
    i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

    i.setType("*/*");
    Resources r = context.getResources();
    sb.append(r.getString(R.string.share_title)).append(" \"")
            .append(r.getString(R.string.app_name)).append("\"");
    i.putExtra(Intent.EXTRA_SUBJECT, sb.toString());

    sb = new StringBuilder();
    for (Appraisal appraisal : appraisals) {

      // Common text
      sb.append("\n")
              .append("************************************\n")
              .append(r.getString(R.string.appraisals)).append(": ")
              .append(appraisal.getName()).append("\n");
      // Text
      sb.append(r.getString(R.string.appraisal_title)).append(": ")
              .append(appraisal.getName()).append("\n\n")
              .append(r.getString(R.string.appraisals_issue_date)).append(": ")
              .append(appraisal.getIssueDate()).append("\n");
    }

    i.putExtra(Intent.EXTRA_TEXT, sb.toString());
    context.startActivity(Intent.createChooser(i, r.getString(R.string.appraisal_share)));
  }

  /**
   * Nothing is shared until generatePdfs has reported every appraisal. The Handler below then
   * receives the list of produced paths in msg.obj and builds the same subject and text as
   * shareFiles.
   */
  private static void sharePdf(final Context context, final Set<Appraisal> appraisals, final int method) {

    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Intent i = new Intent();
        StringBuilder sb = new StringBuilder();
        ArrayList<Uri> fileUris = new ArrayList<Uri>();
        i.setAction(Intent.ACTION_SEND_MULTIPLE);
        for (String pdfPath : (ArrayList<String>)msg.obj) {
          File file = new File(pdfPath);
          // Worker threads report a path even when writing failed, so only files that exist on
          // disk are attached.
          if (file.exists())
            fileUris.add(Uri.fromFile(file));
        }
        if (!fileUris.isEmpty())
          i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

        i.setType("*/*");
        Resources r = context.getResources();
        sb.append(r.getString(R.string.share_title)).append(" \"")
                .append(r.getString(R.string.app_name)).append("\"");
        i.putExtra(Intent.EXTRA_SUBJECT, sb.toString());

        sb = new StringBuilder();
        for (Appraisal appraisal : appraisals) {

          // Common text
          sb.append("\n")
                  .append("************************************\n")
                  .append(r.getString(R.string.appraisals)).append(": ")
                  .append(appraisal.getName()).append("\n");
          // Text
          sb.append(r.getString(R.string.appraisal_title)).append(": ")
                  .append(appraisal.getName()).append("\n\n")
                  .append(r.getString(R.string.appraisals_issue_date)).append(": ")
                  .append(appraisal.getIssueDate()).append("\n");
        }
        i.putExtra(Intent.EXTRA_TEXT, sb.toString());
        context.startActivity(Intent.createChooser(i, r.getString(R.string.appraisal_share)));
      }
    };

    generatePdfs(context, appraisals, handler, method);


  }

  /**
   * Each appraisal produces exactly one message to doneHandler: an empty one right away if it has
   * no usable first image path, or its PDF path after its worker thread ends. The result is sent
   * only when done reaches all, so the count and pdfPaths must not change elsewhere. doneHandler
   * is created on the calling thread, so its counter and list are touched only by that thread's
   * Looper even though the workers send from other threads.
   */
  private static void generatePdfs(final Context context, final Set<Appraisal> appraisals, final Handler resultHandler,  final int method) {
    final ProgressDialog pdfcreateProgress = AppHelper.showProgressDialog(context, R.string.progres_title_pdf, ProgressDialog.STYLE_SPINNER);
    final int all = appraisals.size();

    final Handler doneHandler = new Handler() {
      int done = 0;
      List<String> pdfPaths = new ArrayList<String>();
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        done += 1;
        // A null obj (an appraisal with no images) counts toward done but adds no path.
        String pdfPath = (msg.obj instanceof String) ? (String)msg.obj : "";
        Log.d("AppraisalList", "Share pdf file : " + pdfPath + " still missing: "  +  (all - done));
        if (pdfPath.equals("") == false) {
          pdfPaths.add(pdfPath);
        }

        if (done == all) {
          Message resultMsg = this.obtainMessage();
          resultMsg.obj = pdfPaths;
          resultHandler.sendMessage(resultMsg);
          if (pdfcreateProgress.isShowing())
            pdfcreateProgress.dismiss();
        }
      }
    };
    for (final Appraisal appraisal : appraisals) {
      if (appraisal.getPaths() == null || appraisal.getPaths().length == 0 || appraisal.getPaths()[0].isEmpty()) {
        Message msg = Message.obtain();
        msg.obj = null;
        doneHandler.sendMessage(msg);
        continue;
      }
      // Characters \ / : * ? " < > | in the name become underscores; for example the name A/B
      // gives Download/certificate_A_B.pdf.
      final String pdfFile = Environment.getExternalStoragePublicDirectory(Environment.
              DIRECTORY_DOWNLOADS) + "/" + "certificate_" + appraisal.getName().replaceAll("[\\\\/:*?\"<>|]", "_") + ".pdf";

      new Thread(new Runnable() {
        @Override
        public void run() {

          // Each worker initialises the PDFBox resource loader itself before building a document.
          com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(context);

          com.tom_roush.pdfbox.pdmodel.PDDocument doc;
          File file = new File(pdfFile);
          // Deleting first means a leftover file from an earlier share isn't mistaken for a new
          // result.
          if (file.exists())
            file.delete();
          doc = new com.tom_roush.pdfbox.pdmodel.PDDocument();
          try {
            writePages(doc, appraisal.getPaths(), method);
            doc.save(pdfFile);

            doc.close();
            // Registers the saved PDF with the media scanner so it shows up in the public
            // Downloads folder.
            MediaScannerConnection.scanFile(context, new String[]{pdfFile}, null, null);
          } catch (IOException e) {
            e.printStackTrace();
            com.tom_roush.pdfbox.io.IOUtils.closeQuietly(doc);
          }
          Message msg = Message.obtain();
          msg.obj = pdfFile;
          doneHandler.sendMessage(msg);
        }
      }).start();
    }
  }


  /**
   * Missing or null paths are skipped and do not advance index, so index counts only images
   * actually drawn. With method 1, each image opens and closes its own portrait page. With method
   * 2, an odd index opens a landscape page and the page is closed after the even index. With 3
   * valid images out of 3 paths, image 1 opens page 1, image 2 closes it, image 3 opens page 2,
   * and index == paths.length closes it.
   */
  private static void writePages(com.tom_roush.pdfbox.pdmodel.PDDocument doc, String[] paths, int method) throws IOException {
    PDPageContentStream contentStream = null;
    if (paths != null) {
      int index = 0;
      int skipCount = 2;
      PDPage page = null;
      for(String path : paths) {
        if (path == null || new File(path).exists() == false) {
          continue;
        }
        index++;
        if (method == 1) {
          page = new PDPage(PDRectangle.A4);
          doc.addPage(page);
          contentStream = new PDPageContentStream(doc, page);
        } else {
          if (index % skipCount == 1) {
            Log.d("AppraisalList", "newpage");
            // landscape page holding two images
            page = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
            doc.addPage(page);
            contentStream = new PDPageContentStream(doc, page);
          }
        }
        FileInputStream imageStream = new FileInputStream(path);
        // The image stream is read as JPEG data, so each path is expected to hold a JPEG.
        com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject image = com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory.createFromStream(doc, imageStream);
        imageStream.close();

        drawPage(contentStream, page, image, method, index);

        if (method == 1 || index % skipCount == 0 || index == paths.length) {
          contentStream.close();
          Log.d("AppraisalList", "close i:" + index);
        }
      }
    }
  }

  /**
   * offset is the horizontal margin subtracted from the slot width: 60 for a full portrait page,
   * 45 for each half of a landscape page. The width scale is tried first; if it would not fit the
   * height minus 30, the height scale is used; if neither is below 1, the image keeps its natural
   * size, so images are only ever scaled down. For example, on portrait A4 (about 595 × 842 pt) a
   * 1000 × 1500 image gives scaleX = (595 − 60) / 1000 ≈ 0.535. That makes it about 802 pt tall,
   * which fits within 842 − 30 ≈ 812, so the width scale is kept.
   */
  public static void drawPage(PDPageContentStream contentStream, PDPage page, com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject image, int method, final int index) throws IOException {
    int offset = 60;
    if (method != 1)
      offset = 45;

    // Scale
    float scaleX = ((page.getMediaBox().getWidth() / method) - offset) / image.getWidth();
    float scaleY = (page.getMediaBox().getHeight() - 60) / image.getHeight();

    // Do not allow to scale up
    if (scaleX < 1f && image.getHeight() * scaleX <= page.getMediaBox().getHeight() - 30) {
      // It's ok, go with x
    } else {
      if (scaleY < 1f && image.getWidth() * scaleY <= (page.getMediaBox().getWidth() / method) - 30) {
        scaleX = scaleY;
      } else {
        scaleX = 1f;
      }
    }
    Log.d("AppraisalList", "image size w:" + image.getWidth() * scaleX + ", h:" + image.getHeight() * scaleX);

    // With method 2, x is 30 for odd index and 15 for even index, and the added term is 0 for odd
    // and half of the page width for even. Image 1 lands at 30, image 2 at width/2 + 15. With method 1
    // both terms give x = 30.
    float x = method == 1 ? 30 : 30 / ((index - 1) % 2 + 1);
    // y leaves equal space on both sides of the drawn image along the page height.
    float y = (page.getMediaBox().getHeight() - image.getHeight() * scaleX) / 2.0F;
    contentStream.drawImage(image, (page.getMediaBox().getWidth() / 2.0F) * (method - 1) * ((index - 1) % 2) + x, y,
            image.getWidth() * scaleX, image.getHeight() * scaleX);

  }
}
