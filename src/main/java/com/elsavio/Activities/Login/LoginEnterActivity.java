/*
 * Logs a user in with an email-style user name and a password. On each Send press it first calls
 * deleteUser on the local Database and then validates the fields. When they pass and a connection
 * is available, UserLoginTask posts the credentials and keeps the reply in resultLogin.
 * onPostExecute filters out unusable replies and calls SetUser. SetUser parses the JSON array,
 * fills the modStatic session fields, stores a client record, and routes to EmailConfirmActivity
 * or TokenActivity depending on EmailConfirm. An empty array sends the user back to LoginActivity.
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
import android.widget.EditText;
import android.widget.Toast;

import com.elsavio.Database.Database;
import com.elsavio.Main.TokenActivity;
import com.elsavio.Model.UserModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginEnterActivity extends AppCompatActivity {

    UserModel user = new UserModel();
    /**
     * Assigned on the background thread and read on the UI thread by onPostExecute and SetUser.
     */
    String resultLogin;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_enter);
        final EditText edtName = (EditText) findViewById(R.id.edtUserName);
        final EditText edtPassword = (EditText) findViewById(R.id.edtPassword);
        Button btnForgetPassword = (Button) findViewById(R.id.btnForgetPassword);
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ForgetPassActivity.class);
                startActivity(intent);
            }
        });
        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                user.UserName = edtName.getText().toString();
                user.Password = edtPassword.getText().toString();
                Database db = new Database(LoginEnterActivity.this);
                // This runs on every press before validation, so deleteUser is called even when
                // the input is rejected.
                db.deleteUser();

                if (user.UserName.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.alert8), LoginEnterActivity.this);

                } else if (user.UserName.trim().contains("@") == false) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.erremailformat), LoginEnterActivity.this);

                } else if (user.Password.trim().equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.alert4), LoginEnterActivity.this);

                } else if (user.Password.length() < 8) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errorpasslength), LoginEnterActivity.this);

                } else {
                    if (modStatic.isInternetAvailable(getApplicationContext()) == true) {
                        new UserLoginTask(user.UserName, user.Password).execute();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Performs the login request and shares pDialog and resultLogin with the activity.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private final String mUserName, mPassword;
        private String mUrl;

        UserLoginTask(String UserName, String Password) {
            mUserName = UserName;
            mPassword = Password;
        }

        @Override
        protected void onPreExecute() {
            // setCancelable(false) keeps the dialog up until onPostExecute dismisses it.
            pDialog = new ProgressDialog(LoginEnterActivity.this);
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
                jsonObject.put("UserName", mUserName);
                jsonObject.put("Password", mPassword);
                // The body carries only UserName and Password. A JSONException skips the request,
                // so resultLogin keeps its earlier value.
                resultLogin = modStatic.makeRequest(modStatic.urlLoginApi, jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            pDialog.dismiss();
            try {
                // Any reply lacking the text "Name", for example "0" or "[]", is treated as a
                // failed login and shows alert6.
                if (resultLogin.contains("Name") == false) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.alert6), LoginEnterActivity.this);
                } else {
                    // This rejects a reply whose trimmed text is "null" or empty before any
                    // parsing.
                    if (resultLogin == null || resultLogin.trim().equals("null") || resultLogin.trim().length() <= 0) {
                        modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgErrorCloud), LoginEnterActivity.this);
                    } else {
                        SetUser(resultLogin, mUserName, mPassword);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses a login reply. UserName and Password are the typed values; they are stored locally in
     * place of the reply's own UserName.
     */
    public void SetUser(String result, String UserName, String Password) throws JSONException {

        if (TextUtils.isEmpty(result)) {
            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgUserNotFound), LoginEnterActivity.this);
        } else {
            JSONArray jsonarray = new JSONArray(result);
            if (jsonarray.length() > 0) {
                // Each element overwrites the same modStatic fields and adds a client record. With
                // one element, an EmailConfirm of "0" opens EmailConfirmActivity and returns; any
                // other value opens TokenActivity.
                for (int i = 0; i < jsonarray.length(); i++) {
                    if (resultLogin.equals("")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        String EmailConfirm = jsonobject.getString("EmailConfirm");
                        modStatic.user_id = jsonobject.getString("Password");
                        modStatic.role = jsonobject.getString("RoleName");
                        modStatic.name = jsonobject.getString("Name");
                        modStatic.username = jsonobject.getString("UserName");
                        // getString throws if "Token" is missing. By then user_id, role, name and
                        // username are already overwritten, and no client record is added.
                        modStatic.access_token = jsonobject.getString("Token");
                        Database db = new Database(getApplicationContext());
                        db.addClient(UserName, Password, modStatic.role, modStatic.name, modStatic.user_id);
                        if (EmailConfirm.equals("0")) {
                            Intent intent = new Intent(getApplicationContext(), EmailConfirmActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        } else {
                            Intent intent = new Intent(getApplicationContext(), TokenActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            } else {
                // An empty array means no matching user, so the user is sent back to LoginActivity
                // and this screen closes.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

}
