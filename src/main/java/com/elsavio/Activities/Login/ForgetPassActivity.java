/*
 * First step of the password reset. It checks the entered email, posts it to urlPostForgetMail in
 * the PostMail task, and then either shows an error or shows a dialog whose OK button opens
 * ConfirmPassActivity with the address in the "mail" extra. The fields eMail and resultMail pass
 * the address and the reply between the click handler, the background task and its UI callback.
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

import com.elsavio.R;
import com.elsavio.Static.modStatic;

import org.json.JSONObject;

public class ForgetPassActivity extends AppCompatActivity {

    Button btnSendCode;
    EditText edtMailForget;
    String eMail, resultMail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);

        btnSendCode = (Button) findViewById(R.id.btnSendCode);
        edtMailForget = (EditText) findViewById(R.id.edtMailForget);
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                eMail = edtMailForget.getText().toString();
                // Checks run in this order: blank input, then a missing "@", then connectivity.
                // The format check only requires an "@" somewhere in the text, so "a@" passes.
                if(eMail.trim().equals("")){
                    modStatic.ShowInfo(getResources().getString(R.string.warning),getResources().getString(R.string.erremail),ForgetPassActivity.this);
                }else{
                    if(!eMail.contains("@")){
                        modStatic.ShowInfo(getResources().getString(R.string.warning),getResources().getString(R.string.erremailformat),ForgetPassActivity.this);

                    }else{
                        if( modStatic.isInternetAvailable( ForgetPassActivity.this ) ) {
                            new PostMail().execute();
                        }
                    }
                }
            }
        });

    }

    public class PostMail extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... nothing) {
            // The request body has two keys: Email, the untrimmed text that was typed, and
            // isMcontrol, set to true.
            JSONObject json= new JSONObject();
            try {
                json.put("Email", eMail);
                json.put("isMcontrol",true);
                resultMail = modStatic.makeRequest(modStatic.urlPostForgetMail, json.toString());
            }catch (Exception e){}

            return null;
        }

        @Override
        protected void onPostExecute( final Void nothing ) {
            // A reply of "0" shows msgErrCheck and an empty reply shows msgErrorCloud. Any other
            // reply counts as success and shows the code-sent dialog.
            if (resultMail.equals("0")){
                modStatic.ShowInfo(getResources().getString( R.string.Warning ), getResources().getString( R.string.msgErrCheck ), ForgetPassActivity.this);
            }else if (resultMail.equals("")){
                modStatic.ShowInfo(getResources().getString( R.string.Warning ), getResources().getString( R.string.msgErrorCloud ), ForgetPassActivity.this);
            }else{
                AlertDialog.Builder warning = new AlertDialog.Builder(ForgetPassActivity.this);
                warning.setTitle(R.string.Warning);
                warning.setIcon( R.mipmap.ic_launcher );
                warning.setMessage(R.string.msgSendedKod);
                // The screen changes only when OK is pressed, so the message stays in view until
                // the user acts. finish then removes this screen, so back does not return to the
                // email form.
                warning.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent codeSend = new Intent( getApplicationContext(), ConfirmPassActivity.class);
                        codeSend.putExtra("mail",eMail);
                        startActivity(codeSend);
                        finish();
                    }
                });

                AlertDialog alert = warning.create();
                alert.show();

            }
        }
    }
}
