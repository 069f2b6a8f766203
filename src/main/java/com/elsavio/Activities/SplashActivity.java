/*
 * Shows the splash screen, requests storage, location, camera and Wi-Fi permissions, then after
 * five seconds signs in again with credentials kept in the local Database. With no stored client
 * it opens LoginActivity; otherwise UserLoginTask posts the stored user name and password to the
 * login API off the UI thread and hands the reply to SetUser. A non-empty JSON array sets
 * modStatic.user_id and name and opens TokenActivity, an empty array opens LoginActivity, and a
 * null or empty reply deletes the stored client first. Connectivity is checked both before
 * scheduling and when the delayed Runnable runs.
 */
package com.elsavio.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elsavio.Activities.Login.LoginActivity;
import com.elsavio.Database.Database;
import com.elsavio.Fcm.MyFirebaseInstanceIDService;
import com.elsavio.Main.TokenActivity;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Cleared when the task finishes or is cancelled.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Written by the background task and read by SetUser; stays "" if the request throws.
     */
    private String resultLogin = "";
    private String user_Name = "";
    private String passWord = "";
    /**
     * "0" marks credentials that SetUser must store; "1" marks ones read from the Database.
     */
    private String storedUser = "0";
    ArrayList<HashMap<String, String>> user;
    String regid;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        int permissionStorageWrite = ContextCompat.checkSelfPermission(SplashActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permissionStorageRead = ContextCompat.checkSelfPermission(SplashActivity.this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);

        int permissionLocationCoarse = ContextCompat.checkSelfPermission(SplashActivity.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);

        int permissionLocationFine = ContextCompat.checkSelfPermission(SplashActivity.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION);

        int permissionLocationCamera = ContextCompat.checkSelfPermission(SplashActivity.this,
                android.Manifest.permission.CAMERA);

        int permissionLocationChangeWiFi = ContextCompat.checkSelfPermission(SplashActivity.this,
                android.Manifest.permission.CHANGE_WIFI_STATE);

        // Each missing permission is requested separately with code 1; requests do not block, so
        // the delayed sign-in below runs whether or not they are granted.
        if (permissionStorageWrite!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(SplashActivity.this,new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }

        if (permissionStorageRead!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(SplashActivity.this,new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE},1);
        }

        if (permissionLocationCoarse!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(SplashActivity.this,new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION},1);
        }

        if (permissionLocationFine!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(SplashActivity.this,new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION},1);
        }

        if (permissionLocationCamera!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(SplashActivity.this,new String[]{
                    Manifest.permission.CAMERA},1);
        }

        if (permissionLocationChangeWiFi!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(SplashActivity.this,new String[]{
                    Manifest.permission.CHANGE_WIFI_STATE},1);
        }

        if (modStatic.isInternetAvailable(this)) {
            // The Runnable runs on the main thread after 5000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Checked again because connectivity may change during the delay.
                    if (modStatic.isInternetAvailable(SplashActivity.this)) {
                        Database db = new Database(getApplicationContext());

                        // Each row is a map with the keys user, pass, role and name.
                        user = db.ListClient();

                        if (user.size() == 0) {
                            storedUser = "0";
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(i);
                            finish();

                        } else {
                            // Marks the credentials as already stored so SetUser does not add them
                            // again.
                            storedUser = "1";

                            String[] usrName;
                            String[] usrPass;
                            String[] usrRole;
                            String[] usrNme;


                            usrName = new String[user.size()];
                            usrPass = new String[user.size()];
                            usrRole = new String[user.size()];
                            usrNme = new String[user.size()];


                            for (int i = 0; i < user.size(); i++) {

                                usrName[i] = user.get(i).get("user");
                                usrPass[i] = user.get(i).get("pass");
                                usrRole[i] = user.get(i).get("role");
                                usrNme[i] = user.get(i).get("name");

                                // Starts the login off the UI thread; its arguments come from the
                                // first stored row.
                                mAuthTask = new UserLoginTask(usrName[0], usrPass[0], storedUser, usrRole[0], usrNme[0]);
                                mAuthTask.execute((Void) null);
                            }
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                    }
                }
            }, 5000);
        }
        else
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the credentials to the login API in the background and passes the reply to SetUser on
     * the UI thread.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private final String mUserName;
        private final String mPassword;
        private final String mState;
        private final String mRole;
        private final String mName;
        private String mUrl;

        UserLoginTask(String mUserName, String mPassword, String mState, String mRole, String mName) {
            this.mUserName = mUserName;
            this.mPassword = mPassword;
            this.mState =  mState;
            this.mRole = mRole;
            this.mName = mName;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            JSONObject jp = new JSONObject();

            try {
                jp.put("UserName", mUserName);
                jp.put("Password", mPassword);

                // On any exception resultLogin keeps its earlier value, "" at first, which SetUser
                // treats like a failed sign-in.
                resultLogin = modStatic.makeRequest(modStatic.urlLoginApi,jp.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared before SetUser, which may start another activity.
            mAuthTask = null;

            try {
                // A JSONException from SetUser ends up here, so neither navigation nor the token
                // refresh happens in that case.
                SetUser(resultLogin,mUserName,mPassword,mState, mRole, mName);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    /**
     * Chooses the next screen from the login reply and, for new credentials, stores them; ends by
     * refreshing the messaging token.
     */
    public void SetUser(String result,String mUserName,String mPassword,String mState, String mRole, String mName) throws JSONException
    {
        // A null or empty reply goes to the else branch, which clears stored credentials.
        if(result != null && !result.isEmpty() ) {
            JSONArray lstUsers = new JSONArray(result);

            if (lstUsers.length() > 0) {

                for (int i = 0; i < lstUsers.length(); i++) {

                    JSONObject userObj = lstUsers.getJSONObject(i);

                    if(resultLogin.equals(""))
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The value stored as user_id is the reply's "Password" field; with several
                    // elements, the last one wins.
                    modStatic.user_id  = userObj.getString("Password");
                    modStatic.name = mName;

                    /****DB Set Client Add ****/
                    if(mState.equals("0")) {

                        // Reached only when mState is "0"; the tasks this screen starts pass "1".
                        Database db = new Database(getApplicationContext());

                        db.addClient(mUserName,mPassword,mRole,mName,userObj.getString("Password"));
                    }
                }

                // One navigation after the loop, however many elements the reply held.
                Intent i = new Intent(getApplicationContext(), TokenActivity.class);
                startActivity(i);
                finish();

            }
            else
            {
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                finish();
            }
        }else
        {
            Database db = new Database(getApplicationContext());

            // Removing stored credentials sends the next launch straight to LoginActivity.
            db.deleteClient();

            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            finish();
        }

       MyFirebaseInstanceIDService idService = new MyFirebaseInstanceIDService ();

       // Called directly after every path that returns normally; the early return inside the loop
       // skips it.
       idService.onTokenRefresh();
    }
}
