/* Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid). */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's token service.
 */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; does nothing here. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
