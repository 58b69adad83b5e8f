package com.alnedex.hmreader.app.biz.book.anchor.card.voice;

/**
 * 声音卡片附带给每个单元格的数据
 */
public class VoiceCardExtras {

    public static final String EXTRA_KEY = "voice_card_extra";

    /** The card a cell belongs to: its position in the list. */
    public static class CardExtra {

        public final int cardIndex;

        public CardExtra(int cardIndex) {
            this.cardIndex = cardIndex;
        }
    }
}
