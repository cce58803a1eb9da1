/*
 * Introductory setup screen that can play a video and then opens the info screen for a result.
 * When the info screen returns result code 8, this screen also sets 8 and finishes, so completion
 * passes up the chain of setup screens.
 */
package com.quavilor.android.activities.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.R;

public class SetupFloralShoppeIntroActivity extends SetupBaseActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_floral_shoppe_intro_layout);
        ButterKnife.bind(this);
        context = this;

        setupToolbar(toolbar, R.string.title_setup_floral_shoppe_intro, true);
    }

    @OnClick(R.id.video_layout) public void videoClicked() {
        Intent intent = createVideoIntent(context, 1, true);
        startActivity(intent);
    }

    @OnClick(R.id.continue_button) public void continueClicked() {
        Intent intent = createSetupIntent(context, SetupFloralShoppeInfoActivity.class);
        // Request code 14 is not checked on return; only the result code decides.
        startActivityForResult(intent, 14);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including a cancel, leaves the intro screen open.
        if (resultCode == 8) {
            setResult(8);
            finish();
        }
    }

}
