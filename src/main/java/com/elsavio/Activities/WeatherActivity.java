/*
 * Shows hourly and daily weather for the client in two lists, filled by two web service calls that
 * run one after the other. onCreate binds the views and starts GetWeather when a connection is
 * reported. Its onPostExecute fills the hourly list through SetWeather and only then starts
 * GetWeatherDaily, whose result goes to SetWeatherDaily. Both tasks share resultData and pDialog,
 * and this chaining keeps them from overlapping, so the daily body never replaces the hourly one
 * before it is parsed.
 */
package com.elsavio.Activities;

import android.app.ProgressDialog;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsavio.Adaptors.WeatherDailyAdaptor;
import com.elsavio.Adaptors.WeatherHourlyAdaptor;
import com.elsavio.Model.WeatherModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends AppCompatActivity {

    ListView list_hourly, list_daily;
    ArrayList<WeatherModel> lst_hourly, lst_daily;
    ProgressDialog pDialog;
    String resultData = "";
    boolean GpsStatus = false;
    Double lati = Double.valueOf(0), longitute = Double.valueOf(0);
    TextView textView24, txtHourly;
    WeatherHourlyAdaptor weatherHourlyAdaptor;
    WeatherDailyAdaptor weatherDailyAdaptor;
    WeatherModel weatherHourly=new WeatherModel();
    WeatherModel weatherDaily=new WeatherModel();
    ActionBar actionBar;
    CountDownTimer timer;
    LocationManager locationManager;
    String lat, longi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        // Views are bound only in this branch; offline, a toast is shown and neither list gets an
        // adapter.
        if (modStatic.isInternetAvailable(WeatherActivity.this)) {
            // The task starts before the views below are looked up. Its onPostExecute is posted to
            // the UI thread and so cannot run until onCreate has returned, by which time the
            // fields are set.
            new WeatherActivity.GetWeather().execute();
            list_hourly = (ListView) findViewById(R.id.list_hourly);
            list_daily = (ListView) findViewById(R.id.list_daily);
            actionBar = getSupportActionBar();
            txtHourly = (TextView) findViewById(R.id.txtHourly);
            textView24 = (TextView) findViewById(R.id.textView24);

        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Expects a JSON array of objects with MaxTemp, Icon, CityName, Town and WeatherDate.
     * WeatherDate is reformatted from "yyyy-MM-dd'T'HH:mm:ss" to "HH:mm", so a time part of
     * 14:30:00 is shown as 14:30.
     */
    public void SetWeather(String value) {
        try {
            JSONArray m_jArry = new JSONArray(value);
            // Created before the length check, so an empty array still yields an empty adapter
            // rather than none.
            lst_hourly = new ArrayList<WeatherModel>();
            if (m_jArry.length() > 0) {
                for (int i = 0; i < m_jArry.length(); i++) {
                    JSONObject jo_inside = m_jArry.getJSONObject(i);
                    WeatherModel model = new WeatherModel();
                    model.Temperature = jo_inside.getString("MaxTemp");
                    model.Icon = jo_inside.getString("Icon");
                    model.City = jo_inside.getString("CityName");
                    model.Town = jo_inside.getString("Town");
                    model.Time = modStatic.formateDateFromstring("yyyy-MM-dd'T'HH:mm:ss", "HH:mm", jo_inside.getString("WeatherDate"));
                    lst_hourly.add(model);

                }
            }
            // Title and header are set even for an empty array; the city label comes from the
            // first entry and is set only when at least one exists.
            actionBar.setTitle(getResources().getString(R.string.msgweatherCondition));
            if (!lst_hourly.isEmpty()) {
                textView24.setText(lst_hourly.get(0).City);
            }
            txtHourly.setText(getResources().getString(R.string.msgHourly));

            weatherHourlyAdaptor = new WeatherHourlyAdaptor(WeatherActivity.this, lst_hourly);
            list_hourly.setAdapter(weatherHourlyAdaptor);
        } catch (JSONException e) {

        }
    }


    /**
     * Reads the same fields as SetWeather plus MinTemp into Temperature2 and Day. Dates are
     * formatted as "dd, MMM yyyy HH:mm".
     */
    public void SetWeatherDaily(String value) {
        try {

            JSONArray m_jArry = new JSONArray(value);

            lst_daily = new ArrayList<WeatherModel>();
            if (m_jArry.length() > 0) {
                for (int i = 0; i < m_jArry.length(); i++) {
                    JSONObject jo_inside = m_jArry.getJSONObject(i);
                    WeatherModel model = new WeatherModel();
                    model.Temperature = jo_inside.getString("MaxTemp");
                    model.Temperature2 = jo_inside.getString("MinTemp");
                    model.Icon = jo_inside.getString("Icon");
                    model.City = jo_inside.getString("CityName");
                    model.Town = jo_inside.getString("Town");
                    model.Day = jo_inside.getString("Day");
                    // English day names are replaced by the localized strings day1 to day7, Monday
                    // through Sunday; any other value is kept unchanged.
                    switch (model.Day) {

                        case "Monday":
                            model.Day = getResources().getString(R.string.day1);
                            break;
                        case "Tuesday":
                            model.Day = getResources().getString(R.string.day2);
                            break;
                        case "Wednesday":
                            model.Day = getResources().getString(R.string.day3);
                            break;
                        case "Thursday":
                            model.Day = getResources().getString(R.string.day4);
                            break;
                        case "Friday":
                            model.Day = getResources().getString(R.string.day5);
                            break;
                        case "Saturday":
                            model.Day = getResources().getString(R.string.day6);
                            break;
                        case "Sunday":
                            model.Day = getResources().getString(R.string.day7);
                            break;
                    }
                    model.Time = modStatic.formateDateFromstring("yyyy-MM-dd'T'HH:mm:ss", "dd, MMM yyyy HH:mm", jo_inside.getString("WeatherDate"));
                    lst_daily.add(model);

                }
            }

            weatherDailyAdaptor = new WeatherDailyAdaptor(WeatherActivity.this, lst_daily);
            list_daily.setAdapter(weatherDailyAdaptor);

        } catch (JSONException e) {

        }
    }


    private String getDay(String value) {
        DateFormat df = DateFormat.getDateInstance();
        Date d;

        try {
            d = df.parse(value);
        } catch (Exception ex) {
            Log.e("Error:", "Exception " + ex);
            return null;

        }

        SimpleDateFormat dn = new SimpleDateFormat("EEEE");
        return dn.format(d);

    }


    /**
     * Issues a GET to modStatic.urlGetWeatherDailyApi with "ClientName=" and EspID appended
     * directly, sending a bearer token and using modStatic.timeout for both timeouts.
     */
    public class GetWeatherDaily extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before the background work and stores the dialog in the shared
         * pDialog; it cannot be cancelled, so it stays until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            pDialog = new ProgressDialog(WeatherActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.telefonlogo));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected Void doInBackground(Void... params) {


            try {
                URL url = new URL(modStatic.urlGetWeatherDailyApi +
                                "ClientName=" + modStatic.EspID

                );
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);


                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    r.close();
                    // Overwrites the shared resultData; this is safe only because this task starts
                    // after GetWeather has finished with it.
                    resultData = total.toString();
                } finally {
                    urlConnection.disconnect();
                }


            } catch (Exception e) {
                // On failure, resultData keeps the hourly body or its empty start value, and
                // SetWeatherDaily's parse of it decides what is shown.
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;

        }

        /**
         * The dialog is dismissed before parsing, so it closes even when parsing fails.
         */
        protected void onPostExecute(Void v) {
            pDialog.dismiss();
            SetWeatherDaily(resultData);


        }

    }


    /**
     * Fetches the hourly data from modStatic.urlGetWeatherApi using the same request pattern and
     * the same shared fields as GetWeatherDaily.
     */
    public class GetWeather extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            pDialog = new ProgressDialog(WeatherActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.telefonlogo));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(modStatic.urlGetWeatherApi +
                                "ClientName=" + modStatic.EspID

                );
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);


                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    r.close();
                    resultData = total.toString();
                } finally {
                    urlConnection.disconnect();
                }


            } catch (Exception e) {
                // Any failure is only logged; SetWeather then parses whatever resultData holds and
                // swallows the JSONException if that is not an array.
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;

        }

        protected void onPostExecute(Void v) {
            pDialog.dismiss();
            SetWeather(resultData);

            // The daily request starts here, not in onCreate, so the two tasks never share pDialog
            // or resultData at the same time.
            new GetWeatherDaily().execute();


        }

    }
}
