/*
 * Popup menu 140dp wide whose height wraps its rows. create inflates the layout, and the
 * constructor fills its RecyclerView with a vertical MenuAdapter over the given items. The window
 * is focusable, has a transparent background and is outside touchable, so a tap outside it
 * dismisses it. Row taps reach the listener through the adapter's holders.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;

import java.util.List;

public class MenuPopupWindow extends PopupWindow {

    private Context context;
    private List<MenuItem> items;
    /**
     * Holds the selection listener, not an adapter; it is handed to MenuAdapter and from there to
     * each row holder.
     */
    private OnMenuItemSelectedListener adapter;

    public static MenuPopupWindow create(Context context, List<MenuItem> items, OnMenuItemSelectedListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.more_menu_popup_layout, null);
        return new MenuPopupWindow(context, view, items, listener);
    }

    private MenuPopupWindow(Context context, View view, List<MenuItem> items, OnMenuItemSelectedListener listener) {

        // The final true makes the window focusable. super must come first, so setupRecyclerView
        // runs only after context, items and adapter are assigned, because it reads all three.
        super(view, CommonUtils.dp2px(context, 140.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.items = items;
        this.adapter = listener;
        setupRecyclerView(view);
        // A non-null background together with setOutsideTouchable lets touches outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new MenuAdapter(context, items, adapter));
    }

    /**
     * Called with the item bound to the tapped row, which may be null if that row was bound to no
     * item.
     */
    public interface OnMenuItemSelectedListener {

        void onItemSelected(MenuItem item);
    }
}
