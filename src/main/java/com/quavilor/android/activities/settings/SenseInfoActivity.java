/*
 * Displays the Sense information layout under a toolbar. onCreate inflates
 * settings_sense_info_layout first, because ButterKnife.bind can find mToolbar only once the
 * layout exists, then titles the toolbar with R.string.sense.
 */
package com.quavilor.android.activities.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;

public class SenseInfoActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_sense_info_layout);
        ButterKnife.bind(this);
        setupToolbar(mToolbar, R.string.sense, true);
    }
}
