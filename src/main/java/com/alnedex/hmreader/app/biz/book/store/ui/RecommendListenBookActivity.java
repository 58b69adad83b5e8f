/*
 * Opens a screen that hosts a single RecommendListenFragment, optionally passing it a
 * VirtualResult carried in the intent under "anchor".
 */
package com.alnedex.hmreader.app.biz.book.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;

public class RecommendListenBookActivity extends HMBaseActivity {

    public static void startRecommendForListen(Context context, Bundle bundle) {
        startRecommendForListen(context, null, bundle);
    }

    /**
     * Copies the extra bundle into the intent first, then adds the result, so an "anchor" already
     * present in the bundle is overwritten.
     */
    public static void startRecommendForListen(Context context, VirtualResult virtualResult, Bundle bundle) {
        Intent intent = new Intent(context, RecommendListenBookActivity_.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (virtualResult != null) {
            intent.putExtra("anchor", virtualResult);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VirtualResult virtualResult = null;
        // Any failure while reading the extra leaves the result null, and the fragment is created
        // without it.
        try {
            virtualResult = (VirtualResult) getIntent().getSerializableExtra("anchor");
        } catch (Throwable e) {
        }
        // The fragment is added only on a fresh start, because after a restore the fragment
        // manager re-adds it and adding again would duplicate it.
        if (savedInstanceState == null) {
            RecommendListenFragment fragment = RecommendListenFragment.newInstance(virtualResult);
            getSupportFragmentManager().beginTransaction().add(R.id.recommend_listen_book_fragment, fragment).commit();
        }
    }

}
