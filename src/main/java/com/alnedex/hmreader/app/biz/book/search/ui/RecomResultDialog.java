/*
 * Shows a bottom-anchored, full-screen-width dialog that lists recommended web book sources for a
 * search keyword, with a header line giving the count. The constructor builds the list and adapter
 * from the given sources. update() is then called with each new batch. A changed keyword or path
 * replaces the data and shows the dialog again. The same keyword and path either replaces the data
 * or merges it in. Merging runs on a background AsyncTask that appends new entries to the current
 * list, and posts the result back only if the dialog still holds that same list. Close taps and
 * back presses are both reported to the listener.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.alnedex.hmreader.app.biz.book.search.bean.WebBookSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RecomResultDialog extends BaseDialog2 implements View.OnClickListener {

    private Context context;
    private String keyword;
    private String path;
    private ArrayList<WebBookSource> sources;
    private WebSearchRecommendAdapter adapter;
    private LinearLayoutManager layoutManager;

    private View closeView;
    private TextView countView;
    private RecyclerView recyclerView;

    private WebSearchRecommendAdapter.RecommendActionListener listener;

    /**
     * Builds the whole UI at once, so the adapter starts with the given sources and the count
     * header is set before the dialog is shown. The dialog can be cancelled with back but not by
     * touching outside it.
     */
    public RecomResultDialog(Context context, String keyword, ArrayList<WebBookSource> sources, WebSearchRecommendAdapter.RecommendActionListener listener) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.keyword = keyword;
        this.sources = sources;
        this.listener = listener;

        setContentView(R.layout.dialog_websearch_recomresult);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = CommonUtils.getScreenWidth(context);
        window.setAttributes(params);

        closeView = findViewById(R.id.close_iv);
        closeView.setOnClickListener(this);
        countView = (TextView) findViewById(R.id.parse_count_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter = new WebSearchRecommendAdapter(getContext(), sources, keyword, listener);
        recyclerView.setAdapter(adapter);
        updateCount();
    }

    public void setPath(String path){
        this.path = path;
    }

    /**
     * Treats a null list as zero sources. For a positive count it formats the tips string with the
     * keyword and count, then colors the last occurrence of the count's digits. For example, with
     * count 12 the span covers the two characters of the final "12". With no sources it shows a
     * fixed empty-state message instead.
     */
    private void updateCount() {
        int count = 0;
        if (sources != null) {
            count = sources.size();
        }
        if (count > 0) {
            String content = String.format(getContext().getString(R.string.websearch_recomresult_count_tips), keyword, count);
            SpannableString str = new SpannableString(String.format(getContext().getString(R.string.websearch_recomresult_count_tips), keyword, count));
            int color = getContext().getResources().getColor(R.color.blur_normal);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            String countStr = String.valueOf(count);
            int start = content.lastIndexOf(countStr);
            str.setSpan(foregroundColorSpan, start, start + countStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            countView.setText(str);
        } else {
            countView.setText("暂无推荐站点");
        }
    }

    /**
     * Uses the pair (keyword, path) to tell a new search from another batch of the same search.
     * Only a new search scrolls back to the top and shows the dialog.
     */
    public void update(String keyword, ArrayList<WebBookSource> sources, String path, boolean merge) {
        boolean show = false;
        if (!TextUtils.equals(this.keyword, keyword) || !TextUtils.equals(path, this.path)) {
            show = true;
            this.keyword = keyword;
            this.sources = sources;
            this.path = path;
        } else {
            // Without merge, the list is replaced only when its size differs from the current one.
            // A batch of the same size leaves the old list in place but still refreshes the
            // adapter below.
            if (!merge) {
                if ((sources == null ? 0 : sources.size()) != (this.sources == null ? 0 : this.sources.size())) {
                    show = false;
                    this.sources = sources;
                }
            } else {
                // An empty or null incoming batch is ignored. When there is nothing to merge into,
                // the incoming list is simply adopted.
                if (sources != null && sources.size() > 0) {
                    if (ListUtils.isNotEmpty(this.sources)) {
                        new MergeSourcesTask(this, this.sources, sources).execute();
                        // Returns early because the task itself refreshes the adapter and the
                        // count once the merge finishes.
                        return;
                    } else {
                        this.sources = sources;
                    }
                }
            }
        }
        updateCount();
        if (adapter != null) {
            adapter.updateData(this.sources, this.keyword);
            adapter.notifyDataSetChanged();
        }
        if (show) {
            recyclerView.scrollToPosition(0);
            show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then tells the listener, so the listener sees the dialog already
        // closed.
        if (v == closeView) {
            dismiss();
            if (listener != null) {
                listener.onCloseClick();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Reports the back press to the listener on key down, then leaves the default dialog
        // handling in place.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onCloseClick();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Holds the dialog only through a WeakReference, so a pending merge does not keep a dismissed
     * dialog reachable.
     */
    private static class MergeSourcesTask extends AsyncTask<Void, Void, ArrayList<WebBookSource>> {

        private WeakReference<RecomResultDialog> dialogRef;
        private ArrayList<WebBookSource> existing;
        private ArrayList<WebBookSource> incoming;

        MergeSourcesTask(RecomResultDialog dialog, ArrayList<WebBookSource> existing, ArrayList<WebBookSource> incoming) {
            this.dialogRef = new WeakReference<>(dialog);
            this.existing = existing;
            this.incoming = incoming;

        }

        @Override
        protected ArrayList<WebBookSource> doInBackground(Void... voids) {
            ArrayList<String> urls = new ArrayList<>(existing.size());
            for (WebBookSource w : existing) {
                urls.add(w.url);
            }
            for (WebBookSource w : incoming) {
                if (!urls.contains(w.url)) {
                    existing.add(w);
                }
            }
            return existing;
        }

        @Override
        protected void onPostExecute(ArrayList<WebBookSource> sources) {
            super.onPostExecute(sources);
            // Applies the result only if the dialog is still alive and still holds the same list
            // object. If an update() replaced the sources during the merge, this result is
            // dropped.
            RecomResultDialog rd = dialogRef.get();
            if (rd == null || rd.sources != sources) {
                return;
            }
            if (rd.adapter != null) {
                rd.sources = sources;
                rd.adapter.updateData(rd.sources, rd.keyword);
                rd.adapter.notifyDataSetChanged();
            }
            rd.updateCount();
        }
    }
}
