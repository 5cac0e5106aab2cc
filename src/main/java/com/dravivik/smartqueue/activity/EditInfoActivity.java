/*
 * Collects the user's name, email and phone number after verification and registers them with the
 * web service. onCreate reads the verified contact from the shared preferences, shows the email
 * layout when an email is stored and otherwise the SMS layout, and prefills both fields. It also
 * fetches the Firebase instance-ID token into a field in the background. The next button checks
 * that every field is filled, that the email is valid and that the token has arrived, then calls
 * registeruser. On success registeruser stores the returned user record and opens TutorialActivity
 * with the task cleared.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.utils.EmailValidator;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends AppCompatActivity {
    private Context ctx;
    private static final String TAG = "EditInfoActivity";
    private EditText inputphoneno;
    private EditText inputemail;
    private EditText inputname;
    private AppCompatButton nextBtn;
    /**
     * Empty until the Firebase success callback sets it; while it is empty, the next button
     * refuses to register.
     */
    private String token = "";
    private String email ="";
    private String phone_no ="";
    private String phone_no_wcode ="";
    private String json;
    private ProgressDialog loading;
    private String verifycode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ctx = this;
        getSupportActionBar().hide();
        // An empty string means "not set"; these keys are the ones the verify screen commits after
        // a correct code.
        email = MainApplication.pref.getString("email","");
        phone_no = MainApplication.pref.getString("phone_no","");
        phone_no_wcode = MainApplication.pref.getString("phone_no_wcode","");
        Log.d(TAG, "email>>>>>>"+email);
        Log.d(TAG, "phone_no>>>>>>"+phone_no);
        Log.d(TAG, "phone_no_wcode>>>>>>"+phone_no_wcode);

        // Email wins when both are stored, matching the verify screen's precedence.
        if(!email.equalsIgnoreCase("")){
            Log.d(TAG, "email layout");
            setContentView(R.layout.activity_edit_info);
        }else if(!phone_no.equalsIgnoreCase("")){
            Log.d(TAG, "sms layout");
            setContentView(R.layout.activity_edit_info_sms);
        }

        nextBtn = (AppCompatButton) findViewById(R.id.nextBtn);
        inputname = (EditText)findViewById(R.id.input_name);
        inputemail = (EditText)findViewById(R.id.input_email);
        inputemail.setText(email);
        inputname.setFilters(new InputFilter[]{BookingHistoryActivity.getEditTextFilter()});

        inputphoneno = (EditText)findViewById(R.id.input_phoneno);
        inputphoneno.setText(phone_no);

        loading = new ProgressDialog(ctx);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");

        // The token arrives asynchronously; the listeners are bound to this activity, so Play
        // Services removes them when it stops.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "Failed to generate token >>>>");
                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        token = instanceIdResult.getToken();
                        Log.d(TAG, "TOKEN >>>>"+token);
                    }
                });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Although the condition covers all three fields, each click flags only the first
                // empty one, in the order name, phone, email.
                if(inputname.getText().toString().length() == 0 || inputemail.getText().toString().length() == 0 || inputphoneno.getText().toString().length() == 0){
                    // One or more fields are empty.
                    Log.d(TAG, "all/some data are not filled");
                    if(inputname.getText().toString().length() == 0){
                        inputname.setError( "Please fill in your name" );
                        Toast.makeText(getApplicationContext(), "Please fill in your name", Toast.LENGTH_LONG).show();
                    }else if(inputphoneno.getText().toString().length() == 0){
                        inputphoneno.setError( "Please fill in your phone number" );
                        Toast.makeText(getApplicationContext(), "Please fill in your phone number", Toast.LENGTH_LONG).show();
                    }
                    else if( inputemail.getText().toString().length() == 0 ){
                        inputemail.setError( "Please fill in your email" );
                        Toast.makeText(getApplicationContext(), "Please fill in your email", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // All fields are filled.
                    Log.d(TAG, "all data filled");
                    EmailValidator emailValidator = EmailValidator.getInstance();
                    // Validation uses the trimmed text, so surrounding spaces alone do not make an
                    // address invalid.
                    boolean emailValid = emailValidator.validate(inputemail.getText().toString().trim());
                    if(!emailValid){
                        inputemail.setError( "Invalid email address" );
                        Toast.makeText(getApplicationContext(), "Invalid email address", Toast.LENGTH_LONG).show();
                    }else {
                        // A click before the token arrives shows a retry message instead of
                        // sending the request.
                        if(!token.equalsIgnoreCase("")){
                            loading.show();
                            registeruser();
                        }else {
                            Toast.makeText(getApplicationContext(), "Please try again later", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }
        });
    }

    /**
     * Sends task insertuser2 with the token, type 1 and the trimmed name. The verified channel's
     * value comes from the stored preferences and the other from the typed field: the email flow
     * sends the typed phone number, and the SMS flow sends the stored number, its wcode form and
     * the typed email. The caller shows the loading dialog, and onFinish dismisses it.
     */
    private void registeruser() {
        RequestParams params = new RequestParams();
        params.put("task", "insertuser2");
        params.put("token", token);
        params.put("type", 1);
        params.put("name", inputname.getText().toString().trim());
        if(!email.equalsIgnoreCase("")){
            params.put("phoneno", inputphoneno.getText().toString().trim());
            params.put("email", email);
        }else if(!phone_no.equalsIgnoreCase("")){
            params.put("phoneno", phone_no);
            params.put("phonenowcode", phone_no_wcode);
            params.put("email", inputemail.getText().toString().trim());
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(getApplicationContext()));
        client.setTimeout(20000);
        client.get("https://ws.queue-app.example/services", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                Log.d(TAG,"start update user api >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when the request succeeds
                json = new String(responseBody);
                Log.d(TAG,"json string >> "+json);
                if(json!=null){
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(json);
                        // Only "1" counts as success here, unlike the verify screen, which also
                        // accepts "true".
                        if(jObj.getString("success").equalsIgnoreCase("1"))
                        {
                            Intent intent = new Intent(ctx, TutorialActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // If any of the reply fields below is missing, getString throws before
                            // commit, so nothing is saved, even though the tutorial has already
                            // been started.
                            SharedPreferences.Editor editor = MainApplication.pref.edit();
                            // isKeyInDetail marks registration as done; phoneno, name and email
                            // are saved as the service returned them, not as typed.
                            editor.putBoolean("isKeyInDetail", true);
                            editor.putString("id", jObj.getString("id"));
                            editor.putString("phoneno", jObj.getString("phoneno"));
                            editor.putString("name",jObj.getString("name"));
                            editor.putString("email", jObj.getString("email"));
                            editor.commit();
                        }else {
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
        // Unlike the verify screen, Back finishes this one; because it was started with the task
        // cleared, this leaves the app's task.
        finish();
    }
}
