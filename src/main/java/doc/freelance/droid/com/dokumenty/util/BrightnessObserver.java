/*
 * Watches the system screen-brightness setting and, on each change, calls BrightnessChanger again.
 * Normal mode therefore follows the system setting, while night mode stays at its fixed 0.1. The
 * caller must pair registerObserver with unRegisterObserver. The handler decides which thread
 * onChange runs on.
 */
package doc.freelance.droid.com.dokumenty.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

public class BrightnessObserver extends ContentObserver {
    final ContentResolver contentResolver;
    BrightnessChanger mBrightnessChanger;
    Uri settingsUri;
    Context mContext;

    public BrightnessObserver(Handler handler, Context context, BrightnessChanger brightnessChanger) {
        super(handler);
        mContext = context;
        contentResolver = context.getContentResolver();
        settingsUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        mBrightnessChanger = brightnessChanger;
    }

    public void registerObserver(){
        // Passing false watches only this exact setting URI, not the URIs below it.
        contentResolver.registerContentObserver(settingsUri, false, this);
    }

    public void unRegisterObserver(){
        contentResolver.unregisterContentObserver(this);
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        mBrightnessChanger.changeBrightNess();
    }
}
