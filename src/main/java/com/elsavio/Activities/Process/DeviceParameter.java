/*
 * Walks the user through giving the device a Wi-Fi network. onResume calls ScanWifi, which refills
 * lstWifi in place behind WifiListAdaptor. A tap passes the row's name to AskPassword, and
 * confirming its dialog starts PostDevice with the name and password. PostDevice sends a plain GET
 * to the device, and its onPostExecute either reports a connection error or stores the trimmed
 * reply as modStatic.EspID and opens MapsActivity. pDialog and resultData are shared fields that
 * the task resets in onPreExecute.
 */
package com.elsavio.Activities.Process;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elsavio.Activities.MapsActivity;
import com.elsavio.Adaptors.WifiListAdaptor;
import com.elsavio.Model.WifiListModel;
import com.elsavio.Model.WlanParameter;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks in range. Tapping one asks for its password and sends the name and
 * password to the device's set-up address; the device answers with its id, which becomes
 * modStatic.EspID before MapsActivity ("DM" mode) saves the new home.
 */
public class DeviceParameter extends AppCompatActivity {

    /**
     * The adaptor holds this same list, so ScanWifi clears and refills it instead of replacing it.
     */
    ArrayList<WifiListModel> lstWifi = new ArrayList<WifiListModel>();
    WifiListAdaptor adaptor;
    /**
     * One object is reused and overwritten on every confirm; PostDevice receives the values as
     * they were at that moment.
     */
    WlanParameter wlan = new WlanParameter();
    ProgressDialog pDialog;
    /**
     * Written on the background thread and read in onPostExecute, where "" means no device id was
     * received.
     */
    String resultData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_parameter);

        ListView listWifi = (ListView) findViewById(R.id.listWifi);
        adaptor = new WifiListAdaptor(DeviceParameter.this, lstWifi);
        listWifi.setAdapter(adaptor);
        listWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lstWifi directly because the adaptor shows it in list
                // order.
                AskPassword(lstWifi.get(position).WifiName);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans each time the screen comes back to the front, so the list can change between
        // visits.
        ScanWifi();
    }

    /**
     * Starts a scan and shows the networks the WifiManager reports, one row per result.
     */
    public void ScanWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // startScan only requests a scan, and getScanResults returns the latest results already
        // available, so the list can come from an earlier scan.
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();

        lstWifi.clear();
        if (results != null) {
            // No de-duplication is done, so one network name seen from several access points gives
            // several rows.
            for (ScanResult result : results) {
                WifiListModel wifi = new WifiListModel();
                wifi.WifiName = result.SSID;
                // level is the signal strength in dBm.
                wifi.WifiRSSI = result.level;
                lstWifi.add(wifi);
            }
        }
        adaptor.notifyDataSetChanged();
    }

    /**
     * Asks for the password of the network ssid, then sends both to the device.
     */
    public void AskPassword(final String ssid) {
        final EditText edtWifiPassword = new EditText(DeviceParameter.this);
        edtWifiPassword.setId(R.id.edtWifiPassword);
        edtWifiPassword.setHint(R.string.setup_wifi_password_hint);
        // Masks the typed text as a password.
        edtWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceParameter.this);
        builder.setTitle(ssid);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.setup_wifi_password_message);
        builder.setView(edtWifiPassword);
        // A null listener means Cancel only closes the dialog and sends nothing.
        builder.setNegativeButton(R.string.btncancel, null);
        builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                wlan.Ssid = ssid;
                // An empty password is accepted and sent as "pass=".
                wlan.Password = edtWifiPassword.getText().toString();
                new PostDevice(wlan.Ssid, wlan.Password).execute();
            }
        });
        builder.create().show();
    }

    /**
     * Sends the network name and password to the device's set-up address. The answer body is the
     * device id.
     */
    public class PostDevice extends AsyncTask<Void, Void, Void> {

        private final String mSsid;
        private final String mPassword;

        PostDevice(String ssid, String password) {
            mSsid = ssid;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            // Clearing here means a failure in doInBackground leaves "" and cannot reuse an id
            // from an earlier attempt.
            resultData = "";
            pDialog = new ProgressDialog(DeviceParameter.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Both values are form-encoded as UTF-8, so a space becomes "+" and "&" becomes
                // "%26": "My Net&1" is sent as "My+Net%261".
                URL url = new URL(modStatic.urlDeviceSetup + "ssid=" + URLEncoder.encode(mSsid, "UTF-8")
                        + "&pass=" + URLEncoder.encode(mPassword, "UTF-8"));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // This request carries no Authorization header.
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    for (String line = null; (line = bufferedReader.readLine()) != null; ) {
                        builder.append(line);
                    }
                    bufferedReader.close();
                    // Leading and trailing whitespace is trimmed, so a body such as " 1A2B " gives
                    // "1A2B", and a body that is only whitespace counts as no reply.
                    resultData = builder.toString().trim();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Only logged. resultData stays "", so the connection message is shown below.
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            pDialog.dismiss();
            if (resultData.equals("")) {
                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgconnection), DeviceParameter.this);
            } else {
                // The whole trimmed body is taken as the id without any format check.
                modStatic.EspID = resultData;
                Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
                // The extra's key and value are both "DM", and that key must match what
                // MapsActivity reads.
                intent.putExtra("DM", "DM");
                startActivity(intent);
                // Finishing removes the password step, so going back from MapsActivity does not
                // land on this list.
                finish();
            }
        }
    }
}
