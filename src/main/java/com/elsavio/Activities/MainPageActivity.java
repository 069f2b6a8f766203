/*
 * Shows the main page layout. If modStatic reports no internet connection, it shows a short toast
 * asking the user to check it; the activity does nothing else.
 */
package com.elsavio.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elsavio.R;
import com.elsavio.Static.modStatic;

public class MainPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        if(!modStatic.isInternetAvailable(MainPageActivity.this)){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }
    }
}
