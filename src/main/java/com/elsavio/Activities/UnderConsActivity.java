/*
 * Inflates the activity_under_cons2 layout when the activity is created and shows it as a static
 * screen, with no state or logic of its own.
 */
package com.elsavio.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elsavio.R;

public class UnderConsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_under_cons2);

    }
}
