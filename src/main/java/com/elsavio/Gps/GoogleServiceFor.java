/*
 * Handles each start intent on a worker thread by putting the service into the foreground with an
 * ongoing notification and removing it at once. IntentService stops itself when its queue is
 * empty.
 */
package com.elsavio.Gps;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.elsavio.R;

public class GoogleServiceFor extends IntentService {
    /**
     * Different from the id 1 used by GoogleService.
     */
    private static int FOREGROUND_ID = 1338;
    public GoogleServiceFor() {
        super("GoogleServiceFor");
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        startForeground(FOREGROUND_ID, buildForegroundNotification("AC400"));
        // true also removes the notification, so it is shown only briefly.
        stopForeground(true);
    }
    private Notification buildForegroundNotification(String filename) {
        NotificationCompat.Builder b=new NotificationCompat.Builder(this);
        b.setOngoing(true);
        b.setContentTitle(getString(R.string.app_name))
                .setContentText(filename)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("Test");
        return(b.build());
    }
}
