/*
 * Shows a help page in a WebView under a toolbar. onCreate sets the layout, binds the toolbar and
 * web view, sets up the toolbar with its title, and then loads a fixed page.
 */
package com.quavilor.android.activities.support;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;

public class SupportHelpCenterActivity extends BaseActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.web_view) WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_helpcenter_layout);

        ButterKnife.bind(this);
        setupToolbar(toolbar, R.string.title_support_helpcenter, true);

        loadHelpCenter();
    }

    private void loadHelpCenter() {
        // A plain WebViewClient keeps links followed from the page inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://support.example/help/troubleshooting");
    }

}
