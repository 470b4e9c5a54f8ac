package com.talrotra.vmmo.fcm;

import com.google.firebase.iid.n;

public class MyFirebaseInstanceIDService extends n {
    public static Long customerId = null;
}
