/*
 * After a three-second splash, routes to the first unfinished onboarding step using three boolean
 * flags from MainApplication.pref. The steps are checked in a fixed order: phone verified, then
 * details entered, then guide shown, then the main screen. Missing keys read as false, so a fresh
 * install starts at EmailVerifyActivity. Every branch ends with the splash finishing itself.
 */
package com.dravivik.smartqueue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;

import com.dravivik.smartqueue.MainActivity;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    private Context ctx;
    private AppCompatButton nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);

        // The Handler is created on the main thread, so the routing runs there after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Each flag defaults to false when the key is absent.
                Boolean isPhoneVerified = MainApplication.pref.getBoolean("isPhoneVerified", false);
                Boolean isKeyInDetail = MainApplication.pref.getBoolean("isKeyInDetail", false);
                Boolean isShowGuide = MainApplication.pref.getBoolean("isShowGuide", false);

                // The order decides the screen. For example, isPhoneVerified true and
                // isKeyInDetail false leads to EditInfoActivity even when isShowGuide is already
                // true.
                if (!isPhoneVerified){
                    Log.d(TAG, "masuk verification");
                    // verify the user first
                    Intent i = new Intent(ctx, EmailVerifyActivity.class);
                    startActivity(i);
                } else {
                    if (!isKeyInDetail){
                        Log.d(TAG, "masuk key in detail");
                        // enter info detail
                        Intent i = new Intent(ctx, EditInfoActivity.class);
                        startActivity(i);
                    } else {
                        if (!isShowGuide){
                            Log.d(TAG, "masuk quick guide");
                            // show quick guide
                            Intent i = new Intent(ctx, TutorialActivity.class);
                            startActivity(i);
                        } else {
                            Log.d(TAG, "masuk main");
                            // to homepage
                            Intent i = new Intent(ctx, MainActivity.class);
                            // Sets the same isSplash extra that TutorialActivity sets when it
                            // opens the main screen.
                            i.putExtra("isSplash", true);
                            // NEW_TASK with CLEAR_TASK clears the existing task, so MainActivity
                            // becomes the root and back cannot reach earlier screens.
                            i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    }
                }

                // Runs after every branch, so the splash never stays on the back stack.
                finish();
            }
        }, 3000); // 3 seconds
    }

    /**
     * The empty body ignores back during the delay. The routing still fires.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
