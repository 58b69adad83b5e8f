/*
 * Full-screen activity that plays the video URL passed in its intent, using an ExoVideoPlayer that
 * draws into a TextureVideoView. onCreate builds the player only when the URL is non-empty, so
 * every later callback checks player for null. Taps on the video or the play icon act according to
 * the player's current state. Player state callbacks hide or show the play icon and the wait
 * spinner, and the activity's pause, resume and destroy hooks pause, resume and release the
 * player.
 */
package com.alnedex.hmreader.app.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.iflytek.lab.player.video.ExoVideoPlayer;
import com.iflytek.lab.player.video.OnVideoPlayerListener;
import com.iflytek.lab.player.video.TextureVideoView;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;

public class VideoPlayerActivity extends HMBaseActivity implements View.OnClickListener,
    OnVideoPlayerListener
{

  public static final String ARG_VIDEOURL = "videourl";
  public static final String ARG_VIDEO_TITLE = "videotitle";
  private ExoVideoPlayer player;
  private TextureVideoView textureView;
  private ImageView playButton;
  private View waitView;

  private String videoUrl;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_videoplayer);
    textureView = (TextureVideoView) findViewById(R.id.textureview);
    textureView.setOnClickListener(this);
    playButton = (ImageView) findViewById(R.id.play_iv);
    playButton.setOnClickListener(this);
    waitView = findViewById(R.id.wait_pb);

    Intent intent = getIntent();
    // A non-empty title extra replaces the activity title. The URL extra may be absent, in which
    // case no player is built.
    if (intent != null) {
      videoUrl = intent.getStringExtra(ARG_VIDEOURL);
      String videotitle = intent.getStringExtra(ARG_VIDEO_TITLE);
      if (StringUtil.isNotEmpty(videotitle)) {
        setTitle(videotitle);
      }
    }

    if (StringUtil.isNotEmpty(videoUrl)) {
      player = new ExoVideoPlayer();
      player.init(this);
      player.setTextureView(textureView);
      player.setOnVideoPlayerListener(this);
      startPlayback();
    }
  }

  // Play states: 4 playing, 5 paused
  @Override
  public void onPause() {
    super.onPause();
    // Only a playing video is paused here. onResume resumes any paused video, including one the
    // user paused by tapping.
    if (player != null && player.getPlayState() == ExoVideoPlayer.STATE_PLAYING) {
      player.pause();
      playButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (player != null && player.getPlayState() == ExoVideoPlayer.STATE_PAUSED) {
      player.resume();
      playButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (player != null) {
      // The texture view is detached before release, and the field is cleared so later callbacks
      // see no player.
      player.setTextureView(null);
      player.release();
      player = null;
    }
  }

  private void startPlayback() {
    player.play(videoUrl, false);
    // The spinner shown here is hidden in onPlayerStateChanged once STATE_PLAYING arrives.
    waitView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    if (v == playButton || v == textureView) {
      if (player != null) {
        // Playing pauses, preparing stops, and paused resumes. Completed, error, network error,
        // stopped or idle replays the same URL from the start.
        if (player.getPlayState() == ExoVideoPlayer.STATE_PLAYING) {
          player.pause();
          playButton.setVisibility(View.VISIBLE);
        }
        else if (player.getPlayState() == ExoVideoPlayer.STATE_PREPARING) {
          player.stop();
          playButton.setVisibility(View.VISIBLE);
        }
        else if (player.getPlayState() == ExoVideoPlayer.STATE_PAUSED) {
          player.resume();
          playButton.setVisibility(View.GONE);
        }
        else if (player.getPlayState() == ExoVideoPlayer.STATE_COMPLETED
            || player.getPlayState() == ExoVideoPlayer.STATE_ERROR
            || player.getPlayState() == ExoVideoPlayer.STATE_NETWORK_ERROR
            || player.getPlayState() == ExoVideoPlayer.STATE_STOPPED ||
            player.getPlayState() == ExoVideoPlayer.STATE_IDLE) {
          startPlayback();
          playButton.setVisibility(View.GONE);
        }

      }
    }
  }

  @Override
  public void onVideoSizeChanged(int arg1, int arg2) {

    int screenHeight = textureView.getHeight();
    int screenWidth = textureView.getWidth();

    RelativeLayout.LayoutParams lp =
        (RelativeLayout.LayoutParams) textureView.getLayoutParams();
    lp.width = screenWidth;
    // Width always fills the view. A video whose height/width ratio is at most 1.4 keeps its
    // aspect, and taller ones take the view's full height. For example, 1920x1080 in a 1080-wide
    // view has ratio 0.5625, so height = 1080*1080/1920 = 607 in integer math; 720x1280 has ratio
    // 1.78, so it gets the full height.
    if ((arg2 * 1f / arg1) <= 1.4) {
      lp.height = arg2 * screenWidth / arg1;
    } else {
      lp.height = screenHeight;
    }
    textureView.setLayoutParams(lp);
    textureView.setWH(arg1, arg2, lp.width, lp.height);
  }

  @Override
  public void onPlayerStateChanged(int state) {
    // Network error shows a toast as well as the play icon. Other states, such as preparing, leave
    // the views unchanged.
    if(state == ExoVideoPlayer.STATE_PLAYING) {
      waitView.setVisibility(View.GONE);
      playButton.setVisibility(View.GONE);
    } else if (state == ExoVideoPlayer.STATE_PAUSED) {
      playButton.setVisibility(View.VISIBLE);
    } else if (state == ExoVideoPlayer.STATE_NETWORK_ERROR) {
      Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
      playButton.setVisibility(View.VISIBLE);
    } else if (state == ExoVideoPlayer.STATE_COMPLETED || state == ExoVideoPlayer.STATE_STOPPED || state == ExoVideoPlayer.STATE_ERROR) {
      playButton.setVisibility(View.VISIBLE);
    }
  }

    @Override
    public void onPlayerRepeate() {
    }
}
