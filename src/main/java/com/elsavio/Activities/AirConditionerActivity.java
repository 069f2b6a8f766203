/*
 * Shows a list of remotes that the user can pick from for the current device. onCreate binds the
 * ListView to lstNames and starts GetData. GetData's GET reply lands in resultData, and
 * onPostExecute passes it to SetData, which refills lstAirConditioner and lstNames together. A tap
 * starts PostAirConditioner with the tapped remote's id, and its reply lands in resultPost. Both
 * tasks share pDialog, and each result field is written on the background thread and read in
 * onPostExecute.
 */
package com.elsavio.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elsavio.Main.TokenActivity;
import com.elsavio.Model.AirConditionerModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the air conditioner remotes for modStatic.EspID. Tapping one saves it for the device and
 * goes back through TokenActivity, which loads the remote's codes.
 */
public class AirConditionerActivity extends AppCompatActivity {

    /**
     * Kept parallel to lstNames: index i in both lists is the same remote, and the click handler
     * relies on this to map a row position to its id.
     */
    ArrayList<AirConditionerModel> lstAirConditioner = new ArrayList<AirConditionerModel>();
    /**
     * The adapter wraps this same list object, so SetData clears and refills it in place instead
     * of replacing it.
     */
    ArrayList<String> lstNames = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    /**
     * Each task's onPreExecute replaces this field, and its onPostExecute dismisses whichever
     * dialog is current.
     */
    ProgressDialog pDialog;
    /**
     * resultData starts as "", so if the first GET fails, SetData gets "". new JSONArray("") then
     * throws, and the cloud error is shown.
     */
    String resultData = "", resultPost = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_conditioner);

        ListView listAirConditioner = (ListView) findViewById(R.id.listAirConditioner);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lstNames);
        listAirConditioner.setAdapter(adapter);
        listAirConditioner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lstAirConditioner directly because SetData adds to both
                // lists in the same order.
                if (modStatic.isInternetAvailable(AirConditionerActivity.this))
                    new PostAirConditioner(lstAirConditioner.get(position).AirCondRemoteID).execute();
                else
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgCheckInternet), AirConditionerActivity.this);
            }
        });

        // Without a network the list stays empty until the screen is opened again.
        if (modStatic.isInternetAvailable(AirConditionerActivity.this))
            new GetData().execute();
        else
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgCheckInternet), AirConditionerActivity.this);
    }

    /**
     * Reads the remotes that can be chosen for the device.
     */
    public class GetData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AirConditionerActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(modStatic.urlGetAirConditionersApi + "ClientName=" + modStatic.EspID);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // The stored access token is sent as a bearer token.
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                // A connect or read timeout throws into the outer catch and leaves resultData as
                // it was.
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    // Lines are joined without separators, which does not change a JSON body.
                    for (String line = null; (line = bufferedReader.readLine()) != null; ) {
                        builder.append(line);
                    }
                    bufferedReader.close();
                    resultData = builder.toString();
                } finally {
                    // Runs even when reading throws, so the connection is released on every path.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Every failure, including an HTTP error status raised by getInputStream, is only
                // logged here.
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            pDialog.dismiss();
            SetData(resultData);
        }
    }

    /**
     * Fills the list from the JSON array of remotes: one row "Brand RemoteModel" each.
     */
    public void SetData(String values) {
        try {
            // Parsing comes before clearing, so a body that is not a JSON array leaves the
            // previous rows on screen. A missing key inside an element throws after the clear,
            // which keeps the rows added so far and skips notifyDataSetChanged.
            JSONArray json = new JSONArray(values);
            lstAirConditioner.clear();
            lstNames.clear();
            for (int t = 0; t < json.length(); t++) {
                JSONObject jsonObject = json.getJSONObject(t);
                AirConditionerModel airConditioner = new AirConditionerModel();
                airConditioner.AirCondRemoteID = jsonObject.getString("AirCondRemoteID");
                airConditioner.Brand = jsonObject.getString("Brand");
                airConditioner.RemoteModel = jsonObject.getString("RemoteModel");
                lstAirConditioner.add(airConditioner);
                // For example, Brand "X" and RemoteModel "Y" give the row "X Y".
                lstNames.add(airConditioner.Brand + " " + airConditioner.RemoteModel);
            }
            // Needed because the adapter is not told when its backing list changes in place.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgErrorCloud), AirConditionerActivity.this);
        }
    }

    /**
     * Saves the chosen remote for the device; "1" goes on to TokenActivity.
     */
    public class PostAirConditioner extends AsyncTask<Void, Void, Void> {

        /**
         * Captured at tap time, so the post uses the tapped remote even if the lists are reloaded
         * meanwhile.
         */
        private final String mRemoteID;

        PostAirConditioner(String remoteID) {
            mRemoteID = remoteID;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AirConditionerActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("EspID", modStatic.EspID);
                obj.put("AirCondRemoteID", mRemoteID);
                resultPost = modStatic.makeRequest(modStatic.urlSetAirConditionerApi, obj.toString());
            } catch (JSONException e) {
                // A JSON failure sets resultPost to "", which falls to the save error below.
                resultPost = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            pDialog.dismiss();
            // Only the exact reply "1" counts as saved. Any other reply, including "", shows
            // msgSaveErr.
            if (resultPost.equals("1")) {
                Intent intent = new Intent(getApplicationContext(), TokenActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so going back from TokenActivity does not return
                // here.
                finish();
            } else {
                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgSaveErr), AirConditionerActivity.this);
            }
        }
    }
}
