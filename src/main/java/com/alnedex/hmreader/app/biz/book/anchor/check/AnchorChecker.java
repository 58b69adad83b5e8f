/*
 * Static checks on virtual anchors used when choosing a voice to read with. It compares the anchor
 * saved per book in AnchorBookStore with a new choice, and drops anchors that lack an id or a
 * usable voice. It builds a VirtualResult from an anchor, or looks one up, taking the anchor's
 * first non-empty voiceName as its voice. The player's current choice comes from HMApp.getPlayer,
 * which may be null.
 */
package com.alnedex.hmreader.app.biz.book.anchor.check;

import android.text.TextUtils;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.iflytek.lab.util.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播的检查：书的主播是否换了，哪些主播能用，两次选择是否同一主播
 */
public class AnchorChecker {

    private static final String TAG = "AnchorChecker";

    public static boolean isAnchorChanged(IBook book, VirtualResult result) {
        String saved = AnchorBookStore.getInstance().getAnchorId(book);
        String current = result == null || result.virtualAnchor == null ? null : result.virtualAnchor.id;
        // Counts as changed only when an anchor was saved before and differs from the new one.
        // With nothing saved, as for a book opened for the first time, this returns false even
        // when result is null.
        return saved != null && !TextUtils.equals(saved, current);
    }

    /** The anchors that have an id and at least one voice to speak with, in their order. */
    public static List<VirtualAnchor> filterAnchors(List<VirtualAnchor> anchors) {
        List<VirtualAnchor> passed = new ArrayList<>();
        if (anchors == null) {
            return passed;
        }
        // Null entries are dropped instead of causing a failure, and the input order is kept.
        for (VirtualAnchor anchor : anchors) {
            if (anchor != null && !TextUtils.isEmpty(anchor.id) && hasVoice(anchor)) {
                passed.add(anchor);
            }
        }
        return passed;
    }

    /** Logs what an anchor lacks (debug builds). */
    public static void checkAnchor(VirtualAnchor anchor) {
        // Only logs. The anchor must not be null, since its fields are read directly.
        if (TextUtils.isEmpty(anchor.name)) {
            Logging.w(TAG, "anchor " + anchor.id + " has no name");
        }
        if (TextUtils.isEmpty(anchor.iconUrl)) {
            Logging.w(TAG, "anchor " + anchor.id + " has no icon");
        }
        if (!hasVoice(anchor)) {
            Logging.w(TAG, "anchor " + anchor.id + " has no voice");
        }
    }

    /** Same anchor speaking with the same voice. */
    public static boolean isSameAnchor(VirtualResult one, VirtualResult other) {
        // Either side missing its anchor makes the answer false, so two empty choices never count
        // as the same.
        if (one == null || other == null || one.virtualAnchor == null || other.virtualAnchor == null) {
            return false;
        }
        // A missing identifier counts as a null voice, so two results for the same anchor that
        // both lack identifiers match.
        String voice = one.identifierInfo == null ? null : one.identifierInfo.voiceName;
        String otherVoice = other.identifierInfo == null ? null : other.identifierInfo.voiceName;
        return TextUtils.equals(one.virtualAnchor.id, other.virtualAnchor.id) && TextUtils.equals(voice, otherVoice);
    }

    /** The player's current choice when it is this anchor, else null. */
    public static VirtualResult findVirtualResult(VirtualAnchor anchor) {
        // The player may not exist yet, in which case there is no current choice to return.
        PlayerService player = HMApp.getPlayer();
        VirtualResult current = player != null ? player.getVirtualResult() : null;
        if (anchor != null && current != null && current.virtualAnchor != null
                && TextUtils.equals(current.virtualAnchor.id, anchor.id)) {
            return current;
        }
        return null;
    }

    /** The anchor with its first voice, or null when it has none. */
    public static VirtualResult createVirtualResult(VirtualAnchor anchor) {
        if (anchor == null || anchor.identifers == null) {
            return null;
        }
        // Takes the first identifier that has a voice name, skipping null or blank entries. For
        // example, with a null entry, then a blank name, then a named voice, the third is used.
        for (VirtualAnchorIdentifierInfo info : anchor.identifers) {
            if (info != null && !TextUtils.isEmpty(info.voiceName)) {
                VirtualResult result = new VirtualResult();
                result.virtualAnchor = anchor;
                result.identifierInfo = info;
                return result;
            }
        }
        return null;
    }

    /**
     * Uses the same test as createVirtualResult, so every anchor kept by filterAnchors yields a
     * non-null result there.
     */
    private static boolean hasVoice(VirtualAnchor anchor) {
        if (anchor.identifers == null) {
            return false;
        }
        for (VirtualAnchorIdentifierInfo info : anchor.identifers) {
            if (info != null && !TextUtils.isEmpty(info.voiceName)) {
                return true;
            }
        }
        return false;
    }
}
