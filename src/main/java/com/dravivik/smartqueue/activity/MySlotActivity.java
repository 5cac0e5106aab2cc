/*
 * Shows the signed-in user's booked slots in a horizontal carousel, loaded from a web service,
 * with a QR code image built for each slot from its reference. loadSlotBooking fills dataSlot and,
 * when the request ends, builds a new adapter and switches between the list and the empty view.
 * The arrow buttons and the scroll listener share currentVisibleItem and programaticallyScrolled,
 * so arrow taps and swipes keep the arrows in step. Tapping a card hooks up its done and cancel
 * buttons; a confirmed cancel calls deleteBookSlot, which removes the entry and reloads the list
 * on success. The lifecycle methods register this screen as the application's current activity and
 * clear that link again.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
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
import com.dravivik.smartqueue.adapter.AdapterMySlot;
import com.dravivik.smartqueue.model.SlotBooking;
import com.dravivik.smartqueue.utils.RecyclerTouchListener;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the two arrow images can share the single onClick(View)
 * below; the other buttons use their own anonymous listeners.
 */
public class MySlotActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MySlotActivity";
    private RecyclerView slotRV;
    private AdapterMySlot adapterSlot;
    private ScaleInAnimationAdapter scaleAdapter;
    private LinearLayout emptyview;
    private AlertDialog mAlertDialog;
    /**
     * Backing list handed to each new AdapterMySlot, so adapter positions are indexes into this
     * list; loadSlotBooking clears and refills it and deleteBookSlot removes from it.
     */
    private ArrayList<SlotBooking> dataSlot = new ArrayList<>();
    /**
     * Holds the last raw response body; both requests overwrite it.
     */
    private String json;
    private ProgressDialog loading;
    private Context ctx;
    private RelativeLayout btnclose;
    private Button btnbook;
    private SwipeRefreshLayout swipe;
    private ImageView leftBtn;
    private ImageView rightBtn;
    /**
     * True after an arrow tap, so the IDLE state that ends the smooth scroll does not overwrite
     * currentVisibleItem; a user drag sets it back to false.
     */
    private boolean programaticallyScrolled;
    /**
     * Index of the card treated as centred, changed by the arrows or read back from the layout
     * manager after a swipe.
     */
    private int currentVisibleItem = 0;
    protected MainApplication myApp;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be MainApplication; any other class throws
        // ClassCastException here.
        myApp = (MainApplication) this.getApplicationContext();
        ctx = this;
        setContentView(R.layout.activity_myslot);
        getSupportActionBar().hide();

        emptyview = (LinearLayout) findViewById(R.id.empty_view_lyt);
        slotRV = (RecyclerView) findViewById(R.id.recycler);
        btnclose = (RelativeLayout) findViewById(R.id.btnClose);
        btnbook = (Button) findViewById(R.id.btn_book);
        leftBtn = (ImageView) findViewById(R.id.btnLeft);
        rightBtn = (ImageView) findViewById(R.id.btnRight);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        btnbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intProfile = new Intent(ctx, ServiceLevelActivity.class);
                // With CLEAR_TOP, if ServiceLevelActivity is already in the back stack, the
                // activities above it are finished instead of a second copy being stacked.
                intProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ctx.startActivity(intProfile);
            }
        });

        // One dialog serves both requests; it is shown on load start or on cancel confirmation and
        // dismissed in the handlers' onFinish and onFailure.
        loading = new ProgressDialog(ctx);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");

        //recyclerview layout
        final CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        slotRV.setLayoutManager(layoutManager);
        slotRV.setHasFixedSize(true);
        slotRV.addOnScrollListener(new CenterScrollListener());
        // Keeps the arrows in step with swipes by reading the centred card once scrolling stops.
        slotRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // A smooth scroll started by an arrow also ends in IDLE; skipping it keeps
                        // the index the arrow set, which may differ from the centre position
                        // mid-animation.
                        if (!programaticallyScrolled) {
                            currentVisibleItem = layoutManager.getCenterItemPosition();
                            Log.d(TAG, "idle" + currentVisibleItem);
                            handleNavigationArrows(false);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Log.d(TAG, "scrolling");
                        programaticallyScrolled = false;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:

                        break;
                }
            }
        });


        // The list starts empty, so the empty view shows until the first load finishes and
        // onFinish decides again.
        dataSlot = new ArrayList<>();
        if (dataSlot.isEmpty()) {
            slotRV.setVisibility(View.GONE);
            emptyview.setVisibility(View.VISIBLE);
        } else {
            slotRV.setVisibility(View.VISIBLE);
            emptyview.setVisibility(View.GONE);
        }
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app-level link is dropped before finishing so it never points at a closing
                // screen.
                clearReferences();
                finish();
            }
        });
        // On each tap of a card, listeners are attached to that card's done and cancel buttons
        // inside the tapped item view.
        slotRV.addOnItemTouchListener(new RecyclerTouchListener(this, slotRV, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // position indexes dataSlot directly, which holds because the adapter is built
                // from this same list.
                Log.d(TAG, "date slot " + dataSlot.get(position).getBookdt());
                CardView cancelbtn = (CardView) view.findViewById(R.id.cancelBtn);
                CardView doneBtn = (CardView) view.findViewById(R.id.doneBtn);
                doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // NEW_TASK together with CLEAR_TOP reuses an existing queue screen in the
                        // stack and finishes anything above it.
                        Intent intent = new Intent(ctx, QueueActivityNew.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                cancelbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(ctx)
                                .setMessage("Are you sure you want to cancel this slot?")
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog appears at once and the request is sent one
                                        // second later; deleteBookSlot's onFinish dismisses it.
                                        loading.show();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The server id of the tapped slot is sent, and the
                                                // position is passed so a successful delete removes
                                                // the same list entry.
                                                deleteBookSlot(dataSlot.get(position).getId(), position);
                                            }
                                        }, 1000);
                                    }
                                })
                                .setCancelable(true)
                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create()
                                .show();
                    }
                });
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        loadSlotBooking();
    }

    @Override
    public void onClick(View v) {
        // Each tap moves the index by one and scrolls there; handleNavigationArrows hides the
        // arrow that would step past either end.
        switch (v.getId()) {

            case R.id.btnLeft:
                // Set before the index changes so the IDLE callback of the coming scroll is
                // ignored.
                programaticallyScrolled = true;
                currentVisibleItem--;
                handleNavigationArrows(true);
                break;
            case R.id.btnRight:
                programaticallyScrolled = true;
                currentVisibleItem++;
                handleNavigationArrows(true);
                break;
        }
    }

    /**
     * Shows or hides the arrows from currentVisibleItem, and scrolls to it when withScrolling is
     * true (arrow taps only). With 3 items: index 0 hides left, index 1 shows both, index 2 hides
     * right.
     */
    private void handleNavigationArrows(boolean withScrolling) {

        Log.d(TAG, "current visible itemmmmm >>>>" + currentVisibleItem);
        // With exactly one item neither arrow is touched and no scroll happens, so the arrows keep
        // whatever visibility they already had.
        if (slotRV.getAdapter().getItemCount() != 1) {
            if (currentVisibleItem == slotRV.getAdapter().getItemCount() - 1) {
                //right most position
                rightBtn.setVisibility(View.GONE);
                leftBtn.setVisibility(View.VISIBLE);
            } else {
                if (currentVisibleItem != 0){
                    Log.d(TAG, "masuk != 0");
                    rightBtn.setVisibility(View.VISIBLE);
                    leftBtn.setVisibility(View.VISIBLE);
                } else if (currentVisibleItem == 0){
                    Log.d(TAG, "masuk 0");
                    leftBtn.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.VISIBLE);
                }

            }
            if (withScrolling) {
                // Starts a SETTLING then IDLE cycle; programaticallyScrolled stops the listener
                // from rereading the centre position.
                slotRV.smoothScrollToPosition(currentVisibleItem);
            }

        }
    }

    /**
     * Asks the service to delete one booking with task=deleteslot; on success it drops the entry
     * locally, then reloads the full list.
     */
    private void deleteBookSlot(int idbooking, final int position) {

        RequestParams params = new RequestParams();
        params.put("task", "deleteslot");
        params.put("book_slot_id", idbooking);
        AsyncHttpClient client = new AsyncHttpClient();
        // PersistentCookieStore keeps cookies in the app's preferences, so session cookies saved
        // by earlier requests are sent along.
        client.setCookieStore(new PersistentCookieStore(ctx));
        // 20000 ms timeout for connecting and reading.
        client.setTimeout(20000);
        client.get("https://ws.queueservice.example/services", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                Log.d(TAG, "start delete slot api >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                json = new String(response);
                Log.d(TAG, "json string >> " + json);
                if (json != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        // The reply must be an object whose "success" is the text "true", compared
                        // ignoring case; any other value only shows the server's "msg".
                        String serverresponse = jsonObj.getString("success");
                        if (serverresponse.equalsIgnoreCase("true")){
                            Toast.makeText(ctx,jsonObj.getString("msg"),Toast.LENGTH_LONG).show();
                            dataSlot.remove(position);
                            // Clamps the index to the shortened list. Example: 3 items at index 2,
                            // one removed, size 2 gives min(2, 1) = 1, then max(0, 1) = 1; an
                            // emptied list gives min(i, -1) = -1, lifted to 0.
                            currentVisibleItem = Math.max(0, Math.min(currentVisibleItem, dataSlot.size() - 1));
                            adapterSlot.notifyDataSetChanged();
                            // Reloading replaces the local list with the server's, and its
                            // onFinish builds a fresh adapter anyway.
                            loadSlotBooking();

                        }else
                            Toast.makeText(ctx,jsonObj.getString("msg"),Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        // A reply that is not valid JSON shows the same message as a network
                        // failure.
                        Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                loading.dismiss();
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                loading.dismiss();
            }
        });

    }

    /**
     * Fetches the user's bookings with task=getlistbookslot, using the "id" stored in
     * MainApplication.pref (empty text if absent); the UI is rebuilt only in onFinish.
     */
    private void loadSlotBooking() {
        String userid = MainApplication.pref.getString("id", "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(ctx));
        client.setTimeout(20000);
        RequestParams params = new RequestParams();
        params.put("task", "getlistbookslot");
        params.put("user_id", userid);
        client.get("https://ws.queueservice.example/services", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                loading.show();
                Log.d(TAG, "start display book slot api >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                json = new String(response);
                Log.d(TAG, "json string >> " + json);
                if (json != null) {
                    try {

                        // The reply must be a JSON array; an object or other text throws
                        // JSONException and leaves dataSlot unchanged.
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray.length() > 0) {
                            // Clearing happens only after the array parsed; an exception inside
                            // the loop keeps the entries already added.
                            dataSlot.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject slotObject = jsonArray.getJSONObject(i);
                                SlotBooking slot = new SlotBooking();
                                // The id arrives as a string and is parsed to int.
                                slot.setId(Integer.parseInt(slotObject.getString("id")));
                                slot.setBookdt(slotObject.getString("dateconv"));
                                slot.setBookfrom(slotObject.getString("fromconv"));
                                slot.setBookto(slotObject.getString("toconv"));
                                slot.setBookdesc(slotObject.getString("desc"));
                                slot.setBookref(slotObject.getString("ref"));
                                slot.setBooklevel(slotObject.getString("level"));
                                // The QR image is built from the same "ref" value and stored as
                                // Base64 PNG text rather than a Bitmap.
                                slot.setBookqr(generateQRcode(slotObject.getString("ref")));
                                slot.setIsscan(slotObject.getInt("isscan"));
                                slot.setIsnoshow(slotObject.getInt("isnoshow"));
                                slot.setStatus(slotObject.getInt("status"));
                                // "date" is only logged, but getString makes it required: a
                                // missing key throws and ends the parse.
                                Log.d(TAG, slotObject.getString("date"));
                                dataSlot.add(slot);
                            }
                        } else {
                            Log.d(TAG, "Empty");
                            dataSlot.clear();
                        }


                    } catch (JSONException e) {
                        Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                loading.dismiss();
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the screen is always rebuilt from
                // whatever dataSlot holds.
                loading.dismiss();
                if (dataSlot.isEmpty()) {
                    slotRV.setVisibility(View.GONE);
                    emptyview.setVisibility(View.VISIBLE);
                } else {
                    slotRV.setVisibility(View.VISIBLE);
                    emptyview.setVisibility(View.GONE);
                }
                Log.d(TAG, "size >> " + dataSlot.size());
                // A new adapter is created each time instead of notifying the old one, which
                // resets the carousel's layout.
                adapterSlot = new AdapterMySlot(ctx, dataSlot);
                slotRV.setAdapter(adapterSlot);

                // With no items the arrows are left as they are, since the carousel is hidden.
                if (dataSlot.size() != 0){
                    handleNavigationArrows(false);
                }
            }
        });

    }

    /**
     * Encodes the value as a 256×256 QR matrix, paints it into an RGB_565 bitmap and returns it as
     * Base64 PNG text; returns "" if encoding throws WriterException.
     */
    public String generateQRcode(String value) {
        QRCodeWriter writer = new QRCodeWriter();
        String barcodeImage = "";
        try {
            BitMatrix bitMatrix = writer.encode(value, BarcodeFormat.QR_CODE, 256, 256);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {

                    // Each matrix cell becomes one pixel, black when set and white otherwise, with
                    // x as column and y as row.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }

            }

            barcodeImage = BitMapToString(bmp);


        } catch (WriterException e) {
            e.printStackTrace();
        }
        return barcodeImage;
    }

    // converts the bitmap into a Base64-encoded PNG string
    public String BitMapToString(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT breaks the encoded text into lines, so the result contains newline
        // characters.
        return Base64.encodeToString(b, Base64.DEFAULT);


    }


    @Override
    public void onBackPressed() {
        // Clears the app-level link first, then closes without calling super.
        clearReferences();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the app's current activity each time it returns to the
        // foreground.
        myApp.setCurrentActivity(this);
        Log.d(TAG, "onResume");
    }

    @Override
    public void onStop() {
        clearReferences();
        super.onStop();
        Log.d(TAG, "onstop");
    }

    @Override
    public void onPause() {
        // Pause, stop and destroy all unregister, so the link exists only while this screen is
        // resumed.
        clearReferences();
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        clearReferences();
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Clears the link only if it still points here, so a screen that registered itself later is
     * left untouched.
     */
    private void clearReferences() {
        if (this.equals(myApp.getCurrentActivity()))
            myApp.setCurrentActivity(null);
    }

}
