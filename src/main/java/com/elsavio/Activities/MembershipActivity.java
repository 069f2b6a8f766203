/*
 * Shows the membership agreement PDF in a WebView: the Turkish document when the device language
 * is "tr", and the English one for any other language. The document is opened through an online
 * viewer page, which needs JavaScript enabled.
 */
package com.elsavio.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.elsavio.R;

import java.util.Locale;

public class MembershipActivity extends AppCompatActivity {

    String language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);

        WebView myWebView = (WebView) findViewById(R.id.webmember);
        myWebView.getSettings().setJavaScriptEnabled(true);
        language = Locale.getDefault().getLanguage();
        // Locale.getLanguage returns a lowercase code, so only Turkish devices match "tr".
        if (language.equals("tr"))
            myWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.vendor.example/pdf/tr/mCAC400UyelikSozlesmesi.PDF");
        else
            myWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.vendor.example/pdf/en/mCAC400MemberShipEN.PDF");
    }
}
