/*
 * Shows the services of one level together with their time slots for a date the user picks.
 * onCreate reads the level from the intent and calls loaddate to fetch the available dates. Once
 * the spinner gets its adapter, each date selection calls loadservices, which parses services and
 * their nested slots into the shared static dataServ and builds a new ServiceExpandable over it.
 * Static fields such as ctx, loading, servRV, emptyview, datechoose and positionOpen are shared
 * between the instance code and the static methods, so onCreate must set them before any request
 * or dialog runs. Close, back and change-level each lead to ServiceLevelActivity.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.adapter.AdapterService;
import com.dravivik.smartqueue.adapter.ExpandableRecyclerAdapter;
import com.dravivik.smartqueue.expandables.ServiceExpandable;
import com.dravivik.smartqueue.model.Services;
import com.dravivik.smartqueue.model.TimeSlot;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivityNew extends AppCompatActivity{

    private static final String TAG           = "ServiceActivityNew";
    /**
     * Holds the raw body of the last response and is overwritten by both request handlers.
     */
    private static String json;
    private AlertDialog alertDialog;
    private AlertDialog alertDialog2;
    private View dialogView;
    private static RecyclerView slotrv;
    /**
     * Services parsed by loadservices, read back by adapter position in the expand listener; being
     * static, it outlives a single instance of the screen.
     */
    private static ArrayList<Services> dataServ = new ArrayList<>();
    private Boolean isChoosenN = false;
    private Boolean isChoosenA = false;
    /**
     * Raw date sent to the server (datechoose) and its display label (datechooselbl), both taken
     * from the selected spinner position and passed to ServiceExpandable.
     */
    private static String datechoose;
    private static String datechooselbl;
    /**
     * One progress dialog shared by both requests: shown in onStart, dismissed in onFailure and
     * onFinish.
     */
    private static ProgressDialog loading;
    private static ScaleInAnimationAdapter scaleAdapter;
    private static ServiceExpandable serviceExpandable;
    private static AdapterService adapterServ;
    private static RecyclerView servRV;
    private RelativeLayout btnclose;
    private SwipeRefreshLayout swipe;
    private AppCompatSpinner datespinner;
    private CardView datelyt;
    private TextView bookdtTV, levelTV;
    /**
     * Static context used by the static methods for HTTP cookies, toasts, inflation and dialogs;
     * it is only valid after onCreate assigns it.
     */
    private static Context ctx;
    private int level;
    private Button changeLvlBtn;
    /**
     * Three parallel lists filled in one loop, so index i refers to the same date in each:
     * datelist holds the raw date, datelistconv the label, and datelabellist the spinner text
     * "datelbl (name)".
     */
    private List<String> datelist       = new ArrayList<String>();
    private List<String> datelistconv   = new ArrayList<String>();
    private List<String> datelabellist   = new ArrayList<String>();
    private static LinearLayout emptyview;
    private TextView emptyViewTV;

    /**
     * Index of the expanded service, kept as a string; null means none is open. It lets a reload
     * expand the same service again.
     */
    private static String positionOpen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the progress dialog and every later request read the static
        // ctx.
        this.ctx = this;

        setContentView(R.layout.activity_service_new);

        getSupportActionBar().hide();

        emptyview           = (LinearLayout) findViewById(R.id.empty_view_lyt);
        servRV              = (RecyclerView) findViewById(R.id.recycler);
        btnclose            = (RelativeLayout) findViewById(R.id.btnClose);
        swipe               = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        datespinner         = (AppCompatSpinner) findViewById(R.id.datespinner);
        datelyt             = (CardView) findViewById(R.id.dateLyt);
        levelTV             = (TextView) findViewById(R.id.vallevel);
        changeLvlBtn        = (Button) findViewById(R.id.btnchangelevel);
        emptyViewTV         = (TextView) findViewById(R.id.empty_view);
        // Not cancelable, so the user cannot dismiss it while a request is still in flight.
        loading     = new ProgressDialog(ctx);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");
        loading.setCancelable(false);

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the swipe indicator at once, since the progress dialog shows loading; the
                // reload reuses the current date and level.
                swipe.setRefreshing(false);
                loadservices(datechoose,level);
            }
        });

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static expand state so the next visit to this screen starts with
                // every service collapsed.
                positionOpen = null;
                finish();
                Intent intent = new Intent(ctx, ServiceLevelActivity.class);
                // CLEAR_TOP brings an existing ServiceLevelActivity in the task to the front
                // instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        servRV.setLayoutManager(new LinearLayoutManager(this));

        // A fresh empty list replaces whatever a previous instance left in the static field, so
        // the check below always shows the empty view until services arrive.
        dataServ = new ArrayList<>();

        if(dataServ.isEmpty()){
            servRV.setVisibility(View.GONE);
            emptyview.setVisibility(View.VISIBLE);
        }else{
            servRV.setVisibility(View.VISIBLE);
            emptyview.setVisibility(View.GONE);
        }

        // Defaults to level 1 when the caller sent no "level" extra.
        level = getIntent().getIntExtra("level",1);
        Log.d(TAG,"level >>"+level);
        levelTV.setText(String.valueOf(level));

        positionOpen = null;

        // The call is asynchronous, so services load only after the spinner reports a selection.
        loaddate();   // Load date

        changeLvlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike close, this does not call finish(); it relies on CLEAR_TOP to drop this
                // screen when ServiceLevelActivity is below it in the task.
                Intent intent = new Intent(ctx, ServiceLevelActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        datespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner position indexes all three date lists, which stay aligned because
                // they are filled together.
                Log.d(TAG,datelistconv.get(position)+"++"+datelist.get(position));

                datechoose       = datelist.get(position);
                datechooselbl    = datelistconv.get(position);
                loadservices(datechoose,level);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    /**
     * Fetches the dates that can be booked (task getlistdate). The persistent cookie store sends
     * the saved session cookies, and the timeout is 20 seconds.
     */
    private void loaddate(){
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(this.ctx));
        client.setTimeout(20000);

        RequestParams params = new RequestParams();

        params.put("task","getlistdate");

        client.get("https://ws.queue.example/services",params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                loading.show();
                Log.d(TAG,"start display date api >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                json = new String(responseBody);
                Log.d(TAG,"json string >> "+json);

                if(json!=null){
                    try {
                        JSONArray jsonArray = new JSONArray(json);

                        // The old dates are cleared only when the response is non-empty, so an
                        // empty array keeps the previous choices.
                        if(jsonArray.length()>0){
                            datelist.clear();
                            datelabellist.clear();
                            datelistconv.clear();

                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonobject = jsonArray.getJSONObject(i);

                                // Each element needs date, datelbl and name; a missing key throws
                                // JSONException, which ends the loop and keeps the entries added
                                // so far.
                                datelist.add(jsonobject.getString("date"));
                                datelistconv.add(jsonobject.getString("datelbl"));

                                String stringid = jsonobject.getString("datelbl") + " (" + jsonobject.getString("name") + ")";
                                datelabellist.add(stringid);
                            }
                        }else{
                            //No item data
                            Log.d(TAG,"Empty");
                        }

                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loading.dismiss();
                Toast.makeText(ctx, "Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog is always dismissed.
                // With no labels, the spinner gets no adapter and no service load starts.
                loading.dismiss();

                if(datelabellist.size()>0){
                    datelyt.setVisibility(View.VISIBLE);
                    // Setting the adapter lets the spinner report its first selection, which
                    // triggers loadservices for the first date.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.custom_spinner_row_text_only2, datelabellist);
                    datespinner.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Requests the services and time slots for one date and level on behalf of the stored user id.
     * Each call builds a new adapter and rebinds the list from onFinish.
     */
    public static void loadservices(String date, final int level){
        AsyncHttpClient client = new AsyncHttpClient();
        final String userid = MainApplication.pref.getString("id","");
        client.setCookieStore(new PersistentCookieStore(ctx));
        client.setTimeout(20000);

        RequestParams params = new RequestParams();
        params.put("task","getlisttimeslot");
        params.put("date",date);
        params.put("user_id",userid);
        params.put("level_id",level);

        Log.d(TAG,"loadservices LEVEL >>"+level);

        client.get("https://ws.queue.example/services",params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                loading.show();
                Log.d(TAG,"start display service api >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                json = new String(responseBody);
                Log.d(TAG,"json string >> "+json);

                if(json!=null){
                    try {
                        JSONArray jsonArray = new JSONArray(json);

                        // A non-empty array replaces dataServ. If parsing fails midway, dataServ
                        // keeps the services added so far and a toast is shown.
                        if(jsonArray.length()>0){
                            dataServ.clear();

                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonobject   = jsonArray.getJSONObject(i);
                                Services dataS          = new Services();

                                dataS.setId(jsonobject.getInt("serviceId"));
                                dataS.setServName(jsonobject.getString("serviceName"));
                                dataS.setServDesc(jsonobject.getString("serviceDesc"));

                                JSONArray jsonArray2 = jsonobject.getJSONArray("slot");

                                List<TimeSlot> listSlot    = new ArrayList<TimeSlot>();

                                // Slot fields are copied from each slot object. The order is the
                                // slot's index in its array, and service_id repeats the parent id
                                // as a string: serviceId 12 gives "12".
                                for(int j=0;j<jsonArray2.length();j++){
                                    JSONObject jsonobject2 = jsonArray2.getJSONObject(j);
                                    TimeSlot datatime      = new TimeSlot();

                                    datatime.setId(jsonobject2.getInt("id"));
                                    datatime.setFrom(jsonobject2.getString("fromTimeStr"));
                                    datatime.setTo(jsonobject2.getString("toTimeStr"));
                                    datatime.setAvailbleslot(jsonobject2.getString("availableSlot"));
                                    datatime.setMaxslot(jsonobject2.getString("maxSlot"));
                                    datatime.setService_id(String.valueOf(jsonobject.getInt("serviceId")));
                                    datatime.setOverlapStatus(jsonobject2.getInt("overlapStatus"));
                                    datatime.setSessionEndStatus(jsonobject2.getInt("sessionEndStatus"));
                                    datatime.setOrder(j);

                                    listSlot.add(datatime);
                                }

                                dataS.setListTimeSlot(listSlot);
                                dataServ.add(dataS);
                            }
                        }else{
                            //No item data
                            Log.d(TAG,"Empty");
                            // An empty response clears the services, so onFinish shows the empty
                            // view.
                            dataServ.clear();
                            loading.dismiss();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(ctx, "Please try again later", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loading.dismiss();
                Toast.makeText(ctx, "Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                // After a failure dataServ is unchanged, so the previous services are shown again.
                if(dataServ.isEmpty()){
                    servRV.setVisibility(View.GONE);
                    emptyview.setVisibility(View.VISIBLE);
                }else{
                    servRV.setVisibility(View.VISIBLE);
                    emptyview.setVisibility(View.GONE);
                }

                loading.dismiss();

                // A new adapter is built on every load, so expansion state lives only in
                // positionOpen, which is reapplied below.
                serviceExpandable     = new ServiceExpandable(dataServ,ctx,datechoose,datechooselbl,level);
                servRV.setItemAnimator(new DefaultItemAnimator());

                //---set adapter
                servRV.setAdapter(serviceExpandable);

                //check position open
                if(positionOpen!=null){
                    serviceExpandable.expandParent(Integer.parseInt(positionOpen));
                }

                serviceExpandable.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                    @Override
                    public void onListItemExpanded(int position) {

                        // Collapsing all services before expanding the tapped one keeps at most
                        // one open: with 0 open, tapping 2 collapses 0 and opens 2.
                        serviceExpandable.collapseAllParents();
                        serviceExpandable.expandParent(position);
                        positionOpen    = String.valueOf(position);

                        // The detail dialog opens only when the service has a non-empty
                        // description.
                        if(!dataServ.get(position).getServDesc().equalsIgnoreCase("")){
                            openServiceDetailView(dataServ.get(position).getServName(),dataServ.get(position).getServDesc());
                        }
                    }

                    @Override
                    public void onListItemCollapsed(int position) {
                        positionOpen    = null;

                    }
                });
            }
        });
    }

    /**
     * Shows a dialog with the service name, its description and a documents button. OK only closes
     * the dialog; the button closes it and then opens a web page.
     */
    private static void openServiceDetailView(String servName, String servDesc) {

        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.view_service_dialog, null);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.annTitle);
        TextView tvDesc = (TextView) dialogView.findViewById(R.id.annDesc);
        Button btnurl = (Button) dialogView.findViewById(R.id.url);
        tvTitle.setText(servName);
        tvDesc.setText(servDesc);
        btnurl.setText("Click Here For Documents Needed");
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(dialogView);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        })
                .setCancelable(true)
                .create();

        // show() both builds and displays the dialog; the result is final so the button listener
        // can dismiss it.
        final AlertDialog alertDialog = builder.show();

        btnurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                redirectUrl("https://www.imi.gov.my/index.php/en/main-services/33-perkhidmatan-utama/artikel-untuk-menu-pas/286-required-documents.html");
            }
        });
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW. If no such app exists, a toast appears
     * instead of the activity crashing.
     */
    public static void redirectUrl(String url) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try{
            ctx.startActivity(myIntent);
        }
        catch(ActivityNotFoundException e)
        {
            Toast.makeText(ctx,"Found error on app.",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back clears the expand state and goes to the level screen instead of simply leaving this
        // one.
        positionOpen = null;
        Intent intent = new Intent(ctx, ServiceLevelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
