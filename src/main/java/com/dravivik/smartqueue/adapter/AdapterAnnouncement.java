/*
 * Shows a list of announcements in a RecyclerView, one card per item with its title, description
 * and date. Each bind asks SQLiteHandler whether the announcement's id is read and paints unread
 * cards grey (#e5e5e5) and read ones white. Tapping a card records it as read through the same
 * handler and turns it white at once. The list is kept by reference, not copied, so the adapter
 * always reads the caller's current list.
 */
package com.dravivik.smartqueue.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.model.Announcement;
import com.dravivik.smartqueue.utils.SQLiteHandler;

import java.util.Collections;
import java.util.List;

public class AdapterAnnouncement extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    Announcement current;
    int currentPos = 0;
    private Context context;
    private SQLiteHandler sqLiteHandler;

    List<Announcement> data = Collections.emptyList();

    // constructor to initialize context and data
    public AdapterAnnouncement(Context context, List<Announcement> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        // One handler is created per adapter and shared by every bind and click, so read state is
        // looked up in the database on each bind rather than cached here.
        sqLiteHandler = new SQLiteHandler(context);
    }

    // Inflate the layout when viewholder created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.viewholder_announcement, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    // Bind data
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Get current position of item in RecyclerView to bind data and assign values from list
        final MyHolder myHolder = (MyHolder) holder;
        // Declared final so the click listener below can capture this item; the listener is
        // replaced on every bind, so a recycled card always marks the item it currently shows.
        final Announcement current = data.get(position);
        Log.d("adapterannoun",data.toString());

        myHolder.textAnnoTitle.setText(current.getTitle());
        myHolder.textAnnoDesc.setText(current.getDescription());
        myHolder.textAnnoDate.setText(current.getDate());

        // Both branches set the colour because holders are recycled: without the white branch, a
        // read item could keep the grey of an unread item bound to the same card earlier.
        if(!sqLiteHandler.checkIsRead(String.valueOf(current.getId()))){
            Log.d("adapterannoun",  String.valueOf(sqLiteHandler.checkIsRead(String.valueOf(current.getId()))));
            myHolder.announCard.setCardBackgroundColor(Color.parseColor("#e5e5e5"));}
        else{
            myHolder.announCard.setCardBackgroundColor(Color.parseColor("#ffffff"));
        }

        //onclick to read Announcement
        myHolder.announCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is passed as a string, the same form used for checkIsRead; the colour is
                // set directly because the row is not rebound after the update.
                sqLiteHandler.updateNotiRead(String.valueOf(current.getId()));
                myHolder.announCard.setCardBackgroundColor(Color.parseColor("#ffffff"));
            }
        });

    }

    // return total item from List
    @Override
    public int getItemCount() {
        return data.size();
    }


    class MyHolder extends RecyclerView.ViewHolder {

        TextView textAnnoTitle;
        TextView textAnnoDesc;
        TextView textAnnoDate;
        CardView announCard;

        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);
            textAnnoTitle = (TextView) itemView.findViewById(R.id.titleTxt);
            textAnnoDesc = (TextView) itemView.findViewById(R.id.descTxt);
            textAnnoDate = (TextView) itemView.findViewById(R.id.dateTxt);
            announCard =   (CardView) itemView.findViewById(R.id.cardlyt);

        }

    }

}
