// Stand-in for Firebase's InstanceIdResult (firebase-iid, push service not rebuilt here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
