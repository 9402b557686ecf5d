/*
 * Shows the notification text held in Utilities.strnotificationmsg, which is set elsewhere before
 * this activity starts, with a button that finishes the activity. Resume and pause are reported to
 * MPathshalaApplication, as in the other activities.
 */
package com.valviren.m_pathshala.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

public class NotifyMessage extends AppCompatActivity {
    Button btn;
    TextView txt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifymessage);
        btn = (Button) findViewById(R.id.btndismiss);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyMessage.this.finish();
            }
        });

        txt = (TextView) findViewById(R.id.notificationmsg);
        // The static text is read once at creation, so a later change to it does not update a
        // screen that is already open.
        txt.setText(Utilities.strnotificationmsg);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MPathshalaApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MPathshalaApplication.activityResumed();
    }
}
