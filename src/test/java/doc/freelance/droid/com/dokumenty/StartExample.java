/*
 * Runnable example rather than an assertion test. It launches the activity with a launcher intent,
 * answers the storage request as granted, and lets two seconds of main looper time pass. It then
 * prints the toolbar title, the flipper's displayed child, whether each home button has an icon,
 * and each shown dialog with its texts. Native graphics mode lets it draw the window's decor view
 * into a bitmap and write it as a PNG under target.
 */
package doc.freelance.droid.com.dokumenty;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start: launches MainActivity as the launcher does, grants storage at the system's
 * prompt as a user would, and prints what the screen shows (and saves it as target/start.png).
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the activity through creation to a resumed, visible state.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Granting in the application's shadow first makes later permission checks pass; the
        // result is then delivered by hand with code 11, as the prompt would deliver it.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(11, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Two seconds of posted work, enough for delayed startup tasks to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewflipper);
        System.out.println("Title: " + toolbar.getTitle());
        System.out.println("Window: " + flipper.getDisplayedChild());
        int[] buttons = {R.id.imageButton, R.id.imageButton2, R.id.imageButton3, R.id.imageButton5,
                R.id.imageButton4, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8};
        for (int id : buttons) {
            ImageButton button = (ImageButton) activity.findViewById(id);
            System.out.println("  button " + activity.getResources().getResourceEntryName(id)
                    + (button.getDrawable() != null ? " with its icon" : " without icon"));
        }
        // The set drops repeats from the shown-dialogs list while keeping the order they were
        // first shown in.
        for (Dialog dialog : new java.util.LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            System.out.println("Dialog: " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? " showing " : " closed ") + texts(dialog.getWindow().getDecorView()));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the view must already be measured.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk: a text view gives its text in brackets, or nothing when empty; a group
     * joins its children; any other view gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? "[" + text + "] " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
