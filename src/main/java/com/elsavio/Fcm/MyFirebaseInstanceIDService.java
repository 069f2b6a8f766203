/*
 * Sends the device's Firebase messaging token to the app's server each time the token is
 * refreshed. onTokenRefresh reads the new token and passes it to a ParameterTask, which runs the
 * request off the main thread. The task builds a JSON body from modStatic.user_id and the token
 * and posts it to modStatic.urlFcmApi. It stores the reply in the service field ret_Value, which
 * onPostExecute then checks on the main thread.
 */
package com.elsavio.Fcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.elsavio.Model.FcmParameterModel;
import com.elsavio.Static.modStatic;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Raw server reply; it stays an empty string if the request throws before assigning it.
     */
    String ret_Value ="";
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }
    private void sendRegistrationToServer(String token) {
        // AsyncTask moves the network call onto a worker thread.
        new ParameterTask(token).execute();
    }
    public class ParameterTask extends AsyncTask<Void, Void, Void> {
        String mJson = "";
        private final String mToken;
        ParameterTask(String token) {
            mToken = token;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... voids) {
            FcmParameterModel fmcParams = new FcmParameterModel();
            try {
                JSONObject parameters = new JSONObject();
                try {
                    // String.valueOf turns the user id into text, whatever its declared type.
                    fmcParams.User_ID =String.valueOf(modStatic.user_id);
                    fmcParams.Register_ID = mToken;
                    parameters.put("User_ID", fmcParams.User_ID);
                    parameters.put("Register_ID", fmcParams.Register_ID);
                    // The body looks like {"User_ID":"...","Register_ID":"<token>"}, and the reply
                    // goes into the outer field so onPostExecute can read it.
                    ret_Value = modStatic.makeRequest(modStatic.urlFcmApi,parameters.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            catch (Exception ex) {
                // Other failures, including any thrown from makeRequest, are logged here, and the
                // task still finishes normally.
                Log.e("ERROR", ex.getMessage(), ex);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void s) {
            // Runs on the main thread after doInBackground returns.
            if (!ret_Value.equals("0")) {
                if (ret_Value.equals("1")) {
                }
            }
        }
    }
}
