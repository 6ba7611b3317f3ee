package doc.freelance.droid.com.dokumenty;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Finds the file behind a Uri that a picker returned. When the provider shows no readable file,
 * the content is copied into destPath instead, and null is returned: callers then treat an empty
 * destPath as failure.
 */
public class ProviderFileCopier {

    /**
     * Returns the readable filesystem path behind a file:// or content:// Uri, or null. In the
     * null case the Uri's content has been copied to destPath, if it could be read at all. The
     * activity may be null.
     */
    public static String resolveFilePath(Context context, Uri uri, String destPath, Activity activity) {
        String path = findFilePath(context, uri);
        if (path != null && new File(path).canRead()) {
            return path;
        }

        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input != null) {
                AppHelper.copyStream(input, new FileOutputStream(destPath));
            }
        } catch (Exception e) {
            Log.e("Dokumenty", "ProviderFileCopier: cannot copy " + uri + " to " + destPath, e);
        }
        return null;
    }

    private static String findFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.jpg" (external storage), "image:42" (media)
            // or "raw:/storage/.../Download/a" (downloads).
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (split.length == 2) {
                String authority = uri.getAuthority();
                if ("com.android.externalstorage.documents".equals(authority) && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                if ("com.android.providers.media.documents".equals(authority) && "image".equals(split[0])) {
                    return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
                if ("com.android.providers.downloads.documents".equals(authority) && "raw".equals(split[0])) {
                    return split[1];
                }
            }
        }
        return queryDataColumn(context, uri, null, null);
    }

    /**
     * The _data column holds the file path where the provider offers one; providers without it
     * throw or return null.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.d("Dokumenty", "ProviderFileCopier: no _data for " + uri + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
