/*
 * Shows the user's appointments as marked days on a calendar and, when a marked day is tapped,
 * lists that day's appointments in a dialog. loadappointment sends an async GET with the user id
 * read from MainApplication.pref. onSuccess turns each day in the response into a MyEventDay built
 * with that day's appointments serialised to JSON by Gson, then hands the list to the calendar.
 * The day-click handler parses a MyEventDay's note back into Appointment objects and shows them in
 * a RecyclerView inside an AlertDialog. onFinish shows a reminder dialog whenever the events list
 * holds any day.
 */
package com.dravivik.smartqueue.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.adapter.AdapterAppointment;
import com.dravivik.smartqueue.model.Appointment;
import com.dravivik.smartqueue.utils.MyEventDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentActivity extends AppCompatActivity {

    private static final String TAG = "AppointmentActivity";

    private Context ctx;
    private String json;
    private CalendarView calendarView;
    /**
     * Rebuilt for each day of a response, so after a load it holds only the last day's
     * appointments; each day's list is also serialised into its own event.
     */
    private List<Appointment> listappoint = new ArrayList<>();
    private AppCompatButton nextBtn;
    private AdapterAppointment adapterAppointment;
    /**
     * Calendar markers; cleared and refilled on a non-empty response, then passed to
     * calendarView.setEvents.
     */
    private List<EventDay> events;
    private RelativeLayout btnclose;
    private SwipeRefreshLayout swipe;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        getSupportActionBar().hide();

        setContentView(R.layout.activity_appointment);

        calendarView = (CalendarView) findViewById(R.id.calendarView);
        btnclose = (RelativeLayout) findViewById(R.id.btnClose);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        btnclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden immediately, so no indicator shows while the reload runs.
                swipe.setRefreshing(false);
                loadappointment();
            }
        });

        events = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        try {
            // Today becomes both the shown date and the minimum date, so earlier days fall below
            // the calendar's minimum; an OutOfDateRangeException is only printed.
            calendarView.setDate(calendar);
            calendarView.setMinimumDate(calendar);
        } catch (OutOfDateRangeException e) {
            e.printStackTrace();
        }

        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                Calendar calendar = eventDay.getCalendar();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String date = df.format(new Date(calendar.getTimeInMillis()));
                // Days marked by loadappointment carry a MyEventDay; a tap on any other kind of
                // EventDay opens no dialog.
                if (eventDay instanceof MyEventDay) {

                    View dialogView = LayoutInflater.from(ctx).inflate(R.layout.view_appointment_dialog, null);

                    RecyclerView recycler = (RecyclerView) dialogView.findViewById(R.id.recycler);
                    recycler.setLayoutManager(new LinearLayoutManager(ctx));
                    recycler.setFocusable(false);

                    List<Appointment> listAp = new ArrayList<Appointment>();

                    try {
                        // The note is read as a JSON array whose objects must have date,
                        // startTime, endTime, reason and pic keys. A missing key throws
                        // JSONException, which ends the loop, and the dialog then shows only the
                        // appointments parsed before it.
                        JSONArray jarray = new JSONArray(((MyEventDay) eventDay).getNote());
                        if (jarray.length() > 0) {
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject c = jarray.getJSONObject(i);
                                Log.d(TAG, "masukk");
                                Appointment appointment = new Appointment();
                                appointment.setDate(convertDateString(c.getString("date")));
                                appointment.setStartTime(c.getString("startTime"));
                                appointment.setEndTime(c.getString("endTime"));
                                appointment.setReason(c.getString("reason"));
                                appointment.setPic(c.getString("pic"));

                                listAp.add(appointment);
                            }

                        } else {
                            Log.d(TAG, "Empty");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Each tap builds a new adapter over a fresh list, so one day's dialog shares
                    // no list with another's.
                    adapterAppointment = new AdapterAppointment(ctx, listAp);
                    adapterAppointment.setHasStableIds(true);

                    recycler.setAdapter(adapterAppointment);

                    Log.d(TAG, "date " + ((MyEventDay) eventDay).getNote());

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx).setView(dialogView).
                            setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).setCancelable(true);

                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

        loadappointment();
    }

    private void loadappointment() {
        AsyncHttpClient client = new AsyncHttpClient();

        // The user id comes from the "id" preference and defaults to an empty string when it is
        // unset.
        SharedPreferences pref = MainApplication.pref;
        String iduser = pref.getString("id", "");

        PersistentCookieStore cookieStore = new PersistentCookieStore(ctx);
        client.setCookieStore(cookieStore);
        // 1000 * 20 ms gives a 20 second timeout.
        client.setTimeout(1000 * 20);

        RequestParams params = new RequestParams();
        params.put("task", "getlistappointment");
        params.put("user_id", iduser);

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
                        // Events are cleared only for a non-empty array; an empty array leaves the
                        // earlier markers and the calendar untouched, so the onFinish reminder can
                        // still appear.
                        if (jarray.length() > 0) {
                            events.clear();
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject c = jarray.getJSONObject(i);
                                // Each top-level object is one day: AppDate in yyyy-MM-dd form, as
                                // getStringToCal expects, plus an AppDetail array holding that
                                // day's appointments.
                                String date = c.getString("AppDate");
                                Log.d(TAG, "date appointment >>>>" + date);

                                listappoint = new ArrayList<>();
                                JSONArray jsonarray = c.getJSONArray("AppDetail");
                                if (jsonarray.length() > 0) {
                                    for (int a = 0; a < jsonarray.length(); a++) {
                                        JSONObject x = jsonarray.getJSONObject(a);

                                        Appointment appoint = new Appointment();

                                        appoint.setDate(date);
                                        Log.d(TAG, "startTimet >>>>" + x.getString("startTime"));
                                        Log.d(TAG, "startTimet >>>>" + convertTimeString(x.getString("startTime")));
                                        // Times go through convertTimeString, so "09:30:00 AM" is
                                        // stored as "9 AM"; minutes are dropped, and a time that
                                        // fails to parse becomes null.
                                        appoint.setStartTime(convertTimeString(x.getString("startTime")));
                                        appoint.setEndTime(convertTimeString(x.getString("endTime")));
                                        appoint.setReason(x.getString("appReason"));
                                        // The pic field is filled with personInchargeId from the
                                        // response.
                                        appoint.setPic(x.getString("personInchargeId"));

                                        listappoint.add(appoint);
                                    }
                                }

                                // The day's list is serialised with Gson so that it can travel
                                // inside the event and be read back when the day is tapped.
                                String myjson = new Gson().toJson(listappoint);
                                // getStringToCal turns AppDate into the marker's day, which shows
                                // the red appointment icon.
                                events.add(new MyEventDay(getStringToCal(date), R.drawable.icon_appointment_red, myjson));

                            }

                            // Reached only after every day has parsed; a JSONException inside the
                            // loop skips this call and leaves the calendar showing its previous
                            // markers.
                            calendarView.setEvents(events);
                        }
                    } catch (JSONException jsone) {

                    }
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                // Every failure shows the same connectivity message and leaves events as they
                // were.
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFinish() {

                // onFinish runs after success or failure, so the reminder appears whenever any day
                // is marked, even after a failed refresh that followed an earlier success.
                if (events.size() > 0) {
                    new AlertDialog.Builder(ctx).setMessage("Please check your upcoming appointment.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).setCancelable(true).create().show();
                }
            }
        });
    }

    /**
     * Reformats yyyy-MM-dd text as d/M/yyyy, so the day and month lose their leading zeros (a day
     * of 05 becomes 5). On ParseException it prints the stack trace and returns null.
     */
    private static String convertDateString(String dt) {
        SimpleDateFormat parseDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");
        String dateToDisplay = null;
        try {
            Date d = parseDate.parse(dt);
            dateToDisplay = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateToDisplay;
    }

    /**
     * Parses 12-hour text with seconds and an AM/PM marker, then keeps only the hour and the
     * marker: "02:45:00 PM" becomes "2 PM". Both formats use the default locale, so the marker
     * text must match it; unparseable input returns null.
     */
    private static String convertTimeString(String dt) {
        SimpleDateFormat parseDate = new SimpleDateFormat("hh:mm:ss a");
        SimpleDateFormat sdf = new SimpleDateFormat("h a");
        String timeToDisplay = null;
        try {
            Date d = parseDate.parse(dt);
            timeToDisplay = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeToDisplay;
    }

    /**
     * Parses yyyy-MM-dd into a Calendar in the default time zone, with the time set to midnight.
     * On ParseException the calendar keeps the current date and time from Calendar.getInstance().
     */
    public static Calendar getStringToCal(String string) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = formatter.parse(string);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return calendar;
    }
}
