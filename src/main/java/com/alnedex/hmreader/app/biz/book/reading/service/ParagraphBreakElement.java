package com.alnedex.hmreader.app.biz.book.reading.service;

import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;

/**
 * 段落的结束：朗读时不读，显示时占一个位置
 */
public class ParagraphBreakElement extends HMParagraphElement {
}
