/*
 * Keeps one builder and one notification id per download; every update reposts the same id, so the
 * notification is replaced rather than added.
 */
package com.zenvolio.core.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * A status-bar notification showing the progress of a download.
 */
public class DownNotification {

    private static final String CHANNEL_ID = "download";

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;
    private final int id;

    public DownNotification(Context context, int id, String title) {
        this.id = id;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating the same channel id again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Alerting only once keeps each progress update from making a sound or popping up again.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setOnlyAlertOnce(true);
    }

    /**
     * Changes made through the returned builder appear on the next setProgress or
     * setProgressComplete call.
     */
    public NotificationCompat.Builder getmBuilder() {
        return builder;
    }

    public void setProgress(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        notifyManager();
    }

    public void setProgressComplete(String text) {
        // A max and progress of 0 with indeterminate false removes the bar.
        builder.setContentText(text)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setProgress(0, 0, false);
        notifyManager();
    }

    private void notifyManager() {
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }
}
