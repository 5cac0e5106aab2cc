package com.dravivik.smartqueue.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.model.Announcement;
import com.dravivik.smartqueue.model.Services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service rows, each holding a nested RecyclerView of its time slots, parsed from a JSON string
 * and displayed through AdapterAnnouncement with only the title set.
 */
public class AdapterService extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    Services current;
    int currentPos = 0;
    private Context context;
    private ProgressDialog dialog;
    private SparseBooleanArray expanded = new SparseBooleanArray();
    /**
     * Static, so shared by every instance and every row; each bind replaces them, and a row keeps
     * its own slot adapter only through the reference set on its RecyclerView.
     */
    private static ArrayList<Announcement> dataInbox = new ArrayList<Announcement>();
    private static AdapterAnnouncement adapterInbox;
    private static ScaleInAnimationAdapter scaleAdapter;

    List<Services> data = Collections.emptyList();

    // constructor to initialize context, data and the loading dialog
    public AdapterService(Context context, List<Services> data, ProgressDialog dialog) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.dialog = dialog;
    }

    // Inflate the layout when viewholder created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.viewholder_service, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    // Bind data
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Get current position of item in RecyclerView to bind data and assign values from list
        final MyHolder myHolder = (MyHolder) holder;
        final Services current = data.get(position);

        myHolder.txtServName.setText(current.getServName());

        // A one-column grid lays the slots out as a vertical list; the nested list is made
        // non-focusable so it does not take focus when bound.
        myHolder.timeslotRV.setLayoutManager(new GridLayoutManager(context, 1));
        myHolder.timeslotRV.setFocusable(false);
        // A recycled row starts with no slot list, so it never keeps another service's slots.
        myHolder.timeslotRV.setAdapter(null);
        // set data to list and show in recycler view
        if(current.getListTimeSlot() != null) {
            try {
                // Expects an array of objects each with a "desc" string:
                // [{"desc":"A"},{"desc":"B"}] gives two slot rows titled A and B. A missing "desc"
                // or bad JSON throws JSONException, which leaves this row with no slot list.
                JSONArray array = new JSONArray(current.getListTimeSlot());
                // each service row gets its own list of time slots
                if (array.length() > 0) {
                    dataInbox = new ArrayList<Announcement>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Log.d("adapterservice", object.getString("desc"));
                        Announcement announ = new Announcement();
                        announ.setTitle(object.getString("desc"));
                        dataInbox.add(announ);
                    }
                } else{
                    Log.d("adapterservice", "Empty");
                    // An empty array still gets a fresh empty list so this row never shows another
                    // row's slots.
                    dataInbox = new ArrayList<Announcement>();
                }


                adapterInbox = new AdapterAnnouncement(context, dataInbox);
                adapterInbox.setHasStableIds(true);
                scaleAdapter = new ScaleInAnimationAdapter(adapterInbox);
                myHolder.timeslotRV.setAdapter(scaleAdapter);


            } catch (JSONException e) {
            }
        }
        // Dismisses the loading dialog on every bind, whatever the slot data.
        dialog.dismiss();

        // Tapping the service card toggles the slot panel; the expanded state is kept per position
        // so a recycled row shows its own service's state.
        myHolder.slotlyt.setVisibility(expanded.get(position) ? View.VISIBLE : View.GONE);
        myHolder.servlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myHolder.slotlyt.getVisibility() == View.VISIBLE) {
                    myHolder.slotlyt.setVisibility(View.GONE);
                } else {
                    myHolder.slotlyt.setVisibility(View.VISIBLE);
                }
                expanded.put(myHolder.getAdapterPosition(), myHolder.slotlyt.getVisibility() == View.VISIBLE);
            }
        });


    }

    // return total item from List
    @Override
    public int getItemCount() {
        return data.size();
    }


    class MyHolder extends RecyclerView.ViewHolder {

        TextView txtServName;
        RelativeLayout slotlyt;
        CardView servlyt;
        RecyclerView timeslotRV;

        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);
            txtServName = (TextView) itemView.findViewById(R.id.txtServName);
            slotlyt = (RelativeLayout) itemView.findViewById(R.id.timeslotlyt);
            servlyt = (CardView) itemView.findViewById(R.id.servLyt);
            timeslotRV = (RecyclerView) itemView.findViewById(R.id.rvTimeSlot);

        }

    }

}
