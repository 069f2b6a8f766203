/*
 * Shows the warranty terms PDF in the warrantynew WebView with JavaScript enabled, loading it
 * through an online document viewer page. The default locale language chooses the file: "tr" gives
 * the Turkish document and every other language gives the English one.
 */
package com.elsavio.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.elsavio.R;

import java.util.Locale;

public class WarrantyNewActivity extends AppCompatActivity {
    String language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty_new);

        WebView webWarrantynew = (WebView) findViewById(R.id.warrantynew);
        webWarrantynew.getSettings().setJavaScriptEnabled(true);

        language = Locale.getDefault().getLanguage();

        // Matches only the exact lowercase code "tr"; regional variants of the locale still report
        // "tr" here.
        if (language.equals("tr")) {
            webWarrantynew.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.device-vendor.example/pdf/tr/GarantiSartlari.PDF");
        } else {
            webWarrantynew.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.device-vendor.example/pdf/en/WarrantyEN.PDF");
        }
    }
}
