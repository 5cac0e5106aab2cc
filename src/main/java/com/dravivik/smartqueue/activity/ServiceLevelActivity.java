/*
 * Lists service names for levels 1 and 3 from a single request and lets the user open either level
 * in ServiceActivityNew. loadservicesandlevel runs on creation and on pull-to-refresh. Its
 * onSuccess fills listlvl1 and listlvl3, and its onFinish sets visibility and list adapters from
 * whatever those lists hold. Entries with any other level are ignored. A banner ad is placed into
 * adsLyt, which is hidden when no services are listed.
 */
package com.dravivik.smartqueue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLevelActivity extends AppCompatActivity{

    private static final String TAG           = "ServiceLevelActivity";
    private Context ctx;
    private RelativeLayout btnclose, adsLyt;
    private CardView lytLvl1, lytLvl3, titleLyt;
    private ListView listViewLvl1, listViewLvl3;
    private LinearLayout emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Display names with a marker character in front, one list per level; refilled by each
     * non-empty response.
     */
    private List<String> listlvl1       = new ArrayList<String>();
    private List<String> listlvl3       = new ArrayList<String>();

    private String json;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ctx = this;

        setContentView(R.layout.activity_servicelevel);
        getSupportActionBar().hide();

        btnclose                = (RelativeLayout) findViewById(R.id.btnClose);
        swipeRefreshLayout      = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listViewLvl1            = (ListView) findViewById(R.id.listviewlvl1);
        listViewLvl3            = (ListView) findViewById(R.id.listviewlvl3);
        lytLvl1                 = (CardView) findViewById(R.id.lytLvl1);
        lytLvl3                 = (CardView) findViewById(R.id.lytLvl3);
        titleLyt                = (CardView) findViewById(R.id.titleCardLyt);
        emptyView               = (LinearLayout) findViewById(R.id.empty_view_lyt);

        // The ad view is created in code, added to adsLyt and then loaded; its visibility follows
        // the service lists in onFinish.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        adsLyt = (RelativeLayout) findViewById(R.id.adsLyt);
        adsLyt.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the indicator at once; the new data is applied in the request callbacks.
                swipeRefreshLayout.setRefreshing(false);
                loadservicesandlevel();
            }
        });

        // The card and every row of a level open the same screen with the same level; the tapped
        // row's position is not used.
        lytLvl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, ServiceActivityNew.class);
                intent.putExtra("level",1);
                startActivity(intent);
            }
        });

        lytLvl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, ServiceActivityNew.class);
                intent.putExtra("level",3);
                startActivity(intent);
            }
        });

        listViewLvl1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ctx, ServiceActivityNew.class);
                intent.putExtra("level",1);
                startActivity(intent);
            }
        });

        listViewLvl3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ctx, ServiceActivityNew.class);
                intent.putExtra("level",3);
                startActivity(intent);
            }
        });

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes this screen; no other activity is started.
                finish();
            }
        });

        loadservicesandlevel();
    }

    /**
     * Fetches every service with its level (task getlistserviceandlevel); no user or date
     * parameter is sent.
     */
    private void loadservicesandlevel() {
        AsyncHttpClient client = new AsyncHttpClient();

        client.setCookieStore(new PersistentCookieStore(this.ctx));
        client.setTimeout(20000);

        RequestParams params = new RequestParams();

        params.put("task","getlistserviceandlevel");

        client.get("https://ws.queue.example/services",params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                Log.d(TAG,"start loadservicesandlevel >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                json = new String(responseBody);

                Log.d(TAG,"json string >> "+json);

                if(json!=null){
                    try {
                        JSONArray jsonArray = new JSONArray(json);

                        // Non-empty responses rebuild both lists, and an empty array clears them,
                        // so onFinish then shows the empty view.
                        if(jsonArray.length()>0){
                            listlvl1.clear();
                            listlvl3.clear();

                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonobject       = jsonArray.getJSONObject(i);

                                // Level is compared as a string: {"level":"1","service_name":"A"}
                                // adds the marker followed by " A" to listlvl1, while level "2"
                                // goes into neither list.
                                if(jsonobject.getString("level").equalsIgnoreCase("1")){
                                    String servicename      = "\u25BA "+jsonobject.getString("service_name");
                                    listlvl1.add(servicename);
                                }

                                if(jsonobject.getString("level").equalsIgnoreCase("3")){
                                    String servicename      = "\u25BA "+jsonobject.getString("service_name");
                                    listlvl3.add(servicename);
                                }
                            }
                        }else{
                            //No item data
                            Log.d(TAG,"Empty");
                            listlvl1.clear();
                            listlvl3.clear();
                        }

                    } catch (JSONException e) {
                        // Lists may hold the entries parsed before the error, and onFinish still
                        // shows them.
                        Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The lists are left as they were, so onFinish redraws the previous data.
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                // Title and ads are shown while either level has names; with none, the empty view
                // is shown in their place.
                if(listlvl1.size()!=0 || listlvl3.size()!=0){
                    adsLyt.setVisibility(View.VISIBLE);
                    titleLyt.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }else{
                    adsLyt.setVisibility(View.GONE);
                    titleLyt.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // Each card is shown only when its own level has names; a new adapter is set on
                // every load.
                if(listlvl1.size()!=0){
                    lytLvl1.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.custom_service_level_list_item, listlvl1);
                    listViewLvl1.setAdapter(adapter);
                }else{
                    lytLvl1.setVisibility(View.GONE);
                }

                if(listlvl3.size()!=0){
                    lytLvl3.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.custom_service_level_list_item, listlvl3);
                    listViewLvl3.setAdapter(adapter);
                }else{
                    lytLvl3.setVisibility(View.GONE);
                }
            }
        });
    }
}
