/*
 * Binds the web chapter list fragment to its views and arguments. onCreate briefly makes
 * annotationHelper the current notifier, registers this fragment with it and reads "book" and
 * "isRead" from the arguments. onCreateView keeps the root view and inflates fragment_text_catalog
 * if the superclass returns none. onViewCreated fires annotationHelper, which calls onViewChanged
 * to look up the list and container, route item clicks to onItemClicked and then start the
 * presenters. onDestroyView clears every view reference, so the next view is bound again.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BoundWebChapterListFragment extends com.alnedex.hmreader.app.biz.book.catalog2.ui.WebChapterListFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in initFromBundle goes to whatever notifier is current, so annotationHelper
        // is swapped in first and the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int i) {
        T view = null;
        // Before onCreateView and after onDestroyView there is no root, so every lookup returns
        // null.
        if (rootView == null) {
            return view;
        } else {
            return (T) rootView.findViewById(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the catalog layout when the superclass builds no view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_text_catalog, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the destroyed view hierarchy is not held; onViewChanged assigns fresh views
        // for the next one.
        rootView = null;
        listView = null;
        container = null;
    }

    private void initFromBundle(Bundle savedInstanceState) {
        // Must run while annotationHelper is the current notifier, or onViewChanged would never be
        // called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, which binds the views and starts the presenters.
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either lookup is null if the layout lacks that id; only listView is checked before use.
        listView = (ListView) hasViews.internalFindViewById(android.R.id.list);
        container = (FrameLayout) hasViews.internalFindViewById(R.id.container);
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    BoundWebChapterListFragment.this.onItemClicked(i);
                }

            }
            );
        }
        // Runs after the views are bound, because the load callbacks write to listView; it runs
        // again for every new view.
        initPresenters();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // These keys are the ones WebChapterListFragment.newInstance writes.
            if (args.containsKey("book")) {
                book = ((IBook) args.getSerializable("book"));
            }
            if (args.containsKey("isRead")) {
                readMode = args.getBoolean("isRead");
            }
        }
    }

}
