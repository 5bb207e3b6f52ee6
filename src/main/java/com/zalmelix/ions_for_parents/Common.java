package com.zalmelix.ions_for_parents;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers the screens share: the app's private files, connectivity, and downloads.
 */
public class Common {
    /**
     * Last change of a private file in milliseconds, 0 when there is no such file.
     */
    public static long getModifiedTime(Context context, String sFile) {
        return new File(context.getFilesDir(), sFile).lastModified();
    }

    /**
     * A private file's text, "" when it is missing or can't be read.
     */
    public static String readFile(Context context, String sFile) {
        try (FileInputStream fisFile = context.openFileInput(sFile)) {
            return readStream(fisFile);
        } catch (Exception e) {
            return "";
        }
    }

    public static String readStream(InputStream isSource) throws IOException {
        ByteArrayOutputStream baosContents = new ByteArrayOutputStream();
        byte[] bBuffer = new byte[8192];
        for (int iRead; (iRead = isSource.read(bBuffer)) != -1; ) {
            baosContents.write(bBuffer, 0, iRead);
        }
        return baosContents.toString("UTF-8");
    }

    public static boolean writeFile(Context context, String sFile, String sContents) {
        try (FileOutputStream fosFile = context.openFileOutput(sFile, Context.MODE_PRIVATE)) {
            fosFile.write(sContents.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOffline(Context context) {
        ConnectivityManager cmManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo niActive = cmManager == null ? null : cmManager.getActiveNetworkInfo();
        return niActive == null || !niActive.isConnected();
    }

    /**
     * From Android 10 saving into Downloads needs no permission. Before it, a missing permission is
     * asked for and false is returned, so the caller stops until the user has answered.
     */
    public static boolean checkWritePermission(Activity activity, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    /**
     * Queues the URL with DownloadManager into the folder, under the URL's name after its last
     * slash.
     */
    public static void addToDownloads(Context context, File fFolder, String sUrl) {
        String sFileName = sUrl.substring(sUrl.lastIndexOf("/") + 1);
        DownloadManager.Request objRequest = new DownloadManager.Request(Uri.parse(sUrl));
        objRequest.setTitle(sFileName);
        objRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        objRequest.setDestinationUri(Uri.fromFile(new File(fFolder, sFileName)));
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(objRequest);
    }

    /**
     * Offers the file to the app that views its type, through the FileProvider.
     */
    public static void openApp(Context context, String sPath) {
        try {
            File fFile = new File(sPath);
            String sType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    sPath.substring(sPath.lastIndexOf(".") + 1).toLowerCase());
            Intent objIntent = new Intent(Intent.ACTION_VIEW);
            objIntent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fFile), sType);
            objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(objIntent);
        } catch (Exception e) {
            Toast.makeText(context, "No App found to open this File", Toast.LENGTH_LONG).show();
        }
    }

    public static void downloadCompleted(Activity activity, Context context, long lDownloadId) {
        downloadCompleted(activity, context, lDownloadId, false);
    }

    /**
     * Reports one of this app's downloads once it ends; with bOpen a finished file is opened too.
     * An id that DownloadManager doesn't know for this app is ignored.
     */
    public static void downloadCompleted(Activity activity, Context context, long lDownloadId, boolean bOpen) {
        DownloadManager dmManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor cDownload = dmManager.query(new DownloadManager.Query().setFilterById(lDownloadId))) {
            if (cDownload == null || !cDownload.moveToFirst()) {
                return;
            }
            int iStatus = cDownload.getInt(cDownload.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (iStatus == DownloadManager.STATUS_SUCCESSFUL) {
                String sPath = Uri.parse(cDownload.getString(cDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                Toast.makeText(activity, "Download completed: " + new File(sPath).getName(), Toast.LENGTH_LONG).show();
                if (bOpen) {
                    openApp(activity, sPath);
                }
            } else if (iStatus == DownloadManager.STATUS_FAILED) {
                Toast.makeText(activity, "An ERROR occurred while downloading the File, please re-try", Toast.LENGTH_LONG).show();
            }
        }
    }
}
