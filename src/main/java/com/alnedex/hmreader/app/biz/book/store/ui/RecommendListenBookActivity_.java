package com.alnedex.hmreader.app.biz.book.store.ui;

import android.os.Bundle;

import com.alnedex.hmreader.R;

/**
 * Subclass that sets RecommendListenBookActivity's layout, which holds the fragment container.
 */
public final class RecommendListenBookActivity_ extends RecommendListenBookActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_listen_book);
    }
}
