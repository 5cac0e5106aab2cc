/*
 * Shows the signed-in user's slot booking history from a web service, lets them rate a booking
 * with written feedback, and then may prompt them to rate the app in the store. onCreate wires the
 * views and calls loadSlotBookingHistory, whose response refills the static dataSlot list; its
 * onFinish then switches between the list and the empty view and attaches a new adapter. Tapping a
 * row installs a click listener on that row's feedback button, which opens a rating dialog.
 * Submitting the dialog calls submitFeedback, which reloads the history when the server reports
 * success; ratings of 4 or 5 also open loadRateUs. getEditTextFilter limits what the feedback text
 * field accepts.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.adapter.AdapterBookingHistory;
import com.dravivik.smartqueue.model.SlotBooking;
import com.dravivik.smartqueue.utils.RecyclerTouchListener;
import com.dravivik.smartqueue.utils.SQLiteHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests run asynchronously, and their callbacks update the views, the shared list and the
 * loading dialog held in the fields below.
 */
public class BookingHistoryActivity extends AppCompatActivity {

    private static final String TAG = "BookingHistoryActivity";
    /**
     * Static, so one list is shared by every instance of this activity; onCreate replaces it, and
     * each successful load clears and refills it, while the feedback dialog reads it by the tapped
     * row's position.
     */
    private static ArrayList<SlotBooking> dataSlot = new ArrayList<SlotBooking>();
    /**
     * These fields hold this instance's dialogs, adapters and views; onCreate or each load assigns
     * them.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog alertDialogRate;
    private AdapterBookingHistory adapterSlot;
    private ScaleInAnimationAdapter scaleAdapter;
    private RecyclerView slotRV;
    private SQLiteHandler sqlitedb;
    private LinearLayout emptyview;
    private RelativeLayout btnclose;
    private SwipeRefreshLayout swipe;
    private Context ctx;
    /**
     * Holds the raw body of the most recent successful response from either request.
     */
    private String json;
    /**
     * Shown in onStart of each request and dismissed in onFailure and onFinish, so it covers the
     * whole request.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        setContentView(R.layout.activity_bookslothistory);
        getSupportActionBar().hide();

        emptyview = (LinearLayout) findViewById(R.id.empty_view_lyt);
        slotRV = (RecyclerView) findViewById(R.id.recycler);

        btnclose = (RelativeLayout) findViewById(R.id.btnClose);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // on swipe refresh | pull to refresh
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the pull-to-refresh spinner at once; the progress dialog shown by the
                // reload takes its place.
                swipe.setRefreshing(false);
                loadSlotBookingHistory();
            }
        });

        slotRV.setLayoutManager(new LinearLayoutManager(this));
        slotRV.setFocusable(false);
        loading = new ProgressDialog(ctx);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");

        // Starts from an empty list, so the empty view is shown until the first load's onFinish
        // updates visibility.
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
                finish();
            }
        });

        // The feedback button's click listener is set only when this callback fires for a row, and
        // setting it again replaces the earlier one; the dialog logic therefore lives inside that
        // listener.
        slotRV.addOnItemTouchListener(new RecyclerTouchListener(this, slotRV, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View v, final int position) {
                // show rating option per slot
                AppCompatButton feedbackBtn = (AppCompatButton) v.findViewById(R.id.feedbackBtn);
                feedbackBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "clickk feedback");

                        View view = LayoutInflater.from(ctx).inflate(R.layout.activity_feedback, null);
                        final RatingBar rating = (RatingBar) view.findViewById(R.id.ratingBar);
                        final EditText input_feedback = (EditText) view.findViewById(R.id.src_input);
                        // set filter for edit text
                        input_feedback.setFilters(new InputFilter[]{getEditTextFilter()});

                        final AppCompatButton button_submit = (AppCompatButton) view.findViewById(R.id.submitBtn);
                        AppCompatButton button_later = (AppCompatButton) view.findViewById(R.id.laterBtn);

                        // Each tap on feedback builds a new dialog and stores it in mAlertDialog,
                        // so the later and submit handlers dismiss the most recent one.
                        mAlertDialog = new AlertDialog.Builder(ctx).setView(view).setCancelable(true).create();
                        mAlertDialog.show();

                        button_later.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });

                        button_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cast truncates the star value, so a half-star rating such as
                                // 3.5 becomes 3, and 0.5 becomes 0 and counts as not rated.
                                int rate = (int) rating.getRating();
                                if (rate == 0) {
                                    Toast.makeText(ctx, "Please rate our app first", Toast.LENGTH_LONG).show();
                                }
                                if (input_feedback.getText().toString().equalsIgnoreCase("")) {
                                    Toast.makeText(ctx, "Please fill in the feedback field", Toast.LENGTH_LONG).show();
                                }

                                // Both checks above run independently, so both toasts can appear;
                                // the request is sent only when a rating and some text are
                                // present.
                                if (rate != 0 && !input_feedback.getText().toString().equalsIgnoreCase("")) {
                                    Log.d(TAG, "Submitttteddd" + rate);

                                    // submit feedback
                                    submitFeedback(rate, input_feedback.getText().toString(), dataSlot.get(position).getId());
                                    mAlertDialog.dismiss();

                                    // open rate us if the feedback given is 4 or 5
                                    if (rate > 3) {
                                        // The store prompt opens right after the request is
                                        // queued, without waiting for the server's reply.
                                        loadRateUs();
                                    }
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // load bookings from server
        loadSlotBookingHistory();

    }

    /**
     * Sends the rating via a GET with task insertfeedback; the user id and email come from
     * preferences and default to an empty string when absent. A reply with success "1" toasts the
     * server message and reloads the history; any other value toasts the message; unparseable JSON
     * shows a connection toast.
     */
    private void submitFeedback(int rating, String description, int slotBookId) {
        // user pref
        String user_id = MainApplication.pref.getString("id", "");
        String email = MainApplication.pref.getString("email", "");

        RequestParams params = new RequestParams();
        params.put("task", "insertfeedback");
        params.put("rating", rating);
        params.put("description", description);
        params.put("email", email);
        params.put("user_id", user_id);
        params.put("slot_book_id", slotBookId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(ctx));
        // Timeout is given in milliseconds, so 20 * 1000 is 20 seconds.
        client.setTimeout(20 * 1000);

        String _url = "https://ws.service.example/services";
        client.get(_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loading.show();
                Log.d(TAG, "start submitFeedback >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Decodes the body with the platform default charset.
                String response = new String(bytes);
                Log.d("TAG", "json string >> " + response);
                if (response != null) {
                    json = response;

                    try {
                        JSONObject jsonObject = new JSONObject(json);

                        // getString coerces a numeric value to text, so both "1" and 1 in the JSON
                        // pass this check.
                        String success = jsonObject.getString("success");
                        if (success.equalsIgnoreCase("1")) {
                            // show toast
                            Toast.makeText(ctx, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                            // refresh
                            loadSlotBookingHistory();
                            loading.dismiss();
                        } else {
                            // show toast
                            Toast.makeText(ctx, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    } // end catch json
                } // end if response
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                loading.dismiss();
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                // Runs after either onSuccess or onFailure, so the dialog is dismissed on every
                // outcome.
                loading.dismiss();
            }
        });
    }

    // show dialog rate us |
    private void loadRateUs() {
        // Inflated with no parent, because the view becomes the content of the dialog built below.
        View view = LayoutInflater.from(ctx).inflate(R.layout.activity_rateus, null);

        AppCompatButton button_rate = (AppCompatButton) view.findViewById(R.id.rateBtn);
        AppCompatButton button_later = (AppCompatButton) view.findViewById(R.id.laterBtn);

        alertDialogRate = new AlertDialog.Builder(ctx).setView(view).setCancelable(true).create();
        alertDialogRate.show();

        button_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogRate.dismiss();
            }
        });

        button_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // direct link google play pck name
                final String pckName = getPackageName();
                // Web address of the same store page, used when no app handles the market scheme.
                final String myGooglePlayIrLink = "https://play.google.com/store/apps/details?id=" + pckName;
                try {
                    // The market scheme opens the installed store app; if no activity can handle
                    // it, startActivity throws ActivityNotFoundException and the browser link is
                    // used.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pckName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myGooglePlayIrLink)));
                }

                // close rating rateus
                alertDialogRate.dismiss();
            }
        });

    }

    /**
     * Fetches this user's bookings with task getlistbookslothistory and expects a JSON array of
     * booking objects in reply. Parsing replaces the contents of dataSlot; onFinish then refreshes
     * the view from whatever the list holds.
     */
    private void loadSlotBookingHistory() {
        // user pref
        String user_id = MainApplication.pref.getString("id", "");

        // send data to server
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(new PersistentCookieStore(ctx));
        client.setTimeout(20 * 1000);

        RequestParams params = new RequestParams();
        params.put("task", "getlistbookslothistory");
        params.put("user_id", user_id);

        String _url = "https://ws.service.example/services";
        client.get(_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loading.show();
                Log.d(TAG, "start loadSlotBookingHistory >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                Log.d(TAG, "json string >> " + response);
                if (response != null) {
                    json = response;

                    try {
                        // my array
                        JSONArray jsonArray = new JSONArray(json);

                        // An empty array clears the list so the empty view appears; if the body is
                        // not an array, the JSONException path keeps the previous contents.
                        if (jsonArray.length() > 0) {
                            // The list is cleared before parsing rows, so if a later row is
                            // missing a field, the rows added before it stay in the list.
                            dataSlot.clear();
                            for (int r = 0; r < jsonArray.length(); r++) {
                                JSONObject ob = jsonArray.getJSONObject(r);

                                SlotBooking slot = new SlotBooking();
                                // The id is read as text and parsed, e.g. "42" becomes 42.
                                slot.setId(Integer.parseInt(ob.getString("id")));
                                slot.setBookdt(ob.getString("date"));
                                slot.setBookfrom(ob.getString("from"));
                                slot.setBookto(ob.getString("to"));
                                slot.setBookdesc(ob.getString("desc"));
                                slot.setBookref(ob.getString("ref"));
                                slot.setBooklevel(ob.getString("level"));
                                // getInt accepts a JSON number or a numeric string such as "1".
                                slot.setIsscan(ob.getInt("isscan"));
                                slot.setIsnoshow(ob.getInt("isnoshow"));
                                slot.setStatus(ob.getInt("status"));
                                slot.setBookCreatedDt(ob.getString("timestamp"));
                                slot.setFeedbackId(ob.getString("feedback_id"));

                                dataSlot.add(slot);

                            }
                        } else {
                            Log.d(TAG, "Empty");
                            dataSlot.clear();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    } // end catch json
                } // end if response

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                loading.dismiss();
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so on failure the list shows whatever
                // dataSlot held before the request.
                loading.dismiss();
                // Control visibility for empty view
                if (dataSlot.isEmpty()) {
                    slotRV.setVisibility(View.GONE);
                    emptyview.setVisibility(View.VISIBLE);
                } else {
                    slotRV.setVisibility(View.VISIBLE);
                    emptyview.setVisibility(View.GONE);
                }

                // Log check
                Log.d(TAG, "size >> " + dataSlot.size());
                // set adapter
                adapterSlot = new AdapterBookingHistory(ctx, dataSlot);
                // Must be set before the adapter is attached to the RecyclerView, which the order
                // here keeps.
                adapterSlot.setHasStableIds(true);
                scaleAdapter = new ScaleInAnimationAdapter(adapterSlot);
                slotRV.setAdapter(scaleAdapter);
            }
        });
    }

    /**
     * Returns a new filter on each call. For each edit it returns null to accept the inserted text
     * unchanged, or a copy with disallowed characters removed; e.g. pasting "hi@you#" inserts
     * "hiyou".
     */
    public static InputFilter getEditTextFilter() {
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                boolean keepOriginal = true;
                // Sized to the inserted range, the most characters the result can hold.
                StringBuilder sb = new StringBuilder(end - start);
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isCharAllowed(c))
                        sb.append(c);
                    else
                        keepOriginal = false;
                }
                // Returning null tells the framework to keep the source text exactly as given.
                if (keepOriginal)
                    return null;
                else {
                    // Styled input is rebuilt as a SpannableString with the source's spans copied
                    // over, so formatting such as composing text is carried into the result.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(sb);
                        TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                        return sp;
                    } else {
                        return sb;
                    }
                }
            }

            private boolean isCharAllowed(char c) {
                // Allowed are ASCII letters, digits, space and ? . , !; each character is matched
                // alone, so a newline or an accented letter is dropped.
                Pattern ps = Pattern.compile("^[a-zA-Z0-9 ?.,!]+$");
                Matcher ms = ps.matcher(String.valueOf(c));
                return ms.matches();
            }
        };
    }
}
