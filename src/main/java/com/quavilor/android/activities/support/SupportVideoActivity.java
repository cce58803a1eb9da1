/*
 * Plays a remote video full screen and closes when the video ends or fails. onCreate attaches
 * media controls and registers this activity as the completion, error and prepared listener before
 * setting the URI. onPrepared hides the loading indicator. onPause saves the playback position and
 * onResume seeks back to it and starts playback again.
 */
package com.quavilor.android.activities.support;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.other.ActivityResult;
import com.quavilor.android.other.DialogUtils;

public class SupportVideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    @BindView(R.id.setup_video_view) VideoView videoView;
    @BindView(R.id.loading_indicator) ProgressBar loadingIndicator;

    private Context context;
    /**
     * Playback position in milliseconds, saved in onPause; 0 means there is nothing to restore.
     */
    private int resumePosition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_video_layout);

        ButterKnife.bind(this);
        context = this;

        Uri video = Uri.parse("https://media.example/videos/install.mp4");

        MediaController mc = new MediaController(this);
        mc.setAnchorView(videoView);
        // The first argument is the "next" handler, which ends the activity through onCompletion;
        // the second, "prev", restarts from the start.
        mc.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportVideoActivity.this.onCompletion(null);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.seekTo(0);
            }
        });

        videoView.setMediaController(mc);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);

        videoView.setVideoURI(video);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a saved position above 0 is restored; for example, pausing at 12000 ms resumes at
        // 12000, while a first start plays from the beginning.
        if (resumePosition > 0) {
            videoView.seekTo(resumePosition);
        }

        videoView.start();
        // Reset after use so a later resume without a pause does not seek back to an old position.
        resumePosition = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is read before pause so the saved value matches where playback stopped.
        resumePosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResult.of(resultCode, data).finishWith(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The dialog is shown only if the activity is not already closing.
        if (!isFinishing()) {
            DialogUtils.showErrorMessage(context, getString(R.string.dialog_message_video_failed));
        }
        finish();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingIndicator.setVisibility(View.GONE);
    }
}
