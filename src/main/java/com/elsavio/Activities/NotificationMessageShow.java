/*
 * Shows a static screen whose content comes wholly from its layout; no intent data is read.
 */
package com.elsavio.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elsavio.R;

public class NotificationMessageShow extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_message_show);
    }
}
