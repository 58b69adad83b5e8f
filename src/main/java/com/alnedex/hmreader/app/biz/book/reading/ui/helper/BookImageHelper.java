/*
 * Static pass-throughs that attach an ImageView to a BookReadModel so it is shown, and detach it
 * again when hidden.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.helper;

import android.widget.ImageView;

import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;

public class BookImageHelper {

    public static void show(BookReadModel loader, ImageView imageView) {
        loader.bindView(imageView);
    }

    public static void hide(BookReadModel loader, ImageView imageView) {
        loader.unbindView(imageView);
    }
}
