/*
 * Lets the user view and change a device's calibration offset, a value posted as Hysteresis, and
 * an on/off flag. When online at creation, GetParams fetches the current values over HTTP and
 * SetParams converts them into positions of two 0–100 sliders, then installs listeners that
 * convert slider moves back into degrees. Save runs PostCalibration, which posts valueC, valueTemp
 * and the checkbox state; on success it publishes a command to the device through the bound MQTT
 * service and returns to MainActivity. The activity starts the MQTT service in onCreate, binds to
 * it between onStart and onStop, and exchanges Messenger messages with it (codes 0 register, 1
 * subscribe, 2 publish).
 */
package com.elsavio.Activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elsavio.MQTT.MQTTservice;
import com.elsavio.Main.MainActivity;
import com.elsavio.Model.ParamModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity
{
    TextView txtCalib;
    TextView txtTemp;

    /**
     * Calibration slider span: progress 0..100 maps onto 16 degrees, and the conversions then
     * subtract 8, giving -8..+8.
     */
    int seekMaxC=16;
    int seekMinC=0;

    SeekBar seekCalib;
    SeekBar seekTemp;
    CheckBox chkOnOff;

    /**
     * valueC is the calibration in whole degrees posted as "Calibration"; valueTemp is the rounded
     * valueT, as text, posted as "Hysteresis".
     */
    int valueC;
    double valueT;
    String valueTemp;

    double seekMaxT=3.0;
    /**
     * This evaluates to 0.0, so the span seekMaxT - seekMinT is 3.0 and, after adding 3, the
     * temperature slider covers 3.0..6.0.
     */
    double seekMinT=-3.0+3;

    /**
     * Raw reply bodies, written by the background tasks and read in their onPostExecute.
     */
    String resultData;
    String resultPost;

    ArrayList<ParamModel> lst_params=null;
    /**
     * A single instance reused for every parsed array element, so after SetParams it holds the
     * last element's values.
     */
    ParamModel params=new ParamModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // When offline at creation, no views or listeners are wired and pushReceiver stays null,
        // which the onResume/onPause guards rely on.
        if(modStatic.isInternetAvailable(SettingsActivity.this)) {
            Button btnProfile = (Button) findViewById(R.id.btnProfileSettings);
            Button btnSave = (Button) findViewById(R.id.btnSaveParams);
            txtCalib = (TextView) findViewById(R.id.txtCalib);
            txtTemp = (TextView) findViewById(R.id.txtTemp);
            chkOnOff=(CheckBox)findViewById(R.id.chkOnOff);

            // The checkbox gates the temperature slider and is posted as OnOff "1" or "0".
            chkOnOff.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (chkOnOff.isChecked())
                    {
                        chkOnOff.setChecked(true);
                        seekTemp.setEnabled(true);
                    }
                    else
                    {
                        if (!chkOnOff.isChecked())
                        {
                            seekTemp.setEnabled(false);
                            chkOnOff.setChecked(false);
                        }
                    }
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(modStatic.isInternetAvailable(SettingsActivity.this))
                        new PostCalibration().execute();
                    else
                        Toast.makeText(SettingsActivity.this.getApplicationContext(), SettingsActivity.this.getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                }
            });

            btnProfile.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(SettingsActivity.this.getApplicationContext(), ProfileSettingsActivity.class);
                    startActivity(i);
                }
            });

            seekCalib = (SeekBar) findViewById(R.id.seekCalib);
            seekTemp = (SeekBar) findViewById(R.id.seekTemp);
            // Both sliders run 0..100; every conversion in SetParams and in the listeners assumes
            // this range.
            seekCalib.setMax(100);
            seekTemp.setMax(100);

            if (modStatic.isInternetAvailable(SettingsActivity.this))
            {
                // The slider listeners are installed only once this reply has been parsed by
                // SetParams, so moving a slider before then does not change valueC or valueTemp.
                GetParams m_Task = new GetParams("", "");
                m_Task.execute();

                //Start MQTT service and listen for its broadcasts
                intentFilter = new IntentFilter();
                // The same action string is sent to the service when registering in
                // onServiceConnected.
                intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
                pushReceiver = new PushReceiver();
                SettingsActivity.this.registerReceiver(pushReceiver, intentFilter, null, null);
                startService(new Intent(this, MQTTservice.class));

            }
            else
                Toast.makeText(SettingsActivity.this.getApplicationContext(), SettingsActivity.this.getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();

        }
        else
            Toast.makeText(SettingsActivity.this.getApplicationContext(), SettingsActivity.this.getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Intent intent = new Intent(this, MQTTservice.class);
        // Flags 0 do not create the service, so the binding takes effect only once startService in
        // onCreate has started it.
        bindService(intent, serviceConnection, 0); //attach activity to service
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Null when the activity was offline in onCreate.
        if (pushReceiver != null)
            registerReceiver(pushReceiver, intentFilter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (pushReceiver != null)
            unregisterReceiver(pushReceiver);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    public class GetParams extends AsyncTask<Void, Void, Void>
    {
        private final String mC_CODE;
        private final String mH_CODE;

        GetParams(String m_C_Code, String m_H_Code)
        {
            mC_CODE = m_C_Code;
            mH_CODE = m_H_Code;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Queries by the device id with the stored bearer token; the same timeout applies
                // to connecting and to reading.
                URL url = new URL(modStatic.urlGetParamsApi+"ClientID=" + modStatic.EspID);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);

                try
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which keeps a JSON body intact.
                    while ((line = in.readLine()) != null)
                        result.append(line);
                    in.close();
                    resultData = result.toString();
                } finally
                {
                    urlConnection.disconnect();
                }

            } catch (Exception e)
            {
                // On any failure resultData keeps its previous value, null on the first run, so
                // onPostExecute shows the warning.
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread; a body of "0" is treated as an error reply.
            if (resultData == null || resultData.equals("0"))
                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.mgsErrParams), SettingsActivity.this);
            else
                SetParams(resultData);
        }
    }


    public class PostCalibration extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            JSONObject jsonObj = new JSONObject();
            String POST_PARAMS;
            try
            {
                // All four fields are sent as strings.
                jsonObj.put("EspID", modStatic.EspID);
                jsonObj.put("Calibration", String.valueOf(valueC));
                jsonObj.put("Hysteresis", valueTemp);

                if(chkOnOff.isChecked())
                    jsonObj.put("OnOff","1");
                else
                    jsonObj.put("OnOff","0");


                POST_PARAMS = jsonObj.toString();
                // Any exception leaves resultPost unchanged and is not reported.
                resultPost = modStatic.makeRequest(modStatic.urlSetCalibrationApi, POST_PARAMS);
            } catch (Exception ex)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Only "1" counts as success; any other reply besides null, "" (no answer) or "0" shows
            // nothing.
            if(resultPost == null || resultPost.equals("0") || resultPost.equals(""))
                modStatic.ShowInfo(getResources().getString(R.string.Warning),getResources().getString(R.string.msgSaveErr), SettingsActivity.this);
            else if(resultPost.equals("1"))
            {
                // Publishes a command string to the device's topic through the MQTT service before
                // the confirmation dialog.
                AskDevice("SENDC$0$0$C");

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
                alertDialog.setTitle(R.string.Warning);
                alertDialog.setIcon(R.mipmap.ic_launcher);
                alertDialog.setMessage(R.string.msgSave);
                alertDialog.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent i = new Intent(SettingsActivity.this.getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        // Finishing means Back from MainActivity does not return here.
                        finish();
                    }
                });
                alertDialog.create().show();
            }
        }

    }

    /**
     * Publishes value on the topic named by modStatic.EspID.
     */
    public void AskDevice(String value){
        addPublishButtonListener(modStatic.EspID, value);
    }

    /**
     * Parses a JSON array of objects with string fields Hysteresis, Calibration and OnOff and
     * applies each element in turn to the checkbox, labels and sliders, so the last element wins.
     * Example: Calibration "1" and Hysteresis "4" give slider positions 56 and 33, valueC 1 and
     * valueTemp "4".
     */
    public void SetParams(String result)
    {
        try
        {
            JSONArray jsonARR =new JSONArray(result);
            lst_params=new ArrayList<ParamModel>();
            JSONObject jsonobject;
            // An empty array leaves every control and value unchanged.
            if(jsonARR.length()>0)
            {
                for(int i=0;i<jsonARR.length();i++)
                {
                    jsonobject=jsonARR.getJSONObject(i);
                    params.Hysterisis =jsonobject.getString("Hysteresis");
                    params.Calibration =jsonobject.getString("Calibration");
                    params.OnOff =jsonobject.getString("OnOff");

                    if(params.OnOff.equals("1"))
                    {
                        chkOnOff.setChecked(true);
                        seekTemp.setEnabled(true);
                    }
                    else
                    {
                        chkOnOff.setChecked(false);
                        seekTemp.setEnabled(false);
                    }

                    // Parsed as double then truncated, so "4.0" or "4.7" both become 4.
                    double H_Code=Double.valueOf(params.Hysterisis);
                    double C_Code=Double.valueOf(params.Calibration);

                    int valueH=(int)H_Code;
                    // This local shadows the field, which is why the field is later written as
                    // this.valueC.
                    int valueC=(int)C_Code;

                    int seekC=50;

                    // Each degree is 6 steps around the midpoint 50: 1 gives 56, -2 gives 38, 0
                    // stays 50.
                    if(valueC!=0)
                        seekC+=(valueC*6);

                    //Calculate seekH
                    valueH=(valueH-3);

                    // Each degree above 3 is 33 steps: 3 gives 0, 4 gives 33, 6 gives 99.
                    int seekH=33*valueH;

                    //Calculate calibration value
                    this.valueC = Math.round((seekC * (seekMaxC - seekMinC)) / 100f) - 8;

                    //Calculate Target temperature
                    valueT = (seekH * (seekMaxT - seekMinT)) / 100.0f;
                    // seekH 33 gives 0.99 + 3 = 3.99, which rounds to 4, stored as "4".
                    valueT +=3;
                    int range=(int)Math.round(valueT);
                    valueTemp=String.valueOf(range);

                    // The label shows the text before the first ".", e.g. "4.0" shows "4", without
                    // rounding.
                    String field=new StringTokenizer(params.Hysterisis, ".").nextToken();

                    txtTemp.setText(field + "\u00b0C");

                    String fieldC=new StringTokenizer(params.Calibration, ".").nextToken();

                    txtCalib.setText(fieldC + "\u00b0C");

                    // On the first pass no listener is attached yet, so setting progress does not
                    // overwrite the labels just set from the server text.
                    seekTemp.setProgress(seekH);
                    seekCalib.setProgress(seekC);

                    // Listeners are replaced on every element; only the last pair remains.
                    seekCalib.setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress,
                                                              boolean fromUser) {

                                    // Rounded to the nearest degree, e.g. progress 0 gives -8,
                                    // 56 (shown for 1) gives 8.96 - 8 = 1, and 100 gives 8.
                                    SettingsActivity.this.valueC=Math.round((progress*(seekMaxC-seekMinC))/100f)-8;

                                    txtCalib.setText(String.valueOf(SettingsActivity.this.valueC) + "\u00b0C");

                                }
                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }
                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }
                            });

                    seekTemp.setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress,
                                                              boolean fromUser) {

                                    // Progress 0 gives 3.0, 33 (shown for 4) gives 3.99 and 100
                                    // gives 6.0; rounding below turns 3.99 into 4.
                                    valueT=  3 + (progress * (seekMaxT - seekMinT)) / 100.0f;

                                    int range=(int)Math.round(valueT);

                                    valueTemp =String.valueOf(range);

                                    txtTemp.setText(String.valueOf(range) + "\u00b0C");

                                }
                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }
                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }
                            });
                }
            }
        }
        catch(JSONException ex)
        {
        }
    }

    /**
     * Sends subscribe request code 1 for topic; needs service, which is set only after
     * onServiceConnected.
     */
    private void addSubscribeButtonListener(String topic)
    {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("topic", topic);
        Message msg = Message.obtain(null, 1);
        msg.setData(bundle);
        msg.replyTo = serviceHandler;
        try
        {
            this.service.send(msg);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends publish request code 2 with topic and message; replies arrive at ServiceHandler
     * through serviceHandler.
     */
    private void addPublishButtonListener(String topic, String message)
    {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("topic", topic);
        bundle.putCharSequence("message", message);
        Message msg = Message.obtain(null, 2);
        msg.setData(bundle);
        msg.replyTo = serviceHandler;
        try
        {
            this.service.send(msg);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Receives the service's replies to register, subscribe and publish requests.
     */
    class ServiceHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // register client, subscribe, publish
                case 0:
                case 1:
                case 2:
                    Bundle data = msg.getData();
                    if (data != null)
                    {
                        // Bundle.getBoolean returns false for a missing key, so a reply without
                        // "status" also shows the toast.
                        Boolean isRegistered = data.getBoolean("status");
                        if(!isRegistered)
                        {
                            Toast.makeText(SettingsActivity.this.getApplicationContext(),
                                    SettingsActivity.this.getResources().getString(R.string.msgRegisterSucc), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Passed as replyTo on every request; the Handler is created during construction on the main
     * thread, so replies are handled there.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());
    /**
     * Null until onServiceConnected wraps the binder.
     */
    private Messenger service = null;
    private PushReceiver pushReceiver;
    private IntentFilter intentFilter = null;

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        // Registers with code 0, passing the broadcast action the PushReceiver filter listens for.
        public void onServiceConnected(ComponentName component, IBinder binder)
        {
            service = new Messenger(binder);
            Bundle bundle = new Bundle();
            bundle.putCharSequence("intentname", "com.rfesoft.www.clientprocess.MQTT.PushReceived");
            Message msg = Message.obtain(null, 0);
            msg.setData(bundle);
            msg.replyTo = serviceHandler;
            try
            {
                service.send(msg);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName component)
        {

        }
    };

    /**
     * Registered for the push broadcast action; received intents are ignored.
     */
    public  class  PushReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The received payload is currently not used
        }
    }


}
