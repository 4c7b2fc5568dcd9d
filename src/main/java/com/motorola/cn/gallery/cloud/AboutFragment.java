/*
 * Builds the about preference list. onCreate hides the action bar, loads the base preference XML
 * and appends a version card followed by an open-source licenses card. Tapping the licenses card
 * records a usage event and shows an AlertDialog whose content is a WebView loading the bundled
 * licenses HTML page. Once the page finishes loading, a page script call recolors the body text.
 * The dialog is held in a field so that later taps reuse it and onPause can dismiss it.
 */
package com.motorola.cn.gallery.cloud;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.util.HashMap;

import app.checkin.CheckinStore;

import app.group.Logger;

import core.GalleryApp;

import zui.preference.CardPreference;

public class AboutFragment extends PreferenceFragment {
    private static final String TAG = "HiddenAlbumFragment";
    private static final String OSS_LICENSE_TEXT = "file:///android_asset/open_source_licenses.html";

    PreferenceScreen mPreferenceScreen;
    CardPreference mVersion;
    CardPreference mOpenSourceLicenses;
    private HashMap<Preference, Integer> mHiddenTitle2Name = new HashMap<>();
    GalleryApp mApplication;
    private AlertDialog mAlertDialog;

    /**
     * Factory that attaches an empty arguments bundle; AboutActivity constructs the fragment
     * directly instead.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The null check makes repeated calls add the card only once. It needs mPreferenceScreen to be
     * set, which onCreate does before setupPreferences.
     */
    private void setupOpenSource() {
        if (mOpenSourceLicenses == null) {
            mOpenSourceLicenses = new CardPreference(getContext());
            mOpenSourceLicenses.setTitle(R.string.open_source_licenses);
            // Outside portrait, meaning landscape or an undefined orientation, both sides get the
            // settings padding dimension.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                final int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
                mOpenSourceLicenses.setPreferencePadding(padding, padding);
            }
            mOpenSourceLicenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    CheckinStore.UsageStats.recordEvent(GalleryAppImpl.getInstance().getContext(), "g_st_osl");
                    Logger.debug("CheckinPrefsUsageStats", "GALLERY_CLICK_OPEN_SOURCE_LICENSES");
                    // The dialog is created on the first tap and reused afterwards. Each tap
                    // inflates a fresh layout and replaces the dialog content after show().
                    if (mAlertDialog == null)
                        mAlertDialog = new AlertDialog.
                                Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    mAlertDialog.show();
                    mAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape_corner);
                    View view = getLayoutInflater().inflate(R.layout.dialog_licenses, null);
                    final WebView webView = (WebView) view.findViewById(R.id.webview);
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // The tab title color goes to the page's changeBodyTextColor as an
                            // ARGB hex string from Integer.toHexString; for example, opaque white
                            // 0xFFFFFFFF becomes 'ffffffff'. The call relies on JavaScript having
                            // been enabled above.
                            webView.evaluateJavascript("javascript:changeBodyTextColor('" +
                                    Integer.toHexString(GalleryAppImpl.getInstance().getResources().getColor(R.color.tab_title_text_color)) +"');", null);
                        }
                    });
                    webView.loadUrl(OSS_LICENSE_TEXT);
                    LinearLayout closeTV = (LinearLayout) view.findViewById(R.id.tv_close);
                    closeTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mAlertDialog.dismiss();
                        }
                    });
                    mAlertDialog.setContentView(view);
                    // Returning false leaves the click unconsumed, so the default preference click
                    // handling still runs.
                    return false;
                }
            });
            mPreferenceScreen.addPreference(mOpenSourceLicenses);
        }
    }

    /**
     * The call order fixes the on-screen order: version first, then licenses.
     */
    private void setupPreferences() {
        setupVersion();
        setupOpenSource();
    }

    private void setupVersion() {
        if (mVersion == null) {
            mVersion = new CardPreference(getContext());
            mVersion.setTitle(R.string.about_version);
            // The summary is a fixed string rather than a value read from package info.
            mVersion.setSummary("7.0.10.50.18");
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                final int padding = getResources().getDimensionPixelSize(R.dimen.settings_preference_padding);
                mVersion.setPreferencePadding(padding, padding);
            }
            mPreferenceScreen.addPreference(mVersion);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActivity().getActionBar();
        // The action bar is configured and then hidden; the activity layout supplies its own back
        // button and title.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.about);
        actionBar.hide();
        mApplication = (GalleryApp) getActivity().getApplication();
        addPreferencesFromResource(R.xml.cloud_setting_preference);
        mPreferenceScreen = getPreferenceScreen();
        // Must run before setupPreferences so the cards keep the order in which they are added
        // instead of being sorted.
        mPreferenceScreen.setOrderingAsAdded(true);
        setupPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the dialog when the fragment leaves the foreground. The instance is kept and
        // shown again on the next tap.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

}
