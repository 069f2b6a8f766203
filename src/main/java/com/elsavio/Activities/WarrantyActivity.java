/*
 * Shows the warranty terms PDF inside a WebView with JavaScript enabled, loading it through an
 * online document viewer page. The device's default locale language picks the file: "tr" loads the
 * Turkish document and any other language loads the English one.
 */
package com.elsavio.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.elsavio.R;

import java.util.Locale;

public class WarrantyActivity extends AppCompatActivity {
    String language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty);

        WebView mWebwarranty=(WebView)findViewById(R.id.webwarranty);
        mWebwarranty.getSettings().setJavaScriptEnabled(true);
        language = Locale.getDefault().getLanguage();
        // getLanguage returns a lowercase code, so only an exact "tr" selects the Turkish file.
        if (language.equals("tr")) {
            mWebwarranty.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.device-vendor.example/pdf/tr/GarantiSartlari.PDF");
        } else {
            mWebwarranty.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.device-vendor.example/pdf/en/WarrantyEN.PDF");


        }
    }
}
