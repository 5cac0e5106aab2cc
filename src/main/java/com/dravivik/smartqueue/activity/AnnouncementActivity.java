/*
 * Shows a list of announcements fetched from a web service, marks each one read or unread by
 * checking its id in a local SQLite store, and opens a dialog with its full text when it is
 * tapped. onCreate wires the close button, pull-to-refresh and item taps, then calls
 * loadAnnouncement; each swipe calls it again. loadAnnouncement issues an async GET. Its onSuccess
 * refills the shared dataInbox list, and its onFinish switches between the list and the empty view
 * and attaches a fresh adapter. The tap handler reads dataInbox by position, so it sees whatever
 * the last completed load left there.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.adapter.AdapterAnnouncement;
import com.dravivik.smartqueue.model.Announcement;
import com.dravivik.smartqueue.utils.RecyclerTouchListener;
import com.dravivik.smartqueue.utils.SQLiteHandler;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementActivity extends AppCompatActivity {

    private static final String TAG = "AnnouncementActivity";
    /**
     * Holds this activity; it serves as the context for the dialogs, the SQLite handler, the
     * cookie store and the toast in the HTTP callbacks.
     */
    private Context ctx;
    private ProgressDialog loading;
    /**
     * Raw body of the last successful response, kept for logging and parsing.
     */
    private String json;
    private static RecyclerView inboxRV;
    private static LinearLayout emptyview;
    private RelativeLayout btnclose;
    private static ScaleInAnimationAdapter scaleAdapter;
    private static AdapterAnnouncement adapterInbox;
    /**
     * Backing list for both the adapter and the tap handler. onCreate replaces it with a new empty
     * list, and each successful load clears and refills it.
     */
    private static ArrayList<Announcement> dataInbox = new ArrayList<>();
    private static AlertDialog mAlertDialog;
    private SwipeRefreshLayout swipe;
    private SQLiteHandler sqlitedb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_announcement);

        getSupportActionBar().hide();

        emptyview = (LinearLayout) findViewById(R.id.empty_view_lyt);
        inboxRV = (RecyclerView) findViewById(R.id.recycler);
        btnclose = (RelativeLayout) findViewById(R.id.btnClose);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        sqlitedb = new SQLiteHandler(ctx);

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden right away rather than when the request ends, so no
                // progress indicator shows during the reload.
                swipe.setRefreshing(false);
                loadAnnouncement();
            }
        });

        inboxRV.setLayoutManager(new LinearLayoutManager(this));
        inboxRV.setFocusable(false);
        // The list was just replaced with an empty one, so the check below always takes its first
        // branch here and shows the empty view until the first load finishes.
        dataInbox = new ArrayList<Announcement>();

        if (dataInbox.isEmpty()) {
            inboxRV.setVisibility(View.GONE);
            emptyview.setVisibility(View.VISIBLE);
        } else {
            inboxRV.setVisibility(View.VISIBLE);
            emptyview.setVisibility(View.GONE);
        }

        btnclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The position comes from the list layout and matches dataInbox order, because the adapter
        // is built from that same list.
        inboxRV.addOnItemTouchListener(new RecyclerTouchListener(this, inboxRV, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                View dialogView = LayoutInflater.from(ctx).inflate(R.layout.view_announce_dialog, null);
                TextView annTitle = (TextView) dialogView.findViewById(R.id.annTitle);
                TextView annDesc = (TextView) dialogView.findViewById(R.id.annDesc);
                TextView annDate = (TextView) dialogView.findViewById(R.id.annDate);

                annTitle.setText(dataInbox.get(position).getTitle());
                annDesc.setText(dataInbox.get(position).getDescription());
                annDate.setText(dataInbox.get(position).getDate());

                // The OK button has an empty listener, so pressing it only closes the dialog;
                // setCancelable(true) also lets back or an outside tap close it.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx).setView(dialogView).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).setCancelable(true);

                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // First load; later loads come only from pull-to-refresh.
        loadAnnouncement();

    }


    //method api notification
    private void loadAnnouncement() {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(ctx);
        client.setCookieStore(cookieStore);
        // 1000 * 20 ms gives a 20 second request timeout.
        client.setTimeout(1000 * 20);

        RequestParams params = new RequestParams();
        // The task parameter selects the service operation; the parsing below reads a JSON array
        // of objects with id, title, desc and createdDt.
        params.put("task", "getlistnotification");

        client.get("https://api.service.example/services", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

                Log.d(TAG, "start display announcement api >> ");

            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                json = new String(responseBody);
                Log.d(TAG, "json string >> " + json);


                if (json != null) {
                    try {
                        JSONArray jarray = new JSONArray(json);
                        if (jarray.length() > 0) {
                            // The old items are cleared only after the body has parsed as a
                            // non-empty array, so a body that is not a JSON array leaves the
                            // previous items in place.
                            dataInbox.clear();
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject c = jarray.getJSONObject(i);


                                Announcement myann = new Announcement();

                                myann.setId(c.getInt("id"));
                                myann.setTitle(c.getString("title"));
                                myann.setDescription(c.getString("desc"));
                                myann.setDate(c.getString("createdDt"));

                                // When getNotiById returns false, the id is saved with addNoti and
                                // the item is marked unread; otherwise it is marked read. Read
                                // status therefore depends on whether the id is in the local
                                // store, not on whether the dialog was opened.
                                if (!sqlitedb.getNotiById(c.getString("id"))) {
                                    Log.d(TAG, "add noti id >>" + c.getString("id"));
                                    sqlitedb.addNoti(c.getString("id"));
                                    myann.setIsread(false);
                                } else {
                                    myann.setIsread(true);
                                }

                                dataInbox.add(myann);
                            }
                        } else {
                            Log.d(TAG, "Empty");
                            // An empty array means there are no announcements, so the list is
                            // emptied and onFinish shows the empty view.
                            dataInbox.clear();
                        }
                    } catch (JSONException jsone) {

                    }
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                // Every failure, including a non-2xx status, shows the same connectivity message,
                // and dataInbox keeps its prior content.
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFinish() {

                // onFinish runs after both success and failure, so the visibility switch and the
                // adapter rebuild happen on every completed request.
                if (dataInbox.isEmpty()) {
                    inboxRV.setVisibility(View.GONE);
                    emptyview.setVisibility(View.VISIBLE);
                } else {
                    inboxRV.setVisibility(View.VISIBLE);
                    emptyview.setVisibility(View.GONE);
                }

                Log.d(TAG, "size >> " + dataInbox.size());
                // A new adapter wrapped in ScaleInAnimationAdapter is set on each load, so the
                // items replay the scale-in animation after every refresh.
                adapterInbox = new AdapterAnnouncement(ctx, dataInbox);
                adapterInbox.setHasStableIds(true);

                scaleAdapter = new ScaleInAnimationAdapter(adapterInbox);
                inboxRV.setAdapter(scaleAdapter);

            }
        });


    }
}
