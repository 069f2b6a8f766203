/*
 * Shows the seven weekday labels in a list and opens the day-programme screen for the tapped day.
 * The list is built only when an internet connection is present; otherwise it stays empty and a
 * toast explains why. A tap passes both the row index and its label on, then finishes this
 * activity.
 */
package com.elsavio.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elsavio.Adaptors.WeekDaysAdaptor;
import com.elsavio.Model.WeekdaysModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.util.ArrayList;

public class ProgramModeActivity extends AppCompatActivity {
    WeekDaysAdaptor weekDaysAdaptor;
    ArrayList<WeekdaysModel> lst_Days=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_mode);
        ListView weekdys=(ListView) findViewById(R.id.lst_weekdays);
        if(modStatic.isInternetAvailable(ProgramModeActivity.this)) {
            // Indices 0 to 6 map in order to the string resources day1 to day7, so list position
            // and day index match.
            for (int i = 0; i < 7; i++) {
                WeekdaysModel days = new WeekdaysModel();
                switch (i) {
                    case 0:
                        days.day = getResources().getString(R.string.day1);
                        break;
                    case 1:
                        days.day = getResources().getString(R.string.day2);
                        break;
                    case 2:
                        days.day = getResources().getString(R.string.day3);
                        break;
                    case 3:
                        days.day = getResources().getString(R.string.day4);
                        break;
                    case 4:
                        days.day = getResources().getString(R.string.day5);
                        break;
                    case 5:
                        days.day = getResources().getString(R.string.day6);
                        break;
                    case 6:
                        days.day = getResources().getString(R.string.day7);
                        break;
                }
                lst_Days.add(days);
            }
            weekDaysAdaptor = new WeekDaysAdaptor(this, lst_Days);
            weekdys.setAdapter(weekDaysAdaptor);
            weekdys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getApplicationContext(), ProgramDaysActivity.class);
                    // Example: tapping the third row sends day "2" as a string and gun as the text
                    // of day3.
                    intent.putExtra("day", String.valueOf(i));
                    intent.putExtra("gun", lst_Days.get(i).day);
                    startActivity(intent);
                    // finish removes this list from the back stack once a day has been chosen.
                    finish();
                }
            });
        }
        else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }
    }
}
