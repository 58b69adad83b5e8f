/*
 * Layer between BookReadModel and the concrete models. It loads a book's replacement rules and
 * attaches them to chapters. It also serves as its own BookViewListener, forwarding renderer
 * resets to the callback, takes the page size from the view, and can stop audio playback.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.alnedex.hmreader.app.biz.book.domain.AbstractChapter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.helper.BookViewController;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.core.PageStyle;
import com.alnedex.hmreader.app.biz.converter.bookview.listener.BookViewListener;
import com.alnedex.hmreader.app.biz.converter.replace.ReplaceRuleLoader;

import java.util.List;

/**
 * Description: 这一层负责替换词的加载，并将其设置到章节上
 */
public abstract class ReplaceRuleBookModel extends BookReadModel implements BookViewListener, PageStyle {

  /**
   * getRange returns this only for index -1; any other index gets null.
   */
  Range pendingRange;
  String title;
  int titleLength;

  /**
   * Package-private, so subclasses must be declared in this package.
   */
  ReplaceRuleBookModel(IBook book, BookViewController view){
    super(book, view);
  }

  public Range getRange(int index) {
    if (index == -1) {
      return pendingRange;
    }
    return null;
  }

  public int getTitleLength() {
    return titleLength;
  }

  @Override
  public PageConfig getPageConfig() {
    return new PageConfig(readView.getViewWidth(), readView.getViewHeight());
  }

  @Override
  public BookViewListener getBookViewListener() {
    return this;
  }

  @Override
  public void onRendererReset(PageRenderer pageRenderer) {
    if (callback != null) {
      callback.onReset();
    }
  }

  /**
   * Only a player that is currently playing is stopped and given play state 1.
   */
  void stopPlayback() {
    PlayerService player = HMApp.getPlayer();
    if (player != null && player.isPlaying()) {
      player.stop();
      player.setPlayState(1);
    }
  }

  protected List<ReplaceRule> replaceRules;

  /**
   * Must run before applyReplaceRules; until it does, replaceRules is null and that null is what
   * gets set on chapters.
   */
  protected void loadReplaceRules() {
    replaceRules = ReplaceRuleLoader.getContentRules(book.getBookId());
  }

  /**
   * A null chapter is ignored.
   */
  protected void applyReplaceRules(AbstractChapter chapter){
    if (chapter != null) {
      chapter.setReplaceRuleList(replaceRules);
    }
  }
}
