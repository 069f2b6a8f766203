/*
 * Registers an invited user. The screen collects a name, an email, the password twice and a
 * membership checkbox, then checks them in a fixed order. Only when every check passes and a
 * connection is available does it run UserLoginTask. That task posts a JSON registration body on a
 * background thread and stores the reply in the shared field resultRegister. onPostExecute closes
 * the progress dialog and either reports a failure or hands the reply to SetUser. SetUser parses
 * the reply as a JSON array, copies the first element into modStatic, saves a local client record
 * and opens EmailConfirmActivity.
 */
package com.elsavio.Activities.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.elsavio.Activities.MembershipActivity;
import com.elsavio.Activities.WarrantyActivity;
import com.elsavio.Database.Database;
import com.elsavio.Model.PageModel;
import com.elsavio.Model.UserModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitedUserActivity extends AppCompatActivity {
    EditText edtNameSurnameInvited,edtEmailInvited,edtPasswordInvited,edtPassAgainInvited;
    CheckBox chkMemberInvited;
    /**
     * Written by UserLoginTask on its background thread and read afterwards on the UI thread by
     * onPostExecute and SetUser. It starts as "", so a failed attempt leaves the previous reply in
     * place.
     */
    String resultRegister ="";
    PageModel pages = new PageModel();
    UserModel user = new UserModel();
    ProgressDialog pDialog;
    String language;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_user);
        edtNameSurnameInvited = (EditText) findViewById(R.id.edtNameSurnameInvited);
        edtEmailInvited = (EditText) findViewById(R.id.edtEmailInvited);
        edtPasswordInvited = (EditText) findViewById(R.id.edtPasswordInvited);
        edtPassAgainInvited = (EditText) findViewById(R.id.edtPassAgainInvited);
        chkMemberInvited = (CheckBox)  findViewById(R.id.chkMemberInvited);


        edtNameSurnameInvited.requestFocus();

        Button btnGuarantee = (Button) findViewById(R.id.btnGuaranteeInvited);
        Button btnGuarantee2 = (Button) findViewById(R.id.btnGuaranteeInvited2);
        // Only the language code of the device's default locale is kept. It is sent as "Language"
        // in the registration body.
        language = Locale.getDefault().getLanguage();
        btnGuarantee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getApplicationContext(), MembershipActivity.class);
                startActivity(intent);
            }
        });
        btnGuarantee2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getApplicationContext(), WarrantyActivity.class);
                startActivity(intent);
            }
        });
        Button btnSignUpInvited = (Button) findViewById(R.id.btnSignUpInvited);
        btnSignUpInvited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                user.NameSurname = edtNameSurnameInvited.getText().toString();
                user.Email = edtEmailInvited.getText().toString();
                user.Password = edtPasswordInvited.getText().toString();
                user.ConfirmPassword = edtPassAgainInvited.getText().toString();
                // This is set before any validation, so modStatic.username holds the typed email
                // even when a check below rejects the input.
                modStatic.username=user.Email;

                // Only the first failing check shows its message, so order decides which error
                // appears. For example, an empty email gives erremail, never the format error.
                // Trimmed checks reject input made only of spaces.
                if (user.NameSurname.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.alert1), getResources().getString(R.string.msgNameSurname), InvitedUserActivity.this);


                } else if (user.Email.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.erremail), InvitedUserActivity.this);



                } else if (user.Email.contains("@") == false) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.erremailformat), InvitedUserActivity.this);



                } else if (user.Password.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errpass), InvitedUserActivity.this);



                }

                else if (user.Password.length() <8) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errorpasslength), InvitedUserActivity.this);

                }

                else if (user.ConfirmPassword.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errpass), InvitedUserActivity.this);




                } else if (user.Password.equals(user.ConfirmPassword) == false) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errconfpass), InvitedUserActivity.this);



                } else if (chkMemberInvited.isChecked() == false) {
                    modStatic.ShowInfo(getResources().getString(R.string.alert1), getResources().getString(R.string.msgMembership), InvitedUserActivity.this);

                } else {
                    // Without a connection only a toast is shown and no request is made.
                    if (modStatic.isInternetAvailable(getApplicationContext()) == true) {
                        // The email is passed both as the email and as the user name. The role
                        // argument is received, but the body sends the fixed role "Invited".
                        new UserLoginTask(user.Email, user.Password,user.Email,user.UserRoles,user.NameSurname).execute();

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();

                    }
                }


            }
        });
    }

    /**
     * Runs the registration request. It shares pDialog, resultRegister and language with the
     * enclosing activity.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private final String mEmail,mPassword,mUserName,mUserRoles,mNameSurname;
        private String mUrl;
        private int time;

        UserLoginTask(String Email, String Password,String UserName,String UserRoles,String NameSurname) {
            mEmail = Email;
            mPassword = Password;
            mUserName = UserName;
            mUserRoles = UserRoles;
            mNameSurname = NameSurname;
            // The time zone value is taken on the UI thread when the task is built, before
            // execute() is called.
            time = modStatic.timeZone();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is kept in the activity field so that onPostExecute can dismiss it.
            // setCancelable(false) stops the back key from closing it while the request runs.
            pDialog = new ProgressDialog(InvitedUserActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();


        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("Timezone", time);
                jsonObject.put("Name", mNameSurname);
                jsonObject.put("UserName", mEmail);
                jsonObject.put("Email", mEmail);
                jsonObject.put("Password", mPassword);
                // ConfirmPassword reuses mPassword, which is valid because the click handler
                // already required both fields to match.
                jsonObject.put("ConfirmPassword", mPassword);
                jsonObject.put("UserRoles", "Invited");
                jsonObject.put("Language", language);
                jsonObject.put("isMcontrol",true);

                // The result is assigned only if every put succeeded. A JSONException skips the
                // request and leaves resultRegister unchanged.
                resultRegister = modStatic.makeRequest(modStatic.urlInvitedUserRegisterApi, jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {


            pDialog.dismiss();
            try {


                // The exact reply "0" is treated as a failed registration. Every other reply,
                // including "", goes to SetUser, whose empty check shows msgErrRegister.
                if (resultRegister.equals("0")) {
                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrRegister), InvitedUserActivity.this);


                } else {


                    // The literal "0" as EmailConfirm means the local client record is always
                    // written for this caller.
                    SetUser(resultRegister, mEmail, "0");


                }
            } catch (JSONException e) {
                // A reply that is not a JSON array makes SetUser throw. It ends up here, only
                // printing the stack trace, with no message shown.
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses a registration reply. An empty reply gives an error dialog, and an empty array does
     * nothing, so the screen stays open.
     */
    public void SetUser(String result, String Email,String EmailConfirm) throws JSONException {


        if (TextUtils.isEmpty(result)) {
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgErrRegister), InvitedUserActivity.this);



        } else {
            // The password is read again from the field at the moment the reply arrives, rather
            // than from the task.
            String Password = edtPasswordInvited.getText().toString();

            JSONArray jsonarray = new JSONArray(result);
            if (jsonarray.length() > 0) {

                        // Only the first element of the array is used, and any further elements
                        // are ignored.
                        JSONObject jsonobject = jsonarray.getJSONObject(0);

                        if (resultRegister.equals("")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                        } else {
                            // The reply's "Password" value becomes modStatic.user_id. That value
                            // is later passed to addClient as the id.
                            modStatic.user_id = jsonobject.getString("Password");
                            modStatic.role = jsonobject.getString("RoleName");
                            modStatic.name = jsonobject.getString("Name");

                            if (EmailConfirm.equals("0")) {

                                String role = jsonobject.getString("RoleName");
                                String name = jsonobject.getString("Name");

                                Database db = new Database(getApplicationContext());

                                // deleteClient runs before addClient, so the new record is written
                                // after the existing client data is deleted.
                                db.deleteClient();

                                db.addClient(Email, Password, role, name, modStatic.user_id);
                            }

                                Intent intent = new Intent(getApplicationContext(), EmailConfirmActivity.class);
                                startActivity(intent);
                                // finish() removes this screen from the back stack, so the back
                                // key does not return to the registration form.
                                finish();
                        }
                    }


                }

            }

        }
