/*
 * Lists past slot bookings, each with its date, start time, service text, creation time and a
 * coloured status label. Status 0 shows "Canceled" in red and status 2 shows "No Show" in grey.
 * Status 1 shows teal "Scanned" or "Active", depending on the scan flag. A scanned booking shows a
 * feedback button until it has a feedback id, then shows the feedback text instead; every other
 * state hides both.
 */
package com.dravivik.smartqueue.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.model.Announcement;
import com.dravivik.smartqueue.model.SlotBooking;

import java.util.Collections;
import java.util.List;

public class AdapterBookingHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    Announcement current;
    int currentPos = 0;
    private Context context;
    List<SlotBooking> data = Collections.emptyList();

    // constructor to initialize context and data
    public AdapterBookingHistory(Context context, List<SlotBooking> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    // Inflate the layout when viewholder created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.viewholder_bookinghistory, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    // Bind data
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Get current position of item in RecyclerView to bind data and assign values from list
        final MyHolder myHolder = (MyHolder) holder;
        final SlotBooking current = data.get(position);
        // Writes the whole list to the log on every bind, using the list's toString.
        Log.d("AdapterBookingHistory",data.toString());

        myHolder.textBookDate.setText(current.getBookdt());
        myHolder.textBookTime.setText(current.getBookfrom());
        myHolder.textBookService.setText(current.getBookdesc());
        myHolder.textBookTimeStamp.setText(current.getBookCreatedDt());


        // The three status checks are separate ifs rather than else-ifs; since each tests a
        // different value, at most one of them applies to a booking.
        if(current.getStatus() ==0){
            myHolder.feedbackBtn.setVisibility(View.GONE);
            myHolder.feedbackTxt.setVisibility(View.GONE);
           myHolder.textBookStatus.setTextColor(Color.parseColor("#ff6666"));
            myHolder.textBookStatus.setText("Canceled");
        }

        if(current.getStatus() ==1){
            myHolder.textBookStatus.setTextColor(Color.parseColor("#34aab9"));
            // Only scanned bookings can receive feedback; an unscanned active booking hides both
            // the feedback button and the feedback text.
            if(current.getIsscan() ==1){
                myHolder.textBookStatus.setText("Scanned");

                // to check if user already add feedback or not
                if(!current.getFeedbackId().equalsIgnoreCase("")) {
                    myHolder.feedbackTxt.setVisibility(View.VISIBLE);
                    myHolder.feedbackBtn.setVisibility(View.GONE);
                }  else{
                    myHolder.feedbackTxt.setVisibility(View.GONE);
                    myHolder.feedbackBtn.setVisibility(View.VISIBLE);
                }


            } else{
                myHolder.feedbackBtn.setVisibility(View.GONE);
                myHolder.feedbackTxt.setVisibility(View.GONE);
                myHolder.textBookStatus.setText("Active");
            }
        }
        // "No Show" uses grey (#808080) and, like "Canceled", hides both feedback views so a
        // recycled row does not keep them from an earlier booking.
        if(current.getStatus() ==2){
            myHolder.feedbackBtn.setVisibility(View.GONE);
            myHolder.feedbackTxt.setVisibility(View.GONE);
            myHolder.textBookStatus.setTextColor(Color.parseColor("#808080"));
            myHolder.textBookStatus.setText("No Show");
        }


    }

    // return total item from List
    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up every widget once per inflated row, so each bind reuses these references instead of
     * searching the view tree again.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        TextView textBookDate;
        TextView textBookTime;
        TextView textBookService;
        TextView textBookStatus;
        TextView textBookTimeStamp;
        AppCompatButton feedbackBtn;
        TextView feedbackTxt;

        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);
            textBookDate = (TextView) itemView.findViewById(R.id.bookdateTV);
            textBookTime = (TextView) itemView.findViewById(R.id.booktimeTV);
            textBookService = (TextView) itemView.findViewById(R.id.bookservTV);
            textBookStatus = (TextView) itemView.findViewById(R.id.bookstatusTV);
            textBookTimeStamp =   (TextView) itemView.findViewById(R.id.booktimestampTV);
            feedbackBtn = (AppCompatButton) itemView.findViewById(R.id.feedbackBtn);
            feedbackTxt = (TextView) itemView.findViewById(R.id.feedbackTxt);


        }

    }

}
