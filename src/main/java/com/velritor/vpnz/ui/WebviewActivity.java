/*
 * Opens the address passed in the web_url extra inside an in-app WebView, below a back button that
 * closes the screen. The status bar is tinted to the title bar colour on KitKat and later. Nothing
 * is kept between visits: the page is loaded fresh in onCreate every time the screen is opened.
 */
package com.velritor.vpnz.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velritor.vpnz.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Shows the page named by the extra web_url (help, terms, policy, server messages).
 */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);
        }
        TextView textView_back = (TextView) findViewById(R.id.activity_webview_back);
        textView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.activity_webview_webview);
        // Links followed inside the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }
}
