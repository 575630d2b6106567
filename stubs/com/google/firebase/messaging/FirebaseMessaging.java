// Stand-in for Firebase Messaging's FirebaseMessaging: no push service here, so getToken()
// completes with a registration token made on the device (a random UUID kept for the process);
// not the real SDK.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null)
            token = UUID.randomUUID().toString().replace("-", "");
        return Tasks.forResult(token);
    }
}
