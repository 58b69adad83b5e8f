/*
 * Lists users who received a voice, each row showing a nickname and a receive date. It keeps its
 * own list, filled from the constructor and extended page by page through addVoices.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveVoice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 领取声音的书友列表：昵称与领取日期
 */
public class ReceiveVoiceAdapter extends BaseAdapter {

    /** Row events; the list has none yet. */
    public interface ReceiveVoiceListener {
    }

    private final Context context;
    private final List<HMReceiveVoice> voices = new ArrayList<>();
    private ReceiveVoiceListener listener;

    public ReceiveVoiceAdapter(Context context, List<HMReceiveVoice> voices) {
        this.context = context;
        if (voices != null) {
            // The entries are copied into the adapter's own list, so later changes to the caller's
            // list do not show.
            this.voices.addAll(voices);
        }
    }

    public void setListener(ReceiveVoiceListener listener) {
        this.listener = listener;
    }

    public void addVoices(List<HMReceiveVoice> more) {
        if (more != null) {
            // Appends rather than replaces, which suits paged loading; a null page is ignored and
            // does not redraw.
            voices.addAll(more);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @Override
    public HMReceiveVoice getItem(int position) {
        return voices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so both text fields are set on every call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_voice_receive, parent, false);
        HMReceiveVoice voice = getItem(position);
        ((TextView) row.findViewById(R.id.receive_name)).setText(voice.nickName);
        // receiveTime is read as milliseconds since the epoch and formatted in the device's
        // default time zone; a value of 0 or less shows an empty date.
        String date = voice.receiveTime > 0
                ? new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(voice.receiveTime)) : "";
        ((TextView) row.findViewById(R.id.receive_time)).setText(date);
        return row;
    }
}
