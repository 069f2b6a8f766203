/*
 * Collects the verification code sent to the address that arrives in the "mail" extra, and shows
 * that address. When the code field is not blank, it passes the address and the code together to
 * NewPassConfirmActivity and closes itself.
 */
package com.elsavio.Activities.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elsavio.R;
import com.elsavio.Static.modStatic;

public class ConfirmPassActivity  extends AppCompatActivity {

    TextView txtEmail;
    EditText edtSendCode;
    Button btnSendCode;
    String email, edtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pass);

        Intent intent = getIntent();
        // The address comes only from the launching intent. It is shown here and sent on
        // unchanged, so a missing extra gives null in both places.
        email = intent.getStringExtra("mail");

        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtEmail.setText(email);

        edtSendCode = (EditText) findViewById(R.id.edtSendCode);
        btnSendCode = (Button) findViewById(R.id.btnSendCode);
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                edtCode = edtSendCode.getText().toString();
                // Input that is empty or only whitespace shows the errcode warning and stays on
                // this screen. Any other input is forwarded as typed, without trimming, so
                // surrounding spaces remain in the "code" extra.
                if (edtCode.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning),getResources().getString(R.string.errcode),ConfirmPassActivity.this);
                } else {
                    Intent codeSend = new Intent(getApplicationContext(), NewPassConfirmActivity.class);
                    codeSend.putExtra("mail", email);
                    codeSend.putExtra("code", edtCode);
                    startActivity(codeSend);
                    // Finishing removes this screen from the back stack, so pressing back on the
                    // next screen does not return to code entry.
                    finish();
                }

            }
        });
    }
}
