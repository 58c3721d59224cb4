/*
 * Shows a help page: onCreate sets the help layout and then calls initViews, which wires a close
 * button that finishes the activity and sets up a WebView before loading a fixed help address.
 */
package com.solnoro.powerful.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.ziluolantv.app.R;

public class HelpActivity extends Activity {
    Button exitButton;
    WebView webView;

    private void initViews() {
        this.exitButton = (Button) findViewById(R.id.help_pannel_exit);
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HelpActivity.this.finish();
            }
        });
        this.webView = (WebView) findViewById(R.id.web_view);
        // JavaScript, automatic window opening, zoom controls, wide-viewport fitting, app cache
        // and DOM storage are all turned on before loadUrl, so they apply to the page as it loads.
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setAppCacheEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.loadUrl("https://help.example/");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_help);
        // initViews has to run after setContentView, because findViewById can only find views in
        // the layout that has already been set.
        initViews();
    }
}
