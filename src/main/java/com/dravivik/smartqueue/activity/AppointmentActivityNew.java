/*
 * Lists the signed-in user's appointments fetched from a web service, and for a session still open
 * either shows its QR code or opens the queue screen. onCreate wires the views and calls
 * loadAppointment, which parses the response into the shared dataAppointment list, rendering each
 * qrCode into a QR image stored as Base64 PNG text. onFinish then switches between the list and
 * the empty view and builds a new adapter over that list. A row tap attaches a listener to that
 * row's confirm button, which decodes the stored Base64 back into a bitmap for a dialog.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applandeo.materialcalendarview.EventDay;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.adapter.AdapterAppointment;
import com.dravivik.smartqueue.model.Appointment;
import com.dravivik.smartqueue.utils.RecyclerTouchListener;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen with no action bar; all data comes from loadAppointment and is held in dataAppointment.
 */
public class AppointmentActivityNew extends AppCompatActivity {

    private static final String TAG = AppointmentActivityNew.class.getSimpleName();
    /**
     * Raw body of the latest successful response, read only inside onSuccess.
     */
    private String json;
    private RelativeLayout btnclose;
    /**
     * Shared by the click handler, onSuccess and onFinish; positions from the adapter index into
     * this list.
     */
    private List<Appointment> dataAppointment = new ArrayList<>();
    private RecyclerView appointRV;
    private SwipeRefreshLayout swipe;
    private ScaleInAnimationAdapter scaleAdapter;
    private LinearLayout emptyview;
    private AdapterAppointment adapterAppointment;
    /**
     * Indeterminate dialog shown by onStart and dismissed by onFinish and onFailure.
     */
    private ProgressDialog loading;
    private Context ctx;
    private List<EventDay> events;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        getSupportActionBar().hide();
        setContentView(R.layout.activity_appointment_new);

        btnclose = (RelativeLayout)findViewById(R.id.btnClose);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        appointRV = (RecyclerView) findViewById(R.id.recycler);
        emptyview = findViewById(R.id.empty_view_lyt);

        loading = new ProgressDialog(ctx);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because the progress dialog from onStart
                // shows the reload instead.
                swipe.setRefreshing(false);
                loadAppointment();
            }
        });

        appointRV.setLayoutManager(new LinearLayoutManager(this));
        appointRV.setFocusable(false);
        // The list is newly created here, so the check below always takes the empty branch until
        // onFinish runs.
        dataAppointment = new ArrayList<>();
        if (dataAppointment.isEmpty()) {
            appointRV.setVisibility(View.GONE);
            emptyview.setVisibility(View.VISIBLE);
        } else {
            appointRV.setVisibility(View.VISIBLE);
            emptyview.setVisibility(View.GONE);
        }
        // The click callback receives the tapped row's view and its position in dataAppointment.
        appointRV.addOnItemTouchListener(new RecyclerTouchListener(AppointmentActivityNew.this, appointRV, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                final TextView tv = (TextView) view.findViewById(R.id.txtBtn);

                LinearLayout confirmBtn = (LinearLayout)view.findViewById(R.id.confirmBtn);

                // The listener is set again on each row tap, capturing that tap's position, so the
                // confirm button responds only after its row has been tapped.
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open sessions: show the QR code until scanned, then go to the queue
                        if(dataAppointment.get(position).getIsSessionEnd()==0){
                            // An isScan of 0 means the code has not been scanned yet, so the QR
                            // dialog is shown; any other value opens the queue screen.
                            if(dataAppointment.get(position).getIsScan()==0){
                                LayoutInflater inflater = LayoutInflater.from(ctx);
                                View dialogView = inflater.inflate(R.layout.view_qr_dialog,null);

                                ImageView qr = (ImageView)dialogView.findViewById(R.id.qrcodeimg);

                                // getQrCode holds the Base64 PNG built by generateQRcode; if it
                                // cannot be decoded, StringToBitMap returns null and the image
                                // view is cleared.
                                qr.setImageBitmap(StringToBitMap(dataAppointment.get(position).getQrCode()));

                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                builder.setView(dialogView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setCancelable(true).create().show();
                            } else {
                                Intent i = new Intent(ctx, QueueActivityNew.class);
                                // CLEAR_TOP removes activities above an existing QueueActivityNew
                                // instead of stacking a new one on them.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        }
                    }
                });

                // The button label is read only for this log line.
                Log.d(TAG, "tv >>>>>" + tv.getText().toString());
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        loadAppointment();
    }

    /**
     * Sends a GET with task getlistappointment and the stored user id, which becomes "" when no id
     * is saved, then refills dataAppointment from the reply.
     */
    private void loadAppointment() {
        AsyncHttpClient client = new AsyncHttpClient();
        String UserID = MainApplication.pref.getString("id", "");

        // Cookies are kept in PersistentCookieStore, so they carry over between requests and app
        // runs.
        client.setCookieStore(new PersistentCookieStore(ctx));
        // Timeout in milliseconds, so 20 seconds.
        client.setTimeout(20000);
        RequestParams params = new RequestParams();
        params.put("task", "getlistappointment");
        params.put("user_id", UserID);

        client.get("https://ws.appointments.example/services", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loading.show();
                Log.d(TAG, "start loadAppointment api >> ");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                json = new String(bytes);
                Log.d(TAG, "json string >> " + json);
                if (json != null) {

                    try {
                        // The body must be a JSON array; an object or malformed text throws
                        // JSONException, which shows the toast and leaves the rows already in the
                        // list.
                        JSONArray result = new JSONArray(json);

                        // An empty array clears the list, so onFinish shows the empty view.
                        if(result.length() > 0) {
                            // Cleared before the loop, so a JSONException partway through keeps
                            // only the rows parsed so far.
                            dataAppointment.clear();
                            for (int j = 0; j < result.length(); j++) {
                                JSONObject obj = result.getJSONObject(j);
                                Appointment appointment = new Appointment();
                                appointment.setDate(obj.getString("setDateStr"));
                                // Times are upper-cased, so "9:30 am" becomes "9:30 AM".
                                appointment.setStartTime(obj.getString("startTimeStr").toUpperCase());
                                appointment.setEndTime(obj.getString("endTimeStr").toUpperCase());
                                appointment.setReason(obj.getString("appReason"));
                                appointment.setPic(obj.getString("personInchargeId"));
                                appointment.setPicname(obj.getString("personInchargeName"));
                                appointment.setIsScan(obj.getInt("isScan"));
                                // The qrCode text is rendered now and stored as Base64 PNG, so
                                // each row carries its finished image; if encoding fails an empty
                                // string is stored.
                                appointment.setQrCode(generateQRcode(obj.getString("qrCode")));
                                appointment.setIsSessionEnd(obj.getInt("isSessionEnd"));
                                dataAppointment.add(appointment);
                            }
                        } else {
                            Log.d(TAG, "Empty");
                            dataAppointment.clear();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failure leaves dataAppointment unchanged, so onFinish redisplays the previous
                // rows.
                loading.dismiss();
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the visibility switch and the
                // adapter rebuild happen on every load.
                loading.dismiss();
                if (dataAppointment.isEmpty()) {
                    appointRV.setVisibility(View.GONE);
                    emptyview.setVisibility(View.VISIBLE);
                } else {
                    appointRV.setVisibility(View.VISIBLE);
                    emptyview.setVisibility(View.GONE);
                }
                Log.d(TAG, "size >> " + dataAppointment.size());
                // A new adapter is built over the same list on each load, and the scale-in wrapper
                // animates the rows again after every refresh.
                adapterAppointment = new AdapterAppointment(ctx, dataAppointment);
                adapterAppointment.setHasStableIds(true);
                scaleAdapter = new ScaleInAnimationAdapter(adapterAppointment);
                appointRV.setAdapter(scaleAdapter);
            }
        });
    }

    // Renders the text as a 256x256 QR code and returns it as a Base64 PNG
    public String generateQRcode(String msg) {
        com.google.zxing.Writer writer = new QRCodeWriter();
        // Stays empty when encode throws WriterException.
        String finalData = "";
        try {
            // The bitmap takes its size from the matrix, so it follows the size of the encoded
            // matrix.
            BitMatrix bm = writer.encode(msg, BarcodeFormat.QR_CODE, 256, 256);
            // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
            Bitmap ImageBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);

            for (int i = 0; i < bm.getWidth(); i++) {
                for (int j = 0; j < bm.getHeight(); j++) {
                    // Set bits become black and clear bits white; at 256 by 256 this makes 65,536
                    // setPixel calls.
                    ImageBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }


            finalData = BitMapToString(ImageBitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return finalData;
    }

    /**
     * Converts a bitmap to lossless PNG bytes and then to Base64 text; with PNG the quality value
     * of 100 is ignored.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        // DEFAULT adds line breaks to the output, and StringToBitMap decodes with DEFAULT, which
        // accepts them.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Reverses BitMapToString, returning null when the text is not valid Base64; decodeByteArray
     * also returns null for bytes that are not an image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
