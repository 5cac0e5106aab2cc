/*
 * Shows tutorial pages as rows that pair an image, loaded by Picasso from each item's path, with
 * that item's description text. Binding does nothing beyond filling these two views, so each row
 * depends only on its own Tutorial item.
 */
package com.dravivik.smartqueue.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.model.Tutorial;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class AdapterTutorial extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    Tutorial current;
    int currentPos = 0;
    private Context context;

    List<Tutorial> data = Collections.emptyList();

    // constructor to initialize context and data
    public AdapterTutorial(Context context, List<Tutorial> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    // Inflate the layout when viewholder created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.viewholder_tutorial, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    // Bind data
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Get current position of item in RecyclerView to bind data and assign values from list
        final MyHolder myHolder = (MyHolder) holder;
        Tutorial current = data.get(position);
        // Writes the whole list to the log on every bind, using the list's toString.
        Log.d("AdapterTutorial",data.toString());

        // Picasso loads the image asynchronously and ties the request to this ImageView, so when a
        // holder is recycled the new load replaces the earlier one and the image appears once
        // fetched.
        Picasso.get().load(current.getImgPath()).into(myHolder.imgTutor);
        myHolder.descTxt.setText(current.getDescription().toString());

    }

    // return total item from List
    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Holds the two widgets found once per inflated row, so each bind reuses them instead of
     * searching the view tree again.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        ImageView imgTutor;
        TextView descTxt;

        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);

            imgTutor = (ImageView) itemView.findViewById(R.id.imgTutor);
            descTxt = (TextView) itemView.findViewById(R.id.descTxt);

        }

    }

}
