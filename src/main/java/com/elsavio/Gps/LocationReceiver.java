/*
 * Starts both GoogleService and GoogleServiceFor whenever any broadcast it is registered for
 * arrives.
 */
package com.elsavio.Gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, GoogleService.class));
        context.startService(new Intent(context, GoogleServiceFor.class));
    }
}
