/*
 * Shows the signed-in user's profile. It first fills name, email and phone from stored preferences
 * so the screen is not blank, then asks the queue service for fresh user info and overwrites those
 * fields and a colored status badge with the reply. loaduserinfo runs once from onCreate and again
 * on each pull-to-refresh, and its handler shows and hides the shared progress dialog. Other
 * controls open booking history, the privacy policy or the app's store page, or close the screen.
 * The version name comes from the package manager, and onDestroy cancels the latest request and
 * dismisses the dialog.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends AppCompatActivity {

    private static final String TAG = "MyAccountActivity";

    private Context ctx;
    private String json;
    private ProgressDialog loading;
    /**
     * Handle of the most recent user-info request; each refresh replaces it, so onDestroy cancels
     * only the latest one.
     */
    private RequestHandle userinfoRequest;

    private PackageInfo pInfo;
    private int versionCode;
    private String versionName;

    /**
     * Cached values read from MainApplication.pref at startup and shown until a server reply
     * replaces the text views.
     */
    private String name,email,phone;

    private TextView nameTV,emailTV,phoneTV,versionTV,statusTV,checkupdateTV;
    private RelativeLayout btnclose;
    private CardView slothistorylyt,policylyt;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        getSupportActionBar().hide();

        setContentView(R.layout.activity_myaccount);

        btnclose = (RelativeLayout)findViewById(R.id.btnClose);
        nameTV = (TextView)findViewById(R.id.nameTV);
        emailTV = (TextView)findViewById(R.id.emailTV);
        phoneTV = (TextView)findViewById(R.id.phoneTV);
        statusTV = (TextView)findViewById(R.id.statusTV);
        versionTV = (TextView)findViewById(R.id.versionTV);
        checkupdateTV = (TextView)findViewById(R.id.checkTV);
        slothistorylyt = (CardView)findViewById(R.id.slothistorylyt);
        policylyt = (CardView)findViewById(R.id.privacypolicylyt);

        policylyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i1 = new Intent(ctx,PolicyActivity.class);
                startActivity(i1);
            }
        });

        // SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // implement setOnRefreshListener event on SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // stopping swipe refresh
                        swipeRefreshLayout.setRefreshing(false);

                        loaduserinfo();
                    }
                }
        );

        slothistorylyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i2 = new Intent(ctx, BookingHistoryActivity.class);
                startActivity(i2);
            }
        });

        // Keys are name, email and phoneno; a missing key yields an empty string, so the fields
        // start blank for a user with nothing stored.
        name = MainApplication.pref.getString("name","");
        email = MainApplication.pref.getString("email","");
        phone = MainApplication.pref.getString("phoneno","");

        nameTV.setText(name);
        emailTV.setText(email);
        phoneTV.setText(phone);

        // version code

        try {
            // Flag 0 requests basic package info. If NameNotFoundException is thrown for the app's
            // own package, the version text keeps its layout value.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;

            versionTV.setText(versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkupdateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG,"google play");

                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The market scheme opens an installed store app. If no activity handles it,
                    // ActivityNotFoundException makes this fall back to the store's web page in a
                    // browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        // Created before the first loaduserinfo call because that request's onStart shows this
        // dialog. A refresh cannot start earlier, since onCreate runs to the end first.
        loading = new ProgressDialog(ctx);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");

        loaduserinfo();

    }

    /**
     * Sends task getuserinfo with the stored id as user_id; an empty id is sent as is when none is
     * stored. Each call builds a new client with a persistent cookie store and a 20 second
     * timeout.
     */
    private void loaduserinfo(){

        AsyncHttpClient client = new AsyncHttpClient();
        String userid = MainApplication.pref.getString("id","");

        client.setCookieStore(new PersistentCookieStore(ctx));
        client.setTimeout(20000);
        RequestParams params = new RequestParams();
        params.put("task", "getuserinfo");
        params.put("user_id",userid);

        // The handle is saved so onDestroy can cancel the request.
        userinfoRequest = client.get("https://api.queueservice.example/services",params,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                loading.show();
                Log.d(TAG,"loaduserinfo >> ");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Decoded with the platform default charset, and the whole body is logged.
                json = new String(response);

                Log.d(TAG,"json string >> "+json);



                if(json!=null){
                    try {

                        JSONObject data = new JSONObject(json);

                        // getString throws JSONException when a key is missing rather than
                        // returning null. A reply lacking one of name, email, phoneno or status
                        // therefore stops at that key: fields set before it keep the new text, and
                        // the rest keep their stored values.
                        if(data.getString("name")!=null){

                            nameTV.setText(data.getString("name"));

                        }

                        if(data.getString("email")!=null){

                            emailTV.setText(data.getString("email"));

                        }

                        if(data.getString("phoneno")!=null){

                            phoneTV.setText(data.getString("phoneno"));

                        }

                        // Status is compared as a string. For example "2" gives Banned on red, "1"
                        // Active on green and "0" Inactive on red, while any other value leaves
                        // the badge as laid out.
                        if(data.getString("status")!=null){

                            if(data.getString("status").equalsIgnoreCase("2")){ // 2 banned

                                statusTV.setText("Banned");
                                // Every recognised state uses white text on a rounded colored
                                // background.
                                statusTV.setTextColor(Color.parseColor("#ffffff"));
                                statusTV.setBackground(ContextCompat.getDrawable(ctx,R.drawable.background_round_corner_red));
                            }

                            if(data.getString("status").equalsIgnoreCase("1")){ // 1 active

                                statusTV.setText("Active");
                                statusTV.setTextColor(Color.parseColor("#ffffff"));
                                statusTV.setBackground(ContextCompat.getDrawable(ctx,R.drawable.background_round_corner_green));
                            }

                            if(data.getString("status").equalsIgnoreCase("0")){ // 0 inactive

                                statusTV.setText("Inactive");
                                statusTV.setTextColor(Color.parseColor("#ffffff"));
                                statusTV.setBackground(ContextCompat.getDrawable(ctx,R.drawable.background_round_corner_red));

                            }

                        }

                    }catch (JSONException e){

                        // JSON parse failures are reported with the same message as network
                        // failures.
                        Toast.makeText(ctx,"Please check your internet connection",Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // Timeouts, connection errors and error status codes all end here with the same
                // message.
                Toast.makeText(ctx,"Please check your internet connection",Toast.LENGTH_LONG).show();

                loading.dismiss();
            }

            @Override
            public void onFinish() {
                // called when response completed, both success and failure
                loading.dismiss();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,"onstop");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        // Cancelling with interrupt allowed keeps a late reply from updating views of a destroyed
        // screen. Dismissing the dialog keeps it from staying attached to the closed window.
        userinfoRequest.cancel(true);
        loading.dismiss();
    }
}
