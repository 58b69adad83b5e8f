/*
 * Binds the reading menu's layout to the fields and handler methods declared in ReadMenuView. Each
 * constructor runs init_, which loads six animations and registers this view with its own
 * OnViewChangedNotifier. When Android calls onFinishInflate after inflating this view from XML,
 * layout_read_menu is inflated into it once and the notifier calls onViewChanged. That method
 * looks up each child by id and attaches click, check, item and seek-bar listeners that forward to
 * ReadMenuView methods. It ends by calling afterViews, so the superclass's setup code runs only
 * once its fields are filled in.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReadMenuView_ extends ReadMenuView
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    /**
     * Keeps the child layout from being inflated twice if onFinishInflate runs more than once;
     * without it the children would be added again and every listener rebound.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Holds only this instance as a listener, so notifying it binds this view and no other.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * All three constructors defer to the matching View constructor and then run init_, so the
     * animations are loaded and the listener is registered before any inflation happens.
     */
    public ReadMenuView_(Context context) {
        super(context);
        init_();
    }

    public ReadMenuView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ReadMenuView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Inflation adds layout_read_menu as children of this view, and only after that can the
     * notifier find those children by id.
     */
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_read_menu, this);
            // Triggers onViewChanged for this view, which fills the fields, wires the listeners
            // and then calls afterViews.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs after binding, so code there already sees the bound fields.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one, so the static register call below adds
        // this view to it rather than to whatever notifier was active; the previous one is kept so
        // it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration must happen while this notifier is current; otherwise notifyViewChanged in
        // onFinishInflate would find no listener and no field would be bound.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The animations are loaded here, before inflation, so they are already set when
        // onViewChanged and afterViews run.
        bottomEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_settings_bottom_enter);
        bottomExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_settings_bottom_exit);
        toolbarTopEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_toolbar_top_enter);
        toolbarTopExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_toolbar_top_exit);
        fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        // Puts back the notifier that was current before, which matters when this view is built
        // while another view's notifier is active.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast: the caller's target type decides T, so an id bound to a field of the wrong
     * type fails with ClassCastException at the assignment, and an id not in the layout gives
     * null.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Called by the notifier with this view as hasViews; every lookup goes through hasViews rather
     * than through this directly.
     */
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Fields assigned without a cast rely on T being inferred from the field's declared type.
        statusBar = hasViews.internalFindViewById(R.id.status_bar);
        layoutBright = hasViews.internalFindViewById(R.id.layout_bright);
        layoutFont = hasViews.internalFindViewById(R.id.layout_font);
        layoutChapter = (LinearLayout) hasViews.internalFindViewById(R.id.layout_chapter);
        chapterSeekBar = (SeekBar) hasViews.internalFindViewById(R.id.chapter_seekBar);
        mainMenuLayout = (ViewGroup) hasViews.internalFindViewById(R.id.main_menu_layout);
        settingMenuLayout = (ViewGroup) hasViews.internalFindViewById(R.id.setting_menu_layout);
        btnMore = hasViews.internalFindViewById(R.id.btn_more);
        menuBtnBookmark = (ImageView) hasViews.internalFindViewById(R.id.menu_btn_bookmark);
        btnTextCatalog = (ViewGroup) hasViews.internalFindViewById(R.id.btn_text_catalog);
        btnTextCatalogText = (TextView) hasViews.internalFindViewById(R.id.btn_text_catalog_text);
        btnDayNightMode = (ViewGroup) hasViews.internalFindViewById(R.id.btn_day_night_mode);
        btnSettings = (ViewGroup) hasViews.internalFindViewById(R.id.btn_settings);
        dayNightImage = (ImageView) hasViews.internalFindViewById(R.id.day_night_image);
        dayNightText = (TextView) hasViews.internalFindViewById(R.id.day_night_text);
        btnListen = (SimpleDraweeView) hasViews.internalFindViewById(R.id.btn_listen);
        btnFontDecrease = hasViews.internalFindViewById(R.id.btn_font_decrease);
        btnFontIncrease = hasViews.internalFindViewById(R.id.btn_font_increase);
        fontSize = (TextView) hasViews.internalFindViewById(R.id.font_size);
        btnPreviousChapter = (Button) hasViews.internalFindViewById(R.id.btn_previous_chapter);
        btnNextChapter = (Button) hasViews.internalFindViewById(R.id.btn_next_chapter);
        layoutBottomMenu = hasViews.internalFindViewById(R.id.layout_bottom_menu);
        actionbar = (ViewGroup) hasViews.internalFindViewById(R.id.actionbar);
        brightSeekbar = (SeekBar) hasViews.internalFindViewById(R.id.bright_seekbar);
        checkboxSystemBright = (CheckBox) hasViews.internalFindViewById(R.id.checkbox_system_bright);
        themeGridView = (GridView) hasViews.internalFindViewById(R.id.theme_gridView);
        btnFlipEmulate = (Button) hasViews.internalFindViewById(R.id.btn_flip_emulate);
        btnFlipCover = (Button) hasViews.internalFindViewById(R.id.btn_flip_cover);
        btnFlipSlide = (Button) hasViews.internalFindViewById(R.id.btn_flip_slide);
        btnFlipScroll = (Button) hasViews.internalFindViewById(R.id.btn_flip_scroll);
        fontTag = (ImageView) hasViews.internalFindViewById(R.id.font_tag);
        btnChangeFont = (TextView) hasViews.internalFindViewById(R.id.btn_change_font);
        changeReadProgressLayout = (LinearLayout) hasViews.internalFindViewById(R.id.change_read_progress_layout);
        chapterName = (TextView) hasViews.internalFindViewById(R.id.chapter_name);
        chapterProgress = (TextView) hasViews.internalFindViewById(R.id.chapter_progress);
        btnDownload = hasViews.internalFindViewById(R.id.btn_download);
        layoutVipExpired = (LinearLayout) hasViews.internalFindViewById(R.id.layout_vip_expired);
        tvVipExpiredTips = (TextView) hasViews.internalFindViewById(R.id.tv_vip_expired_tips);
        btnVip = (TextView) hasViews.internalFindViewById(R.id.btn_vip);
        closeVipTips = (ImageView) hasViews.internalFindViewById(R.id.close_vip_tips);
        updateBubble = hasViews.internalFindViewById(R.id.update_bubble);
        submitError = (ImageView) hasViews.internalFindViewById(R.id.submit_error);
        guideListen = (ViewGroup) hasViews.internalFindViewById(R.id.guide_listen);
        // These two views are only needed for their click handlers, so they stay local instead of
        // becoming fields.
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        View view_btn_close_guide_listen = hasViews.internalFindViewById(R.id.btn_close_guide_listen);
        // Each listener is attached only when its view was found, so a layout without one of these
        // ids skips that handler instead of throwing.
        if (view_btn_back!= null) {
            view_btn_back.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onBackClick();
                }
            });
        }
        if (btnTextCatalog!= null) {
            btnTextCatalog.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onTextCatalogClick();
                }
            });
        }
        if (btnDayNightMode!= null) {
            btnDayNightMode.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onDayNightModeClick();
                }
            });
        }
        if (btnFontDecrease!= null) {
            btnFontDecrease.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onFontDecreaseClick();
                }
            });
        }
        if (btnFontIncrease!= null) {
            btnFontIncrease.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onFontIncreaseClick();
                }
            });
        }
        if (btnPreviousChapter!= null) {
            btnPreviousChapter.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onPreviousChapterClick();
                }
            });
        }
        if (btnNextChapter!= null) {
            btnNextChapter.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onNextChapterClick();
                }
            });
        }
        if (btnFlipSlide!= null) {
            btnFlipSlide.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onFlipSlideClick();
                }
            });
        }
        if (btnFlipEmulate!= null) {
            btnFlipEmulate.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onFlipEmulateClick();
                }
            });
        }
        if (btnFlipScroll!= null) {
            btnFlipScroll.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onFlipScrollClick();
                }
            });
        }
        if (btnFlipCover!= null) {
            btnFlipCover.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onFlipCoverClick();
                }
            });
        }
        if (btnChangeFont!= null) {
            btnChangeFont.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onChangeFontClick();
                }
            });
        }
        if (btnVip!= null) {
            btnVip.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onVipClick();
                }
            });
        }
        if (closeVipTips!= null) {
            closeVipTips.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onCloseVipTipsClick();
                }
            });
        }
        if (submitError!= null) {
            submitError.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onSubmitErrorClick();
                }
            });
        }
        if (view_btn_close_guide_listen!= null) {
            view_btn_close_guide_listen.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    ReadMenuView_.this.onCloseGuideListenClick();
                }
            });
        }
        if (checkboxSystemBright!= null) {
            // The checked flag itself is not passed on; onSystemBrightChanged receives the
            // CheckBox and must read its state from there.
            checkboxSystemBright.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ReadMenuView_.this.onSystemBrightChanged(reinterpretCast(compoundButton));
                }

                // The cast holds because this listener is attached only to checkboxSystemBright,
                // which is a CheckBox.
                private CheckBox reinterpretCast(CompoundButton compoundButton) {
                    return (CheckBox) compoundButton;
                }
            });
        }
        if (themeGridView!= null) {
            themeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                    // Only the clicked position is passed on, and the adapter view, item view and
                    // row id are dropped, so position 0 means the first item in the grid.
                    ReadMenuView_.this.onThemeSelected(i);
                }
            });
        }
        if (brightSeekbar!= null) {
            brightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The brightness stop handler gets no arguments, so it has to read the final
                    // value from brightSeekbar itself.
                    ReadMenuView_.this.onBrightTrackingStopped();
                }

                // The start of a touch on the brightness bar is ignored; only its end and each
                // progress change reach the menu.
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // The new progress value is dropped; onBrightProgressChanged must read it from
                    // seekBar, and b is true only for changes made by the user's touch, not for
                    // those made through setProgress.
                    ReadMenuView_.this.onBrightProgressChanged(seekBar, b);
                }
            });
        }
        if (chapterSeekBar!= null) {
            // Unlike the brightness bar, the chapter bar forwards all three events, each with the
            // SeekBar itself.
            chapterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {
                    ReadMenuView_.this.onChapterTrackingStopped(seekBar);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    ReadMenuView_.this.onChapterTrackingStarted(seekBar);
                }

                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Here the progress value i is passed on, along with whether the user caused
                    // the change.
                    ReadMenuView_.this.onChapterProgressChanged(seekBar, i, b);
                }
            });
        }
        // Runs last, after every field and listener is set, so setup code in afterViews can use
        // all of them.
        afterViews();
    }

}
