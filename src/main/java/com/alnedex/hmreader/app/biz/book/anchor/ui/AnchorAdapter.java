/*
 * Shows anchors and the user's voices in one RecyclerView, with title rows and cell rows chosen by
 * each item's type. Cells report clicks to an AnchorItemListener and track one selection by id,
 * shared across all holders. The selection starts at the anchor the player is currently using and
 * changes when a cell's select() runs. Title rows are clickable only when the adapter was built
 * with hasMore.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AnchorItem;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.List;

/**
 * 主播网格：分组标题占一行，主播与用户声音各占一格；选中的一格高亮，锁定的主播可分享解锁
 */
public class AnchorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface AnchorItemListener {
        void onTitleClicked();

        void onShareUnlockClicked(AnchorViewHolder holder, VirtualAnchor anchor, int pos);

        /** True selects the voice. */
        boolean onUserVoiceClicked(HMUserVoice voice, int pos);

        void onAnchorClicked(AnchorViewHolder holder, VirtualAnchor anchor, int pos);
    }

    private final Context context;
    /**
     * The list is held as given, not copied, so the caller's changes appear after refresh.
     */
    private final List<AnchorItem> items;
    private final boolean hasMore;
    private AnchorItemListener listener;
    /** Id of the selected anchor or batch id of the selected voice. */
    private String selectedId;

    public AnchorAdapter(Context context, List<AnchorItem> items, boolean hasMore) {
        this.context = context;
        this.items = items;
        this.hasMore = hasMore;
        // The player may be absent, in which case nothing is selected at first.
        PlayerService player = HMApp.getPlayer();
        VirtualResult current = player != null ? player.getVirtualResult() : null;
        if (current != null && current.virtualAnchor != null) {
            // A user voice converted by VoiceResultConverter has its batch id as anchor id, so a
            // playing user voice also starts out selected.
            selectedId = current.virtualAnchor.id;
        }
    }

    public void setListener(AnchorItemListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than AnchorItem.TYPE_TITLE gets an anchor cell, user voices included.
        return items.get(position).mType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == AnchorItem.TYPE_TITLE) {
            return new TitleViewHolder(inflater.inflate(R.layout.item_anchor_title, parent, false));
        }
        return new AnchorViewHolder(inflater.inflate(R.layout.item_anchor, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnchorItem item = items.get(position);
        // Title items must hold a String and the rest an HMUserVoice or VirtualAnchor, since the
        // casts here and in bind assume it.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bind((String) item.mData);
        } else {
            ((AnchorViewHolder) holder).bind(item.mData);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        TitleViewHolder(View itemView) {
            super(itemView);
        }

        void bind(String title) {
            ((TextView) itemView).setText(title);
            // Without more items to show, the title gets no click listener.
            itemView.setOnClickListener(!hasMore ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTitleClicked();
                    }
                }
            });
        }
    }

    public class AnchorViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView shareUnlockView;
        /**
         * Id of the bound item; it is compared with selectedId to decide the highlight and copied
         * into it by select.
         */
        private String id;

        AnchorViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.anchor_name);
            shareUnlockView = itemView.findViewById(R.id.anchor_share_unlock);
        }

        void bind(Object data) {
            if (data instanceof HMUserVoice) {
                final HMUserVoice voice = (HMUserVoice) data;
                id = voice.batchId;
                nameView.setText(voice.voiceName);
                shareUnlockView.setVisibility(View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener the voice is selected directly; with one, it is
                        // selected only when onUserVoiceClicked returns true.
                        if (listener == null || listener.onUserVoiceClicked(voice, getAdapterPosition())) {
                            select();
                        }
                    }
                });
            } else {
                // Any data that is not an HMUserVoice is taken to be a VirtualAnchor.
                final VirtualAnchor anchor = (VirtualAnchor) data;
                id = anchor.id;
                nameView.setText(anchor.name);
                // Visibility is set on every bind because holders are reused between locked and
                // unlocked anchors.
                shareUnlockView.setVisibility(anchor.locked ? View.VISIBLE : View.GONE);
                shareUnlockView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The holder is passed so the listener can call select on it itself.
                            listener.onShareUnlockClicked(AnchorViewHolder.this, anchor, getAdapterPosition());
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Anchor clicks never select on their own; the listener decides by
                            // calling select on the holder.
                            listener.onAnchorClicked(AnchorViewHolder.this, anchor, getAdapterPosition());
                        }
                    }
                });
            }
            // A null id never matches, so an item without an id is never highlighted.
            boolean selected = id != null && TextUtils.equals(id, selectedId);
            itemView.setSelected(selected);
            nameView.setTextColor(context.getResources().getColor(selected ? R.color.anchor_selected : R.color.gray_3));
        }

        /** Marks this cell as the chosen one. */
        public void select() {
            // Changing the shared id and redrawing all rows moves the highlight: the old cell
            // rebinds as unselected and this one as selected.
            selectedId = id;
            notifyDataSetChanged();
        }
    }
}
