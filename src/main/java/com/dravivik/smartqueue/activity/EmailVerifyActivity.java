/*
 * Collects an email address, asks the user to confirm it in a dialog, then requests a verification
 * code for it from the queue service and passes the code and email on to CodeVerifyActivity.
 * Control flows from the Next button to the confirmation dialog, whose YES button shows the
 * progress dialog and calls getverificationcode. The asynchronous response handler then either
 * starts the next screen or shows the server's error message. The progress dialog and the email
 * field are shared by the dialog callbacks and the response handler, so both are set up in
 * onCreate before any click can happen.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailVerifyActivity extends AppCompatActivity {

    private static final String TAG = "EmailVerifyActivity";

    private AppCompatButton nextBtn;
    /**
     * Holds the code returned by the server; it stays empty until a successful response sets it.
     */
    private String verifycode = "";

    private ProgressDialog loading;
    /**
     * Raw body of the last response, kept as a field so the handler callbacks can read it.
     */
    private String json;

    private Context ctx;
    private CountryCodePicker ccp;
    private EditText input_email;

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        getSupportActionBar().hide();

        setContentView(R.layout.activity_emailverify);

        nextBtn = (AppCompatButton) findViewById(R.id.nextBtn);
        input_email = (EditText) findViewById(R.id.input_email);

        // Built once here and reused by every request, so show and dismiss always act on the same
        // dialog.
        loading = new ProgressDialog(ctx);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty field opens the dialog; the text is not otherwise checked as an
                // email address.
                if(input_email.getText().length()>0) {
                    alertDialog = new AlertDialog.Builder(ctx)
                            .setMessage(" Please confirm your email address \n\n " + input_email.getText().toString() + " \n\n A Verification code will be sent to this email.")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Shown before the request starts so the user cannot act again
                                    // while it runs; the handler's onFinish dismisses it on both
                                    // success and failure.
                                    loading.show();

                                    getverificationcode();

                                }
                            }).setCancelable(true)
                            .setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // EDIT clears the field so the user retypes the whole address;
                                    // the dialog closes either way.
                                    input_email.setText("");
                                }
                            }).create();
                    alertDialog.show();
                }else{
                    Toast.makeText(ctx,"Please fill in your email",Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Sends the typed email and task getverifyemail as GET query parameters. The call returns at
     * once, and results arrive in the handler callbacks below on the main thread.
     */
    private void getverificationcode(){

        RequestParams params = new RequestParams();
        params.put("email",input_email.getText().toString());
        params.put("task", "getverifyemail");

        AsyncHttpClient client = new AsyncHttpClient();
        // Cookies persist across app restarts, so any server session set by earlier requests is
        // sent again here.
        client.setCookieStore(new PersistentCookieStore(getApplicationContext()));
        // 20000 ms, so a stalled request ends in onFailure after 20 seconds instead of waiting
        // indefinitely.
        client.setTimeout(20000);
        client.get("https://api.queueservice.example/services",params,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                Log.d(TAG,"start display sms api >> ");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Decodes the body with the platform default charset.
                json = new String(response);

                // the response carries the verification code, so it is not logged
                Log.d(TAG,"json string received");



                if(json!=null){
                    try {

                        JSONObject data = new JSONObject(json);
                        // success is compared as the string "true", ignoring case. A missing
                        // success, code or error_msg key throws JSONException and falls to the
                        // catch below.
                        if(data.getString("success").equalsIgnoreCase("true")){

                            verifycode = data.getString("code");

                            Log.d(TAG,"verify code received");

                            Toast.makeText(ctx,"Verification code has been sent to "+input_email.getText().toString(),Toast.LENGTH_LONG).show();

                            // The code and the email reach the next screen as extras named
                            // verify_code and email, which that screen must read under the same
                            // names.
                            Intent i1 = new Intent(ctx, CodeVerifyActivity.class);
                            i1.putExtra("verify_code", verifycode);
                            i1.putExtra("email", input_email.getText().toString());
                            startActivity(i1);

                        }else{
                            // On a refusal the server's error_msg text is shown as is, and the
                            // user stays on this screen to try again.
                            Toast.makeText(getApplicationContext(),data.getString("error_msg"),Toast.LENGTH_LONG).show();
                            loading.dismiss();
                        }

                    }catch (JSONException e){

                        // A body that is not valid JSON is reported to the user as a connection
                        // problem.
                        Toast.makeText(ctx,"Please check your internet connection",Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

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


    /**
     * Back closes this screen directly with finish.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
