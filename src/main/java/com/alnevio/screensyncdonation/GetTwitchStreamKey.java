/*
 * Shows the streaming service's stream-key dashboard page inside an in-app WebView so the user can
 * read their key without leaving the app. Every link followed from that page loads back into the
 * same WebView.
 */
package com.alnevio.screensyncdonation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GetTwitchStreamKey extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gettwitchstreamkeyweb);
        WebView webView = findViewById(R.id.webView);

        // Without a WebViewClient, WebView hands link navigations to an outside app such as the
        // browser.
        webView.setWebViewClient(new CustomWebViewClient());


        WebSettings webSettings = webView.getSettings();
        // WebView keeps JavaScript off unless enabled, and the dashboard page is loaded with it
        // on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webView.loadUrl("https://www.twitch.tv/broadcast/dashboard/streamkey");

    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true marks the navigation as handled here, and the explicit load keeps the
            // new page in this view.
            view.loadUrl(url);

            return true;
        }
    }
}
