/*
 * Waits for the server to confirm the account's email and lets the user request the confirmation
 * mail again. On create it writes this screen's name into the local Database page state and shows
 * modStatic.username. While the screen is in the foreground, a self-restarting timer runs GetData
 * every two seconds and passes each response to SetData. SetData opens TokenActivity in mode "R"
 * once a response reads as true. The resend button runs PostEmail, up to ten times per activity
 * instance, and the fields resultData and resultSendMail carry results from background threads to
 * UI-thread callbacks.
 */
package com.elsavio.Activities.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elsavio.Database.Database;
import com.elsavio.Main.TokenActivity;
import com.elsavio.Model.PageModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class EmailConfirmActivity  extends AppCompatActivity {

    private String resultData = "";
    ProgressDialog pDialog;
    /**
     * Counts resend presses for this activity object only; it is not saved, so a recreated
     * activity starts again from zero.
     */
    int resendCount = 0;
    TextView txtemailcodeconfirm;
    CountDownTimer dataTimer;

    String language = "";
    String resultSendMail ="";
    Double lat ,longitute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_confirm);
        Database db = new Database(getApplicationContext());
        PageModel plr = new PageModel();

        // Two-letter language code of the device locale, such as "en", sent with each resend
        // request.
        language = Locale.getDefault().getLanguage();
        ArrayList<HashMap<String, String>> results = db.PageSituation();
        // Only the first page-state row is read, and only when one exists. lat, lon and location
        // are copied into plr, but only espid is passed to editPage together with this screen's
        // name.
        if (results.size() > 0) {
            plr.lat = results.get(0).get("lat");
            plr.lon = results.get(0).get("lon");
            plr.location = results.get(0).get("location");
            plr.espid = results.get(0).get("espid");
            db.editPage("EmailConfirmActivity", plr.espid);

        }
        ((Button)findViewById(R.id.btnResend)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isInternetAvailable returns false, nothing further happens here and the
                // resend counter is left unchanged.
                if( modStatic.isInternetAvailable( EmailConfirmActivity.this ) ) {

                    // The counter goes up before the request and whatever its outcome, so failed
                    // sends count too. Presses with counts 0 to 9 send mail and leave the count at
                    // 1 to 10; the eleventh press shows msgMailLimit.
                    if (resendCount < 10) {
                        resendCount++;
                        new PostEmail("","").execute();
                    } else {
                        modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgMailLimit), EmailConfirmActivity.this);
                    }
                }
            }
        });

        txtemailcodeconfirm =(TextView)findViewById(R.id.txtemailcodeconfirm);
        txtemailcodeconfirm.setText( modStatic.username );


    }

    @Override
    protected  void onResume(){
        super.onResume();

        // Each cycle lasts 2000 ms with 1000 ms ticks. onTick is empty, so only onFinish matters.
        // A new timer is built on every resume and cancelled in onPause and onStop, so polling
        // runs only while the screen is visible.
        dataTimer=new CountDownTimer(2000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                if( modStatic.isInternetAvailable( EmailConfirmActivity.this ) ) {
                    new GetData("", "").execute();
                }
                // Restarting the same timer makes polling repeat every two seconds. The next cycle
                // starts without waiting for the GetData task just launched to finish.
                start();
            }
        };

        dataTimer.start();
    }

    @Override
    protected  void onPause(){
        super.onPause();
        // A cancelled CountDownTimer does not call onFinish, so the restart chain stops here.
        dataTimer.cancel();

    }

    @Override
    protected  void onStop(){
        super.onStop();
        dataTimer.cancel();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up/home button deletes the locally stored user and returns to LoginActivity,
                // which abandons the confirmation.
                Database db = new Database(getApplicationContext());
                db.deleteUser();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Sends a GET to urlConfirmApi with userId appended, the bearer access token and modStatic
     * timeouts. On success the whole body is stored in resultData. Any exception is only logged,
     * so resultData keeps the previous response and SetData checks that earlier value again.
     */
    public class GetData extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        GetData(String code, String h_code) {
            mC_CODE = code;
            mH_CODE = h_code;
        }
        @Override
        protected Void doInBackground(Void... nothing) {
            String result = "";
            try {

                HttpURLConnection urlConnection = (HttpURLConnection) (new URL( modStatic.urlConfirmApi+"userId="+modStatic.user_id )).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // readLine drops line breaks, so a body of "true" followed by a newline is
                    // stored as "true", which SetData accepts.
                    while ((result = br.readLine()) != null)
                        sb.append(result);
                    br.close();
                    resultData = sb.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute( final Void nothing ) {

            // onPostExecute runs on the UI thread, so SetData can start an activity and finish
            // this one.
            SetData( resultData);
        }
    }

    /**
     * Posts JSON with UserName set to modStatic.user_id, the locale language and isMcontrol true
     * to urlSendMail, and stores the reply in resultSendMail. Exceptions are dropped, which leaves
     * resultSendMail at its earlier value.
     */
    public class PostEmail extends AsyncTask<Void, Void, Void > {

        private final String mC_CODE;
        private final String mH_CODE;

        PostEmail(String code, String h_code) {
            mC_CODE = code;
            mH_CODE = h_code;
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            JSONObject json= new JSONObject();
            try {
                json.put("UserName", modStatic.user_id);
                json.put("Language", language);
                json.put("isMcontrol", true);
                resultSendMail = modStatic.makeRequest( modStatic.urlSendMail, json.toString() );
            }catch (Exception e){

            }

            return null;
        }

        @Override
        protected void onPostExecute( final Void nothing ) {
            // Only a reply of exactly "1" shows msgEmailSend; any other reply shows nothing.
            if (resultSendMail.equals("1")) {
                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgEmailSend), EmailConfirmActivity.this);
            }
        }
    }

    /**
     * Sends a GET to urlSendMail with UserName appended and stores the body in resultData. Its
     * completion callback works from resultSendMail, the value PostEmail sets, and also passes
     * that value to SetData.
     */
    public class GetMailAgain extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        GetMailAgain(String code, String h_code) {
            mC_CODE = code;
            mH_CODE = h_code;
        }
        @Override
        protected Void doInBackground(Void... nothing) {
            String result = "";
            try {

                HttpURLConnection urlConnection = (HttpURLConnection) (new URL( modStatic.urlSendMail+"UserName="+modStatic.user_id )).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    while ((result = br.readLine()) != null)
                        sb.append(result);
                    br.close();
                    resultData = sb.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute( final Void nothing ) {
            if (resultSendMail.equals("1")) {
                modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgEmailSend), EmailConfirmActivity.this);
            }
            SetData(resultSendMail);
        }
    }

    /**
     * Boolean.valueOf returns true only for "true" in any letter case, so "1", "", null or JSON
     * text keep the user on this screen. Any exception while navigating is dropped.
     */
    public void SetData( final String nData) {

        try{

                if( Boolean.valueOf(nData) ) {
                    Intent startDetay = new Intent( getApplicationContext(), TokenActivity.class );
                    startDetay.putExtra("Mode","R");
                    startActivity( startDetay );
                    finish();
                    // Cancelling here stops any further polling before onPause runs, so no new
                    // GetData tasks start after the switch to TokenActivity.
                    dataTimer.cancel();
                }

        }catch ( Exception ef){
        }
    }
}
