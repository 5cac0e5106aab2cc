// Stand-in for Play services' tasks API (not served here), used by the FirebaseInstanceId stand-in.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
