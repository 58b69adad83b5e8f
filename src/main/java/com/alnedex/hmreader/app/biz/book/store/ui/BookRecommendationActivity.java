/*
 * Opens the recommendation web page in the app's web view activity. The url, a statistics page
 * name, the book id and the recommendation itself are passed as extras.
 */
package com.alnedex.hmreader.app.biz.book.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity_;

/**
 * 读完一本书后的推荐：H5 页面，在应用的网页页面中打开，推荐内容作为参数交给页面
 */
public class BookRecommendationActivity {

    public static final String EXTRA_RECOMMENDATION = "recommendation";

    public static void start(Context context, String url, BookRecommendation recommendation, Bundle args) {
        Intent intent = new Intent(context, HMWebViewActivity_.class);
        intent.putExtra("url", url);
        intent.putExtra("statistics", "PAGE_BOOK_RECOMMEND");
        // recommendation must not be null, since its bookId is read here.
        intent.putExtra("id", recommendation.bookId);
        intent.putExtra(EXTRA_RECOMMENDATION, recommendation);
        if (args != null) {
            // Added last, so keys in args replace the extras set above.
            intent.putExtras(args);
        }
        context.startActivity(intent);
    }
}
