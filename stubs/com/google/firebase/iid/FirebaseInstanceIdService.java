/*
 * Stand-in for Firebase Instance ID (needs a Firebase project and Google Play services, not
 * served): the instance-id service base, which the push host binds to.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lacks the library's onTokenRefresh callback.
 */
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
