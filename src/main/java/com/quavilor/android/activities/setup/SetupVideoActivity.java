package com.quavilor.android.activities.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.R;
import com.quavilor.android.other.DialogUtils;

/**
 * Plays the setup video chosen by "setup_video". With "close_on_completion" set, the page finishes
 * with result 7 when the video ends, and always after a playback error.
 */
public class SetupVideoActivity extends SetupBaseActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	@BindView(R.id.setup_video_view) VideoView videoView;
	@BindView(R.id.placeholder) FrameLayout placeholder;
	@BindView(R.id.loading_indicator) ProgressBar loadingIndicator;

	private Context context;
	private Uri videoUri;

	private MediaController mediaController;

	private boolean closeOnCompletion;

	/**
	 * Playback position in milliseconds, saved on pause and restored on resume; 0 means play from
	 * the start.
	 */
	private int savedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_video_layout);
		ButterKnife.bind(this);

        context = this;

		// Read intent extras and check for video
        readVideoExtras(getIntent());

        setupMediaController();
        setupVideoView();
    }

    @Override
    public void onResume() {
        super.onResume();
		// Shown on every resume; only onPrepared hides it.
		loadingIndicator.setVisibility(View.VISIBLE);
        // Continue from the saved position if there is one
        if (savedPosition > 0) {
            videoView.seekTo(savedPosition);
        }
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
		// Save current position of video and pause video
        savedPosition = videoView.getCurrentPosition();
		videoView.pause();
    }

	private void readVideoExtras(Intent intent) {
        // Check if activity should finish on video completion
        closeOnCompletion = intent.getBooleanExtra("close_on_completion", false);

		// Defaults to -1 when the extra is absent, which falls to the default case.
		int videoRequest = intent.getIntExtra("setup_video", -1);
		switch (videoRequest) {
			case 1:
				videoUri = Uri.parse("https://s3.amazonaws.com/doorlock-media/BoltInstall.mp4");
				break;
			case 2:
				videoUri = Uri.parse("http://cdn.doorlock.example/1.mp4");
				break;
			case 3:
				videoUri = Uri.parse("http://cdn.doorlock.example/2.mp4");
				break;
			case 4:
				videoUri = Uri.parse("http://cdn.doorlock.example/3.mp4");
				break;
			default:
				finish();	// Activity should not be open without a video
				break;
		}
    }

	private void setupMediaController() {
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		// Next acts like the video ending, so it finishes only when closeOnCompletion is set.
		// Previous restarts from the beginning.
		mediaController.setPrevNextListeners(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onCompletion(null);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						videoView.seekTo(0);
					}
				});
	}

	private void setupVideoView() {
		// Setup video view and its source
		videoView.setZOrderOnTop(true);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setVideoURI(videoUri);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (closeOnCompletion) {
			// Video finished and the activity should close, set appropriate result code and close the activity
			setResult(7);
			finish();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// There was an error starting or playing the video
		if (!isFinishing()) {
			DialogUtils.showDialog(
					context,
					getString(R.string.dialog_title_error),
					getString(R.string.dialog_message_video_error),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Set appropriate result code and close the activity
							dialog.dismiss();
							setResult(7);
							finish();
						}
					}
			);
		}
		// We handled the error
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Video is ready to start playing we can remove loading placeholder and progress
		placeholder.setVisibility(View.GONE);
		loadingIndicator.setVisibility(View.GONE);
	}
}
