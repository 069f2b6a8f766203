/*
 * Holds process-wide state for the signed-in user and the selected device, the server endpoint
 * strings, and helpers for HTTP posts, messages, connectivity, fonts, pickers, signal words and
 * dates. Every member is static, so all screens and services in the process read and write the
 * same values. makeRequest reads access_token at each call, so a token stored after sign-in
 * applies to every later request. The endpoint strings are built once from urlBase when the class
 * loads.
 */
package com.elsavio.Static;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;
import com.elsavio.R;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared state of the signed-in user and the selected device, the server addresses and the small
 * helpers that every screen uses.
 */
public class modStatic {

    /** Settings: the cloud API, the MQTT broker and the device's Wi-Fi set-up address. */
    public static String urlBase = "http://127.0.0.1:18080/api/";
    public static String mqttBroker = "tcp://127.0.0.1:1883";
    public static String urlDeviceSetup = "http://127.0.0.1:18081/setup?";

    /**
     * Built by concatenation when the class loads, so reassigning urlBase afterwards changes none
     * of the endpoint fields. Each field is a separate non-final static that can be replaced on
     * its own. The fields ending in "?" take query parameters that the caller appends, such as
     * "ClientName=" followed by a device id.
     */
    public static String urlCheckServerApi = urlBase + "CheckServer?";
    public static String urlConfirmApi = urlBase + "Confirm?";
    public static String urlGetDeviceApi = urlBase + "GetDevice?";
    public static String urlGetLastData = urlBase + "GetLastData?";
    public static String urlGetAirRemoteCodesApi = urlBase + "GetAirRemoteCodes?";
    public static String urlGetUserList = urlBase + "GetUserList?";
    public static String urlGetMyHomes = urlBase + "GetMyHomes?";
    public static String urlGetDeviceSingleApi = urlBase + "GetDeviceSingle?";
    public static String urlGetParamsApi = urlBase + "GetParams?";
    public static String urlGetWeekParam = urlBase + "GetWeekParam?";
    public static String urlGetWeatherApi = urlBase + "GetWeather?";
    public static String urlGetWeatherDailyApi = urlBase + "GetWeatherDaily?";
    public static String urlGetPhotoApi = urlBase + "GetPhoto?";
    public static String urlSendMail = urlBase + "SendMail?";
    public static String urlGetAirConditionersApi = urlBase + "GetAirConditioners?";
    public static String urlGetReportsApi = urlBase + "GetReports?";

    /**
     * These have no query part, because the request data goes in the JSON body that makeRequest
     * posts.
     */
    public static String urlLoginApi = urlBase + "Login";
    public static String urlRegisterApi = urlBase + "Register";
    public static String urlInvitedUserRegisterApi = urlBase + "InvitedUserRegister";
    public static String urlPostForgetMail = urlBase + "ForgetMail";
    public static String urlPostNewPass = urlBase + "NewPass";
    public static String urlFcmApi = urlBase + "Fcm";
    public static String urlLogOutApi = urlBase + "LogOut";
    public static String urlPostNewHomeApi = urlBase + "NewHome";
    public static String urlPostSmartLocation = urlBase + "SmartLocation";
    public static String urlSetParamsApi = urlBase + "SetParams";
    public static String urlSetCalibrationApi = urlBase + "SetCalibration";
    public static String urlPostWeekParam = urlBase + "WeekParam";
    public static String urlPostDeleteProgramTime = urlBase + "DeleteProgramTime";
    public static String urlPostDeleteParam = urlBase + "DeleteParam";
    public static String urlPostEmailApi = urlBase + "InviteEmail";
    public static String urlPostLocationApi = urlBase + "Location";
    public static String urlPostImagesApi = urlBase + "Images";
    public static String urlSetMasterDeviceApi = urlBase + "SetMasterDevice";
    public static String urlPostDeleteUserAuth = urlBase + "DeleteUserAuth";
    public static String urlPostDeleteApi = urlBase + "DeleteDevice";
    public static String urlSetPhotoApi = urlBase + "SetPhoto";
    public static String urlSetNameApi = urlBase + "SetName";
    public static String urlSetAirConditionerApi = urlBase + "SetAirConditioner";

    /** Connect and read timeout of every request, in milliseconds. */
    public static int timeout = 15000;

    /**
     * Session values start empty and stay that way until code outside this class fills them. With
     * an empty access_token, makeRequest still sends the Authorization header, as "Bearer " with
     * nothing after it.
     */
    public static String access_token = "";
    public static String user_id = "";
    public static String username = "";
    public static String name = "";
    public static String nameUser = "";
    public static String role = "";
    public static String EspID = "";
    public static String Ev = "";
    public static Double latitute = 0.0;
    public static Double longitute = 0.0;

    /**
     * Cache of loaded fonts, keyed by asset path; getTypeface locks the map itself for each
     * access.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /** POSTs json with the Bearer token and returns the body; "" on any failure. */
    public static String makeRequest(String url, String json) {
        // Any exception ends in the catch: a connect or read timeout after timeout milliseconds,
        // or an HTTP error status (HttpURLConnection throws on getInputStream for status 400 and
        // above). Callers then get an empty string and cannot tell a failure from an empty body.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Authorization", "Bearer " + access_token);
            OutputStream os = conn.getOutputStream();
            os.write(json.getBytes("UTF-8"));
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so a body of several lines comes back joined with
            // nothing between the lines.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            conn.disconnect();
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void ShowInfo(String title, String msg, Context ctx) {
        // AlertDialog needs an Activity context to show. Any other context, such as a service or
        // the application, gets a long Toast of msg alone, and the title is not shown.
        if (ctx instanceof Activity) {
            new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null).show();
        } else {
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isInternetAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedInternet(Context ctx) {
        // Gives the same answer as isInternetAvailable; it only delegates.
        return isInternetAvailable(ctx);
    }

    public static boolean isWifiCheck(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when the active network is connected and is of Wi-Fi type; a connected mobile
        // network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static Typeface getTypeface(Context ctx, String asset) {
        // Locking the map makes the lookup and the insertion one step, so two threads asking for
        // the same asset create it only once. ctx is used only on that first load.
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(asset);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(ctx.getAssets(), asset);
                typefaces.put(asset, typeface);
            }
            return typeface;
        }
    }

    public static void setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        // Colours the picker's EditText children, which hold the text shown in its middle.
        for (int i = 0; i < numberPicker.getChildCount(); i++) {
            if (numberPicker.getChildAt(i) instanceof EditText) {
                ((EditText) numberPicker.getChildAt(i)).setTextColor(color);
            }
        }
        try {
            // The wheel's other numbers are drawn with a private Paint, reached by reflection. If
            // the field is missing or cannot be read, the exception is swallowed and only the
            // EditText colour changes.
            Field field = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            field.setAccessible(true);
            ((Paint) field.get(numberPicker)).setColor(color);
        } catch (Exception e) {
        }
        // Forces a redraw so the new Paint colour is used at once.
        numberPicker.invalidate();
    }

    /** The words for a Wi-Fi signal of rssi dBm. */
    public static String getRssiLevel(Context ctx, int rssi) {
        int level;
        // Checked from the strongest level down, so each branch covers a band: -30 and above, -31
        // to -67, -68 to -70, -71 to -80, and below -80. For example, -68 fails the -67 test and
        // passes the -70 one, giving levelOkay.
        if (rssi >= -30) level = R.string.levelAmazing;
        else if (rssi >= -67) level = R.string.levelVeryGood;
        else if (rssi >= -70) level = R.string.levelOkay;
        else if (rssi >= -80) level = R.string.levelNotGood;
        else level = R.string.levelUnusable;
        return ctx.getString(level);
    }

    /** Reformats date from the pattern in to the pattern out; "" when it does not parse. */
    public static String formateDateFromstring(String in, String out, String date) {
        try {
            // Both formats use the default locale, so month and day names in the in and out
            // patterns are read and written in the phone's language. A parse failure or an invalid
            // pattern lands in the catch and returns an empty string.
            return new SimpleDateFormat(out, Locale.getDefault())
                    .format(new SimpleDateFormat(in, Locale.getDefault()).parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    /** The phone's offset from UTC, in hours. */
    public static int timeZone() {
        // getOffset includes daylight saving at the current moment. Dividing the milliseconds by
        // 3,600,000 keeps whole hours and drops the remainder: an offset of 10,800,000 ms gives 3,
        // and one of 19,800,000 ms (5 h 30 min) gives 5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }
}
