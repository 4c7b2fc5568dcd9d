package com.motorola.cn.gallery.app.search;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.motorola.cn.gallery.R;

/**
 * The privacy policy page that the cloud tip's policy link opens: the policy text from the app's
 * assets in a web view, under the policy title.
 */
public class PrivacyActivity extends AppCompatActivity {
    private static final String PRIVACY_POLICY = "file:///android_asset/privacy_policy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_title);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Only the bundled policy page is loaded.
        webView.loadUrl(PRIVACY_POLICY);
    }
}
