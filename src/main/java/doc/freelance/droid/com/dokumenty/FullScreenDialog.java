package doc.freelance.droid.com.dokumenty;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * Dialog showing a single image over a transparent window. Tapping the image dismisses it.
 */
public class FullScreenDialog extends Dialog implements View.OnClickListener {

    Context context;
    int screenHeight;
    int screenWidth;

    ImageView previewImage;

    // FIXME: Rather than just one I might need array of those. And when full screen is clicked all of them are scrolled

    public FullScreenDialog(Context context) {
        super(context);
        // Must come before setContentView, otherwise Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.context = context;
        previewImage = (ImageView) findViewById(R.id.helpImage);
        previewImage.setOnClickListener(this);

        // The screen size is captured once at construction. setHelpImage uses the height.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        setCancelable(true);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        Log.d("FullScreenDialog", "Window height: " + screenHeight + " width: " + screenWidth);
    }

    public void setHelpImage(int resourceId) {
        com.squareup.picasso.Picasso.with(context).load(resourceId).resize(0, screenHeight).into(previewImage);
    }

    public void showHelp(int resourceId) {
        setHelpImage(resourceId);
        show();
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
