/*
 * Checks through ShelfManager whether the book is on the shelf and, if it is not, asks with a
 * two-button dialog whether to add it. The answer reaches the caller only through
 * ShelfTipCallback, and adding the book is left to the onAdded handler.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.helper;

import android.app.Activity;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.iflytek.lab.dialog.AlertDialog;

import io.reactivex.functions.Consumer;

/**
 * 离开阅读页时，书不在书架上就问一声要不要加入书架
 */
public class ShelfTipHelper {

    public interface ShelfTipCallback {
        /** 用户选了加入书架 */
        void onAdded();

        /** 书已在书架上，或用户选了不加入 */
        void onSkipped();
    }

    /** Asks only when the book is not on the shelf; a book on it goes straight to onSkipped. */
    public static void checkAndTip(final Activity activity, IBook book, final ShelfTipCallback callback) {
        // No scheduler is set here, so accept runs on whatever thread isInShelf emits on.
        ShelfManager.getInstance().isInShelf(book.getBookId()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean inShelf) throws Exception {
                // A finishing activity can no longer show a dialog, so the case counts as a skip
                // and the caller still gets a callback.
                if (inShelf || activity.isFinishing()) {
                    callback.onSkipped();
                    return;
                }
                // The left button skips and the right button adds; each button calls only its own
                // callback.
                AlertDialog dialog = new AlertDialog(activity);
                dialog.setDialogitle(R.string.read_shelf_tip_title)
                        .setMessage(R.string.read_shelf_tip_message)
                        .setLeftButton(R.string.read_shelf_tip_skip, new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onSkipped();
                            }
                        })
                        .setRightButton(R.string.read_shelf_tip_add, new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callback.onAdded();
                            }
                        });
                dialog.show();
            }
        });
    }
}
