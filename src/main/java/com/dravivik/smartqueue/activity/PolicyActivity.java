/*
 * Shows the policy layout without an action bar and closes itself when its close button is tapped.
 */
package com.dravivik.smartqueue.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravivik.smartqueue.R;

/**
 * Shows the privacy policy text from the layout.
 */
public class PolicyActivity extends AppCompatActivity {

    private RelativeLayout btnclose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_policy);

        // The cast requires btnClose in activity_policy to be a RelativeLayout; any other view
        // type throws ClassCastException.
        btnclose = (RelativeLayout) findViewById(R.id.btnClose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whichever screen started this one. AccountTest checks isFinishing
                // after this tap.
                finish();
            }
        });
    }
}
