/*
 * Loads the address passed in the extra choice into the screen's WebView; both the message detail
 * link and the web link list start it that way.
 */
package ots.ots_jalpakhi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page whose address is the extra "choice". Links open inside this view.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        WebView webView = findViewById(R.id.webview);
        // Without a client of its own, the WebView hands followed links to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("choice"));
    }
}
