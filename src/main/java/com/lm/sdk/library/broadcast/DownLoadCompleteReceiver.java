/*
 * Reacts to the DownloadManager completion broadcast by launching the package installer for the
 * finished file. onReceive passes the download id to installApk. installApk asks DownloadManager
 * for the file's content URI, turns it into a file path through getRealPathFromURI, wraps that
 * path in a FileProvider URI and starts an install view from the current foreground activity.
 * Notification-click broadcasts are received but do nothing.
 */
package com.lm.sdk.library.broadcast;

import androidx.core.content.FileProvider;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lm.sdk.library.utils.ActManagerLib;
import com.lm.sdk.library.utils.ConditionsUtils;

import java.io.File;

public class DownLoadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // -1 is used when the broadcast carries no download id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            installApk(context, downloadId);
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
        }
    }

    private void installApk(Context context, long downloadApkId) {
        DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadFileUri = downManager.getUriForDownloadedFile(downloadApkId);
        Intent install = new Intent(Intent.ACTION_VIEW);
        try {
            // Lets the installer activity read the FileProvider URI that is set below.
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            /*将外部文件UR转换为FileProvider的uri，否则报错  FileUriExposedException
                            * 第二个参数："com.xxxx.xxxx.fileprovider"，需要和 conf  --  AndroidManifest.xml定义的一致*/
            String authority = "com.smart.bing" + ".fileprovider";
            // If no path is found, new File(null) throws a NullPointerException, which the catch
            // block below only prints.
            Uri uri = FileProvider.getUriForFile(ConditionsUtils.getContext(), authority, new File(getRealPathFromURI(context, downloadFileUri)));
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // When no activity is tracked as current, the install is skipped without any message.
            if (ActManagerLib.getAppManager().currentActivity() == null) {
            } else {
                ActManagerLib.getAppManager().currentActivity().startActivity(install);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getRealPathFromURI(Context context, Uri contentUri) {
        // Queries the content URI for its DATA column only; the result stays null when the cursor
        // is null or has no rows, and only the first row is read.
        String[] proj = {MediaStore.Images.Media.DATA};
        @SuppressLint("Recycle") Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        String result = null;
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
        }
        cursor.close();
        return result;
    }

}
