/*
 * Shows a horizontal carousel of tutorial pages fetched from the web service, with two bottom
 * buttons whose labels follow currentVisibleItem. onCreate calls loadTutorial, and its onFinish
 * builds the adapter, wraps it in a scale animation adapter and attaches the pager indicator.
 * Button clicks move currentVisibleItem and smooth-scroll to it. Scrolls started by the user write
 * their position back once scrolling stops, and programaticallyScrolled tells the two cases apart.
 * SKIP on the first page or FINISH on the last saves isShowGuide and starts MainActivity as the
 * new task root.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.MainActivity;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.adapter.AdapterTutorial;
import com.dravivik.smartqueue.model.Tutorial;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "TutorialActivity";

    private Context ctx;
    private RecyclerView tutorRV;
    private RelativeLayout leftBtn, rightBtn;
    private RelativeLayout btnclose;
    private TextView leftTxt, rightTxt;

    private AdapterTutorial adapterTutor;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Static, so the list is shared by every instance of this activity and keeps its contents
     * between them. The adapter receives this same list.
     */
    private static ArrayList<Tutorial> dataTutor = new ArrayList<>();
    private IndefinitePagerIndicator indefinitePagerIndicator;
    /**
     * Set when a button moves the page, so the idle state that ends the smooth scroll does not
     * overwrite currentVisibleItem. A user drag resets it.
     */
    private boolean programaticallyScrolled;
    /**
     * Index of the page the buttons act on, where 0 is the first (leftmost) page.
     */
    private int currentVisibleItem = 0;

    private ProgressDialog loading;
    private String json;

    private SwipeRefreshLayout swipe;
    private ScaleInAnimationAdapter scaleAdapter;
    private static LinearLayout emptyview;
    private static AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        getSupportActionBar().hide();

        ctx = this;

        tutorRV = (RecyclerView) findViewById(R.id.recyclerView);
        leftTxt = (TextView) findViewById(R.id.leftTxt);
        rightTxt = (TextView) findViewById(R.id.rightTxt);
        leftBtn = (RelativeLayout) findViewById(R.id.leftLyt);
        rightBtn = (RelativeLayout) findViewById(R.id.rightLyt);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        indefinitePagerIndicator = (IndefinitePagerIndicator) findViewById(R.id.recyclerview_pager_indicator);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tutorRV.setLayoutManager(linearLayoutManager);
        tutorRV.setFocusable(false);

        tutorRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Only scrolls driven by a drag read the position back.
                    // findFirstVisibleItemPosition returns the leftmost item that is even partly
                    // visible.
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        if (!programaticallyScrolled) {
                            currentVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            handleNavigationArrows(false);
                        }

                        break;
                    }
                    // Clearing the flag lets the next idle state record where the user stopped.
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        Log.d(TAG, "scrolling");
                        programaticallyScrolled = false;

                        break;
                    }
                }
            }
        });

        loadTutorial();
    }

    /**
     * Sets the button labels from currentVisibleItem and the page count, and scrolls only when
     * shouldScroll is true. The last page is tested before page 0. With 4 pages: index 3 gives
     * PREVIOUS/FINISH, index 1 gives PREVIOUS/NEXT, and index 0 gives SKIP/NEXT.
     */
    private void handleNavigationArrows(boolean shouldScroll) {

        Log.d(TAG, "current visible itemmmmm >>>>" + currentVisibleItem);
        // With exactly one page, the labels stay as the layout set them and no scroll happens.
        if (tutorRV.getAdapter().getItemCount() == 1) {
            // single page: buttons stay as they are
        } else {
            if (currentVisibleItem == tutorRV.getAdapter().getItemCount() - 1) {
                Log.d(TAG, "masuk last");
                leftTxt.setText("PREVIOUS");
                rightTxt.setText("FINISH");

            } else if (currentVisibleItem != 0) {
                Log.d(TAG, "masuk != 0");
                leftTxt.setText("PREVIOUS");
                rightTxt.setText("NEXT");
            } else if (currentVisibleItem == 0) {
                Log.d(TAG, "masuk 0");
                leftTxt.setText("SKIP");
                rightTxt.setText("NEXT");
            }

            if (shouldScroll) {
                tutorRV.smoothScrollToPosition(currentVisibleItem);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // On any page after the first, steps back one page. On page 0, where the label reads
            // SKIP, it leaves the tutorial just as FINISH does.
            case R.id.leftLyt: {
                programaticallyScrolled = true;
                if (currentVisibleItem != 0) {
                    currentVisibleItem--;
                    handleNavigationArrows(true);
                } else {
                    // masuk main

                    SharedPreferences.Editor editor = MainApplication.pref.edit();
                    editor.putBoolean("isShowGuide", true);
                    // commit writes synchronously, so the flag is stored before MainActivity
                    // starts. The next SplashActivity launch then skips the tutorial.
                    editor.commit(); // commit changes

                    Intent i = new Intent(ctx, MainActivity.class);
                    i.putExtra("isSplash", true);
                    // Same flags as the splash screen, so MainActivity becomes the root of a fresh
                    // task.
                    i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(i);
                    finish();
                }

                break;
            }
            case R.id.rightLyt: {
                // The adapter is set only in onFinish, so taps before the request completes do
                // nothing.
                if (tutorRV.getAdapter() == null) break; // tutorial not loaded yet
                programaticallyScrolled = true;
                // On the last page, where the label reads FINISH, the press leaves the tutorial.
                if (currentVisibleItem != (tutorRV.getAdapter().getItemCount() - 1)) {
                    currentVisibleItem++;
                    handleNavigationArrows(true);
                } else {
                    // masuk main

                    SharedPreferences.Editor editor = MainApplication.pref.edit();
                    editor.putBoolean("isShowGuide", true);
                    editor.commit(); // commit changes

                    Intent i = new Intent(ctx, MainActivity.class);
                    i.putExtra("isSplash", true);
                    i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(i);
                    finish();
                }

                break;
            }
        }
    }

    /**
     * Sends a GET with task, category and device_type. The body is expected to be a JSON array of
     * objects, each with imgPath and description.
     */
    private void loadTutorial() {

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(ctx);
        client.setCookieStore(myCookieStore);
        client.setTimeout(20000);

        RequestParams params = new RequestParams();
        params.put("task", "gettutorial");
        params.put("category", 1);
        params.put("device_type", 1);

        client.get("https://ws.queueservice.example/services", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                Log.d(TAG, "start loadTutorial >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                json = new String(response);
                Log.d(TAG, "json string >> " + json);

                if (json != null) {
                    try {
                        JSONArray jArray = new JSONArray(json);

                        if (jArray.length() > 0) {
                            // Clearing before refilling keeps repeated loads from appending to the
                            // shared static list.
                            dataTutor.clear();

                            // An entry missing imgPath or description throws and stops the loop.
                            // The entries already added stay in the list.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObject = jArray.getJSONObject(i);

                                Tutorial tutor = new Tutorial();
                                tutor.setImgPath(jObject.getString("imgPath"));
                                tutor.setDescription(jObject.getString("description"));


                                dataTutor.add(tutor);
                            }
                        } else {
                            Log.d(TAG, "Empty");
                            // An empty array leaves the list empty, and onFinish still attaches an
                            // adapter.
                            dataTutor.clear();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the list is left as it was, possibly holding pages from an earlier
                // load.
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {

                // called when the request has finished, on success or failure
                Log.d(TAG, "size >> " + dataTutor.size());
                // Building the adapter in onFinish means it is attached after both success and
                // failure. setHasStableIds must be called before the adapter is attached.
                adapterTutor = new AdapterTutorial(ctx, dataTutor);
                adapterTutor.setHasStableIds(true);

                scaleAdapter = new ScaleInAnimationAdapter(adapterTutor);
                tutorRV.setAdapter(scaleAdapter);

                // Attached after the adapter is set, so the indicator can read the page count.
                indefinitePagerIndicator.attachToRecyclerView(tutorRV);
                // With no pages, the labels keep their layout text.
                if (dataTutor.size() != 0)
                    handleNavigationArrows(false);
            }
        });
    }

}
