/*
 * A startup screen that signs in with the credentials stored in the local Database, then loads the
 * user's device, its last data and its remote codes before opening the next screen. With no stored
 * client it goes to LoginActivity. Otherwise a chain of AsyncTasks runs, each started from the
 * previous step's onPostExecute. UserLoginTask posts the credentials, and SetUser fills shared
 * modStatic fields such as user_id and access_token. PostData leads to GetDevice, and SetParam
 * stores the device name in modStatic.EspID. GetData and GetCodes then fetch with the bearer
 * token, and SetCodes replaces the stored codes and opens MainActivity. Each response is kept in
 * an activity field so later steps can read or forward it.
 */
package com.elsavio.Main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.elsavio.Activities.AirConditionerActivity;
import com.elsavio.Activities.Login.EmailConfirmActivity;
import com.elsavio.Activities.Login.LoginActivity;
import com.elsavio.Activities.Process.selectwlanrematch;
import com.elsavio.Database.Database;
import com.elsavio.Fcm.MyFirebaseInstanceIDService;
import com.elsavio.Model.CodesModel;
import com.elsavio.Model.Datas;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenActivity extends AppCompatActivity {

    ArrayList<HashMap<String, String>> user;
    private String[] userName;
    private String[] pass;
    private String Mode="";
    private String ret_Value;
    private String resultCodes = "";
    private String resultData = "";
    private String resultDataDevice = "";
    private UserLoginTask mAuthTask = null;
    private String resultLogin = "";
    private ProgressDialog pDialog;
    /**
     * Set to "1" when onCreate finds stored clients and "0" otherwise. It reaches SetUser as
     * state, where "0" means the client row is saved.
     */
    private String storedUser = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll lifts StrictMode's checks for this thread, including the check on network
        // access from the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_token);



        Intent i = getIntent();
        Mode = i.getStringExtra("Mode");

        Database db = new Database(getApplicationContext());
        user = db.ListClient();
        if (user.size() != 0) {
            storedUser = "1";
            userName = new String[user.size()];
            pass = new String[user.size()];
            String role[] = new String[user.size()];
            String name[] = new String[user.size()];
            // Each pass builds its UserLoginTask from row 0 (index 0, not t), so n stored rows
            // start n logins with the first row's credentials. With no connection, the warning is
            // shown once and onCreate returns.
            for (int t = 0; t < user.size(); t++) {
                userName[t] = user.get(t).get("user");
                pass[t] = user.get(t).get("pass");
                role[t] = user.get(t).get("role");
                name[t] = user.get(t).get("name");

                if(!modStatic.isConnectedInternet(getApplicationContext())){
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), TokenActivity.this);
                    return;
                }
                else {
                    mAuthTask = new UserLoginTask(userName[0], pass[0],storedUser,role[0],name[0]);
                    mAuthTask.execute((Void) null);
                }

            }
        } else {
            storedUser = "0";
            // With no stored client, the app goes straight to the login screen and closes this
            // one.
            Intent in = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(in);
            finish();

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                return;
            }
        }
    }

    /**
     * Posts the user name and password as JSON to the login API on a background thread; the reply
     * is stored in resultLogin.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private final String mUserName;
        private final String mPassword;
        private final String mState;
        private final String mRole;
        private final String mName;

        private String mUrl;

        UserLoginTask(String userName, String password,String state,String role,String name) {
            mUserName = userName;
            mPassword = password;
            mState = state;
            mRole = role;
            mName = name;
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("UserName", mUserName);
                jsonObject.put("Password", mPassword);
                // Any failure is swallowed, leaving resultLogin at its previous value ("" at
                // first), which onPostExecute treats as a cloud error.
                resultLogin = modStatic.makeRequest(modStatic.urlLoginApi, jsonObject.toString());
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            mAuthTask = null;
            try {
                // A reply must be non-null, not the literal text "null" and not blank before it is
                // parsed. A JSONException from SetUser is ignored, so a malformed reply leaves
                // this screen as it is.
                if (resultLogin!=null && !resultLogin.trim().equals("null") && resultLogin.trim().length() > 0) {
                    SetUser(resultLogin, mUserName, mPassword, mState, mRole, mName);
                } else {
                    modStatic.ShowInfo(TokenActivity.this.getResources().getString(R.string.warning), TokenActivity.this.getResources().getString(R.string.msgErrorCloud), TokenActivity.this);
                }
            } catch (JSONException e) {}
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Parses the login reply as a JSON array and copies the password, user name and token fields
     * into modStatic. The display name comes from the argument, not from the reply.
     */
    public void SetUser(String values, String userName, String pass,String state,String role,String name) throws JSONException {
        if (values == null || values.isEmpty()) {
            Intent in = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(in);
            finish();
        } else {
            // Each element overwrites the modStatic fields, so with several objects the last one
            // wins. An empty array sends the user to LoginActivity.
            JSONArray json = new JSONArray(values);
            if (json.length() > 0) {
                for (int t = 0; t < json.length(); t++) {
                    JSONObject jsonObject = json.getJSONObject(t);
                    if(resultLogin.equals("")){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else {
                        // user_id is read from the reply's "Password" field and is later sent as
                        // the UserID query parameter by GetDevice.
                        modStatic.user_id = jsonObject.getString("Password");
                        modStatic.name = name;
                        modStatic.username = jsonObject.getString("UserName");
                        modStatic.access_token = jsonObject.getString("Token");
                        String Status = jsonObject.getString("EmailConfirm");
                        // state "0" saves the client locally together with the reply's user_id.
                        // The call in onPostExecute passes storedUser, which onCreate set to "1".
                        if (state.equals("0")) {
                            Database db = new Database(getApplicationContext());
                            db.addClient(userName, pass, role, name, modStatic.user_id);
                        }
                        // EmailConfirm "0" opens EmailConfirmActivity and returns, which also
                        // skips the Firebase token refresh at the end.
                        if (Status.equals("0")) {
                            Intent in = new Intent(getApplicationContext(), EmailConfirmActivity.class);
                            startActivity(in);
                            finish();
                            return;
                        } else {
                            // The next step starts only when isInternetAvailable is true;
                            // otherwise the chain stops here with this screen still open.
                            if (modStatic.isInternetAvailable(getApplicationContext())) {
                                new PostData().execute();
                            }
                        }
                    }
                }
            } else {
                Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(in);
                finish();
            }
        }
        // Reached on every path except the email-confirm return, including both LoginActivity
        // branches; the refresh runs on an instance created here.
        MyFirebaseInstanceIDService MyFirebaseInstanceID = new MyFirebaseInstanceIDService();
        MyFirebaseInstanceID.onTokenRefresh();
    }

    /**
     * Builds a form-encoded password grant string from row 0's stored credentials into mJson, then
     * continues the chain through SetTokens.
     */
    public class PostData extends AsyncTask<Void, Void, Void> {

        String mJson = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String mEmail = userName[0];
                String mPassword = pass[0];
                mJson = "grant_type=password&userName=" + mEmail + "&password=" + mPassword;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            SetTokens(ret_Value);

        }

    }

    /**
     * The argument is not read. The method only starts GetDevice, swallows any exception from
     * starting it, and always returns "1".
     */
    private String SetTokens(String values) {
        try {
            new GetDevice("", "").execute((Void) null);
        } catch (Exception e) {
        }
        return "1";
    }

    /**
     * Sends a GET for the user's devices, using modStatic.user_id and the bearer token, and reads
     * the whole body into resultDataDevice.
     */
    public class GetDevice extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        GetDevice(String code, String hCode) {
            mC_CODE = code;
            mH_CODE = hCode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                URL url = new URL(modStatic.urlGetDeviceApi + "UserID=" + modStatic.user_id);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    // Lines are joined without separators, so a body of several lines becomes one
                    // string.
                    for (String line = null; (line = bufferedReader.readLine()) != null; ) {
                        builder.append(line);
                    }
                    bufferedReader.close();
                    resultDataDevice = builder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // On any failure the error is logged and resultDataDevice keeps its previous
                // value. At first that is "", which SetParam then fails to parse and reports as a
                // cloud error.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {

                SetParam(resultDataDevice);

        }
    }

    public void SetParam(String values) {


        try {
            Datas data = new Datas();
            // A reply of exactly "0" opens selectwlanrematch with the Dm and Token extras and
            // closes this screen.
            if (values.equals("0")) {
                Intent in;
                in = new Intent(TokenActivity.this.getApplicationContext(), selectwlanrematch.class);
                in.putExtra("Dm", "Dm");
                in.putExtra("Token", "Token");
                startActivity(in);
                finish();
            } else {

                JSONArray json = new JSONArray(values);
                if (json.length() > 0) {

                    // Only the last ClientName survives in modStatic.EspID: two devices "A" and
                    // "B" leave EspID as "B", and GetData and GetCodes then query that one.
                    for (int t = 0; t < json.length(); t++) {
                        JSONObject jsonObject = json.getJSONObject(t);
                        modStatic.EspID = jsonObject.getString("ClientName");
                    }
                    new GetData("", "").execute((Void) null);
                }
                else {
                    // An empty array opens the same screen as "0" but without finish, so this
                    // activity stays on the back stack.
                    Intent in;
                    in = new Intent(TokenActivity.this.getApplicationContext(), selectwlanrematch.class);
                    in.putExtra("Dm", "Dm");
                    in.putExtra("Token", "Token");
                    startActivity(in);
                }
            }
        } catch (JSONException e) {
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgErrorCloud), TokenActivity.this);
        }

    }

    /**
     * Loads the last data for EspID into resultData. Whether the request succeeds or not,
     * onPostExecute moves on to GetCodes. resultData itself is only forwarded to MainActivity.
     */
    public class GetData extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        GetData(String code, String hCode) {
            mC_CODE = code;
            mH_CODE = hCode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                URL url = new URL(modStatic.urlGetLastData + "ClientName=" + modStatic.EspID);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    for (String line = null; (line = bufferedReader.readLine()) != null; ) {
                        builder.append(line);
                    }
                    bufferedReader.close();
                    resultData = builder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {

            new GetCodes("", "").execute((Void) null);

        }
    }

    /**
     * Fetches the remote codes for EspID into resultCodes with the same GET, bearer-token and
     * timeout setup as GetData.
     */
    public class GetCodes extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        GetCodes(String code, String hCode) {
            mC_CODE = code;
            mH_CODE = hCode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                URL url = new URL(modStatic.urlGetAirRemoteCodesApi + "ClientName=" + modStatic.EspID);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    for (String line = null; (line = bufferedReader.readLine()) != null; ) {
                        builder.append(line);
                    }
                    bufferedReader.close();
                    resultCodes = builder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {

            // A reply of "0" skips storing and opens AirConditionerActivity. Anything else,
            // including "" after a failed request, goes to SetCodes, where "" fails to parse and
            // shows the cloud error.
            if (resultCodes.equals("0")) {
                Intent in = new Intent(TokenActivity.this.getApplicationContext(), AirConditionerActivity.class);
                startActivity(in);
                finish();
            } else {
                SetCodes(resultCodes);
            }

        }
    }

    public void SetCodes(String values) {
        try {
            Database db = new Database(getApplicationContext());
            new JSONArray(values); // an answer that does not parse leaves the stored codes
            // Old codes are removed only after the reply parses. A missing key further down still
            // throws after the delete, keeping only the rows added so far.
            db.deleteCodes();

            JSONArray json = new JSONArray(values);

            if (json.length() > 0) {

                for (int t = 0; t < json.length(); t++) {
                    JSONObject jsonObject = json.getJSONObject(t);
                    CodesModel code = new CodesModel();
                    // MarkStart comes from the "DataFormatA" key. addCode takes the fields in a
                    // different order than they are read: MarkStart and SpaceStart come before
                    // Mark, Space and Space0.
                    code.Mode = jsonObject.getString("Mode");
                    code.DataFormat = jsonObject.getString("DataFormat");
                    code.Brand = jsonObject.getString("Brand");
                    code.Mark = jsonObject.getString("Mark");
                    code.MarkStart = jsonObject.getString("DataFormatA");
                    code.RemoteModel = jsonObject.getString("RemoteModel");
                    code.Space = jsonObject.getString("Space");
                    code.Space0 = jsonObject.getString("Space0");
                    code.SpaceStart = jsonObject.getString("SpaceStart");
                    code.BitLenght = jsonObject.getString("BitLenght");
                    db.addCode(code.Mode, code.DataFormat, code.Brand, code.RemoteModel, code.MarkStart, code.SpaceStart, code.Mark, code.Space, code.Space0, code.BitLenght);
                }

                // MainActivity opens only for a non-empty array. An empty array clears the stored
                // codes and leaves this screen showing.
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                in.putExtra("resultCodes", resultCodes);
                in.putExtra("resultData", resultData);
                in.putExtra("resultDataDevice", resultDataDevice);
                startActivity(in);
                finish();
            }

        } catch (JSONException e) {
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgErrorCloud), TokenActivity.this);
        }
    }

}
