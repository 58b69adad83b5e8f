package com.alnedex.hmreader.app.biz.book.search.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnedex.hmreader.app.base.HMBaseActivity;

/**
 * 书城搜索页面
 */
public class SearchActivity extends HMBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
