/*
 * Inflates the activity_wifi layout and checks connectivity through modStatic; when no connection
 * is reported, it shows a short toast asking the user to check the internet.
 */
package com.elsavio.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elsavio.R;
import com.elsavio.Static.modStatic;

public class WifiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        if (modStatic.isInternetAvailable(WifiActivity.this)) {


        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }

    }
}
