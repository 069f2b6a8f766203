/*
 * Sets a new password for the account whose "mail" and reset "code" arrive as intent extras. The
 * email is shown in txtEmail, and both values are sent back unchanged. On Save, the two fields are
 * checked in order, and PostNewPassword posts the new password with the code and email. Only the
 * exact reply "1" shows a success dialog, whose OK button returns to LoginActivity; any other
 * reply shows msgErrNewPass.
 */
package com.elsavio.Activities.Login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elsavio.R;
import com.elsavio.Static.modStatic;

import org.json.JSONObject;

public class NewPassConfirmActivity extends AppCompatActivity {

    String code,mail,resultPassSave,pass,passAgain;
    EditText edtNewPass,edtNewPassAgain;
    Button btnSaveNewPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pass_confirm);

        edtNewPass = (EditText) findViewById(R.id.edtNewPass);
        edtNewPassAgain = (EditText) findViewById(R.id.edtNewPassAgain);
        btnSaveNewPass = (Button) findViewById(R.id.btnSaveNewPass);

        Intent intent = getIntent();

        code = intent.getStringExtra("code");
        mail = intent.getStringExtra("mail");

        TextView txtEmail = (TextView)  findViewById(R.id.txtEmail);
        txtEmail.setText(mail);

        btnSaveNewPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pass = edtNewPass.getText().toString();
                passAgain = edtNewPassAgain.getText().toString();

                // Checks run in order with no trimming, so "abc" against "xyz" gives the length
                // error before the mismatch error.
                if (pass.equals("")){
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errpass), NewPassConfirmActivity.this);
                } else if (passAgain.equals("")){
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errpass), NewPassConfirmActivity.this);
                } else if (pass.length() <8){
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errorpasslength), NewPassConfirmActivity.this);
                } else if (pass.equals(passAgain) == false) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgPassMatchErr), NewPassConfirmActivity.this);
                } else {
                    // With no connection nothing is shown and no request is sent.
                    if (modStatic.isInternetAvailable(NewPassConfirmActivity.this)) {
                        new PostNewPassword().execute();
                    }
                }
            }
        });
    }

    /**
     * Sends the reset request. It reads pass, code and mail and writes resultPassSave, all fields
     * of the enclosing activity.
     */
    public class PostNewPassword extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Password", pass);
                // ConfirmPassword reuses pass because the click handler already required both
                // fields to match.
                jsonObject.put("ConfirmPassword", pass);
                jsonObject.put("Code", code);
                jsonObject.put("Email", mail);
                // Any exception is swallowed, which leaves resultPassSave at its previous value.
                resultPassSave = modStatic.makeRequest(modStatic.urlPostNewPass, jsonObject.toString());
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {

            // Any reply other than exactly "1" counts as a failure.
            if (!resultPassSave.equals("1")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrNewPass), NewPassConfirmActivity.this);
            } else if (resultPassSave.equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        NewPassConfirmActivity.this);
                builder.setTitle(R.string.Warning);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.msgNewPassSuccess);
                builder.setPositiveButton(R.string.btnok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                                startActivity(intent);
                                // finish() closes this screen so the back key does not return to
                                // the reset form.
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        }
    }


}
