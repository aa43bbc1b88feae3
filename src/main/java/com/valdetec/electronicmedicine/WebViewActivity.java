/*
 * Shows the intent's "image" link in a WebView that fills the whole screen. When "googledocs" is
 * exactly "true", the link is first wrapped in the Google Docs viewer URL.
 */
package com.valdetec.electronicmedicine;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the "image" link of a list row; with "googledocs" set to "true" the link is a PDF, shown
 * through the Google Docs viewer.
 */
public class WebViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);

        String link = getIntent().getStringExtra("image");
        if ("true".equals(getIntent().getStringExtra("googledocs"))) {
            // Any other value, or none, loads the link unchanged. The link is percent-encoded so
            // its own ? and & stay inside the url parameter.
            link = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(link);
        }
        webView.loadUrl(link);
    }
}
