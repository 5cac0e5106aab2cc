/*
 * Binds a list of appointments to cards that show a numbered title, the date, a time range, the
 * reason, the getPicname text and a status button. The button's colour and label come from two
 * flags on each appointment. A nonzero session-end flag gives a grey "SESSION ENDED" button;
 * otherwise the scan flag chooses between "CONFIRM ATTENDANCE" and "DISPLAY QUEUE". Tapping the
 * card's detail area opens a dialog that repeats the row's texts.
 */
package com.dravivik.smartqueue.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.model.Announcement;
import com.dravivik.smartqueue.model.Appointment;

import java.util.Collections;
import java.util.List;

public class AdapterAppointment extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    Announcement current;
    int currentPos = 0;
    private Context context;

    List<Appointment> data = Collections.emptyList();

    // constructor to initialize context and data
    public AdapterAppointment(Context context, List<Appointment> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    // Inflate the layout when viewholder created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.viewholder_appointment, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    // Bind data
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Get current position of item in RecyclerView to bind data and assign values from list
        final MyHolder myHolder = (MyHolder) holder;
        Appointment current = data.get(position);

        // The title comes from the list position, not from the appointment, so the item at
        // position 0 reads "Appointment 1" and the item at position 4 reads "Appointment 5".
        myHolder.textTitle.setText("Appointment " + (position+1));
        myHolder.textDate.setText(current.getDate());
        // Start and end are joined with " - ", so a start of 09:00 and an end of 10:00 show as
        // "09:00 - 10:00".
        myHolder.textTime.setText(current.getStartTime() + " - " + current.getEndTime());
        myHolder.textReason.setText(current.getReason());
        myHolder.textPic.setText(current.getPicname());


        // Every branch sets both the background and the text colour, so a recycled holder that
        // last showed a black "SESSION ENDED" label goes back to white text.
        if(current.getIsSessionEnd() ==0){
            myHolder.textBtn.setTextColor(ContextCompat.getColor(context,R.color.white));
            if(current.getIsScan() ==0){
                myHolder.confirmBtn.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                myHolder.textBtn.setText("CONFIRM ATTENDANCE");
            } else{
                myHolder.confirmBtn.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
                myHolder.textBtn.setText("DISPLAY QUEUE");
            }
        } else{
            // The session-end flag outranks the scan flag: an ended session shows this grey state
            // whatever getIsScan returns.
            myHolder.confirmBtn.setBackgroundColor(Color.parseColor("#d4d4d4"));

            myHolder.textBtn.setText("SESSION ENDED");
            myHolder.textBtn.setTextColor(Color.parseColor("#000000"));
        }

        myHolder.detailLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog copies the holder's TextViews at click time instead of reading the
                // appointment, so it shows exactly what this row displays, including the
                // position-based title.
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with no parent because the AlertDialog supplies its own container
                // through setView.
                View view = inflater.inflate(R.layout.view_appointment_dialog, null);

                TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
                TextView dateTV = (TextView) view.findViewById(R.id.dateTV);
                TextView timeTV = (TextView) view.findViewById(R.id.timeTV);
                TextView reasonTV = (TextView) view.findViewById(R.id.reasonTV);
                TextView picTV = (TextView) view.findViewById(R.id.picTV);

                titleTV.setText(myHolder.textTitle.getText());
                dateTV.setText(myHolder.textDate.getText());
                timeTV.setText(myHolder.textTime.getText());
                reasonTV.setText(myHolder.textReason.getText());
                picTV.setText(myHolder.textPic.getText());

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                        .setView(view)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(true);
                        AlertDialog alert = alertDialog.create();
                        alert.show();

            }
        });

        myHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the status button only writes a log line and changes no state or view.
                Log.d("adapterAppointment", "onclick qr");

            }
        });
    }

    // return total item from List
    @Override
    public int getItemCount() {
        return data.size();
    }


    class MyHolder extends RecyclerView.ViewHolder {

        TextView textTitle;
        TextView textDate;
        TextView textTime;
        TextView textReason;
        TextView textPic;
        TextView textBtn;
        LinearLayout detailLyt;
        LinearLayout confirmBtn;


        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.titleTV);
            textDate = (TextView) itemView.findViewById(R.id.dateTV);
            textTime = (TextView) itemView.findViewById(R.id.timeTV);
            textReason = (TextView) itemView.findViewById(R.id.reasonTV);
            textPic =   (TextView) itemView.findViewById(R.id.picTV);
            textBtn =   (TextView) itemView.findViewById(R.id.txtBtn);
            detailLyt =   (LinearLayout) itemView.findViewById(R.id.cardView);
            confirmBtn = (LinearLayout) itemView.findViewById(R.id.confirmBtn);

        }

    }

}
