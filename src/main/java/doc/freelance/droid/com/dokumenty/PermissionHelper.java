/*
 * Wraps runtime permission checks, permission requests and an explanation dialog for one activity.
 */
package doc.freelance.droid.com.dokumenty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

public class PermissionHelper {

    Activity activity;
    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only when the permission is currently granted to the app.
     */
    protected boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult, tagged with requestId.
     */
    protected void requestPermissions(int requestId, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestId);
    }

    protected void showPermissionRationale() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.dialog_request_permission_rationale))
                .setPositiveButton(activity.getResources().getString(R.string.ok), null)
                .create();

        // The dialog is shown before its buttons are looked up, because an AlertDialog creates
        // them during show(); the OK button only closes it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
    }
}
