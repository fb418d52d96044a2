/*
 * Shows one page in a WebView, with the page's title in the toolbar. The page arrives as the
 * serializable Account extra "STATICPAGE", and its contentUri is what gets loaded.
 */
package com.ralrevel.androidapp;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.almahditv.tvcast.chromecast.R;
import com.ralrevel.androidapp.Models.Account;

/**
 * Shows a page of the Pages menu inside the app. The page is a context.xml Culture held in an
 * Account.
 */
public class StaticPageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_page);
        Account page = (Account) getIntent().getSerializableExtra("STATICPAGE");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(page.title);
        setSupportActionBar(toolbar);
        WebView webView = findViewById(R.id.webview);
        // With a WebViewClient set, links tapped in the page load inside this WebView instead of
        // opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(page.contentUri);
    }
}
