/*
 * Shows the crowdfunded setup intro. Continue opens a video screen with request code 15, a result
 * code 7 from a child opens the info screen with request code 14, and a result code 8 from any
 * child is passed up and closes this screen.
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

public class SetupCrowdfundedIntroActivity extends SetupBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup_crowdfunded_intro_layout);
        ButterKnife.bind(this);
        context = this;

        setupToolbar(toolbar, R.string.title_setup_crowdfunded_intro, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so the same codes act the same whether they come from
        // the video screen or from the info screen.
        switch (resultCode) {
            case 7:
                openInfoActivity();
                break;
            case 8:
                setResult(8);
                finish();
                break;
        }
    }

    @OnClick(R.id.continue_button)
    public void continueClicked() {
        Intent intent = createVideoIntent(context, 2, true);
        startActivityForResult(intent, 15);
    }

    private void openInfoActivity() {
        Intent intent = createSetupIntent(context, SetupCrowdfundedInfoActivity.class);
        // The info screen returns 8 when setup should close, which the case above passes on.
        startActivityForResult(intent, 14);
    }
}
