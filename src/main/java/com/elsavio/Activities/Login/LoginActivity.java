/*
 * Wires the three buttons of the start screen, and each one starts a new activity. None of the
 * handlers calls finish, so this screen stays on the back stack and Back returns to it from any of
 * the three.
 */
package com.elsavio.Activities.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.elsavio.Activities.MapsActivity;
import com.elsavio.R;

/**
 * Start screen when no user is stored. Sign in opens LoginEnterActivity, sign up opens
 * MapsActivity in "R" mode (location first, then NewUserActivity) and the invited user button
 * opens InvitedUserActivity.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Button btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginEnterActivity.class);
                // No extras are added, so LoginEnterActivity starts with nothing from this screen.
                startActivity(intent);
            }
        });

        Button btnSignUp = (Button) findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
                // The key "Mode" and value "R" must match what MapsActivity reads to choose its
                // sign-up flow.
                intent.putExtra("Mode", "R");
                startActivity(intent);
            }
        });

        Button btnInvitedUser = (Button) findViewById(R.id.btnInvitedUser);
        btnInvitedUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InvitedUserActivity also starts with no extras.
                Intent intent = new Intent(getApplicationContext(), InvitedUserActivity.class);
                startActivity(intent);
            }
        });
    }
}
