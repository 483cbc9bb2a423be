/*
 * Downloads an APK through the system DownloadManager and opens the package installer once it
 * finishes. getInstance hands out one shared object; download clears old files, enqueues the
 * request, stores its id and file name in preferences and registers the completion receiver. The
 * receiver calls installCompletedDownload, which looks the download up by the stored id, builds an
 * install intent from the stored name and unregisters itself once the download has succeeded,
 * failed or can no longer be found. The two preference keys are the only link between enqueueing
 * and installing, so a second download overwrites what the receiver will look up.
 */
package com.zenvolio.core.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.config.FileSaveDir;

import java.io.File;

public class ApkDownloader {

    private DownloadManager downloadManager;

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls still yield a
     * single object.
     */
    private static ApkDownloader instance;

    private ApkDownloader() {
        // Taken from the application context once; the same manager is used both to enqueue and
        // later to query the download.
        downloadManager = (DownloadManager) BaseApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public synchronized static ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

    public void download(String url) {
        try {
            Uri resource = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(resource);
            // Mobile data and Wi-Fi are both allowed, but the next line stops the transfer while
            // roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            //设置文件类型
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The MIME type comes from the URL's file extension, so a URL whose extension is
            // unknown or missing yields null here.
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
                    .getFileExtensionFromUrl(url));
            request.setMimeType(mimeString);
            //在通知栏中显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            // Timestamp-based name, so each call writes a fresh file instead of colliding with an
            // earlier one.
            String apkName = System.currentTimeMillis() + ".apk";
            // Creates the APK folder, or empties it if it already exists, so older downloads do
            // not pile up there.
            File apkDir = new File(FileSaveDir.APK_PATH);
            if(!apkDir.exists()) {
                apkDir.mkdirs();
            } else {
                for (File file : apkDir.listFiles()) {
                    file.delete();
                }
            }
            // Only enqueues when external storage is mounted; otherwise the user just sees a toast
            // and nothing is queued.
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                request.setDestinationInExternalPublicDir(FileSaveDir.APK_SAVE_PATH, apkName);
                //设置通知的标题
                request.setTitle(BaseApplication.getContext().getString(R.string.app_name));
                // The id and name are persisted so the receiver can find this download and its
                // file after it completes.
                long id = downloadManager.enqueue(request);
                PrefsUtil.putLong2("downmanager_id", id);
                PrefsUtil.putString3("downmanager_name", apkName);
                // 注册广播接收者，监听下载状态
                BaseApplication.getContext().registerReceiver(
                        downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            } else {
                CommonUtils.showToast(BaseApplication.getContext(), "没有检测到SD卡");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Listens for completion broadcasts; which download finished is checked against the stored id,
     * not read from the intent.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                installCompletedDownload();
            }
        }
    };

    /**
     * Queries by the stored id, falling back to 0. The receiver stays registered only while the
     * row exists with a status other than successful or failed.
     */
    private void installCompletedDownload() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(PrefsUtil.getLong2("downmanager_id", 0));
        Cursor cur = downloadManager.query(query);
        // 检查下载状态
        if (cur.moveToFirst()) {
            int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (DownloadManager.STATUS_SUCCESSFUL == cur
                    .getInt(columnIndex)) {
                String apkName = PrefsUtil.getString3("downmanager_name", "");
                if(!TextUtils.isEmpty(apkName)) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        ApkDownloader.getInstance().installApk(
                                new File(Environment.getExternalStorageDirectory() + FileSaveDir.APK_SAVE_PATH, apkName),
                                BaseApplication.getContext());
                    } else {
                        Intent targetIntent = new Intent();
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        targetIntent.setAction(Intent.ACTION_VIEW);
                        targetIntent.setDataAndType(Uri.parse("file://" + FileSaveDir.APK_PATH + apkName),
                                "application/vnd.android.package-archive");
                        BaseApplication.getContext().startActivity(targetIntent);
                    }
                }
                // Unregistered after handling success, including when the stored name is empty and
                // nothing is installed.
                BaseApplication.getContext().unregisterReceiver(downloadCompleteReceiver);
            } else if (DownloadManager.STATUS_FAILED == cur.getInt(columnIndex)) {
                BaseApplication.getContext().unregisterReceiver(downloadCompleteReceiver);
            }
        } else {
            BaseApplication.getContext().unregisterReceiver(downloadCompleteReceiver);
        }
        cur.close();

    }

    /**
     * Wraps the file in a content URI under this authority, which has to match a provider declared
     * in the manifest, and grants the installer read access to it.
     */
    private void installApk(File file, Context context) {
        Uri uri = FileProvider.getUriForFile(context, "com.zenvolio.core.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
