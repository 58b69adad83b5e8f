/*
 * Lists search engines, each row showing the engine's icon and name. getView reuses convertView
 * together with the EngineViewHolder stored in its tag, so the views are looked up only when a row
 * is first inflated.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseSimpleAdapter;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.search.history.store.SearchEngineProvider;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchEngineAdapter extends BaseSimpleAdapter<SearchEngine> {

    public SearchEngineAdapter(Context context, List<SearchEngine> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        EngineViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.adapter_web_search_engine, null);
            holder = new EngineViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (EngineViewHolder) view.getTag();
        }
        // Rebinds on every call, since a reused row still holds the previous engine's icon and
        // name.
        holder.bind(position, dataList.get(position));
        return view;
    }

    private static final class EngineViewHolder {
        private ImageView typeIcon;
        private TextView nameText;

        public EngineViewHolder(View rootView) {
            typeIcon = (ImageView) rootView.findViewById(R.id.engine_type);
            nameText = (TextView) rootView.findViewById(R.id.engine_name);
        }

        public void bind(int position, SearchEngine searchEngine) {
            // The icon view is passed through a WeakReference, so the provider's reference alone
            // does not keep the view reachable.
            SearchEngineProvider.loadIcon(new WeakReference<ImageView>(typeIcon), searchEngine);
            nameText.setText(searchEngine.name);
        }

    }
}
