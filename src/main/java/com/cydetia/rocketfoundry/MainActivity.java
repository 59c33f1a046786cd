package com.cydetia.rocketfoundry;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** The launcher activity: one full-screen WebView that shows the web app bundled in the assets. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String host = getString(R.string.virtual_host);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AssetWebViewClient(this, host));
        setContentView(webView);
        webView.loadUrl("https://" + host + "/");
    }
}
