/*
 * Shows the user's slot bookings as cards with the date, the time period, the service and level
 * text, and a QR image decoded from a Base64 string stored on each booking. Tapping the QR decodes
 * it again into a larger dialog, which opens only when the status is 1. The scan flag and the
 * status choose which one of three action cards appears: scanned, no-show (with a watermark), or
 * otherwise cancel.
 */
package com.dravivik.smartqueue.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.model.SlotBooking;

import java.util.Collections;
import java.util.List;

public class AdapterMySlot extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    SlotBooking current;
    int currentPos = 0;
    private Context context;

    List<SlotBooking> data = Collections.emptyList();

    // constructor to initialize context and data
    public AdapterMySlot(Context context, List<SlotBooking> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    // Inflate the layout when viewholder created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.viewholder_slot, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    // Bind data
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Get current position of item in RecyclerView to bind data and assign values from list
        final MyHolder myHolder = (MyHolder) holder;
        final SlotBooking current = data.get(position);
        Log.d("adaptermyslot",data.toString());


        // Shows the date, two spaces, then the upper-cased start value in brackets, so a bookfrom
        // of "am" gives the date followed by "  ( AM )".
        myHolder.textBookdt.setText(current.getBookdt() + "  ( " + current.getBookfrom().toUpperCase() + " )");
        // Joins the service description and the level with " - ", so "X" and "2" show as "X - 2".
        myHolder.textDesc.setText(current.getBookdesc() + " - " + current.getBooklevel());

        // The QR string is decoded on every bind; if decoding fails, StringToBitMap returns null
        // and the image view receives null.
        myHolder.qrimage.setImageBitmap(StringToBitMap(current.getBookqr()));

        myHolder.qrimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("adaptermyslot", "onclick qr");
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.view_qr_dialog, null);
                ImageView qrcodeImageview = (ImageView) view.findViewById(R.id.qrcodeimg);
                // The dialog decodes the string again rather than reusing the row's bitmap, so the
                // dialog view gets its own Bitmap.
                qrcodeImageview.setImageBitmap(StringToBitMap(current.getBookqr()));

                // For any status other than 1, the dialog view is built but never shown, so
                // tapping the QR shows nothing.
                if(current.getStatus() ==1) {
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

            }
        });

        // display button
        if(current.getIsscan()==1){
            myHolder.cancelSlotLyt.setVisibility(View.GONE);
            myHolder.doneScanLyt.setVisibility(View.VISIBLE);
            myHolder.noshowScanLyt.setVisibility(View.GONE);
            myHolder.doneWatermark.setVisibility(View.GONE);
        } else if(current.getStatus() == 2){
            myHolder.cancelSlotLyt.setVisibility(View.GONE);
            myHolder.doneScanLyt.setVisibility(View.GONE);
            myHolder.noshowScanLyt.setVisibility(View.VISIBLE);
            myHolder.doneWatermark.setVisibility(View.VISIBLE);
        }
        else {
            //active
            myHolder.cancelSlotLyt.setVisibility(View.VISIBLE);
            myHolder.doneScanLyt.setVisibility(View.GONE);
            myHolder.noshowScanLyt.setVisibility(View.GONE);
            myHolder.doneWatermark.setVisibility(View.GONE);

        }

        //done scan
        myHolder.doneScanLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




            }
        });

        //cancel slot
        myHolder.cancelSlotLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




            }
        });

    }

    // return total item from List
    @Override
    public int getItemCount() {
        return data.size();
    }


    public Bitmap StringToBitMap(String encodedImage) {
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which the catch below
            // turns into a null result.
            byte[] encodeByte = Base64.decode(encodedImage,Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not a decodable image, so callers get
            // null both for bad Base64 and for bad image data.
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            // The message is read and discarded, so any exception ends in a null result with
            // nothing logged.
            e.getMessage();
            return null;
        }
    }


    class MyHolder extends RecyclerView.ViewHolder {

        TextView textBookdt;
        TextView textDesc;
        CardView cancelSlotLyt;
        CardView doneScanLyt;
        CardView noshowScanLyt;
        ImageView qrimage;
        TextView doneWatermark;

        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);
            textBookdt = (TextView) itemView.findViewById(R.id.bookdt);
            textDesc = (TextView) itemView.findViewById(R.id.bookservname);
            cancelSlotLyt =   (CardView) itemView.findViewById(R.id.cancelBtn);
            doneScanLyt = (CardView) itemView.findViewById(R.id.doneBtn);
            noshowScanLyt = (CardView) itemView.findViewById(R.id.noShowBtn);
            qrimage = (ImageView) itemView.findViewById(R.id.qrimage);
            doneWatermark = (TextView) itemView.findViewById(R.id.donewatermark);

        }

    }

}
