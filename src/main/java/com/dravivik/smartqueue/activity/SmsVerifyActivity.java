/*
 * Collects a phone number through a country picker, asks the user to confirm it in a dialog, and
 * then requests a verification code from the web service. A confirmed number shows the shared
 * progress dialog. After a one-second delay, getverificationcode sends the request, and the
 * request callbacks dismiss that dialog. A response with success "1" opens CodeVerifyActivity,
 * carrying the code and both forms of the number. Any other outcome leaves the user on this screen
 * with a toast.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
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

public class SmsVerifyActivity extends AppCompatActivity {

    private static final String TAG = "SmsVerifyActivity";

    private Context ctx;
    private AlertDialog alertDialog;
    private ProgressDialog loading;

    private AppCompatButton nextBtn;
    private EditText input_phonenum;
    private CountryCodePicker ccp;

    /**
     * Holds the code from the last successful response, which is handed to the next screen. It
     * stays empty until then.
     */
    private String verifycode = "";
    /**
     * Raw response body, overwritten by each response.
     */
    private String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        getSupportActionBar().hide();
        setContentView(R.layout.activity_smsverify);

        nextBtn = (AppCompatButton) findViewById(R.id.nextBtn);
        input_phonenum = (EditText) findViewById(R.id.input_phonenum);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);

        // Linking the edit text lets the picker combine the chosen country code with the typed
        // digits. getFullNumber and getFullNumberWithPlus, used in the dialog and in the request,
        // depend on this link.
        ccp.registerCarrierNumberEditText(input_phonenum);

        // One dialog is created here and reused. The confirm button shows it, and the request
        // callbacks dismiss it.
        loading = new ProgressDialog(ctx);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The only check before confirming is that the field is not empty. Any non-empty
                // text reaches the dialog.
                if (input_phonenum.getText().length() > 0) {
                    alertDialog = new AlertDialog.Builder(ctx)
                            .setMessage(Html.fromHtml("Please confirm your phone number" + "<p><big><b>" + "\t\t\t\t\t\t" +  ccp.getFullNumberWithPlus() + "</b></big></p>A Verification code will be sent to this number."))
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    loading.show();

                                    // The request starts one second after YES is pressed, with the
                                    // progress dialog already showing.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            Log.d(TAG, "isValidFullNumber >>" + ccp.getFullNumber());

                                            getverificationcode();

                                            // The toast appears as soon as the request is queued,
                                            // before any response, so it shows even if the request
                                            // later fails.
                                            Toast.makeText(ctx, "Verification code will be sent to " + ccp.getFullNumberWithPlus(), Toast.LENGTH_LONG).show();

                                        }
                                    }, 1000); // 1 second
                                }
                            }).setCancelable(true)
                            .setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // EDIT empties the field so the whole number is typed again.
                                    input_phonenum.setText("");
                                }
                            })
                            .create();
                    alertDialog.show();
                } else {
                    Toast.makeText(ctx, "Please fill in your phone number", Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    /**
     * Sends a GET with phoneno set to the picker's full number without the plus sign, and task set
     * to getverificationcode. It uses a 20-second timeout and a persistent cookie store.
     */
    private void getverificationcode() {
        RequestParams params = new RequestParams();
        params.put("phoneno", ccp.getFullNumber());
        params.put("task", "getverificationcode");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(getApplicationContext());
        client.setCookieStore(myCookieStore);
        client.setTimeout(20000);
        client.get("https://ws.queueservice.example/services", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                Log.d(TAG, "start display sms api >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                json = new String(response);
                Log.d(TAG, "json string received");

                if (json != null) {
                    try {
                        JSONObject jsonobj = new JSONObject(json);

                        // success is compared as text, ignoring case. Any value other than "1"
                        // shows the server's error_msg. A missing success, code or error_msg key
                        // throws and ends in the catch block.
                        if ((jsonobj.getString("success").equalsIgnoreCase("1"))) {
                            verifycode = jsonobj.getString("code");

                            Log.d(TAG, "verify code received");

                            Intent i = new Intent(ctx, CodeVerifyActivity.class);

                            i.putExtra("verify_code", verifycode);
                            // phone_no carries the picker's full number, while phone_no_wcode
                            // carries only the typed text, trimmed.
                            i.putExtra("phone_no", ccp.getFullNumber());
                            i.putExtra("phone_no_wcode", input_phonenum.getText().toString().trim());

                            // This activity is not finished, so going back from the next screen
                            // returns here. onFinish dismisses the progress dialog.
                            startActivity(i);

                        } else {
                            Toast.makeText(getApplicationContext(), jsonobj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            loading.dismiss();
                        }

                    } catch (JSONException e) {
                        // A body that is not valid JSON gets the same message as a network
                        // failure.
                        Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Covers non-success status codes and timeouts. onFinish also runs afterwards.
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                loading.dismiss();
            }

            // Runs after both onSuccess and onFailure, so this is the dismissal for the success
            // path.
            @Override
            public void onFinish() {
                // called when the request has finished, on success or failure
                loading.dismiss();
            }
        });
    }

    /**
     * Back simply closes this screen without the default handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
