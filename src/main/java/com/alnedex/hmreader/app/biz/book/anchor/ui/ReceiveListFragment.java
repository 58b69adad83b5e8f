/*
 * Pages through the friends who received a user's voice, showing their count and the list. A
 * presenter fetches numbered pages and reports back through a view interface. The pageIndex field
 * holds the last page merged into the list; scrolling to the end requests pageIndex + 1, and
 * reloadData restarts at page 1. Responses for any page other than the current or next one are
 * dropped, and the field advances only when the next page is actually appended.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.ReceiveListPresenter;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveListResp;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveVoice;

import java.util.List;

public class ReceiveListFragment extends BaseFragment2 {

    private static final String ARG_USER_ID = "userId";

    /**
     * Set by newInstance and restored from the arguments in onViewCreated, so it survives
     * recreation.
     */
    private String userId;
    private AutoLoadMoreListView listView;
    private View contentView, noReceiveView;
    private TextView friendCountView;
    private ReceiveVoiceAdapter adapter;
    private ReceiveListPresenter presenter;
    /**
     * The last page merged into the adapter, starting at 1.
     */
    private int pageIndex = 1;

    public static ReceiveListFragment newInstance(String userId) {
        ReceiveListFragment fragment = new ReceiveListFragment();
        fragment.userId = userId;
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_receive_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the presenter, because its callbacks touch listView and
        // friendCountView.
        bindViews(view);
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_USER_ID);
        }
        initPresenter();
        presenter.loadPage(pageIndex);
    }

    private void initPresenter() {
        // Built after userId has been restored from the arguments.
        presenter = new ReceiveListPresenter(userId);
        presenter.attachView(new ReceiveListPresenter.ReceiveListView() {
            @Override
            public void onLoadStart() {
                // The full loading state appears only when the list has no rows, so a load-more
                // does not hide the existing list.
                if (adapter == null || adapter.getCount() <= 0) {
                    setStateView(1);
                }
            }

            @Override
            public void onLoadFailed() {
                if (adapter == null || adapter.getCount() <= 0) {
                    setStateView(2);
                }
                // Ends the load-more indicator so scrolling can trigger it again.
                listView.setLoadingMore(false);
            }

            @Override
            public void onLoadSuccess(HMReceiveListResp fetchResp, int requestPageIndex, boolean hasMore) {
                int nextPageIndex = pageIndex + 1;
                // Drops stale replies; with pageIndex 2, pages 2 and 3 are accepted and page 1 is
                // ignored.
                if ((requestPageIndex == pageIndex) || (requestPageIndex == nextPageIndex)) {
                    friendCountView.setText(buildCountTitle(fetchResp.getTotalSize()));
                    onVoicesLoaded(fetchResp.voices, requestPageIndex);
                    listView.setLoadingMore(false);
                    // Stops further auto-loading once the server reports no more pages.
                    if (!hasMore) {
                        listView.setIsLoadAll(true);
                    }
                }
            }
        });
    }

    private String buildCountTitle(int totalSize) {
        return "已领取的书友 " + "（" + totalSize + "）";
    }

    private void setEmptyVisible(boolean visible) {
        super.setStateView(3);
        if (visible) {
            noReceiveView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noReceiveView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter pageIndex is the requested page and hides the field, which is read through
     * this.
     */
    private void onVoicesLoaded(List<HMReceiveVoice> receiveVoices, int pageIndex) {
        if (ListUtils.isEmpty(receiveVoices)) {
            // An empty reply to a load-more leaves the existing rows visible.
            if ((adapter != null) && (adapter.getCount() > 0)) {
                // 已经有数据，走到这里，代表是加载更多返回了空内容
                setEmptyVisible(false);
            } else {
                // 数据为空
                setEmptyVisible(true);
            }
        } else {
            setEmptyVisible(false);
            // Page 1 or a missing adapter replaces the whole list without changing the field,
            // which reloadData has already set to 1.
            if ((pageIndex == 1) || (adapter == null)) {
                adapter = createAdapter(receiveVoices);
                listView.setAdapter(adapter);
            } else if ((this.pageIndex + 1) == pageIndex) {
                this.pageIndex++;
                adapter.addVoices(receiveVoices);
            }
        }
    }

    private ReceiveVoiceAdapter createAdapter(List<HMReceiveVoice> receiveVoices) {
        ReceiveVoiceAdapter adapter = new ReceiveVoiceAdapter(getContext(), receiveVoices);
        // The listener overrides nothing.
        adapter.setListener(new ReceiveVoiceAdapter.ReceiveVoiceListener() {
        });
        return adapter;
    }

    @Override
    protected void reloadData() {
        // Restarts paging; the page 1 reply rebuilds the adapter.
        pageIndex = 1;
        presenter.loadPage(pageIndex);
    }

    private void bindViews(View view) {
        contentView = view.findViewById(R.id.content);
        noReceiveView = view.findViewById(R.id.no_receive_list);
        listView = (AutoLoadMoreListView) view.findViewById(R.id.receive_list);
        listView.setOnLoadingMoreListener(new AutoLoadMoreListView.OnLoadingMoreListener() {
            @Override
            public void onLoading() {
                // Requests the page after the last merged one; pageIndex only advances when that
                // reply is appended.
                presenter.loadPage(pageIndex + 1);
            }
        });
        friendCountView = (TextView) view.findViewById(R.id.friend_count);

        initStateView(view, contentView);
    }
}
