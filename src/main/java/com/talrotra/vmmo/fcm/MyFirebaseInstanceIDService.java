/*
 * Holds a process-wide customer id, null until other code assigns it.
 */
package com.talrotra.vmmo.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    public static Long customerId = null;
}
