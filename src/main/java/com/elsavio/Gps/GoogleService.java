/*
 * Runs a background location service that switches a remote device between modes depending on
 * whether the phone is inside or outside a saved radius around a stored point. When internet is
 * available at creation, a Timer posts a poll to the main thread each minute. Each poll registers
 * this service for network and GPS updates and broadcasts the last known coordinates. Each later
 * fix goes to GetLocation, which reads the home point, radius and in/out commands from Database
 * and publishes a SET command through MQTTservice. That service is bound with Messenger requests
 * (0 register, 1 subscribe, 2 publish). PushReceiver parses pushed device messages into tempMode,
 * and on a D message whose mode lacks G it tears everything down and stops the service.
 */
package com.elsavio.Gps;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elsavio.Database.Database;
import com.elsavio.MQTT.MQTTservice;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class GoogleService extends Service implements LocationListener {
    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;
    double latitude, longitude;
    /**
     * Action of the broadcast that fn_update sends with the coordinates.
     */
    public static String str_receiver = ".Main.MainActivity.broadcastReceiver";
    Location location;
    /**
     * Created during field initialisation on the main thread, so runnables posted by the timer run
     * on the main looper.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    /**
     * Milliseconds between location polls, one per minute after an initial 1 s delay.
     */
    long notify_interval = 60000;
    /**
     * Null until onServiceConnected wraps the MQTT service binder; the publish and subscribe
     * helpers send through it.
     */
    private Messenger service = null;
    /**
     * Set as replyTo on every request so the MQTT service's answers reach ServiceHandler.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());
    LocationManager locationManager;
    Intent intent;
    private IntentFilter intentFilter = null;
    private boolean FirstTime = false;
    /**
     * Set once PushReceiver has shut the service down, so that shutdown runs at most once.
     */
    boolean stop = false;
    String dtype = "";
    String mode = "";
    ArrayList<HashMap<String, String>> user;
    /**
     * Second character of the device's last G mode, compared with LocationIn and LocationOut in
     * GetLocation.
     */
    String tempMode ="0";
    public String LocationIn, LocationOut;
    /**
     * "1" marks that the command for that side of the radius has already been published, and "0"
     * lets GetLocation send it.
     */
    String responseIn= "0" , responseOut = "0";
    private PushReceiver pushReceiver;
    Context mContext;
    /**
     * "0" until the first onStartCommand binds to MQTTservice, then "1", so repeated starts do not
     * bind again.
     */
    public String ServiceState = "0";
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        // On Android O and later, the foreground notification is also removed; the rest of the
        // cleanup is the same in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            if (pushReceiver != null) {
                unregisterReceiver(pushReceiver);
                pushReceiver = null;
            }
            // serviceConnection is nulled after unbinding, here and in PushReceiver, so a second
            // unbind is not attempted.
            if (serviceConnection != null) {
                this.unbindService(serviceConnection);
                serviceConnection = null;
            }
            if (locationManager != null) {
                for (int i = 0; i < mLocationListeners.length; i++) {
                    try {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // If neither location permission is granted, the method returns here
                            // and the remaining listeners are not removed.
                            return;
                        }
                        locationManager.removeUpdates(mLocationListeners[i]);
                    } catch (Exception ex) {
                        Log.i("ContentValues", "fail to remove location listener, ignore", ex);
                    }
                }
            }
        } else {
            if (pushReceiver != null) {
                unregisterReceiver(pushReceiver);
                pushReceiver = null;
            }
            if (serviceConnection != null) {
                this.unbindService(serviceConnection);
                serviceConnection = null;
            }
            if (locationManager != null) {
                for (int i = 0; i < mLocationListeners.length; i++) {
                    try {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        locationManager.removeUpdates(mLocationListeners[i]);
                    } catch (Exception ex) {
                        Log.i("ContentValues", "fail to remove location listener, ignore", ex);
                    }
                }
            }
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // With no internet at creation, none of the timer, receiver or MQTT setup happens.
        if (modStatic.isInternetAvailable(getApplicationContext())) {
            stop = false;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mTimer = new Timer();
                    // The first poll runs after 1000 ms, then every notify_interval.
                    mTimer.schedule(new TimerTaskToGetLocation(), 1000, notify_interval);
                    intent = new Intent(str_receiver);
                    intentFilter = new IntentFilter();
                    // Same action name that onServiceConnected sends to MQTTservice as its
                    // "intentname", so pushes from that service arrive in PushReceiver.
                    intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
                    if (pushReceiver == null) {
                        pushReceiver = new GoogleService.PushReceiver();
                        registerReceiver(pushReceiver, intentFilter, null, null);
                        // Only starts MQTTservice; binding happens in onStartCommand.
                        startService(new Intent(this, MQTTservice.class));
                    }
                    // From Android O a foreground notification needs a channel; this one is low
                    // importance with no sound, lights or vibration.
                    String NOTIFICATION_CHANNEL_ID = "my_channel_01";
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setDescription("no sound");
                    notificationChannel.setSound(null, null);
                    notificationChannel.enableLights(false);
                    notificationChannel.enableVibration(false);
                    NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notifManager.createNotificationChannel(notificationChannel);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                    Notification notification = builder.setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(getResources().getString(R.string.uselocation))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .build();
                    // Notification id 1; GoogleServiceFor uses 1338.
                    startForeground(1, notification);
                } else {
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTaskToGetLocation(), 1000, notify_interval);
                    intent = new Intent(str_receiver);
                    intentFilter = new IntentFilter();
                    intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
                    if (pushReceiver == null) {
                        pushReceiver = new GoogleService.PushReceiver();
                        registerReceiver(pushReceiver, intentFilter, null, null);
                        startService(new Intent(this, MQTTservice.class));
                    }
                }
            } catch (Exception ex) {
                // Any setup failure is only logged, and the service keeps running with whatever
                // parts were set up.
                Log.e("Error=>", ex.toString());
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if(ServiceState.equals("0")) {
                // Flags 0 means no BIND_AUTO_CREATE, so the binding connects only once MQTTservice
                // is running, which it is after startService in onCreate.
                bindService(new Intent(this, MQTTservice.class), serviceConnection, 0);
                ServiceState="1";
            }
        } catch (Exception Ex) {
            Log.e("Error=>", Ex.toString());
        }
        // Keeps the default restart behaviour of Service.
        return super.onStartCommand(intent, flags, startId);
    }
    public void AskDevice(String data){
        // Publishes the given payload on the topic held in modStatic.EspID.
        addPublishButtonListener(modStatic.EspID, data);
    }
    private void addPublishButtonListener(String topic,String message){
        Bundle bundle = new Bundle();
        bundle.putCharSequence("topic", topic);
        bundle.putCharSequence("message",message);
        // 2 = publish request to the MQTT service
        Message msg = Message.obtain(null,2);
        msg.setData(bundle);
        msg.replyTo = serviceHandler;
        try{
            // A RemoteException is ignored, and the answer to a sent request arrives later in
            // ServiceHandler.
            service.send(msg);
        }catch(RemoteException ex){
        }
    }
    private void addSubscribeButtonListener(String topic){
        Bundle bundle = new Bundle();
        bundle.putCharSequence("topic", topic);
        // 1 = subscribe request to the MQTT service
        Message msg = Message.obtain(null,1);
        msg.setData(bundle);
        msg.replyTo = serviceHandler;
        try{
            service.send(msg);
        }catch(RemoteException ex){
        }
    }
    /**
     * Holds just this service, the only listener registered in fn_getlocation; the removal loops
     * iterate over it.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {
            this
    };
    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive with no connectivity are dropped, since GetLocation would publish over
        // MQTT.
        if (modStatic.isInternetAvailable(getApplicationContext())){
            GetLocation(location);
        }
    }
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }
    @Override
    public void onProviderEnabled(String s) {

    }
    @Override
    public void onProviderDisabled(String s) {

    }
    /**
     * Returns null, so the service cannot be bound and is only ever started.
     */
    @Override
    public @Nullable
    IBinder onBind(Intent intent) {
        return null;
    }
    private class TimerTaskToGetLocation extends TimerTask{
        @Override
        public void run() {
            // Runs on the Timer's thread; the connectivity check happens here, and the location
            // work is posted to the main looper because requestLocationUpdates with a listener
            // needs a looper thread.
            if (modStatic.isInternetAvailable(GoogleService.this)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fn_getlocation();
                    }
                });
            }
        }

    }
    private void fn_getlocation() {
        try {
            modStatic.isInternetAvailable(getApplicationContext());
            // The manager is fetched again on every poll and kept in the field, which the
            // onDestroy and PushReceiver cleanups test for null.
            locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnable || isNetworkEnable) {
                if (isNetworkEnable) {
                    location = null;
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    // Registers this service for network fixes with a 1 s minimum interval and 0 m
                    // minimum distance; later fixes reach onLocationChanged.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
                    if (locationManager != null) {
                        // The cached fix is broadcast immediately and may be null before any fix
                        // has been obtained.
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            Log.e("latitude", location.getLatitude() + "");
                            Log.e("longitude", location.getLongitude() + "");
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            fn_update(location);
                        }

                    }
                }

                // When both providers are on, two broadcasts go out per poll, with the GPS one
                // last.
                if (isGPSEnable) {
                    location = null;
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            Log.e("latitude", location.getLatitude() + "");
                            Log.e("longitude", location.getLongitude() + "");
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            fn_update(location);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Error=>", ex.toString());
        }
    }

    private void fn_update(Location location) {
        // Values are sent as text, and receivers must read the extras with these exact key
        // strings.
        intent.putExtra("latutide", location.getLatitude() + "");
        intent.putExtra("longitude", location.getLongitude() + "");
        // The same Intent from onCreate is reused, so each broadcast overwrites the previous
        // extras.
        sendBroadcast(intent);
    }
    /**
     * Expects a message of at least six '#'-separated tokens: type, numeric value, mode, sensor
     * type, battery, RSSI. For example, in "D#21.5#G1#T#90#-60" the type is D and the mode is G1,
     * so tempMode becomes "1".
     */
    public class PushReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            try {
                String topic = intent.getStringExtra("topic");
                String message = intent.getStringExtra("message");
                FirstTime = true;
                dtype = "";
                String sensorType = "E";
                String sensorVal = "0", Batery = "0", Rssi = "0";
                // Too few tokens, a non-numeric value or a non-integer RSSI throws, and the catch
                // below logs it. FirstTime and dtype have already been changed by then.
                StringTokenizer tk = new StringTokenizer(message, "#");
                dtype = tk.nextToken();
                sensorVal = tk.nextToken();
                Double degree = Double.valueOf(sensorVal);
                mode = tk.nextToken();
                sensorType = tk.nextToken();
                Batery = tk.nextToken();
                Rssi = tk.nextToken();
                String resultRssiLevel = modStatic.getRssiLevel(getApplicationContext(), Integer.valueOf(Rssi));
                if (dtype.equals("D")) {
                    if (mode.contains("G")) {
                        // Takes the second character, so "G1" gives "1"; a mode of just "G" throws
                        // StringIndexOutOfBoundsException.
                        tempMode = mode.substring(1,2);
                    }else{
                        // A D message whose mode has no G ends tracking.
                        if (stop != true) {
                            // locationManager is set only by the first poll, so before that only
                            // the stop flag and stopSelf run.
                            if (locationManager != null) {
                                // Nulling after unbinding keeps onDestroy from unbinding again.
                                GoogleService.this.unbindService(serviceConnection);
                                serviceConnection = null;
                                mTimer.cancel();
                                for (int i = 0; i < mLocationListeners.length; i++) {
                                    try {
                                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        locationManager.removeUpdates(mLocationListeners[i]);
                                    } catch (Exception ex) {
                                        Log.i("ContentValues", "fail to remove location listener, ignore", ex);
                                    }
                                }
                            }
                            stop = true;
                            // Triggers onDestroy, which cancels the timer and unregisters this
                            // receiver.
                            stopSelf();
                        }
                    }
                }
            } catch (Exception Ex) {
                Log.e("Error=>", Ex.toString());
            }
        }
    }
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder sevice) {
            // Wraps the binder so requests can be sent as Messages.
            service = new Messenger(sevice);
            Bundle bundle = new Bundle();
            // Tells MQTTservice which broadcast action to use for incoming pushes.
            bundle.putCharSequence("intentname", "com.rfesoft.www.clientprocess.MQTT.PushReceived");
            // 0 = register this service for replies
            Message msg = Message.obtain(null,0);
            msg.setData(bundle);
            msg.replyTo = serviceHandler;
            try{
                service.send(msg);
            }catch(RemoteException ex){

            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {}
    };
    class ServiceHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            boolean result = false;
            // Replies to register (0), subscribe (1) and publish (2) carry a boolean "status" in
            // their data; other codes go to the base Handler.
            switch(msg.what){
                case 0:
                case 1:
                case 2:
                    Bundle data = msg.getData();
                    if(data != null)
                        result = data.getBoolean("status");
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Reads the first row of each table: the home point and espid from PageSituation, and the
     * radius in km with the in and out commands from KonumList. An empty table throws
     * IndexOutOfBoundsException, which is not caught here.
     */
    private void GetLocation(Location location) {
        double startLatitude, startLongitude;
        Database db = new Database(getApplicationContext());
        user = db.PageSituation();
        String eKey = user.get(0).get("espid");
        ArrayList<HashMap<String, String>> user = db.PageSituation();
        ArrayList<HashMap<String, String>> konumList = db.KonumList();
        LocationIn = konumList.get(0).get("locationin");
        LocationOut = konumList.get(0).get("locationout");
        int meter = Integer.valueOf(konumList.get(0).get("km"));
        // Converts km to metres, so "2" becomes 2000.
        meter = meter * 1000;
        startLatitude = Double.valueOf(user.get(0).get("lat")).doubleValue();
        startLongitude = Double.valueOf(user.get(0).get("lon")).doubleValue();
        Location startPoint = new Location("point A");
        startPoint.setLatitude(startLatitude);
        startPoint.setLongitude(startLongitude);
        Location endPoint = new Location("point B");
        endPoint.setLatitude(location.getLatitude());
        endPoint.setLongitude(location.getLongitude());
        // Straight-line distance in metres between the stored point and the new fix.
        float distance = startPoint.distanceTo(endPoint);
        // With a 2000 m radius, 1500 m is inside and 2500 m is outside, and exactly 2000 m falls
        // to the else branch below as outside.
        if (meter < distance) {
            meter = meter - 100;
            if(!tempMode.equals(LocationOut)) {
                responseOut = "0";
                responseIn = "1";
            }
        }
        if (meter > distance) {
            //Inside the distance
            responseOut = "0";
            // While the device's reported mode differs from LocationIn, responseIn is reset on
            // every fix, so the command is resent on each fix until a push with a matching mode
            // updates tempMode.
            if(!tempMode.equals(LocationIn)) {
                responseIn = "0";
                responseOut = "1";
            }if (responseIn.equals("0") && (!tempMode.equals(LocationIn))) {
                // Subscribes to the device's "<espid>/Data" topic before publishing the command.
                addSubscribeButtonListener(eKey + "/Data");
                switch (LocationIn) {
                    case "E":
                        // Payload format is "SET$0$<letter>$G"; a LocationIn other than E, D, U or
                        // K publishes nothing and leaves responseIn at "0".
                        addPublishButtonListener(eKey, "SET$0$E$G");
                        responseIn = "1";
                        break;
                    case "D":
                        addPublishButtonListener(eKey, "SET$0$D$G");
                        responseIn = "1";
                        break;
                    case "U":
                        addPublishButtonListener(eKey, "SET$0$U$G");
                        responseIn = "1";
                        break;
                    case "K":
                        addPublishButtonListener(eKey, "SET$0$K$G");
                        responseIn = "1";
                        break;
                }
            }
        } else {//Outside the distance
            // Leaving the radius clears the inside flag, so re-entering can publish LocationIn
            // again.
            responseIn = "0";
            // Publishes LocationOut once per exit; responseOut stays "1" until the outside check
            // above resets it because the device's mode differs from LocationOut.
            if (responseOut.equals("0") && (!tempMode.equals(LocationOut))) {
                addSubscribeButtonListener(eKey + "/Data");
                switch (LocationOut) {
                    case "E":
                        addPublishButtonListener(eKey, "SET$0$E$G");
                        responseOut = "1";
                        break;
                    case "D":
                        addPublishButtonListener(eKey, "SET$0$D$G");
                        responseOut = "1";
                        break;
                    case "U":
                        addPublishButtonListener(eKey, "SET$0$U$G");
                        responseOut = "1";
                        break;
                    case "K":
                        addPublishButtonListener(eKey, "SET$0$K$G");
                        responseOut = "1";
                        break;
                }
            }
        }
    }

}
