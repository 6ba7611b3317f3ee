/*
 * Gets an image from the camera or a file picker, stores it as a timestamped JPEG under the public
 * pictures "certificates" directory, downscales it, turns landscape images upright with a
 * RenderScript kernel, and either hands it to a crop screen or returns its path to the caller. The
 * current file path is kept in SharedPreferences rather than in the bundle, so a recreated
 * activity can find the photo again. Control runs onCreate, then takePhoto or the picker, then
 * onActivityResult, processLatestPhoto and cropAndSavePhoto. From there it goes to Crop with
 * request code 33, back to onActivityResult, and on to saveScaledLatestPhoto, which sets the
 * result and finishes. The window id and item number live in static fields, are saved to the
 * bundle, and are copied into each result intent this class builds.
 */
package doc.freelance.droid.com.dokumenty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.soundcloud.android.crop.Crop;

public class PhotoTaker extends AppCompatActivity {

    private static int exifOrientation = 0;
    /**
     * Static, so it is shared by every instance. It is copied from the launching intent or the
     * saved bundle. The value 12 makes cropAndSavePhoto skip cropping and lets
     * saveScaledLatestPhoto rotate landscape images.
     */
    private static int displayedWindow;
    /**
     * Not read by any logic here; it is only carried from the launching intent into the result
     * intent.
     */
    private static int itemNumber = 0;

    /**
     * Computed once, when the class loads; onCreate creates the directory before any file is made
     * in it.
     */
    public static final String certificateDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/certificates/";
    private String latestPhotoPath;
    private ProgressDialog progressDialog;

    /**
     * Set only when the activity is rebuilt from saved state. While it is true, takePhoto launches
     * nothing and cropAndSavePhoto always takes the crop branch.
     */
    boolean recoveryPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated path: the path comes from preferences because onSaveInstanceState does not
        // store it. The photo is processed again, and the activity then finishes with
        // RESULT_CANCELED, still passing the path, window and item to the caller.
        if (savedInstanceState != null){
            latestPhotoPath = loadLatestPhotoPath();

            Log.d("PhotoTaker", "PhotoTaker onCreate recoverMode, savedInstance: restored from bundle photopath: " + latestPhotoPath);

            displayedWindow = savedInstanceState.getInt("displayed_window");
            itemNumber = savedInstanceState.getInt("item_number");
            recoveryPending = true;

            processLatestPhoto(this);

            Intent intent = new Intent();
            intent.putExtra("latestPhotoPath", latestPhotoPath);
            intent.putExtra("displayed_window", displayedWindow);
            intent.putExtra("item_number", itemNumber);

            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }else{

            // The directory must exist before takePhoto or createPhotoFile creates a file inside
            // it.
            new File(certificateDirectory).mkdirs();

            //// Check what is being done TAKE PHOTO or CHOOSE PHOTO
            Intent intent = getIntent();
            int requestCode = intent.getIntExtra("requestCode", -1);
            displayedWindow = intent.getIntExtra("displayed_window", -1);

            itemNumber = intent.getIntExtra("item_number", 0);

            // Request code 69 starts the camera and 29 opens the picker through AppHelper; any
            // other value starts nothing.
            switch (requestCode) {
                case 69:
                    takePhoto();
                    break;
                case 29:
                    AppHelper.openFilePicker(this, null);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Creates an empty file at a fresh path, which createPhotoFile has already saved to
     * preferences. Its file Uri is passed as EXTRA_OUTPUT so the camera writes the full-size image
     * there, and the result returns with request code 11.
     */
    protected void takePhoto() {

        if (recoveryPending) {
            recoveryPending = false;
            Log.d("PhotoTaker", "returning from recovery takePhoto: ");
        } else {

            String fileName = createPhotoFile();

            // stworzyć document uri
            File documentFile = new File(fileName);
            // A failed createNewFile is ignored; the camera is still given the Uri.
            try {
                documentFile.createNewFile();
                Log.d("PhotoTaker", "create new fileName for photo: " + fileName);
            } catch (IOException e) {
            }
            Uri documentUri = Uri.fromFile(documentFile);

            //// For capturing photo via camera

            Intent captureImageFullSizeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            captureImageFullSizeIntent.putExtra(MediaStore.EXTRA_OUTPUT, documentUri);
            startActivityForResult(captureImageFullSizeIntent, 11);
        }
    }

    /**
     * The name is "icon_" in contacts mode, otherwise "Cert_", followed by a timestamp to the
     * second, so two calls within one second give the same name. The path is stored before it is
     * returned, so later steps and a recreated activity read the same file.
     */
    private String createPhotoFile() {

        String fileName;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

        if (MainActivity.contactsMode) {
            fileName = certificateDirectory + "icon_" + sdf.format(new Date()) + ".jpg";
        } else {
            fileName = certificateDirectory + "Cert_" + sdf.format(new Date()) + ".jpg";
        }

        saveLatestPhotoPath(fileName);

        return fileName;
    }

    /**
     * Three branches: cancel, final save, or background processing of a fresh camera or picker
     * image.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("PhotoTaker", "RequestCode: " + requestCode + ", result: " + resultCode);
        Log.d("PhotoTaker", "starting activity on result photo logs: ");

        // On cancel from the camera (11) or crop (33), the stored file is deleted so no empty or
        // half-written image is left behind. The activity then finishes without setting a result.
        if (resultCode == Activity.RESULT_CANCELED) {
            String path = loadLatestPhotoPath();
            if (path == null) {
                finish();
            } else {

                File file = new File(path);
                if ((requestCode == 33 || requestCode == 11) && file.exists())
                    file.delete();
                finish();
            }
        } else if ((requestCode == 33 && resultCode == Activity.RESULT_OK) || resultCode == 666) {
            saveScaledLatestPhoto(this);

        } else {

            progressDialog = AppHelper.showProgressDialog(this, R.string.loading, 0);


            // The Handler is built on the main thread, so dismissing the dialog runs there even
            // though the worker thread sends the message.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            };
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    // A camera result reads the path back from preferences, then rotates and
                    // rewrites the file and starts Crop, all on this worker thread.
                    if (requestCode == 11 && resultCode == Activity.RESULT_OK) {

                        Context context = PhotoTaker.this;

                        /* Starting CropActivity for Crop */

                        Log.d("PhotoTaker", "compressing image from path: " + loadLatestPhotoPath());

                        processLatestPhoto(context);

                    } else if (requestCode == 22 && resultCode == Activity.RESULT_OK) {

                        Uri uri = intent.getData();

                        String filepath = createPhotoFile();

                        Log.d("Dokumenty", "Uri: " + uri);
                        String path = null;
                        try {
                            path = ProviderFileCopier.resolveFilePath(PhotoTaker.this, uri, filepath, PhotoTaker.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Because && binds tighter than ||, this reads as (path is null and
                            // the target is still empty) or filepath is null. In that case the
                            // image is streamed straight from the Uri, and a failed stream copy
                            // dismisses the dialog and finishes.
                            if (path == null && new File(filepath).length() < 1 || filepath == null) {
                                Log.e("Dokumenty", "error. Nie mogl odczytac lokalizacji pliku z providera: " + path + ", " + new File(filepath).length());

                                if ( ! copyUriToFile(uri, filepath) ){
                                    handler.sendEmptyMessage(0);
                                    finish();
                                    return;
                                } ;

                            } else {

                                // If the resolver gave a path, that file is copied into the
                                // target; an IOException here falls through to a second streaming
                                // attempt through the ContentResolver.
                                if (path != null) {
                                    File source = new File(path);
                                    File dest = new File(filepath); // source -> dest

                                    copyFile(source, dest);
                                }

                            }
                        } catch (IOException e) {
                            Log.e("Dokumenty", "IOException copy");
                            try {
                                InputStream input = getContentResolver().openInputStream(uri);
                                FileOutputStream out = new FileOutputStream(filepath);

                                if (input == null || out == null ) {
                                    handler.sendEmptyMessage(0);
                                    finish();
                                    return;
                                }
                                AppHelper.copyStream(input, out);
                            } catch (Exception ex) {
                                Log.e("Dokumenty", "Exception copy");
                                ex.printStackTrace();

                                handler.sendEmptyMessage(0);
                                finish();
                                return;
                            }
                        }

                        // Processing reads the stored path, which createPhotoFile set to filepath
                        // above.
                        processLatestPhoto(PhotoTaker.this);
                        Log.d("Dokumenty", "Picked file location: " + path);
                    }
                    // Dismisses the dialog for every run that reaches the end, including results
                    // that matched neither branch.
                    handler.sendEmptyMessage(0);
                }
            });
            t.start();
        }
    }

    /**
     * Returns true only when both streams opened and copyStream threw nothing; any exception is
     * logged and gives false.
     */
    boolean copyUriToFile(Uri uri, String filepath) {
        boolean output = false;
        try {
            InputStream input = getContentResolver().openInputStream(uri);
            FileOutputStream out = new FileOutputStream(filepath);

            if (input != null && out != null ) {
                AppHelper.copyStream(input, out);
                output = true;
            }
        } catch (Exception ex) {
            Log.e("Dokumenty", "Exception copy");
            ex.printStackTrace();
        }

        return output;
    }

    /**
     * Reads the stored path, limits the longer side to 1800 pixels, and rotates by 90 degrees only
     * for window 12 when the file is landscape. It overwrites the file as a quality-90 JPEG, then
     * finishes with RESULT_OK.
     */
    private void saveScaledLatestPhoto(Context context) {
        //// Implement every time after photo returned from Intent
        String filepath = loadLatestPhotoPath();

        if (filepath != null) {
            exifOrientation = readExifOrientation(filepath);

            final int imageWidth = 1800;
            // Example: a 3600x2700 file gives a scale of 3600/1800 = 2.0, so the target is
            // 1800x1350.
            int scaledSize[] = computeScaledSize(filepath, imageWidth);

            Bitmap bitmap = AppHelper.decodeSampledBitmap(filepath, scaledSize[0], scaledSize[1]);
            if (bitmap != null) {
                if (bitmap != null) {
                    // The sampled decode need not match the target size exactly, so it is scaled
                    // to the exact size. The decoded bitmap is recycled when a new object was
                    // returned.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledSize[0], scaledSize[1], false);
                    if (scaled != bitmap) {
                        bitmap.recycle();
                    }

                    // Bounds come from the file on disk, not from the scaled bitmap. An image that
                    // cropAndSavePhoto already rotated and rewrote usually reads as portrait here,
                    // so it is not turned again.
                    int bounds[] = readImageBounds(filepath);
                    //orientation
                    if (bounds[0] > bounds[1] && displayedWindow == 12) {
                        // landscape
                        bitmap = rotateBitmap(context, scaled, 90);
                        if (scaled != bitmap) {
                            scaled.recycle();
                        }

                    } else {
                        bitmap = scaled;
                    }

                    // The whole image is encoded in memory before the file is opened, because the
                    // same file is both the source and the destination.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    byte[] decodedByte = baos.toByteArray();


                    File file = new File(filepath);
                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(file);
                        fos.write(decodedByte);
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("latestPhotoPath", filepath);
                    intent.putExtra("displayed_window", displayedWindow);
                    intent.putExtra("item_number", itemNumber);
                    setResult(Activity.RESULT_OK, intent);
                    bitmap.recycle();
                    finish();
                }
            }
        }
    }

    /**
     * Window 12 skips cropping unless the activity is recovering. Otherwise the longer side is
     * limited to 2200 pixels, any landscape image is rotated upright, the file is overwritten, and
     * Crop is started on that same file. Crop's OK result reaches saveScaledLatestPhoto through
     * request code 33.
     */
    protected void cropAndSavePhoto(Context context, String filepath ) {

        if (displayedWindow == 12 && ! recoveryPending) {
            //// dla zdjecia cert
            saveScaledLatestPhoto(context);

        } else {

            if (filepath != null) {
                File file = new File(filepath);
                // Width and height are read before scaling. For example, 4400x3300 scales by 2.0
                // to 2200x1650, then rotates to 1650x2200.
                int bounds[] = readImageBounds(filepath);

                int width = bounds[0];
                int height = bounds[1];

                final int imageWidth = 2200;
                int scaledSize[] = computeScaledSize(filepath, imageWidth);

                Bitmap bitmap = AppHelper.decodeSampledBitmap(filepath, scaledSize[0], scaledSize[1]);
                if (bitmap != null) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledSize[0], scaledSize[1], false);
                    if (scaled != bitmap) {
                        bitmap.recycle();
                    }

                    //orientation
                    if (width > height) {
                        // landscape
                        bitmap = rotateBitmap(context, scaled, 90);
                        if (scaled != bitmap) {
                            scaled.recycle();
                        }

                    } else {
                        bitmap = scaled;
                    }


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                    byte[] decodedByte = baos.toByteArray();

                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(file);
                        fos.write(decodedByte);
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    bitmap.recycle();

                    Log.d("PhotoTaker", "Starting CropActivity with " + filepath);
                    // Input and output are the same Uri, so the cropped image replaces the file in
                    // place.
                    Crop.of(Uri.fromFile(new File(filepath)), Uri.fromFile(new File(filepath))).start(this, 33);
                }
            }

        }
    }

    /**
     * Only the window and item are saved; the photo path already survives in preferences.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("displayed_window", displayedWindow);
        outState.putInt("item_number", itemNumber);
    }

    /**
     * Reads the path from preferences rather than the field, so it works both in the normal flow
     * and after recreation.
     */
    private void processLatestPhoto(Context context) {
        String filepath = loadLatestPhotoPath();
        cropAndSavePhoto(context, filepath);
    }

    /**
     * If both sides are under maxScale, the size is returned unchanged; this includes {-1,-1} from
     * an unreadable file. Otherwise both sides are divided by longer/maxScale so that the longer
     * side becomes maxScale. Example: 2000x3600 at 1800 gives a scale of 2.0 and a result of
     * 1000x1800. A side exactly equal to maxScale gives a scale of 1.0.
     */
    public static int[] computeScaledSize(String filepath, int maxScale) {
        int[] bounds = readImageBounds(filepath);

        int w = bounds[0];
        int h = bounds[1];

        if (w < maxScale && h < maxScale) {
            return new int[]{w, h};
        } else {


            // both scales use the longer side, keeping the aspect ratio
            double scaleH, scaleW;
            if (h > w) {
                // portrait

                scaleH = h / (double) maxScale;
                scaleW = h / (double) maxScale;
            } else {

                scaleH = w / (double) maxScale;
                scaleW = w / (double) maxScale;
            }

            if (scaleH < 1 || scaleW < 1 ) {
                scaleW = 4;
                scaleH = 4;
            }

            int scaled_h = (int) (h / scaleH);
            int scaled_w = (int) (w / scaleW);

            int dimensions[] = {scaled_w, scaled_h};

            return dimensions;
        }
    }

    /*
        Sprawdza wysokosc i szerokosc zdjecia
     */

    private static int[] readImageBounds(String filepath) {

        // Decode Bitmap size and orientation with read only method
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read and no pixel memory is allocated;
        // outWidth and outHeight stay -1 when decoding fails.
        bmOptions.inJustDecodeBounds = true;

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(filepath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            // A missing file is reported as {-1,-1} instead of throwing.
            return new int[]{-1, -1};
        }

        BitmapFactory.decodeStream(in, null, bmOptions);

        int imageWidth = bmOptions.outWidth;
        int imageHeight = bmOptions.outHeight;

        int safetyCounter = 0;

        // While the size is unknown, it retries on the same stream every 50 ms. The loop breaks
        // once the counter passes 20, that is after 21 retries and about a second of sleeping, and
        // it may still return -1 values.
        while (imageHeight == -1 || imageWidth == -1) {

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BitmapFactory.decodeStream(in, null, bmOptions);
            imageWidth = bmOptions.outWidth;
            imageHeight = bmOptions.outHeight;

            Log.d("Dokumenty", safetyCounter + ", oW:" + imageWidth + ", oH:" + imageHeight);
            safetyCounter++;
            if (safetyCounter > 20)
                break;
        }

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new int[]{imageWidth, imageHeight};
    }

    /**
     * commit writes synchronously, so the path is on disk before the camera or picker takes over
     * and the process might be killed.
     */
    private void saveLatestPhotoPath(String path) {

        SharedPreferences settings = this.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();


        editor.putString("latestPhotoPath", path);

        editor.commit();
    }

    private String loadLatestPhotoPath() {
        SharedPreferences settings = this.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Returns an empty string when no path has been stored yet.
        return settings.getString("latestPhotoPath", "");
    }

    /**
     * Returns the EXIF TAG_ORIENTATION value, or 0 when the tag is absent or the file cannot be
     * opened; the local variable hides the static field.
     */
    public int readExifOrientation(String path) {
        ExifInterface exif = null;
        int exifOrientation = 0;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif != null)
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        return exifOrientation;
    }

    /**
     * Builds a RenderScript context for each call and destroys it before returning. The width and
     * height globals hold the input's dimensions, and the output bitmap has them swapped.
     */
    public static Bitmap rotateBitmap(final Context context, final Bitmap bitmap, int degrees) {

        final RenderScript rs = RenderScript.create(context);
        final ScriptC_rotator rotateScript = new ScriptC_rotator(rs);

        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        final Bitmap.Config bitmapConfig = bitmap.getConfig();
        rotateScript.set_width(bitmapWidth);
        rotateScript.set_height(bitmapHeight);

        // The input bitmap is recycled right after its allocation is built unless degrees is -1,
        // so callers must not use the input bitmap after this call.
        final Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        if (degrees != -1) {
            bitmap.recycle();
        }
        rotateScript.set_input(inAlloc);

        // if output bitmap is rotated, than inverse input/output
        final Bitmap outputBitmap = Bitmap.createBitmap(bitmapHeight, bitmapWidth, bitmapConfig);
        final Allocation outAlloc = Allocation.createFromBitmap(rs, outputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        // Degrees 90 or -1 run the swap kernel, and any other value runs inverse_swap. The kernel
        // runs over the output allocation and reads pixels through the input global set above.
        if (degrees == 90 || degrees == -1)
            rotateScript.forEach_swap(outAlloc, outAlloc);
            else
            rotateScript.forEach_inverse_swap(outAlloc, outAlloc);

        outAlloc.copyTo(outputBitmap);
        rs.destroy();
        return outputBitmap;
    }

    /**
     * Does nothing when the source is missing. Otherwise it creates the destination if needed and
     * copies the bytes with AppHelper.copyStream.
     */
    private static void copyFile(File sourceFile, File destFile) throws IOException {
        if (! sourceFile.exists() ) {
            return;
        }
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        if (destFile.exists()) {
            InputStream in = new FileInputStream(sourceFile);
            FileOutputStream out = new FileOutputStream(destFile);

            // Copy the bits from in stream to out stream
            AppHelper.copyStream(in, out);
        }
    }
}
