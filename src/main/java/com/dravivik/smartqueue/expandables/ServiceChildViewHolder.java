/*
 * Binds one time-slot row inside a service's expandable list and books that slot on the server.
 * bind() fills the row from a TimeSlot and picks one of four states: closed, full, greyed or open.
 * It also stores the date strings, context, slot and level in fields. Tapping the book button
 * opens a confirmation dialog. Its YES button shows a progress dialog and, one second later, calls
 * insertslot(), which reads those fields to build a GET request. Depending on the reply, the app
 * either opens the user's slot list or reloads the service list for the same date and level.
 */
package com.dravivik.smartqueue.expandables;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.activity.MySlotActivity;
import com.dravivik.smartqueue.activity.ServiceActivityNew;
import com.dravivik.smartqueue.model.TimeSlot;
import com.dravivik.smartqueue.viewholder.ChildViewHolder;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceChildViewHolder extends ChildViewHolder {

    private TextView tvSlot,tvTime,tvEnd;
    private Button bookBtn;
    private Context context;
    /**
     * These are copied from bind() so that insertslot(), which runs later from a delayed callback,
     * sends the date, slot and level of the row as last bound; json keeps the last response body.
     */
    private String dateslot,dateslotlbl,json;
    private ProgressDialog loading;
    private int level;
    private TimeSlot timeSlot;
    private LinearLayout header;


    public ServiceChildViewHolder(View itemView) {
        super(itemView);

        tvSlot = (TextView) itemView.findViewById(R.id.text_view_slot);
        tvTime = (TextView) itemView.findViewById(R.id.text_view_time);
        tvEnd = (TextView) itemView.findViewById(R.id.endTV);
        bookBtn = (Button) itemView.findViewById(R.id.btn_book);
        header = (LinearLayout)itemView.findViewById(R.id. headerLyt);
    }

    public void bind(final TimeSlot timeSlot, String dateslot, String dateslotlbl, Context context, int level) {

        // Only the slot whose order is 0 shows the header layout. The else branch is still needed
        // because a recycled holder keeps its previous visibility.
        if(timeSlot.getOrder()!=0){
            header.setVisibility(View.GONE);
        }else{
            header.setVisibility(View.VISIBLE);
        }

        tvTime.setText(timeSlot.getFrom().toUpperCase());
        // The count is shown as availbleslot/maxslot, for example "3/10".
        tvSlot.setText(timeSlot.getAvailbleslot() + "/" + timeSlot.getMaxslot());

        this.context = context;
        this.dateslot = dateslot;
        this.dateslotlbl = dateslotlbl;
        this.timeSlot = timeSlot;
        this.level = level;

        // A finished session takes priority over every other state: the button is hidden and
        // CLOSED is shown whatever the counts are.
        if(timeSlot.getSessionEndStatus()==1){
            bookBtn.setVisibility(View.GONE);
            tvEnd.setVisibility(View.VISIBLE);
            tvEnd.setText("CLOSED");
        }else {

            // Both counts must be numeric strings, or parseInt throws. The row stays bookable only
            // while availbleslot is numerically below maxslot. For example, "3"/"10" is open,
            // while "10"/"10" or "12"/"10" shows FULL.
            if (Integer.parseInt(timeSlot.getAvailbleslot()) < Integer.parseInt(timeSlot.getMaxslot()) &&
                    !timeSlot.getAvailbleslot().equalsIgnoreCase(timeSlot.getMaxslot())) {

                    // An overlapping slot keeps a visible button but with the grey background; the
                    // click handler below refuses to book it.
                    if(timeSlot.getOverlapStatus()==1){
                        bookBtn.setVisibility(View.VISIBLE);
                        tvEnd.setVisibility(View.GONE);
                        bookBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.roundbuttongrey));
                    }else{

                        bookBtn.setVisibility(View.VISIBLE);
                        tvEnd.setVisibility(View.GONE);
                        bookBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.roundbutton));
                    }
            } else {

                bookBtn.setVisibility(View.GONE);
                tvEnd.setVisibility(View.VISIBLE);
                tvEnd.setText("FULL");
            }
        }

        // A new progress dialog is made on every bind, so it belongs to the context passed in; the
        // callbacks in insertslot() dismiss it.
        loading = new ProgressDialog(context);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");

        bookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "clickkkkk "+timeSlot.getId()+"date slot>>"+dateslot+", service id >>"+timeSlot.getService_id()+", overlap >>"+timeSlot.getOverlapStatus());

                // Overlap is checked again at click time against the slot captured by this bind,
                // so tapping a grey button only shows a toast.
                if(timeSlot.getOverlapStatus()==1){

                    Toast.makeText(context,"Only one session per service allowed / No overlapping session",Toast.LENGTH_LONG).show();
                }else {

                    // The confirmation shows the readable date label, while the request later
                    // sends the raw dateslot value.
                    View promptsView = LayoutInflater.from(context).inflate(R.layout.book_slot_confirm_dialog, null);

                    TextView dateVal = (TextView) promptsView.findViewById(R.id.dateVal);
                    TextView timeVal = (TextView) promptsView.findViewById(R.id.timeVal);
                    dateVal.setText(dateslotlbl);
                    timeVal.setText(timeSlot.getFrom().toUpperCase());

                    AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(promptsView)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The progress dialog appears at once, and the request starts
                                    // 1000 ms later through a Handler created on the thread
                                    // running this click.
                                    loading.show();
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            insertslot();

                                        }
                                    },1000);
                                }
                            }).setCancelable(true).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //Do nothing
                                }
                            });
                    builder.create().show();
                }

            }
        });
    }

    /**
     * Sends the booking using the fields set by the latest bind(). The user id comes from the
     * preference key "id" and falls back to an empty string when that key is absent. Cookies
     * persist between runs through PersistentCookieStore, and the request times out after 20
     * seconds.
     */
    private void insertslot() {

        String userid = MainApplication.pref.getString("id", "");

        RequestParams params = new RequestParams();

        params.put("task", "insertslot");
        params.put("slot_date", dateslot);
        params.put("user_id", userid);
        params.put("slot_id", timeSlot.getId());
        params.put("service_id", timeSlot.getService_id());

        AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.setCookieStore(new PersistentCookieStore(context));
        mAsyncHttpClient.setTimeout(20000);
        mAsyncHttpClient.get("https://ws.queueapp.example/services", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                Log.d("ServiceActivity", "start insert slot api >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                json = new String(response);
                Log.d("TAG", "json string >> " + json);
                if (json != null) {

                    try {
                        // The reply must be a JSON object with string fields success and msg. A
                        // body that is not JSON, or a missing field, lands in the JSONException
                        // branch and shows the connection toast.
                        JSONObject jObj = new JSONObject(json);
                        // A success value of "true", in any letter case, sends the user to
                        // MySlotActivity, and CLEAR_TOP removes activities above an existing
                        // instance of it. Any other value reloads the service list for the same
                        // date and level so the counts refresh, then shows the server message.
                        if (jObj.getString("success").equalsIgnoreCase("true")) {

                            Toast.makeText(context, jObj.getString("msg"), Toast.LENGTH_LONG).show();
                            Intent i = new Intent(context, MySlotActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(i);
                        } else {
                            ServiceActivityNew.loadservices(dateslot, level);
                            Toast.makeText(context, jObj.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {

                // The progress dialog is also dismissed in onFinish, which the library calls after
                // success and failure alike.
                loading.dismiss();
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {

                loading.dismiss();
            }
        });
    }

}
