/*
 * Registers a new account from a sign-up form. Each tap of the sign-up button reads the form, runs
 * the checks in order and stops at the first failure with a dialog, then starts a background task
 * that posts a JSON body to the register endpoint. The reply is kept in resultRegister, which the
 * task and SetUser share. If the reply contains "Name", a dialog appears whose OK button calls
 * SetUser; it parses the first array element into modStatic fields, rewrites the stored client and
 * opens the email confirmation screen. Location values read from the page table travel with the
 * request.
 */
package com.elsavio.Activities.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.elsavio.Activities.WarrantyNewActivity;
import com.elsavio.Database.Database;
import com.elsavio.Activities.MembershipActivity;
import com.elsavio.Model.PageModel;
import com.elsavio.Model.UserModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserActivity extends AppCompatActivity {

    /**
     * Written on the background thread in doInBackground and read on the UI thread by
     * onPostExecute and SetUser; it stays null until the first request returns.
     */
    String  resultRegister;
    /**
     * One instance is reused for every tap; each sign-up click overwrites its fields from the
     * form.
     */
    UserModel user= new UserModel();
    EditText edtNameSurname, edtEmail, edtPassword, edtPassAgain, edtName;
    String language;
    ProgressDialog pDialog;
    /**
     * Filled from the first row of PageSituation on each click; if that list is empty its fields
     * keep whatever they held before, and they are sent as Lat, Lon, LocationName and EspID.
     */
    PageModel pages=new PageModel();
    CheckBox chkMember;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);

        edtNameSurname= (EditText) findViewById(R.id.edtNameSurname);
        edtEmail= (EditText) findViewById(R.id.edtEmail);
        edtPassword= (EditText) findViewById(R.id.edtPassword);
        edtPassAgain= (EditText) findViewById(R.id.edtPassAgain);
        chkMember= (CheckBox) findViewById(R.id.chkMember);

        // Two-letter code of the device's default locale, for example "en", sent as the Language
        // field.
        language = Locale.getDefault().getLanguage();

        Button SignUp = (Button) findViewById(R.id.btnSignUp);

        SignUp.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Database db=new Database(getApplicationContext());

                ArrayList<HashMap<String,String>> pageList=db.PageSituation();

                // Only the first row is used, and editPage then records this screen's name against
                // that row's espid.
                if(pageList.size()>0)
                {
                    pages.lat=pageList.get(0).get("lat");
                    pages.lon=pageList.get(0).get("lon");
                    pages.location=pageList.get(0).get("location");
                    pages.espid=pageList.get(0).get("espid");
                    db.editPage("NewUserActivity",pages.espid);
                }

                user.NameSurname=edtNameSurname.getText().toString();
                user.Email=edtEmail.getText().toString();
                user.Password=edtPassword.getText().toString();
                user.ConfirmPassword=edtPassAgain.getText().toString();
                // Set before validation, so the shared username changes even when a later check
                // rejects the form.
                modStatic.username=user.Email;

                // The checks run top to bottom and each one returns after its message, so one tap
                // reports at most one problem.
                if(user.NameSurname.trim().equals(""))
                {
                    modStatic.ShowInfo(getResources().getString(R.string.alert1), getResources().getString(R.string.msgNameSurname), NewUserActivity.this);
                    return;
                }
                if(user.Email.trim().equals(""))
                {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.erremail), NewUserActivity.this);
                    return;
                }
                // Only looks for an @ anywhere, so "a@" passes.
                if (!user.Email.contains("@")) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.erremailformat), NewUserActivity.this);
                    return;
                }

                if(user.Password.trim().equals(""))
                {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errpass), NewUserActivity.this);

                    return;
                }
                // Counts untrimmed characters; all-whitespace input was already rejected by the
                // blank check above.
                if (user.Password.length() < 8) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errorpasslength), NewUserActivity.this);

                    return;
                }

                if(user.ConfirmPassword.trim().equals(""))
                {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errpass), NewUserActivity.this);

                    return;
                }

                // Exact, case-sensitive comparison, so a trailing space in either field fails it.
                if(!user.Password.equals(user.ConfirmPassword))
                {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errconfpass), NewUserActivity.this);

                    return;
                }
                // The box must be ticked to continue; btnMembership below opens
                // MembershipActivity.
                if (!chkMember.isChecked()) {
                    modStatic.ShowInfo(getResources().getString(R.string.alert1), getResources().getString(R.string.msgMembership), NewUserActivity.this);

                    return;
                }

                if (modStatic.isInternetAvailable(getApplicationContext())) {

                    // Email is passed both as the email and as the name argument; UserRoles is
                    // whatever the UserModel holds, since this screen never sets it.
                    NewUserActivity.UserLoginTask SignUp = new NewUserActivity.UserLoginTask(user.Email, user.Password, user.Email, user.UserRoles, user.NameSurname);

                    // The progress dialog is already showing at this point, because the task's
                    // constructor runs here on the UI thread.
                    SignUp.execute();
                }
                else Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
            }
        });


        Button Guaranty=(Button)findViewById(R.id.btnGuarantee);
        Guaranty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(getApplicationContext(), WarrantyNewActivity.class);
                startActivity(in);
            }
        });

        Button btnMembership=(Button)findViewById(R.id.btnMembership);
        btnMembership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(getApplicationContext(), MembershipActivity.class);
                startActivity(in);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home deletes the stored client record, opens LoginActivity and finishes this screen, so
        // Back does not return here.
        switch (item.getItemId() ) {
            case android.R.id.home:
                Database db = new Database(getApplicationContext());
                db.deleteClient();

                startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                finish();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * res is the raw reply, username is the email to store and check "0" asks for the client to be
     * saved locally; any other value skips the database write but still sets modStatic and
     * navigates.
     */
    public void SetUser(String res,String username,String check) throws JSONException {

        if(TextUtils.isEmpty(res))
        {
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgErrRegister), NewUserActivity.this);

            return;
        }
        // A plain substring test that stands in for a success check; any reply text containing
        // "Name" passes.
        if(!res.contains("Name"))
        {
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgErrRegister), NewUserActivity.this);

            return;
        }

        String role="";
        String password=edtPassword.getText().toString();

        // Throws JSONException if the reply is not a JSON array, such as an object or an HTML
        // page, which leaves this method before anything is set.
        JSONArray array=new JSONArray(res);

        // An empty array "[]" sets nothing and stays on this screen.
        if(array.length()>0){
            JSONObject item=array.getJSONObject(0);

            // Reads the resultRegister field rather than res; at the only call in this class the
            // two are the same string.
            if(resultRegister.equals(""))
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();

                return;
            }

            // getString throws JSONException if any of the keys Password, RoleName or Name is
            // missing from the first element, so all three must be present.
            modStatic.user_id=item.getString("Password");
            modStatic.role=item.getString("RoleName");
            modStatic.name=item.getString("Name");

            if(check.equals("0")){
                role=item.getString("RoleName");
                String Name=item.getString("Name");

                Database db=new Database(getApplicationContext());
                // The existing client data is cleared before the new row is added.
                db.deleteClient();
                db.addClient(username,password,role,Name,modStatic.user_id);
            }

            // finish drops this screen, so Back from confirmation does not reopen the form.
            startActivity(new Intent(getApplicationContext(),EmailConfirmActivity.class));
            finish();
        }
    }

    /**
     * Constructed on the UI thread by the sign-up click; its fields are final copies of the form
     * values taken at that moment.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private final String mEmail;
        private final String mPassword;
        private final String mUserName;
        private final String mUserRoles;
        private final String mNameSurname;
        private String mUrl;
        /**
         * Value from modStatic.timeZone(), taken in the constructor and sent as Timezone.
         */
        private int time;

        UserLoginTask(String email, String password, String name, String userRoles,String namesurname) {
            mEmail = email;
            mPassword = password;
            mUserName = name;
            mUserRoles = userRoles;
            mNameSurname=namesurname;

            time = modStatic.timeZone();

            // Kept in the activity field so onPostExecute can dismiss it; setCancelable(false)
            // keeps Back from closing it while the request runs.
            pDialog = new ProgressDialog(NewUserActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminate(true);
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject post_dict = new JSONObject();

            try {
                // If any put throws, makeRequest is skipped and resultRegister keeps its old
                // value, null on a first attempt, which onPostExecute reports as a failure.
                post_dict.put("Timezone",time);
                post_dict.put("Name",mNameSurname);
                post_dict.put("UserName", mEmail);
                post_dict.put("Email", mEmail);
                post_dict.put("Password", mPassword);
                // ConfirmPassword reuses the password, as the click handler has already checked
                // that both fields match.
                post_dict.put("ConfirmPassword", mPassword);
                // The role is always sent as the string "User", whatever mUserRoles holds.
                post_dict.put("UserRoles", "User");
                post_dict.put("Language", language);
                post_dict.put("Lat",pages.lat);
                post_dict.put("Lon",pages.lon);
                post_dict.put("LocationName",pages.location);
                post_dict.put("EspID",pages.espid);
                post_dict.put("isMcontrol",true);


                resultRegister = modStatic.makeRequest(modStatic.urlRegisterApi, post_dict.toString());



            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void empty) {

            // Dismissed first, so the dialog closes on both the error returns and the success path
            // below.
            pDialog.dismiss();

            if(TextUtils.isEmpty(resultRegister))
            {
                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgErrRegister), NewUserActivity.this);

                return;
            }
            // Same test that SetUser repeats, so a reply reaching the dialog will also pass
            // SetUser's first two checks.
            if(!resultRegister.contains("Name"))
            {
                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgErrRegister), NewUserActivity.this);

                return;
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    NewUserActivity.this);

            alert.setTitle(R.string.Warning);
            alert.setIcon(R.mipmap.ic_launcher);
            alert.setMessage(R.string.msgSave);

            alert.setPositiveButton(R.string.btnok,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // Passes "0" so SetUser saves the new client to the database
                                // before moving on.
                                SetUser(resultRegister,mEmail,"0");
                            } catch (JSONException e) {
                            }
                        }
                    });

            alert.create().show();
        }
    }
}
