/*
 * Lets the user confirm a verification code that the launching Intent supplies, along with either
 * an email or a phone number that decides the layout, the dialog text and the resend request.
 * onCreate reads the extras, picks the layout and starts a 60-second countdown that keeps the
 * resend button disabled. The verify button compares the typed text with the stored code. On a
 * match it opens EditInfoActivity and saves the contact details and a verified flag to the shared
 * preferences. The resend button asks for confirmation, then resendverificationcode fetches a new
 * code from the web service, replaces verifycode and restarts the countdown. Wherever both
 * contacts are checked, email takes precedence over phone number.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeVerifyActivity extends AppCompatActivity {
    private Context ctx;
    private static final String TAG = "CodeVerifyActivity";
    private EditText inputcode;
    private AppCompatButton verifyBtn;
    private AppCompatButton resendBtn;
    private int counter;
    /**
     * Code the typed input must match; it starts as the "verify_code" extra and is replaced after
     * each successful resend.
     */
    private String verifycode = "";
    /**
     * getStringExtra returns null for an absent extra, so these defaults are overwritten, and a
     * null email or phone_no is how the rest of the class tells the email flow from the SMS flow.
     */
    private String phone_no = "", phone_no_wcode = "";
    private String email = "";
    private String json;
    private ProgressDialog loading;
    private CountDownTimer resendTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ctx = this;
        Intent intent = getIntent();
        verifycode = intent.getStringExtra("verify_code");
        email = intent.getStringExtra("email");
        phone_no = intent.getStringExtra("phone_no");
        phone_no_wcode = intent.getStringExtra("phone_no_wcode");
        Log.d(TAG, "verify code received,email>>>>>>"+ email);
        Log.d(TAG, "verify code received,phone_no>>>>>>"+ phone_no);
        getSupportActionBar().hide();
       // Email wins if both extras are present; both layouts must contain the button and input ids
       // looked up below.
       if(email !=null){
           setContentView(R.layout.activity_codeverify);
       }else if(phone_no !=null){
           setContentView(R.layout.activity_codeverify_sms);
       }

        verifyBtn = (AppCompatButton) findViewById(R.id.verifyBtn);
        resendBtn = (AppCompatButton) findViewById(R.id.resendBtn);
        inputcode = (EditText)findViewById(R.id.input_verifycode);
        loading = new ProgressDialog(ctx);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");
        // Resend starts greyed out with black text and stays disabled until the countdown's
        // onFinish re-enables it.
        resendBtn.setEnabled(false);
        resendBtn.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.roundbuttongrey));
        resendBtn.setTextColor(Color.parseColor("#000000"));
        resendTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Shows minutes and leftover seconds: at 59000 ms, toMinutes gives 0 and toSeconds
                // gives 59, so "0:59"; at 60000 ms it is 1 minute and 60 − 60 = 0 seconds, so
                // "1:00".
                resendBtn.setText("Resend Code in "+String.format("%d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            // Reverses the grey state set above: the button gets the active drawable, white text
            // and its plain label.
            public void onFinish() {
                resendBtn.setEnabled(true);
                resendBtn.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.roundbutton));
                resendBtn.setTextColor(Color.parseColor("#ffffff"));
                resendBtn.setText("Resend Code");

            }
        }.start();
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is always rejected, and the comparison with the stored code ignores
                // case.
                if(!inputcode.getText().toString().equalsIgnoreCase("") && inputcode.getText().toString().equalsIgnoreCase(verifycode)){
                    Intent intent = new Intent(ctx, EditInfoActivity.class);
                    // These flags clear the current task, so Back from the next screen does not
                    // return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // EditInfoActivity chooses its layout from these keys; commit writes them
                    // synchronously, before this handler returns and therefore before the new
                    // activity's onCreate runs.
                    SharedPreferences.Editor editor = MainApplication.pref.edit();
                    editor.putBoolean("isPhoneVerified", true);
                    editor.putString("email",email);
                    editor.putString("phone_no", phone_no);
                    editor.putString("phone_no_wcode", phone_no_wcode);
                    editor.commit();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Not a valid verification code", Toast.LENGTH_LONG).show();
                }
            }
        });
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "verify code resend btn,email>>>>>>"+ email);
                Log.d(TAG, "verify code resend btn,phone_no>>>>>>"+ phone_no);
                // Each branch shows a confirm dialog: YES shows the loading dialog and requests a
                // new code, and EDIT returns to the screen where the email or number is entered,
                // clearing the task.
                if(email != null) {
                    new AlertDialog.Builder(ctx)
                            .setMessage(" Please confirm your email address \n\n " + email + " \n\n A Verification code will be sent to this email.")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    loading.show();
                                    resendverificationcode();
                                }
                            })
                            .setCancelable(true)
                            .setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(ctx, EmailVerifyActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            })
                            .create()
                            .show();
                }else if(phone_no != null){
                    new AlertDialog.Builder(ctx)
                            .setMessage(Html.fromHtml("Please confirm your phone number<p><big><b>\t\t\t\t\t\t+"+phone_no+"</b></big></p>A Verification code will be sent to this number."))
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    loading.show();
                                    resendverificationcode();

                                }
                            })
                            .setCancelable(true)
                            .setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(ctx, SmsVerifyActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            })
                            .create()
                            .show();
                }

            }
        });

    }

    /**
     * Requests a new code over GET with a 20-second timeout and persistent cookies, using the task
     * name the service expects for the active channel. The caller shows the loading dialog first,
     * and the handler's onFinish dismisses it. On success the returned code overwrites verifycode,
     * so a code from an earlier send no longer matches.
     */
    private void resendverificationcode() {
        Log.d(TAG, "verify code resendverificationcode,email>>>>>>"+ email);
        Log.d(TAG, "verify code resendverificationcode,phone_no>>>>>>"+ phone_no);
        RequestParams params = new RequestParams();
        if(email != null){
            params.put("email", email);
            params.put("task", "getverifyemail");
        }else if(phone_no != null) {
            params.put("phoneno", phone_no);
            params.put("task", "getverificationcode");
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(getApplicationContext()));
        client.setTimeout(20000);
        client.get("https://ws.queue-app.example/services", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                Log.d(TAG,"start display sms api >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when the request succeeds
                json = new String(responseBody);
                Log.d(TAG,"json string received");
                if(json!=null){
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(json);
                        // A success value of either "true" or "1" counts; if success or code is
                        // missing, getString throws JSONException and the catch below shows the
                        // retry message.
                        if(jObj.getString("success").equalsIgnoreCase("true") || jObj.getString("success").equalsIgnoreCase("1"))
                        {
                            verifycode = jObj.getString("code");
                            Log.d(TAG, "verify code received");
                            // Greys out resend again and clears the input so the user types the
                            // newly sent code.
                            resendBtn.setEnabled(false);
                            resendBtn.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.roundbuttongrey));
                            resendBtn.setTextColor(Color.parseColor("#000000"));
                            inputcode.setText("");
                            if(email != null) {
                                Toast.makeText(ctx, "Verification code has been sent to " + email, Toast.LENGTH_LONG).show();
                            }else if(phone_no != null){
                                Toast.makeText(ctx, "Verification code has been sent to " + phone_no, Toast.LENGTH_LONG).show();
                            }
                            // Same 60-second countdown and formatting as in onCreate; the field
                            // now holds this timer, which is the one onDestroy cancels.
                            resendTimer = new CountDownTimer(60000, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    resendBtn.setText("Resend Code in "+String.format("%d:%02d",
                                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                                }

                                public void onFinish() {
                                    resendBtn.setEnabled(true);
                                    resendBtn.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.roundbutton));
                                    resendBtn.setTextColor(Color.parseColor("#ffffff"));
                                    resendBtn.setText("Resend Code");

                                }
                            }.start();

                        } else {
                            Toast.makeText(getApplicationContext(), "Please try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "Please try again later", Toast.LENGTH_LONG).show();
                    }
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when the request fails
                loading.dismiss();
                // Network or HTTP failure only informs the user; verifycode keeps its previous
                // value.
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFinish() {
                // called when request is finished (successfully or not)
                loading.dismiss();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending countdown so its callbacks no longer change the buttons after the
        // activity is destroyed.
        resendTimer.cancel();
    }
}
