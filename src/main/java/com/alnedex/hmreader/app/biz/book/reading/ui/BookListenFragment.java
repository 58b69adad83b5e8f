/*
 * Reads the book argument and listens on local broadcasts from the player. Each sentence broadcast
 * re-lays out the subtitles when the text or chapter changed, highlights the sentence and scrolls
 * to it. Each state broadcast swaps the play button text. Every action goes to the service from
 * HMApp.getPlayer(), which is null when no player runs, so each action checks for it. The anchor
 * panel adds two child lists and presenters on first use, and those presenters are detached with
 * the view.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AnchorItem;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.check.AnchorChecker;
import com.alnedex.hmreader.app.biz.book.anchor.model.VoiceResultConverter;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.AnchorListPresenter;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.VirtualAnchorPresenter;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AdEnabledAnchorFragment;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorListFragment;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MadeByMyselfAnchorFragment;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.reading.anchorplay.VirtualAnchorSwitcher;
import com.alnedex.hmreader.app.biz.book.reading.service.BaseEPubTextPlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextLine;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.player.SpeedConfig;
import com.alnedex.hmreader.app.player.VoiceConfig;
import com.iflytek.lab.bean.Range;

import java.util.ArrayList;
import java.util.List;

/**
 * 听书页：书名、章节与主播，跟着朗读走的字幕（点一行从附近的句首播放），播放暂停，定时、语速与主播的入口
 */
public class BookListenFragment extends AnchorView implements View.OnClickListener {

    private IBook book;
    private TextView chapterView;
    private TextView anchorView;
    private TextView playButton;
    private ListView subtitleList;
    private View anchorPanel;
    private SubtitleAdapter subtitleAdapter;
    /** The text the subtitle lines were laid out from. */
    private String subtitleText;
    /**
     * The anchor shown. It can be set through updateAnchor before the view exists; otherwise
     * onViewCreated takes it from the player.
     */
    private VirtualResult anchorResult;

    /**
     * Created the first time the panel opens and kept for later openings.
     */
    private AdEnabledAnchorFragment anchorList;
    private MadeByMyselfAnchorFragment myVoiceList;
    /**
     * Non-null once anchors were requested for this view. showAnchorList skips reloading while it
     * is set, and onDestroyView clears it.
     */
    private VirtualAnchorPresenter anchorPresenter;
    private AnchorListPresenter voicePresenter;

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.progress.sentence".equals(intent.getAction())) {
                showSentence(intent);
            } else if ("action.state.changed".equals(intent.getAction())) {
                // A missing state extra counts as 0, which shows Play.
                showPlayState(intent.getIntExtra("key.cur.state", 0));
            }
        }
    };

    public static BookListenFragment newInstance(IBook book) {
        BookListenFragment fragment = new BookListenFragment();
        Bundle args = new Bundle();
        // onCreateView reads this argument without checking it, so the page must be created
        // through this method.
        args.putSerializable("book", book);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        book = (IBook) getArguments().getSerializable("book");
        View view = inflater.inflate(R.layout.fragment_book_listen, container, false);
        ((TextView) view.findViewById(R.id.book_name)).setText(book.getName());
        chapterView = (TextView) view.findViewById(R.id.chapter_name);
        anchorView = (TextView) view.findViewById(R.id.anchor_name);
        playButton = (TextView) view.findViewById(R.id.btn_play);
        subtitleList = (ListView) view.findViewById(R.id.subtitle_list);
        anchorPanel = view.findViewById(R.id.anchor_panel);
        playButton.setOnClickListener(this);
        view.findViewById(R.id.btn_timer).setOnClickListener(this);
        view.findViewById(R.id.btn_speed).setOnClickListener(this);
        view.findViewById(R.id.btn_anchor).setOnClickListener(this);
        subtitleAdapter = new SubtitleAdapter(getContext(), book, new ArrayList<TextLine>(), new SubtitleAdapter.SubtitleClickListener() {
            @Override
            public void onPositionClick(int pos) {
                PlayerService player = HMApp.getPlayer();
                // A negative position is ignored. Otherwise the player plays from that offset in
                // the current item's text.
                if (player != null && pos >= 0) {
                    player.seek(pos);
                }
            }
        });
        subtitleList.setAdapter(subtitleAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.progress.sentence");
        filter.addAction("action.state.changed");
        // The receiver is unregistered in onDestroyView, so it lives exactly as long as the view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playerReceiver, filter);
        // The button shows the current state at once instead of waiting for the next broadcast.
        showPlayState(PlayerService.getPlayState());
        PlayerService player = HMApp.getPlayer();
        // An anchor that updateAnchor gave before the view existed takes precedence over the
        // player's anchor.
        if (anchorResult == null && player != null) {
            anchorResult = player.getVirtualResult();
        }
        showAnchor();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playerReceiver);
        if (anchorPresenter != null) {
            anchorPresenter.detachView();
            anchorPresenter = null;
        }
        if (voicePresenter != null) {
            voicePresenter.detachView();
            voicePresenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void updateAnchor(VirtualResult anchorResult) {
        this.anchorResult = anchorResult;
        showAnchor();
    }

    @Override
    public void onAnchorFailed() {
        // anchorView is null until onCreateView has run.
        if (anchorView != null) {
            anchorView.setText(R.string.listen_page_anchor_failed);
        }
    }

    private void showAnchor() {
        // Nothing is drawn until both the view and an anchor with a virtual anchor exist;
        // onViewCreated draws the stored one later.
        if (anchorView != null && anchorResult != null && anchorResult.virtualAnchor != null) {
            anchorView.setText(anchorResult.virtualAnchor.name);
        }
    }

    private void showPlayState(int state) {
        if (playButton != null) {
            // States 3 (preparing) and 4 (playing) offer Pause; every other state offers Play.
            playButton.setText(state == 3 || state == 4 ? R.string.listen_page_pause : R.string.listen_page_play);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                togglePlay();
                break;
            case R.id.btn_timer:
                new TimerDialog(getActivity()).show();
                break;
            case R.id.btn_speed:
                showSpeedDialog();
                break;
            case R.id.btn_anchor:
                showAnchorList();
                break;
        }
    }

    private void togglePlay() {
        PlayerService player = HMApp.getPlayer();
        if (player == null) {
            return;
        }
        int state = player.getState();
        // Preparing or playing leads to a user pause (cause 2). Paused leads to resume. Idle,
        // stopped or chapter finished leads to play from the item's saved offset.
        if (state == 3 || state == 4) {
            player.pause();
        } else if (state == 5) {
            player.resume();
        } else {
            player.play();
        }
    }

    // ---------------------------------------------------------------- subtitles

    /** The sentence read: lays out the text read when it changed, marks the sentence and keeps it in sight. */
    private void showSentence(Intent intent) {
        PlayerService player = HMApp.getPlayer();
        // subtitleList is null before the view is created, so early broadcasts are dropped.
        if (player == null || subtitleList == null) {
            return;
        }
        String text = player.getPlayingItem().getText();
        // A null text means nothing has been given to the engine yet.
        if (text == null) {
            return;
        }
        PlayItem item = player.getPlayItem();
        int chapterIndex;
        Range range;
        if (BaseEPubTextPlayItem.isEPubPlayItem(item)) {
            // the sentence comes in display positions of the spine, mapped back into the text read
            BaseEPubTextPlayItem epubItem = (BaseEPubTextPlayItem) item;
            // Spines count from 0 while the adapter counts chapters from 1, so spine 0 becomes
            // chapter 1.
            chapterIndex = intent.getIntExtra("spine.index", 0) + 1;
            range = new Range(epubItem.toDisplayOffset(intent.getIntExtra("sentence.start2", 0)),
                    epubItem.toDisplayOffset(intent.getIntExtra("sentence.end2", 0)));
        } else {
            // Chapter-based items send plain offsets in the text read, together with their chapter
            // index, which defaults to 1.
            chapterIndex = intent.getIntExtra("text.chapter.index", 1);
            range = new Range(intent.getIntExtra("sentence.start", 0), intent.getIntExtra("sentence.end", 0));
        }
        // Lines are rebuilt only when the text or the chapter differs from the last layout, so
        // most sentences only move the highlight and scroll.
        if (!text.equals(subtitleText) || chapterIndex != subtitleAdapter.getCurrentChapter()) {
            subtitleText = text;
            subtitleAdapter.setData(breakLines(text, chapterIndex));
            IChapter chapter = player.getCurrentChapter();
            // The chapter title is refreshed only together with the layout, and is blank when the
            // player has no chapter.
            chapterView.setText(chapter != null ? chapter.getChapterInfo().getName() : "");
        }
        subtitleAdapter.updateHighlight(chapterIndex, range);
        List<TextLine> lines = subtitleAdapter.getData();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).end > range.start) {
                subtitleList.setSelection(i);
                break;
            }
        }
    }

    /** Lays the text out in lines as wide as the list; a line break ends a paragraph. */
    private List<TextLine> breakLines(String text, int chapterIndex) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(getResources().getDimension(R.dimen.listen_subtitle_text_size));
        float width = subtitleList.getWidth() - subtitleList.getPaddingLeft() - subtitleList.getPaddingRight();
        // Before the list is laid out its width is 0, so the screen width is used instead.
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        List<TextLine> lines = new ArrayList<>();
        boolean newParagraph = true;
        int start = 0;
        while (start < text.length()) {
            // A paragraph runs up to the next line break; the last paragraph runs to the end of
            // the text.
            int paragraphEnd = text.indexOf('\n', start);
            if (paragraphEnd < 0) {
                paragraphEnd = text.length();
            }
            // At least one character is taken even when it is wider than the line, so the loop
            // always advances. A break at the very start, for example, yields a line holding just
            // that break.
            int end = start + Math.max(1, paint.breakText(text, start, paragraphEnd, true, width, null));
            // The break that ends a paragraph joins that paragraph's last line. In "ab\ncd", the
            // first line becomes "ab\n" (end 3) and the next one starts at "c"; the final line
            // gets no increment because it is at the end of the text.
            if (end == paragraphEnd && end < text.length()) {
                end++;
            }
            TextLine line = new TextLine();
            line.content = text;
            line.chapterIndex = chapterIndex;
            // The line's index in the list.
            line.position = lines.size();
            line.start = start;
            line.end = Math.min(end, text.length());
            line.isNewParagraph = newParagraph;
            // Gives each character's left and right x from the line start. Widths 10 and 12 give
            // starts 0 and 10 and ends 10 and 22.
            float[] widths = new float[line.end - start];
            paint.getTextWidths(text, start, line.end, widths);
            line.textStartPositions = new float[widths.length];
            line.textEndPositions = new float[widths.length];
            float x = 0;
            for (int i = 0; i < widths.length; i++) {
                line.textStartPositions[i] = x;
                x += widths[i];
                line.textEndPositions[i] = x;
            }
            lines.add(line);
            // The next line starts a paragraph only when this line ended with a break, which is
            // always the case after the first line.
            newParagraph = text.charAt(line.end - 1) == '\n';
            start = line.end;
        }
        return lines;
    }

    // ---------------------------------------------------------------- speed

    private void showSpeedDialog() {
        PlayerService player = HMApp.getPlayer();
        final VirtualResult result = player != null ? player.getVirtualResult() : null;
        final VoiceConfig voiceConfig = VoiceConfig.getDefault();
        final SpeedConfig speedConfig;
        final float topSpeed;
        // An anchor with identifier info brings its own speed steps and top speed; otherwise the
        // default configuration is used with a top speed of 4.
        if (result != null && result.identifierInfo != null) {
            speedConfig = SpeedConfig.fromVirtualResult(result);
            topSpeed = SpeedConfig.getSpeedForMode(result.identifierInfo.audioMode, result.identifierInfo.isNewEffect());
        } else {
            speedConfig = voiceConfig.speedConfig;
            topSpeed = 4f;
        }
        final SeekBar seekBar = new SeekBar(getContext());
        // The seek bar runs over the configuration's ticks up to the top speed, and starts at the
        // tick of the saved speed scale.
        seekBar.setMax(speedConfig.getTickCount(topSpeed));
        seekBar.setProgress(speedConfig.getProgressFor(topSpeed, voiceConfig.speedScale));
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.listen_page_speed)
                .setView(seekBar)
                .setPositiveButton(R.string.listen_page_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen tick is turned back into a scale and saved as the default
                        // that play() reads.
                        voiceConfig.setSpeedScale(speedConfig.getScaledValue(topSpeed, seekBar.getProgress()));
                        VoiceConfig.save(voiceConfig);
                        PlayerService player = HMApp.getPlayer();
                        // the player takes the speed when it plays
                        if (player != null && player.isPlaying()) {
                            // This replays from the item's saved offset, so the new speed takes
                            // effect at once.
                            player.reloadCurrent();
                        }
                    }
                })
                .show();
    }

    // ---------------------------------------------------------------- anchors

    private final AnchorListFragment.AnchorListCallback anchorListCallback = new AnchorListFragment.AnchorListCallback() {
        @Override
        public void onLoginSucceeded(AnchorListFragment fragment) {
            loadMyVoices();
        }

        @Override
        public void onAnchorSelected(VirtualAnchor anchor, int position, AnchorListFragment fragment) {
            // A stored result for the anchor is reused when one is found; otherwise a new result
            // is made from the anchor.
            VirtualResult result = AnchorChecker.findVirtualResult(anchor);
            useAnchor(result != null ? result : AnchorChecker.createVirtualResult(anchor));
        }

        @Override
        public boolean onVoiceItemClicked(HMUserVoice voice, int position, AnchorListFragment fragment) {
            useAnchor(VoiceResultConverter.toVirtualResult(voice));
            return true;
        }

        @Override
        public void onMakeVoiceClicked(AnchorListFragment fragment) {
        }

        @Override
        public void onReloadRequested(AnchorListFragment fragment) {
            // Only the user's voices are reloaded; the virtual anchor list is left as it is.
            loadMyVoices();
        }
    };

    /** Opens the anchor choice: the virtual anchors and the user's own voices. */
    private void showAnchorList() {
        // The panel is shown on every call, but anchors are requested only once per view.
        anchorPanel.setVisibility(View.VISIBLE);
        if (anchorPresenter != null) {
            return;
        }
        if (anchorList == null) {
            anchorList = AdEnabledAnchorFragment.newInstance(anchorListCallback);
            myVoiceList = MadeByMyselfAnchorFragment.newInstance(anchorListCallback);
            // commitNow adds both lists at once, so they exist before any presenter result reaches
            // them.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.anchor_list, anchorList)
                    .add(R.id.my_voice_list, myVoiceList)
                    .commitNow();
        }
        anchorPresenter = new VirtualAnchorPresenter();
        anchorPresenter.attachView(new VirtualAnchorPresenter.VirtualAnchorToggleViewAdapter() {
            @Override
            public void showError(String errorMessage) {
                anchorList.showEmptyView();
            }

            @Override
            public void showAnchors(List<VirtualAnchor> virtualAnchors) {
                // Every virtual anchor is wrapped as an anchor-type item.
                List<AnchorItem> items = new ArrayList<>();
                for (VirtualAnchor anchor : virtualAnchors) {
                    items.add(new AnchorItem(AnchorItem.TYPE_ANCHOR, anchor));
                }
                anchorList.setAnchors(items, false);
            }
        });
        anchorPresenter.loadVirtualAnchors();
        loadMyVoices();
    }

    private void loadMyVoices() {
        // A user who is not logged in sees the login view, and no presenter is made.
        // onLoginSucceeded calls this method again afterwards.
        if (!UserManager.getInstance().isLogin()) {
            myVoiceList.showLoginView();
            return;
        }
        // The presenter is created once and reused for every reload.
        if (voicePresenter == null) {
            voicePresenter = new AnchorListPresenter();
            voicePresenter.attachView(new AnchorListPresenter.AnchorPairView() {
                @Override
                public void showGroupedAnchors(List<AnchorItem> sysUserAnchors, List<AnchorItem> workAnchors) {
                    List<AnchorItem> items = new ArrayList<>();
                    // The system-user anchors come first and the work anchors follow; a null group
                    // is skipped.
                    if (sysUserAnchors != null) {
                        items.addAll(sysUserAnchors);
                    }
                    if (workAnchors != null) {
                        items.addAll(workAnchors);
                    }
                    myVoiceList.setAnchors(items, false);
                }

                @Override
                public void showLoading() {
                }

                @Override
                public void hideLoading() {
                }

                @Override
                public void showError(String errorMsg) {
                    myVoiceList.showEmptyView();
                }
            });
        }
        voicePresenter.loadUserVoices();
    }

    /** Reads on with the anchor chosen, from where the player is. */
    private void useAnchor(VirtualResult result) {
        // The panel closes even when no anchor can be applied.
        anchorPanel.setVisibility(View.GONE);
        PlayerService player = HMApp.getPlayer();
        if (result == null || player == null) {
            return;
        }
        // The result is stored on the player first, so later plays apply this anchor's voice
        // settings.
        player.setVirtualResult(result);
        updateAnchor(result);
        new VirtualAnchorSwitcher(getActivity(), this).startAnchorPlayback(book, player.getPlayItem(),
                player.getPlayingOffset(), new VirtualAnchorSwitcher.ServiceAction() {
                    @Override
                    public void execute(PlayerService service, int playPosition) {
                        // The switcher gives back the position to play from, and the player
                        // restarts there at once.
                        service.seek(playPosition);
                    }
                });
    }
}
