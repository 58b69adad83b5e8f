/*
 * Builds the pages of a swipeable banner from a list of OppContent entries, each page showing a
 * cover image and, for activity type 14 with an anchor, a share button plus a play button when an
 * audio URL exists. The listener handles clicks and is also asked for each page's play state when
 * the page is built. The constructor registers the adapter back with the listener as a
 * PlayStateListener, so later state changes arrive through updatePlayState. playingButton and
 * playingPosition hold the play button that was last clicked, and updatePlayState draws only on
 * that button.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.player.PlayStateListener;
import com.alnedex.hmreader.app.biz.common.image.ImageOptions;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements PlayStateListener {
    private Context context;
    private BannerActionListener listener;
    private List<OppContent> banners;

    /**
     * Play button of the page whose play was last clicked; updatePlayState redraws only this view.
     */
    private ImageView playingButton;
    /**
     * Starts at -1, which no page position can equal, so no page is tracked until a play button is
     * clicked.
     */
    private int playingPosition = -1;
    /**
     * Built on first use and then shared by every button that shows the loading spinner.
     */
    private Animation rotateAnimation;

    BannerPagerAdapter(Context context, List<OppContent> banners, BannerActionListener listener) {
        this.context = context;
        this.banners = banners;
        this.listener = listener;
        if (this.listener != null) {
            // Gives the listener a way to push play-state changes back into updatePlayState.
            this.listener.setPlayStateListener(this);
        }
    }

    @Override
    public int getCount() {
        return ListUtils.size(banners);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so the pager matches pages to
        // keys by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final OppContent content = banners.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager_voice_banner, container, false);

        if (content != null && content.activity != null) {
            // With no listener the status stays 0, which matches neither state code checked below.
            int status = 0;
            if (listener != null) {
                status = listener.getPlayState(position, content);
            }
            ImageView image = (ImageView) view.findViewById(R.id.image);
            final ImageView playButton = (ImageView) view.findViewById(R.id.btn_play);
            ImageView shareButton = (ImageView) view.findViewById(R.id.btn_share);
            TextView actName = (TextView) view.findViewById(R.id.act_name);
            TextView actType = (TextView) view.findViewById(R.id.act_type);
            actName.setVisibility(View.GONE);
            actType.setVisibility(View.GONE);
            // Only activity type 14 gets buttons. With no anchor, or with any other type, both the
            // play and share buttons are hidden.
            if (content.activity.type == 14) {
                if (content.activity.anchor == null) {
                    playButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                } else {
                    shareButton.setVisibility(View.VISIBLE);
                    //如果没有音频地址，则播放按钮不显示
                    if (StringUtils.isBlank(content.activity.anchor.audioUrl)) {
                        playButton.setVisibility(View.GONE);
                    }else {
                        // The initial icon comes from the listener's state for this page: 4 gives
                        // the pause icon, and 3 gives the loading icon with the shared spin.
                        playButton.setVisibility(View.VISIBLE);
                        playButton.clearAnimation();
                        if (listener != null) {
                            // 4: paused, 3: preparing
                            if (status == 4) {
                                playButton.setImageResource(R.drawable.ic_anchor_pause);
                            } else if (status == 3) {
                                playButton.setImageResource(R.drawable.ic_anchor_play_loading);
                                playButton.startAnimation(createRotateAnimation());
                            }
                        } else {
                            playButton.setImageResource(R.drawable.ic_anchor_play);
                        }
                    }
                }
            } else {
                playButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, content);
                    }
                }
            });
            String url = content.activity.absoluteCoverUrl();
            Glide.with(context).load(url).apply(ImageOptions.DEFAULT).into(image);

            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // When a different page's play button is clicked, the old button's spin is
                        // stopped and its play icon restored before tracking moves. This keeps at
                        // most one button showing a loading or pause state.
                        if (playingButton != null && playingButton != playButton) {
                            playingButton.clearAnimation();
                            playingButton.setImageResource(R.drawable.ic_anchor_play);
                        }
                        playingButton = playButton;
                        playingPosition = position;
                        listener.onPlayClick(position, content);
                    }
                }
            });

            // A page rebuilt after destroyItem gets a new button view. Pointing playingButton at
            // it lets state updates reach the view that is on screen.
            if (position == playingPosition) {
                playingButton = playButton;
            }

            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareClick(position, content);
                    }
                }
            });

            container.addView(view);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object handed back by instantiateItem is the page view, so it is removed directly.
        container.removeView((View) object);
    }

    private Animation createRotateAnimation() {
        if (rotateAnimation == null) {
            // One full 0 to 360 degree turn around the view's centre every 1000 ms. It repeats
            // without end at constant speed because of the linear interpolator.
            rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        return rotateAnimation;
    }

    /**
     * Implemented by the host screen. getPlayState returns the state code that is compared against
     * 3 and 4, and setPlayStateListener receives this adapter.
     */
    public static interface BannerActionListener {
        void onItemClick(int position, OppContent content);

        void onPlayClick(int position, OppContent content);

        void onShareClick(int position, OppContent content);

        int getPlayState(int position, OppContent content);

        void setPlayStateListener(PlayStateListener listener);
    }

    @Override
    public void updatePlayState(int position, int status) {
        if (playingButton != null) {
            playingButton.clearAnimation();
            if (status == 4) {
                playingButton.setImageResource(R.drawable.ic_anchor_pause);
            } else if (status == 3) {
                playingButton.setImageResource(R.drawable.ic_anchor_play_loading);
                playingButton.startAnimation(createRotateAnimation());
            } else {
                playingButton.setImageResource(R.drawable.ic_anchor_play);
            }
        }
    }
}
