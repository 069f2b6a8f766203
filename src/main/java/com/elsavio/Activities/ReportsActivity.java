/*
 * Fetches a device's temperature history from a web API in the background and plots it as a line
 * chart. onCreate clears the chart and starts GetReports only when modStatic reports a connection.
 * The background step stores the raw answer in resultData, and onPostExecute hands it to
 * SetReports on the UI thread. SetReports rebuilds lstReports from the JSON and then either draws
 * one line or shows a warning. While the request runs, pDialog blocks the screen.
 */
package com.elsavio.Activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.elsavio.Model.ReportsModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Shows the selected device's temperature history as a line chart: hour of the day on the X axis,
 * room temperature on the Y axis.
 */
public class ReportsActivity extends AppCompatActivity {

    LineChartView chartReports;
    /**
     * Replaced by a new list on every SetReports call, so records from an earlier answer never mix
     * with the current one.
     */
    ArrayList<ReportsModel> lstReports = new ArrayList<>();
    /**
     * Created in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the user
     * waits for the request to end or time out.
     */
    ProgressDialog pDialog;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    String resultData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        chartReports = (LineChartView) findViewById(R.id.chartReports);
        // The view starts with hellocharts' sample data; it is cleared until the answer arrives.
        chartReports.setLineChartData(new LineChartData());

        if (modStatic.isInternetAvailable(ReportsActivity.this)) {
            // Without a connection no request is made, and the chart keeps the empty data set just
            // above.
            new GetReports().execute();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the answer, an array of Mode, Fan, ModeTemp, Temperature and InsertTime (hour of the
     * day, oldest first), and draws one line through (InsertTime, Temperature). An empty or
     * unreadable answer leaves the chart empty and tells the user.
     */
    public void SetReports(String value) {
        lstReports = new ArrayList<ReportsModel>();
        try {
            JSONArray m_jArry = new JSONArray(value);
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                ReportsModel model = new ReportsModel();
                model.Mode = jo_inside.getString("Mode");
                model.Fan = jo_inside.getString("Fan");
                model.ModeTemp = jo_inside.getString("ModeTemp");
                // getDouble throws JSONException when a key is missing or not numeric; the catch
                // below then discards every record, including ones already parsed.
                model.Temperature = (float) jo_inside.getDouble("Temperature");
                model.InsertTime = (float) jo_inside.getDouble("InsertTime");
                lstReports.add(model);
            }
        } catch (JSONException e) {
            // Clearing keeps a partly parsed answer from being drawn; it falls into the empty case
            // instead.
            lstReports.clear();
        }

        if (lstReports.isEmpty()) {
            chartReports.setLineChartData(new LineChartData());
            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgErrorCloud), ReportsActivity.this);
            return;
        }

        List<PointValue> values = new ArrayList<PointValue>();
        for (ReportsModel model : lstReports) {
            // Points follow the answer's order, so a record with InsertTime 14 and Temperature
            // 22.5 becomes the point (14, 22.5).
            values.add(new PointValue(model.InsertTime, model.Temperature));
        }
        // Straight segments between visible points, coloured with the app's primary colour.
        Line line = new Line(values)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setCubic(false)
                .setHasPoints(true);
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        LineChartData data = new LineChartData(lines);
        data.setAxisXBottom(new Axis().setName(getResources().getString(R.string.reportsAxisHours)).setHasLines(true));
        data.setAxisYLeft(new Axis().setName(getResources().getString(R.string.reportsAxisTemperature)).setHasLines(true));
        // Replaces any earlier data, so only the latest answer is shown.
        chartReports.setLineChartData(data);
    }

    /**
     * Fetches the device's temperature records and passes them to SetReports.
     */
    public class GetReports extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            pDialog = new ProgressDialog(ReportsActivity.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.telefonlogo));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected Void doInBackground(Void... params) {
            try {
                // ClientName is appended to modStatic.urlGetReportsApi exactly as it stands.
                URL url = new URL(modStatic.urlGetReportsApi + "ClientName=" + modStatic.EspID);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                // Both the connect and read timeouts use modStatic.timeout, so a silent server
                // ends in the catch below rather than hanging.
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        // Line breaks are dropped; the JSON parser in SetReports does not need
                        // them.
                        total.append(line);
                    }
                    r.close();
                    resultData = total.toString();
                } finally {
                    // Runs even when reading throws; that exception still reaches the outer catch.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // resultData stays "", which SetReports treats as an empty answer.
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            // Dismissed before SetReports, which may open an info dialog for an empty or
            // unreadable answer.
            pDialog.dismiss();
            SetReports(resultData);
        }
    }
}
