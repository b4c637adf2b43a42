// Stand-in for Firebase Instance ID's result type (see FirebaseInstanceId in this folder).
package com.google.firebase.iid;

/**
 * Firebase's InstanceIdResult is an interface that also gives getId(), while this class carries
 * only the token.
 */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
