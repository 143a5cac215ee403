/*
 * Plays one video passed in the launching intent through a VideoView and lays tap-to-toggle
 * controls over it that hide themselves after four seconds. One main-thread Handler carries two
 * messages. One hides the controls. The other refreshes the elapsed-time label and seek bar every
 * second, from the moment playback is prepared until the activity is destroyed. The media
 * callbacks drive the loading spinner and control visibility, while vertical swipes on the right
 * or left fifth of the screen step the music volume or the window brightness, and a share button
 * posts the video's link and poster and reports a successful share.
 */
package com.talvidex.lenwave.activities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.VideoEntity;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;

import java.util.HashMap;

public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Message codes for the handler; they only need to differ from each other.
     */
    private static final int MSG_HIDE_CONTROLS = 0x2d;

    private static final int MSG_UPDATE_PROGRESS = 0x3d;

    private RelativeLayout rlSwitch;
    private RelativeLayout rlTop;
    private LinearLayout rlBottom;

    private TextView tvTitle;
    private TextView tvCurDuration;
    private TextView tvTotalDuration;

    private ImageView ivPlayState;
    private ImageView ivBack;

    private SeekBar sbSeekBar;

    private VideoView videoView;

    private ProgressBar pbLoading;

    /**
     * Playback offset in milliseconds captured in onPause and restored in onResume; zero means
     * there is nothing to restore.
     */
    private int savedPosition = 0;

    private RelativeLayout rlBack;
    private RelativeLayout rlShare;

    private GestureDetector mGestureDetector;

    private int mMaxVolume;
    /**
     * Last volume and brightness applied by the swipe gestures. The -1 starting values are
     * overwritten on each adjustment, which re-reads the current system value first.
     */
    private int mVolume = -1;
    private float mBrightness = -1f;

    private AudioManager mAudioManager;

    /**
     * Y coordinate of the previous touch point. It is reset on each press and advanced after every
     * scroll step, so each step measures only the movement since the last one.
     */
    private float lastY;

    /**
     * Video received from the intent; it stays null if the extra is absent, which makes both
     * loading and sharing return early.
     */
    private VideoEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Views must be looked up before listeners are attached. initAudio must run before any
        // touch arrives, because dispatchTouchEvent uses the gesture detector it creates.
        initViews();
        setVideoListeners();
        initSeekBar();
        setClickListeners();
        initAudio();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        entity = (VideoEntity) getIntent().getSerializableExtra("videoEntity");
        if (entity == null) {
            return;
        }
        tvTitle.setText(entity.getTitle());
        // Starts playback at once; the spinner stays visible until onPrepared hides it and sets up
        // the time labels.
        playVideoPath(entity.getUrl());
    }

    @Override
    protected void initViews() {
        rlSwitch = (RelativeLayout) findView(R.id.rl_switch);
        rlTop = (RelativeLayout)findView(R.id.rl_top);
        rlBottom = (LinearLayout)findView(R.id.rl_bottom);
        tvTitle = (TextView) findView(R.id.tv_title);
        tvCurDuration = (TextView) findView(R.id.tv_cur_duration);
        tvTotalDuration = (TextView) findView(R.id.tv_total_duration);
        ivPlayState = (ImageView) findView(R.id.iv_play_state);
        ivBack = (ImageView) findView(R.id.iv_back);
        sbSeekBar = (SeekBar) findView(R.id.sb_seek_bar);
        videoView = (VideoView) findView(R.id.video_player);
        pbLoading = (ProgressBar) findView(R.id.pb_loading);
        rlBack = (RelativeLayout) findView(R.id.rl_back);
        rlShare = (RelativeLayout) findView(R.id.rl_share);
    }

    private void setVideoListeners() {
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
    }

    private void setClickListeners() {
        rlSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the top bar's visibility as the overlay state. Showing the overlay also
                // arms the auto-hide timer.
                int visiable = rlTop.getVisibility();
                if (visiable == View.VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                    scheduleHideControls();
                }
            }
        });
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivPlayState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pauseVideo();
                } else {
                    playVideo();
                }
                scheduleHideControls();
            }
        });
        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void hideControls() {
        rlTop.setVisibility(View.GONE);
        rlBottom.setVisibility(View.GONE);
        ivPlayState.setVisibility(View.GONE);
        // Drops any pending hide message, so a stale timer cannot fire after the overlay was
        // hidden by a tap or by a seek.
        handler22.removeMessages(MSG_HIDE_CONTROLS);
    }

    private void showControls() {
        rlTop.setVisibility(View.VISIBLE);
        rlBottom.setVisibility(View.VISIBLE);
        // While buffering, the play button stays hidden so it does not sit over the spinner.
        if (pbLoading.getVisibility() == View.VISIBLE) {
            ivPlayState.setVisibility(View.GONE);
        } else {
            ivPlayState.setVisibility(View.VISIBLE);
        }
        updatePlayButton();
    }

    private void pauseVideo() {
        videoView.pause();
        updatePlayButton();
        scheduleHideControls();
    }

    private void playVideo() {
        videoView.start();
        updatePlayButton();
        scheduleHideControls();
    }

    private void playVideoPath(String url) {
        videoView.setVideoPath(url);
        videoView.start();
    }

    private void seekToPosition(int position) {
        videoView.seekTo(position);
        // Updates the time label at once, rather than waiting up to a second for the next progress
        // tick.
        hideControls();
        updateCurrentTime(position);
    }

    private void updatePlayButton() {
        if (videoView.isPlaying()) {
            ivPlayState.setImageResource(R.mipmap.icon_video_player_pause);
        } else {
            ivPlayState.setImageResource(R.mipmap.icon_video_player_start);
        }
    }

    private void scheduleHideControls() {
        // Replacing a pending message restarts the 4000 ms countdown, so an earlier message cannot
        // hide the controls too soon.
        if (handler22.hasMessages(MSG_HIDE_CONTROLS)) {
            handler22.removeMessages(MSG_HIDE_CONTROLS);
        }
        handler22.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 4000);
    }

    private void updateCurrentTime(final int millis) {
        // Converts milliseconds to whole seconds before formatting and drops the remainder; 125900
        // ms becomes 125 s.
        String time = DateUtils.formatTime(millis / 1000);
        tvCurDuration.setText(time);
    }

    private void updateTotalTime(final int millis) {
        String time = DateUtils.formatTime(millis / 1000);
        tvTotalDuration.setText(time);
    }

    /**
     * Each call reposts itself one second later, which forms the loop started in onPrepared. The
     * seek bar works in milliseconds because its maximum is set to the duration.
     */
    private void startProgressUpdates() {
        updateCurrentTime(videoView.getCurrentPosition());
        sbSeekBar.setProgress(videoView.getCurrentPosition());
        handler22.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
    }

    private void initSeekBar() {
        sbSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the thumb seeks, so dragging does not issue a seek for every
                // value passed. Progress is already in milliseconds, and playback resumes even if
                // it was paused.
                int progress = seekBar.getProgress();
                seekToPosition(progress);
                playVideo();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shows the overlay without scheduling a hide, so it stays visible at the end with the
        // button showing the start icon.
        showControls();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        pbLoading.setVisibility(View.GONE);
        // Duration is only known once the player is prepared, so the total label, seek bar range
        // and progress loop are all set up here.
        updateTotalTime(videoView.getDuration());
        sbSeekBar.setMax(videoView.getDuration());
        handler22.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.showToast(R.string.video_play_error);
        // Returning false leaves the error unhandled, so the player goes on to onCompletion, which
        // shows the controls.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            pbLoading.setVisibility(View.VISIBLE);
            ivPlayState.setVisibility(View.GONE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // The spinner is only cleared when the player reports that it is playing.
            if (mp.isPlaying()) {
                pbLoading.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Position must be read before stopPlayback, which releases the player and loses it.
        savedPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
        // On the first resume the position is still zero, so the playback started by loadData is
        // left alone. Later resumes seek back to where onPause stopped.
        if (savedPosition > 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops the progress loop and the hide timer from touching
        // views after destruction.
        handler22.removeCallbacksAndMessages(null);
    }

    /**
     * Created with the activity on the main thread, so its messages run on the UI thread, where
     * view updates are allowed.
     */
    Handler handler22 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    hideControls();
                    break;
                case MSG_UPDATE_PROGRESS:
                    startProgressUpdates();
                    break;
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Records the press point before the detector sees the event, so the first onScroll has a
        // base to subtract from. The event is still passed on, so clicks and the seek bar keep
        // working.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        }
        mGestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void adjustVolume(float delta) {
        // Only the sign of delta matters: each scroll step moves the music stream by one unit,
        // clamped to 0..max. With a maximum of 15 at volume 15, an upward step gives 16 and is
        // clamped back to 15.
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mVolume < 0) {
            mVolume = 0;
        }

        if (delta > 0) {
            mVolume++;
        } else {
            mVolume--;
        }
        if (mVolume > mMaxVolume) {
            mVolume = mMaxVolume;
        } else if (mVolume < 0) {
            mVolume = 0;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_SHOW_UI);
    }

    private void adjustBrightness(float delta) {
        // A negative brightness means the window follows the system setting, so zero or below
        // starts from the midpoint 0.5. Each step moves 0.01 and the result is clamped to
        // 0.01..1.0; starting from -1, an upward step yields 0.51.
        mBrightness = getWindow().getAttributes().screenBrightness;
        if (mBrightness <= 0.00f) {
            mBrightness = 0.50f;
        }
        if (mBrightness < 0.01f) {
            mBrightness = 0.01f;
        }
        WindowManager.LayoutParams attributes = getWindow().getAttributes();

        if (delta > 0) {
            attributes.screenBrightness = mBrightness + 0.01f;
        } else {
            attributes.screenBrightness = mBrightness - 0.01f;
        }
        if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f;
        } else if (attributes.screenBrightness < 0.01f) {
            attributes.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(attributes);
    }

    private void initAudio() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 这个就是最大音量的方法，返回为int
        mGestureDetector = new GestureDetector(this, new ScrollGestureListener());
    }

    private class ScrollGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Where the gesture starts decides the side. On a screen 1080 pixels wide, presses
            // right of 864 adjust volume, presses left of 216 adjust brightness, and the middle
            // does nothing.
            float mOldX = e1.getX();
            float mOldY = e1.getY();
            int windowWidth = getWindowManager().getDefaultDisplay().getWidth();// 屏幕宽度
            int windowHeight = getWindowManager().getDefaultDisplay().getHeight();// 屏幕高度

            int y = (int) e2.getRawY();

            // Positive when the finger moves up, because screen Y grows downward, so an upward
            // swipe raises volume or brightness.
            float eY = lastY - y;
            if (mOldX > windowWidth * 4.0 / 5) {
                adjustVolume(eY / windowHeight);
            } else if (mOldX < windowWidth / 5.0) {
                adjustBrightness(eY / windowHeight);
            }
            lastY = y;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    private void share() {
        if (entity == null) {
            return;
        }
        // Uses the title for both title and text and shares the external link with the poster
        // image; onError and onCancel do nothing.
        ShareHelper.shareWebWithImage(this,entity.getTitle(),entity.getTitle(),entity.getExternalUrl(),entity.getPoster(), new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                ToastUtil.showToast(R.string.ssdk_oks_share_completed);
                try {
                    // After the platform confirms, reports the share and shows a reward toast only
                    // for a positive count. Any exception from reporting is printed and swallowed
                    // so the share callback does not crash.
                    new SharePresenter(VideoPlayerActivity.this, new RunningInningErrorCallback() {
                        @Override
                        public void onSuccess(String resultCode) {

                        }

                        @Override
                        public void onFailure(String resultCode) {

                        }

                        @Override
                        public void onRewards(int count) {
                            if (count > 0) {
                                FrozenToast.makeText(VideoPlayerActivity.this, String.format(getString(R.string.rewards), count)).show();
                            }
                        }
                    }).shareNow("share_dynamic","","","");

                    notifyMileStoneUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }
}
