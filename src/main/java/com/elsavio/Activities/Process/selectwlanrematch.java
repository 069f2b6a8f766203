package com.elsavio.Activities.Process;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.elsavio.R;

/**
 * First step of setting up a device again or adding one, opened from TokenActivity (no device yet),
 * HomesActivity (new device) and HomeDetails (match the station again). Shows how to put the
 * thermostat into set-up mode; Next opens DeviceParameter with the extras this screen was started
 * with.
 */
public class selectwlanrematch extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectwlan);

        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DeviceParameter.class);
                if (getIntent().getExtras() != null)
                    intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                finish();
            }
        });
    }
}
