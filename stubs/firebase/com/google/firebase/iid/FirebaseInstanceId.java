// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): the served library asks Google Play
// services for the push token, which no JVM host has, so its fetch always fails here. This keeps the members the
// app calls and hands out a token made on this device (one per process), as the real one would after its fetch.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // The task is already complete and holds this process's token, while the library's task
        // completes only after its fetch.
        return Tasks.forResult(new InstanceIdResult(token));
    }

    public String getToken() {
        return token;
    }
}
