/*
 * Overlay menu drawn over the reading page: a top bar and a bottom panel whose main menu swaps
 * with a settings panel. Its views arrive in the protected fields, and its protected on...Click
 * and on...Changed handlers are called from outside this class. It reads and stores reading
 * settings through ConfigUtils and passes actions to the MenuListener set by the reader page, each
 * call behind a null check. showing tracks visibility, so show always starts on the main menu and
 * a second hide does nothing.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.domain.BookTheme;
import com.alnedex.hmreader.app.biz.book.reading.data.theme.ThemeManager;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.FontPanel;
import com.alnedex.hmreader.app.biz.config.AppConfigManager;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;
import com.alnedex.hmreader.app.biz.user.vip.VipExpiredHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;

import java.util.List;

/**
 * 阅读菜单：上方的返回、书签、纠错和更多，下方的章节进度、目录、日夜间、设置与下载；
 * 设置面板里有亮度、字号、主题和翻页方式。ReadMenuView_ 填入布局中的视图后调用 afterViews()。
 */
public class ReadMenuView extends FrameLayout {

    /** 字号（sp）的范围 */
    private static final int MIN_FONT_SIZE = 12;
    /**
     * changeFontSize drops any step that leaves this range: at 36, an increase to 37 is ignored.
     */
    private static final int MAX_FONT_SIZE = 36;
    /** 章节进度条的刻度数，进度百分数乘 10 */
    private static final int CHAPTER_SEEK_MAX = 1000;

    /**
     * Sent locally by selectFlipMode, with the mode 1 to 4 in the extra flip_mode.
     */
    public static final String ACTION_CHANGE_FLIP_MODE = "com.alnedex.hmread.CHANGE_FLIP_MODE";

    /**
     * Any of these may be null; startAnimation then skips it.
     */
    protected Animation bottomEnterAnim;
    protected Animation bottomExitAnim;
    protected Animation toolbarTopEnterAnim;
    protected Animation toolbarTopExitAnim;
    protected Animation fadeInAnim;
    protected Animation fadeOutAnim;

    protected View statusBar;
    protected View layoutBright;
    protected View layoutFont;
    protected LinearLayout layoutChapter;
    protected SeekBar chapterSeekBar;
    protected ViewGroup mainMenuLayout;
    protected ViewGroup settingMenuLayout;
    protected View btnMore;
    protected ImageView menuBtnBookmark;
    protected ViewGroup btnTextCatalog;
    protected TextView btnTextCatalogText;
    protected ViewGroup btnDayNightMode;
    protected ViewGroup btnSettings;
    protected ImageView dayNightImage;
    protected TextView dayNightText;
    protected SimpleDraweeView btnListen;
    protected View btnFontDecrease;
    protected View btnFontIncrease;
    protected TextView fontSize;
    protected Button btnPreviousChapter;
    protected Button btnNextChapter;
    protected View layoutBottomMenu;
    protected ViewGroup actionbar;
    protected SeekBar brightSeekbar;
    protected CheckBox checkboxSystemBright;
    protected GridView themeGridView;
    protected Button btnFlipEmulate;
    protected Button btnFlipCover;
    protected Button btnFlipSlide;
    protected Button btnFlipScroll;
    protected ImageView fontTag;
    protected TextView btnChangeFont;
    protected LinearLayout changeReadProgressLayout;
    protected TextView chapterName;
    protected TextView chapterProgress;
    protected View btnDownload;
    protected LinearLayout layoutVipExpired;
    protected TextView tvVipExpiredTips;
    protected TextView btnVip;
    protected ImageView closeVipTips;
    protected View updateBubble;
    protected ImageView submitError;
    protected ViewGroup guideListen;

    /**
     * The reader page's handler, null until setReadMenuViewInterface; every use is guarded.
     */
    private MenuListener listener;
    private FontPanel.OnFontChangedListener fontChangedListener;
    private IBook book;
    private VirtualResult anchor;
    /**
     * Set by show and cleared by hide, which returns early while it is false.
     */
    private boolean showing;
    /**
     * Last state given to setBookmark; the bookmark button hands it to the listener, which decides
     * between adding and removing.
     */
    private boolean bookmarked;
    /**
     * Loaded once in afterViews; ThemeAdapter and onThemeSelected index it by grid position.
     */
    private List<BookTheme> themes;

    public ReadMenuView(Context context) {
        super(context);
    }

    public ReadMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 阅读菜单的操作，由阅读页实现
     */
    public interface MenuListener {
        void addToShelfAndExit();

        /** 窗口亮度，负数为跟随系统 */
        float getBrightness();

        void setBrightness(float brightness);

        /** 拖动章节进度时显示目标章节名和百分比 */
        void updateFooter(float progress, LinearLayout root, TextView chapterName, TextView chapterPercent);

        /**
         * While false, dragging the chapter bar shows no preview and makes no jump.
         */
        boolean isDataReady();

        /** 菜单显示（true）或收起（false），阅读页据此显示或隐藏状态栏 */
        void onFullScreenChanged(boolean isFullScreen);

        void showDialog(DialogFragment dialogFragment, String tag);

        /** 1 听书，2 选主播 */
        void onListenOrAnchor(int action);

        /** 下一章 */
        void refreshMenu();

        /** 上一章 */
        void refreshMenuState();

        void onCatalogClick();

        /** 章节进度，百分数 */
        void onChapterProgressChanged(float progress);

        void onThemeChanged(String theme);

        /** 字号（sp） */
        void onFontSizeChanged(int fontSize);

        void onEmptyAction(boolean success);

        void onDownloadClick();

        void onVipTipsDismissed();

        void onListenClick();

        /** added 为当前页是否已有书签 */
        void onBookmarkToggled(boolean added);

        void onListenWithShelf();

        void onOpenWebListen();

        void onAddToShelf();

        /** 返回：提示加入书架后退出 */
        void onExitTip();

        void onReportError();

        /**
         * Called after the mode has been stored and broadcast.
         */
        void onFlipModeSelected(int flipMode);

        /** 更多菜单，在 view 下方弹出 */
        void onCustomView(View view);
    }

    /** Sets up what the layout's views show and the handlers the generated class does not attach. */
    protected void afterViews() {
        // Hidden until show.
        setVisibility(View.GONE);
        // Taps on the overlay outside the panels close the menu; the panels are made clickable
        // below so their own taps are consumed before reaching here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });
        if (chapterSeekBar != null) {
            // 1000 ticks give the percentage one decimal: 457 means 45.7%.
            chapterSeekBar.setMax(CHAPTER_SEEK_MAX);
        }
        if (brightSeekbar != null) {
            // The brightness bar runs 0 to 100 and is read back as progress / 100.
            brightSeekbar.setMax(100);
        }
        if (btnMore != null) {
            btnMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCustomView(v);
                    }
                }
            });
        }
        if (menuBtnBookmark != null) {
            menuBtnBookmark.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBookmarkToggled(bookmarked);
                    }
                }
            });
        }
        if (btnSettings != null) {
            btnSettings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSettings();
                }
            });
        }
        if (btnListen != null) {
            btnListen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onListenClick();
                        // The listen button sends onListenClick first, then onListenOrAnchor(1).
                        listener.onListenOrAnchor(1);
                    }
                }
            });
        }
        if (btnDownload != null) {
            btnDownload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDownloadClick();
                    }
                }
            });
        }
        if (themeGridView != null) {
            themes = ThemeManager.getInstance().getThemes();
            themeGridView.setAdapter(new ThemeAdapter());
        }
        // Taps inside the panels stay in the menu.
        for (View panel : new View[]{actionbar, layoutBottomMenu}) {
            if (panel != null) {
                panel.setClickable(true);
            }
        }
    }

    public void setReadMenuViewInterface(MenuListener listener) {
        this.listener = listener;
    }

    public void setOnFontChangedListener(FontPanel.OnFontChangedListener listener) {
        this.fontChangedListener = listener;
    }

    public void setBook(IBook book) {
        this.book = book;
        if (btnDownload != null && book instanceof WebBook) {
            btnDownload.setVisibility(View.GONE);
        }
        // The VIP-expiring tip, until closed for this book (onVipTipsDismissed lists the book).
        hideVipTips();
        // Wrapping both the stored list and the id in commas makes the test match whole ids:
        // stored 12,345 becomes ,12,345, which does not contain ,34,.
        String poped = "," + PreferenceUtils.getInstance().getString("vip_fast_expired_poped_books") + ",";
        if (layoutVipExpired != null && book instanceof Book && !poped.contains("," + book.getBookId() + ",")) {
            VipExpiredHelper.showIfNeeded((Book) book, getContext(), layoutVipExpired, tvVipExpiredTips);
        }
    }

    public void setChapterInfo(ICatalogItem chapterInfo) {
        // A null chapter leaves the old name in place.
        if (chapterName != null && chapterInfo != null) {
            chapterName.setText(chapterInfo.getName());
        }
    }

    /** Puts the settings as stored into the menu: font size, theme, flip mode, brightness. */
    public void initMenu() {
        refreshFontSize();
        refreshDayNight();
        refreshFlipMode(ConfigUtils.getFlipMode());
        // Needs the listener and both brightness views; otherwise the brightness controls keep
        // their current state.
        if (listener != null && brightSeekbar != null && checkboxSystemBright != null) {
            float brightness = listener.getBrightness();
            checkboxSystemBright.setChecked(brightness < 0);
            // Negative brightness ticks the system box and parks the bar at 50; otherwise 0.6
            // becomes 60.
            brightSeekbar.setProgress(brightness < 0 ? 50 : (int) (brightness * 100));
        }
        refreshListenState();
    }

    // ---------------------------------------------------------------- showing

    public boolean isShowing() {
        return showing;
    }

    /**
     * Always opens on the main menu, with settings and the progress preview hidden, whatever was
     * open at the last hide.
     */
    public void show(boolean animated) {
        showing = true;
        setVisibility(View.VISIBLE);
        if (settingMenuLayout != null) {
            settingMenuLayout.setVisibility(View.GONE);
        }
        if (mainMenuLayout != null) {
            mainMenuLayout.setVisibility(View.VISIBLE);
        }
        if (changeReadProgressLayout != null) {
            changeReadProgressLayout.setVisibility(View.GONE);
        }
        if (animated) {
            startAnimation(actionbar, toolbarTopEnterAnim);
            startAnimation(layoutBottomMenu, bottomEnterAnim);
        }
        // The day/night button is read again from the stored mode on each show.
        refreshDayNight();
        if (listener != null) {
            listener.onFullScreenChanged(true);
        }
    }

    public void hide(boolean animated) {
        if (!showing) {
            return;
        }
        // Cleared before the listener call, so onFullScreenChanged(false) is sent once per shown
        // menu.
        showing = false;
        if (animated) {
            startAnimation(actionbar, toolbarTopExitAnim);
            startAnimation(layoutBottomMenu, bottomExitAnim);
        }
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onFullScreenChanged(false);
        }
    }

    public void hideMenu() {
        hide(true);
    }

    private static void startAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    private void toggleSettings() {
        if (settingMenuLayout == null) {
            return;
        }
        // Opens the settings panel when it is not visible and closes it otherwise, swapping it
        // with the main menu.
        boolean open = settingMenuLayout.getVisibility() != View.VISIBLE;
        settingMenuLayout.setVisibility(open ? View.VISIBLE : View.GONE);
        if (mainMenuLayout != null) {
            mainMenuLayout.setVisibility(open ? View.GONE : View.VISIBLE);
        }
        if (open) {
            // Refreshed on opening so the panel shows the stored font size, flip mode and theme
            // selection.
            refreshFontSize();
            refreshFlipMode(ConfigUtils.getFlipMode());
            ((BaseAdapter) themeGridView.getAdapter()).notifyDataSetChanged();
        }
    }

    // ---------------------------------------------------------------- state from the reader

    /** Enables the previous and next chapter buttons. */
    public void updateMenuState(boolean hasPrevChapter, boolean hasNextChapter) {
        if (btnPreviousChapter != null) {
            btnPreviousChapter.setEnabled(hasPrevChapter);
        }
        if (btnNextChapter != null) {
            btnNextChapter.setEnabled(hasNextChapter);
        }
    }

    /** 章节进度，0 到 1000（百分数乘 10） */
    public void setChapterProgress(int progress) {
        // A setProgress from code reaches onChapterProgressChanged with fromUser false, so the
        // listener is not told.
        if (chapterSeekBar != null) {
            chapterSeekBar.setProgress(progress);
        }
    }

    public void setBookmark(boolean bookmarked) {
        this.bookmarked = bookmarked;
        if (menuBtnBookmark != null) {
            menuBtnBookmark.setImageResource(bookmarked ? R.mipmap.ic_bookmark_added_normal
                    : R.mipmap.ic_bookmark_not_added_normal);
            menuBtnBookmark.setSelected(bookmarked);
        }
    }

    public void hideVipTips() {
        if (layoutVipExpired != null) {
            layoutVipExpired.setVisibility(View.GONE);
        }
    }

    public void showPlayingState() {
        if (btnListen != null) {
            btnListen.setSelected(true);
        }
    }

    public void showPausedState() {
        if (btnListen != null) {
            btnListen.setSelected(false);
        }
    }

    /** The listen button shows whether the book is being read aloud. */
    public void refreshListenState() {
        // Only play states 3 and 4 show the button selected; any other state shows it unselected.
        if (NumberUtils.isIn(PlayerService.getPlayState(), 3, 4)) {
            showPlayingState();
        } else {
            showPausedState();
        }
    }

    /** The anchor reading the book aloud; null while nothing is read aloud. */
    public void setAnchorLayout(VirtualResult virtualResult) {
        this.anchor = virtualResult;
    }

    public void disableDownload() {
        if (btnDownload != null) {
            btnDownload.setEnabled(false);
        }
    }

    public void setDownloadBtnState(boolean downloaded) {
        if (btnDownload != null) {
            btnDownload.setSelected(downloaded);
        }
    }

    public void setCatalogViewEnabled(boolean enabled) {
        if (btnTextCatalog != null) {
            btnTextCatalog.setEnabled(enabled);
        }
        if (btnTextCatalogText != null) {
            btnTextCatalogText.setEnabled(enabled);
        }
    }

    // ---------------------------------------------------------------- handlers

    protected void onBackClick() {
        if (listener != null) {
            listener.onExitTip();
        }
    }

    protected void onTextCatalogClick() {
        if (listener != null) {
            listener.onCatalogClick();
        }
    }

    /** Night turns to the day theme chosen before, day turns to night. */
    protected void onDayNightModeClick() {
        if (listener == null) {
            return;
        }
        if (ConfigUtils.isNightMode(getContext())) {
            ConfigUtils.setNightMode(ConfigUtils.getDefaultNightMode());
            listener.onThemeChanged(ConfigUtils.getReadTheme().getStyle());
        } else {
            listener.onThemeChanged(ConfigUtils.NIGHT_MODE);
        }
        // Reads the stored mode again after the listener call, so the button shows whichever mode
        // is now stored.
        refreshDayNight();
    }

    protected void onFontDecreaseClick() {
        changeFontSize(-1);
    }

    protected void onFontIncreaseClick() {
        changeFontSize(1);
    }

    private void changeFontSize(int delta) {
        // Steps from the stored size, not from the text shown: a stored 18 sp plus 1 gives 19.
        int size = getFontSizeSp() + delta;
        if (size < MIN_FONT_SIZE || size > MAX_FONT_SIZE || listener == null) {
            return;
        }
        // The listener gets the new size; refreshFontSize then shows what the settings hold
        // afterwards.
        listener.onFontSizeChanged(size);
        refreshFontSize();
    }

    /** The body text size in sp. */
    private int getFontSizeSp() {
        // getTextSize gives pixels for the current typeface; dividing by the pixels of 1 sp and
        // rounding gives sp, so 54 px at 3 px per sp is 18.
        float px = ConfigUtils.getTextSize(ConfigUtils.getTypeface());
        float onePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        return Math.round(px / onePx);
    }

    private void refreshFontSize() {
        if (fontSize != null) {
            fontSize.setText(String.valueOf(getFontSizeSp()));
        }
    }

    private void refreshDayNight() {
        boolean night = ConfigUtils.isNightMode(getContext());
        if (dayNightImage != null) {
            // The button offers the other mode: in night mode it shows the day icon and label, and
            // in day mode the night ones.
            dayNightImage.setImageResource(night ? R.drawable.ic_day_mode_normal : R.drawable.ic_night_mode_normal);
        }
        if (dayNightText != null) {
            dayNightText.setText(night ? R.string.read_menu_day : R.string.read_menu_night);
        }
    }

    /**
     * The previous-chapter button calls refreshMenuState, while the next-chapter button calls
     * refreshMenu.
     */
    protected void onPreviousChapterClick() {
        if (listener != null) {
            listener.refreshMenuState();
        }
    }

    protected void onNextChapterClick() {
        if (listener != null) {
            listener.refreshMenu();
        }
    }

    /**
     * Flip modes are numbered 1 emulate, 2 cover, 3 slide, 4 scroll, the order of the buttons in
     * refreshFlipMode.
     */
    protected void onFlipEmulateClick() {
        selectFlipMode(1);
    }

    protected void onFlipCoverClick() {
        selectFlipMode(2);
    }

    protected void onFlipSlideClick() {
        selectFlipMode(3);
    }

    protected void onFlipScrollClick() {
        selectFlipMode(4);
    }

    /** Stores the mode, tells the reader page through the flip-mode broadcast, then the listener. */
    private void selectFlipMode(int mode) {
        // Choosing the current mode stores nothing, sends nothing and tells no one.
        if (mode == ConfigUtils.getFlipMode()) {
            return;
        }
        ConfigUtils.setFlipMode(mode);
        refreshFlipMode(mode);
        Intent intent = new Intent(ACTION_CHANGE_FLIP_MODE);
        intent.putExtra("flip_mode", mode);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        if (listener != null) {
            listener.onFlipModeSelected(mode);
        }
    }

    private void refreshFlipMode(int mode) {
        Button[] buttons = {btnFlipEmulate, btnFlipCover, btnFlipSlide, btnFlipScroll};
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                // Button i stands for mode i + 1: mode 3 selects only btnFlipSlide, and a mode
                // outside 1 to 4 selects none.
                buttons[i].setSelected(i + 1 == mode);
            }
        }
    }

    /** The font family panel: system font and the fonts from the server. */
    protected void onChangeFontClick() {
        // A new panel on each tap, with the listener from setOnFontChangedListener, which may
        // still be null.
        new FontPanel(getContext(), fontChangedListener).show();
    }

    protected void onVipClick() {
        // Here the VIP button only closes the menu.
        hide(true);
    }

    protected void onCloseVipTipsClick() {
        if (listener != null) {
            listener.onVipTipsDismissed();
        }
    }

    protected void onSubmitErrorClick() {
        if (listener != null) {
            listener.onReportError();
        }
    }

    protected void onCloseGuideListenClick() {
        if (guideListen != null) {
            guideListen.setVisibility(View.GONE);
        }
    }

    /** Ticked: the window follows the system brightness. */
    protected void onSystemBrightChanged(CheckBox checkBox) {
        if (listener == null) {
            return;
        }
        if (checkBox.isChecked()) {
            // Unticking goes back to the bar's value.
            listener.setBrightness(-1f);
        } else if (brightSeekbar != null) {
            // max(1, …) keeps the window from going fully dark: progress 0 gives 0.01.
            listener.setBrightness(Math.max(1, brightSeekbar.getProgress()) / 100f);
        }
    }

    protected void onThemeSelected(int position) {
        if (listener != null && themes != null && position >= 0 && position < themes.size()) {
            listener.onThemeChanged(themes.get(position).getName());
            ((BaseAdapter) themeGridView.getAdapter()).notifyDataSetChanged();
            refreshDayNight();
        }
    }

    protected void onBrightProgressChanged(SeekBar seekBar, boolean fromUser) {
        // fromUser is false for the setProgress in initMenu, so restoring the bar neither unticks
        // the box nor sets the brightness.
        if (fromUser && listener != null) {
            if (checkboxSystemBright != null) {
                checkboxSystemBright.setChecked(false);
            }
            listener.setBrightness(Math.max(1, seekBar.getProgress()) / 100f);
        }
    }

    protected void onBrightTrackingStopped() {
    }

    protected void onChapterTrackingStarted(SeekBar seekBar) {
        // The preview appears only when the listener reports data ready; it is hidden again when
        // tracking stops.
        if (changeReadProgressLayout != null && listener != null && listener.isDataReady()) {
            changeReadProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void onChapterProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && listener != null && listener.isDataReady()) {
            // progress / 10 turns ticks into a percentage, so 457 becomes 45.7.
            listener.updateFooter(progress / 10f, changeReadProgressLayout, chapterName, chapterProgress);
        }
    }

    protected void onChapterTrackingStopped(SeekBar seekBar) {
        if (changeReadProgressLayout != null) {
            changeReadProgressLayout.setVisibility(View.GONE);
        }
        if (listener != null && listener.isDataReady()) {
            // Only the final position jumps; changes while dragging only update the preview.
            listener.onChapterProgressChanged(seekBar.getProgress() / 10f);
        }
    }

    /** 主题格子：每个主题一块背景，当前主题选中 */
    private class ThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no themes loaded, the grid is empty.
            return themes == null ? 0 : themes.size();
        }

        @Override
        public BookTheme getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every cell is an ImageView made below, so a recycled view can be cast.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(parent.getContext());
                // Square cells of 36 dp, with the image cropped to fill.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                        parent.getResources().getDisplayMetrics());
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            BookTheme theme = getItem(position);
            view.setImageResource(theme.getBackgroundResId());
            // No theme is marked in night mode; otherwise the one whose name matches the current
            // theme is marked.
            boolean selected = !ConfigUtils.isNightMode(getContext())
                    && theme.getName().equals(AppConfigManager.getTheme().getName());
            view.setSelected(selected);
            view.setBackgroundResource(selected ? R.drawable.read_menu_theme_selected : 0);
            // A 3 dp inset lets the selected background show as a frame around the image.
            int padding = selected ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    parent.getResources().getDisplayMetrics()) : 0;
            view.setPadding(padding, padding, padding, padding);
            // The theme's name serves as the cell's accessibility description.
            view.setContentDescription(theme.getName());
            return view;
        }
    }
}
