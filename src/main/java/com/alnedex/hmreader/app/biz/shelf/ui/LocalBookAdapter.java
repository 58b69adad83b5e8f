/*
 * List adapter for scanned book files. It keeps the ticks in checkedItems, a set of item objects
 * held apart from the list. Files already on the shelf cannot be ticked. Changes report to
 * ShelfListener: updateAddToShelf with the tick count after toggles and select/deselect, and
 * onBooksChanged after a new list or a shelf refresh. getSelectedCount counts tickable files
 * rather than ticked ones, so comparing it with getCheckedCount tells whether all are ticked.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;
import com.alnedex.hmreader.app.biz.shelf.listener.ShelfListener;
import com.iflytek.lab.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the scanned book files. A file not yet on the shelf can be ticked for the shelf; a tap
 * on the row goes to the listener.
 */
public class LocalBookAdapter extends BaseAdapter {

    public interface Listener {
        void onBookClick(LocalBookItem item);
    }

    private final Context context;
    /**
     * getCount treats a null list as empty.
     */
    private List<LocalBookItem> items;
    private final Listener listener;
    private final ShelfListener shelfListener;
    /**
     * Membership uses LocalBookItem's equals and hashCode.
     */
    private final Set<LocalBookItem> checkedItems = new HashSet<>();
    /**
     * It starts at 0, so type labels show until another type is set.
     */
    private int classifyType;

    public LocalBookAdapter(Context context, List<LocalBookItem> items, Listener listener, ShelfListener shelfListener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.shelfListener = shelfListener;
    }

    /** With one file type listed (2 txt, 4 epub) the rows leave out the type. */
    public void setClassifyType(int classifyType) {
        // It does not redraw; the change shows at the next getView, e.g. after setItems.
        this.classifyType = classifyType;
    }

    /** A new list: the ticks are dropped. */
    public void setItems(List<LocalBookItem> items) {
        this.items = items;
        // The ticks are cleared with the new list so none refers to an item no longer listed.
        checkedItems.clear();
        notifyDataSetChanged();
        shelfListener.onBooksChanged();
    }

    /** The ticked files in list order. */
    public List<LocalBookItem> getSelectedItems() {
        List<LocalBookItem> selected = new ArrayList<>();
        // Walking items rather than the unordered set gives list order.
        for (LocalBookItem item : items) {
            if (checkedItems.contains(item)) {
                selected.add(item);
            }
        }
        return selected;
    }

    /** How many files can be ticked: those not on the shelf. */
    public int getSelectedCount() {
        // For example, 6 files with 2 on the shelf gives 4.
        int count = 0;
        for (LocalBookItem item : items) {
            if (!item.isOnBookShelf) {
                count++;
            }
        }
        return count;
    }

    /** How many files are ticked. */
    public int getCheckedCount() {
        return checkedItems.size();
    }

    public void toggleItem(LocalBookItem item) {
        // A file on the shelf is ignored without a redraw or a listener call.
        if (item.isOnBookShelf) {
            return;
        }
        // remove gives false when the item was not ticked, and then it is added, so each call
        // toggles.
        if (!checkedItems.remove(item)) {
            checkedItems.add(item);
        }
        notifyDataSetChanged();
        shelfListener.updateAddToShelf(getCheckedCount());
    }

    /** Ticks every file not on the shelf. */
    public void selectAll() {
        // Items already ticked are added again to the set without effect.
        for (LocalBookItem item : items) {
            if (!item.isOnBookShelf) {
                checkedItems.add(item);
            }
        }
        notifyDataSetChanged();
        shelfListener.updateAddToShelf(getCheckedCount());
    }

    public void deselectAll() {
        checkedItems.clear();
        notifyDataSetChanged();
        // The set is now empty, so 0 is passed directly.
        shelfListener.updateAddToShelf(0);
    }

    /** Drops the ticks, e.g. before the list is loaded again. */
    public void reset() {
        // No redraw and no listener call; the caller has to refresh.
        checkedItems.clear();
    }

    /** Drops the ticks of files that are on the shelf now. */
    public void refreshSelection() {
        // This removes ticks from files that have joined the shelf, so getCheckedCount counts only
        // tickable files again.
        for (LocalBookItem item : items) {
            if (item.isOnBookShelf) {
                checkedItems.remove(item);
            }
        }
        notifyDataSetChanged();
        // It reports through onBooksChanged rather than updateAddToShelf.
        shelfListener.onBooksChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public LocalBookItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.local_book_item, parent, false);
        }
        final LocalBookItem item = getItem(position);
        File file = new File(item.filePath);
        ((TextView) convertView.findViewById(R.id.local_book_name)).setText(FileUtils.getFileNameWithoutSuffix(file));
        ((TextView) convertView.findViewById(R.id.local_book_size)).setText(Formatter.formatFileSize(context, item.fileSize));
        TextView typeText = (TextView) convertView.findViewById(R.id.local_book_type);
        // File type 4 shows EPUB, and any other value shows TXT.
        typeText.setText(item.fileType == 4 ? "EPUB" : "TXT");
        // With one type listed (2 or 4), every row would show the same label, so it is hidden.
        typeText.setVisibility(classifyType == 2 || classifyType == 4 ? View.GONE : View.VISIBLE);
        TextView onShelfText = (TextView) convertView.findViewById(R.id.local_book_on_shelf);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.local_book_check);
        onShelfText.setVisibility(item.isOnBookShelf ? View.VISIBLE : View.GONE);
        checkBox.setVisibility(item.isOnBookShelf ? View.GONE : View.VISIBLE);
        checkBox.setChecked(checkedItems.contains(item));
        // Listeners are set again on each getView with this position's item, so a recycled row
        // acts on the item it now shows.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(item);
            }
        });
        // A tap on the row goes to the listener; only the checkbox toggles the tick.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBookClick(item);
            }
        });
        return convertView;
    }
}
