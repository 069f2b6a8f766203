/*
 * A screen that asks one device, addressed by the "MBusSeriNo" extra used as the MQTT topic, for
 * its IP address, MAC address or signal strength, or tells it to reset. The activity starts
 * MQTTservice and binds to it in onStart. Once bound, it sends a what-0 message naming the
 * broadcast action. Button taps then send what-1 subscribe and what-2 publish messages over the
 * same Messenger. Answers arrive as broadcasts caught by PushReceiver, which uses the shared state
 * field, set by the last tapped query button, to choose which TextView gets the text.
 */
package com.elsavio.MQTT;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elsavio.R;
import com.elsavio.Static.modStatic;

public class MacAndIp extends AppCompatActivity {

    private String resultData = "";
    private String uCode = "";
    private String uName = "";
    private PushReceiver pushReceiver;
    private ProgressDialog pDialog;
    /**
     * Holds "0", "1" or "2" from the last IP, MAC or RSSI button. It is empty until one of them is
     * tapped, and while empty PushReceiver only fills txtipAdressA.
     */
    private String state = "";

    private Messenger service = null;
    /**
     * Set as replyTo on every outgoing message so the service can answer into ServiceHandler on
     * the thread that built this activity.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());
    private IntentFilter intentFilter = null;
    private TextView txtipAdress, txtMacAdress, txtipAdressA,txtRssi;

    private int rssi = 0;
    private String topic="";
    private String message="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mac_and_ip);

        ActionBar actionBar = getSupportActionBar();

        Intent i = getIntent();
        uCode = i.getStringExtra("MBusSeriNo");
        uName = i.getStringExtra("MBusAdi");
        // The device serial doubles as the topic for both subscribe and publish; a missing extra
        // leaves topic null.
        topic = uCode;

        actionBar.setTitle(uName);
        intentFilter = new IntentFilter();
        // The same action string is sent to the service in onServiceConnected, so both must stay
        // equal for pushes to reach PushReceiver.
        intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
        pushReceiver = new PushReceiver();
        this.registerReceiver(pushReceiver, intentFilter, null, null);

        // startService keeps the service running past the unbind in onStop. The bind in onStart
        // uses flag 0, which does not create the service by itself.
        startService(new Intent(this, MQTTservice.class));
        txtipAdressA = (TextView) findViewById(R.id.txtIpAdressA);
        txtipAdress = (TextView) findViewById(R.id.txtIpAdress);
        txtMacAdress = (TextView) findViewById(R.id.txtMacAdress);
        txtRssi = (TextView) findViewById(R.id.txtRssi);

        Button btnAskIp = (Button) findViewById(R.id.btnAskIp);
        btnAskIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap subscribes again before publishing. state is set before the publish so
                // that the answer is routed to the IP field.
                addSubscribeButtonListener(topic);
                state = "0";
                message = "C$0$0$ipadress";
                addPublishButtonListener(topic,message);
            }
        });

        Button btnAskMac = (Button) findViewById(R.id.btnAskMac);
        btnAskMac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSubscribeButtonListener(topic);
                state = "1";
                message = "C$0$0$macadress";
                addPublishButtonListener(topic,message);
            }
        });

        Button btnAskRssi = (Button) findViewById(R.id.btnAskRssi);
        btnAskRssi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSubscribeButtonListener(topic);
                state = "2";
                message = "C$0$0$rssiask";
                addPublishButtonListener(topic,message);
            }
        });

        Button btnAskReset = (Button) findViewById(R.id.btnAskReset);
        btnAskReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSubscribeButtonListener(topic);
                // A tap here only subscribes. The reset command is published after the user
                // confirms, and state is left as it was, so any answer goes to whichever field the
                // last query chose.
                AlertDialog.Builder builder = new AlertDialog.Builder(MacAndIp.this);
                builder.setMessage(R.string.msgChangeNameDialogReset)
                        .setTitle(R.string.msgChangeNameDialogTitle)
                        .setCancelable(false)
                        .setPositiveButton(R.string.msgChangeNameDialogYes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                message = "C$0$0$REseT";
                                addPublishButtonListener(topic,message);
                            }
                        })
                        .setNegativeButton(R.string.msgChangeNameDialogNo, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Flag 0 binds only to a service that is already running, which the startService call in
        // onCreate provides; onServiceConnected then sets service.
        bindService(new Intent(this, MQTTservice.class), serviceConnection, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(pushReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(pushReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Once the binder is wrapped here, the subscribe and publish helpers stop returning
            // early.
            service = new Messenger(binder);
            Bundle bundle = new Bundle();
            bundle.putCharSequence("intentname", "com.rfesoft.www.clientprocess.MQTT.PushReceived");

            // what 0: tell the service which broadcast to send pushes with
            Message message = Message.obtain(null, 0);
            message.setData(bundle);
            message.replyTo = serviceHandler;

            try {
                service.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Messages with what 0, 1 or 2 share one path; any other value goes to the default
            // Handler.
            switch (msg.what) {
                case 0:
                case 1:
                case 2: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // getBoolean yields false when "status" is absent, so a reply without the
                        // key also shows the toast.
                        Boolean status = bundle.getBoolean("status");
                        if (!status) {
                            Toast.makeText(MacAndIp.this.getApplicationContext(),
                                    MacAndIp.this.getResources().getString(R.string.msgRegisterSucc), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Sends a what-1 message whose bundle carries the topic, asking the service to subscribe.
     */
    private void addSubscribeButtonListener(String topic) {
        // Null until onServiceConnected; a tap before the binding is up is dropped.
        if (service == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putCharSequence("topic", topic);

        // what 1: subscribe
        Message message = Message.obtain(null, 1);
        message.setData(bundle);
        message.replyTo = serviceHandler;

        try {
            service.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a what-2 message carrying topic and payload. Like the subscribe helper, it does
     * nothing until the service is bound.
     */
    private void addPublishButtonListener(String topic,String message) {
        if (service == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putCharSequence("topic", topic);
        bundle.putCharSequence("message", message);

        // what 2: publish
        Message message1 = Message.obtain(null, 2);
        message1.setData(bundle);
        message1.replyTo = serviceHandler;

        try {
            service.send(message1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for each broadcast of the push action and writes the payload into
     * the views.
     */
    public class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getStringExtra("topic");
            final String message = intent.getStringExtra("message");

            // Every push, whatever state holds, is shown unchanged in txtipAdressA.
            txtipAdressA.setText(message);

            int i=-1;

            // state is mapped to an index. An empty or unknown value leaves i at -1, which matches
            // no case below.
            switch (state) {
                case "0": {
                    i = 0;
                    break;
                }
                case "1": {
                    i = 1;
                    break;
                }
                case "2": {
                    i = 2;
                    break;
                }
            }

            switch (i) {
                case 0:    txtipAdress.setText(message);
                    break;
                case 1:    txtMacAdress.setText(message);
                    break;
                // A '-' is taken as a negative reading: "-67" parses to -67, and getRssiLevel
                // turns it into display text. Text without '-' leaves txtRssi unchanged.
                case 2:    if(message.contains("-")){
                    rssi = Integer.parseInt(message);
                    txtRssi.setText(modStatic.getRssiLevel(MacAndIp.this,rssi));
                }
                    break;
            }


        }

    }

}
