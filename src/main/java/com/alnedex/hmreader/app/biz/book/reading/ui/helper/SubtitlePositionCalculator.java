/*
 * Turns a click on a subtitle line into a character offset where playback should start. It snaps
 * to just after the nearest sentence-break punctuation before the click. findSubtitleLine rejects
 * unusable lines, and findPlayPosition then returns -1. Otherwise it looks in the clicked line
 * left of the click, then at the line's first character, then backward through the previous line,
 * and falls back to the line's own start.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.helper;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.reading.ui.SubtitleAdapter;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextLine;
import com.alnedex.hmreader.common.widget.SubtitleItemView;

/**
 * Calculates the play position from a click on a subtitle line.
 */

public class SubtitlePositionCalculator {

    /**
     * Returns null and logs the reason when the click point or adapter is missing, the index has
     * no item, the content is blank, or start is not below end.
     */
    private static TextLine findSubtitleLine(SubtitleAdapter adapter, SubtitleItemView subtitleView, int line){
        if (null == subtitleView.getClickPoint() || adapter == null) {
            Logging.d("SubtitlePlayPositionCaculator", "null == clickPosition || null == adapter");
            return null;
        }

        TextLine subtitleLine = adapter.getItem(line);
        if (subtitleLine == null) {
            Logging.d("SubtitlePlayPositionCaculator", "null == line");
            return null;
        }

        if (StringUtils.isBlank(subtitleLine.content)) {
            Logging.d("SubtitlePlayPositionCaculator", "StringUtils.isBlank(line.content)");
            return null;
        }

        if (subtitleLine.start >= subtitleLine.end) {
            Logging.d("SubtitlePlayPositionCaculator", "line.start >= line.end");
            return null;
        }

        return subtitleLine;
    }

    public static int findPlayPosition(SubtitleAdapter adapter, SubtitleItemView subtitleView, int line){
        TextLine subtitleLine = findSubtitleLine(adapter, subtitleView, line);
        if (subtitleLine == null) {
            return -1;
        }

        // The click point stored on the view is already known to be non-null, because
        // findSubtitleLine checked it.
        float clickPositionX = subtitleView.getClickPoint().x;
        int row = subtitleLine.end - subtitleLine.start; // 行字符数
        String content = subtitleLine.content;
        int playPosition = -1;
        // 从前到后扫描各字符结束点X坐标,直到发现结束点X最接近长按坐标的字符
        int foundPunLine = -1;
        // Stops at the first character whose end X reaches the click. The last punctuation seen
        // before that stop is remembered as an absolute content index.
        for (int i = 0; i < row; i++) {
            if (subtitleLine.textEndPositions[i] >= clickPositionX) {
                break;
            }
            if (StringUtils.containsChar("!\uff01.\u3002?\uff1f\u2026\n\r\uff0c,\uff1a\u201d\u201c\":\n", content.charAt(subtitleLine.start + i))) {
                foundPunLine = subtitleLine.start + i;
            }
        }
        // Example: with start 10, character end X values 20, 40, 60 and 80, punctuation at index
        // 11 and a click at X 70, the scan covers indexes 10 to 12, finds 11, and returns 12.
        if (foundPunLine >= 0) {
            // 1) 接近的字符之前有断句字符，则在该字符之后加断句原点
            playPosition = foundPunLine + 1;
        } else {
            // 2) 若接近的字符之前没有断句字符，则寻找之前最近的断句原点
            if (StringUtils.containsChar("!\uff01.\u3002?\uff1f\u2026\n\r\uff0c,\uff1a\u201d\u201c\":\n", content.charAt(subtitleLine.start))) {
                // 2.1 若本行第一个字符是断句字符，则加断句原点
                playPosition = subtitleLine.start + 1;
            } else {
                // 2.2 往之前寻找
                if (subtitleLine.isNewParagraph) {
                    // A line that begins a paragraph starts playback at its own first character,
                    // with no look-back.
                    playPosition = subtitleLine.start;
                } else {
                    // The previous line is scanned backward from its last character. If it has no
                    // break, playback starts at this line's start.
                    TextLine preSubtitleLine = adapter.getItem(line - 1);
                    if (preSubtitleLine != null) {
                        int start = preSubtitleLine.start;
                        int end = preSubtitleLine.end - 1;
                        for (int i = end; i >= start; i--) {
                            if (StringUtils.containsChar("!\uff01.\u3002?\uff1f\u2026\n\r\uff0c,\uff1a\u201d\u201c\":\n", content.charAt(i))) {
                                foundPunLine = i;
                                break;
                            }
                        }
                        playPosition = foundPunLine >= 0 ? foundPunLine + 1 : subtitleLine.start;
                    } else {
                        playPosition = subtitleLine.start;
                    }
                }
            }
        }

        return playPosition;
    }
}
