/*
 * Lets the reader pick a reading font from a single-choice list that starts with the system font
 * and grows with the fonts the cache loads. Choosing any font other than the system one downloads
 * its file into the app's fonts folder the first time. apply then stores the choice through
 * ConfigUtils, tells the listener and closes the dialog. The fonts list and the adapter rows share
 * indexes, so a tap at position i selects fonts.get(i).
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.reading.data.remote.FontCache;
import com.alnedex.hmreader.app.biz.config.ConfigUtils;
import com.alnedex.hmreader.common.http.HttpManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.widget.HMToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 阅读字体的选择：系统字体和服务器给出的字体；字体文件第一次选用时下载
 */
public class FontPanel extends Dialog {

    /**
     * Called after the new font is stored and before the dialog closes; oldFont is what
     * ConfigUtils.getFontName returned before the change.
     */
    public interface OnFontChangedListener {
        /** 从 oldFont（字体文件路径）换成 newFont */
        void onFontChanged(String oldFont, Font newFont);
    }

    private final OnFontChangedListener listener;
    /**
     * Source of the font list; loadFonts writes each non-null list it gets back into it through
     * saveFontCache.
     */
    private final FontCache fontCache = new FontCache();
    /**
     * Fonts in display order, with the system entry always at index 0; show keeps it in step with
     * the adapter rows.
     */
    private final List<Font> fonts = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final ListView listView;

    public FontPanel(Context context, OnFontChangedListener listener) {
        super(context, R.style.CommonDialog);
        this.listener = listener;
        setContentView(R.layout.dialog_font_panel);
        listView = (ListView) findViewById(R.id.font_list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(fonts.get(position));
            }
        });
        // Listed at once with no id set, so the dialog can be used before the remote list arrives;
        // select treats id 0 as this entry.
        Font system = new Font();
        system.name = context.getString(R.string.font_system);
        show(Collections.singletonList(system));
        loadFonts();
    }

    private void loadFonts() {
        fontCache.loadFonts(getContext(), new ActionCallback<List<Font>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(List<Font> result) {
                // A null list leaves the current list in place, so the system font stays
                // choosable.
                if (result == null) {
                    return;
                }
                // The list is stored wrapped as an object with a single "fonts" array.
                JsonObject json = new JsonObject();
                json.add("fonts", new Gson().toJsonTree(result));
                fontCache.saveFontCache(json.toString());
                // Keeps the system entry first and appends the server fonts after it; for example,
                // the system font plus 3 server fonts gives 4 rows.
                List<Font> all = new ArrayList<>(fonts.subList(0, 1));
                all.addAll(result);
                show(all);
            }

            @Override
            public void onFailure(IflyException e) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Replaces both the fonts list and the adapter rows, then checks the row whose id equals the
     * saved typeface id; when none matches, row 0, the system font, is checked.
     */
    private void show(List<Font> list) {
        fonts.clear();
        fonts.addAll(list);
        adapter.clear();
        int current = 0;
        for (int i = 0; i < fonts.size(); i++) {
            adapter.add(fonts.get(i).name);
            if (fonts.get(i).id == ConfigUtils.getTypeface()) {
                current = i;
            }
        }
        listView.setItemChecked(current, true);
    }

    /** The font's file, fetched first when it is not on the phone yet. */
    private void select(final Font font) {
        // Id 0 is the system font: it has no file, so an empty path is stored.
        if (font.id == 0) {
            apply(font, "");
            return;
        }
        // Downloaded fonts live at files/fonts/<id>.ttf, and a file already there is used without
        // a network call.
        final File file = new File(new File(getContext().getFilesDir(), "fonts"), font.id + ".ttf");
        if (file.isFile()) {
            apply(font, file.getAbsolutePath());
            return;
        }
        // The download runs through CommonExecutor away from the main thread; the listener below
        // then applies the font or shows a toast.
        CommonExecutor.execute(new CommonExecutor.ReturnTask() {
            @Override
            public Object run() throws Exception {
                Request request = new Request.Builder().url(font.url).get().build();
                try (Response response = HttpManager.getInstance().getOkHttpClient().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        // A non-2xx reply or a missing body fails the task before anything is
                        // written.
                        throw new IOException("HTTP " + response.code() + " " + font.url);
                    }
                    // The bytes go to a .tmp file first and are renamed only after a full copy, so
                    // the isFile check above never finds a half-written font.
                    File temp = new File(file.getPath() + ".tmp");
                    temp.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        FileUtils.copy(body.byteStream(), out);
                    } finally {
                        FileUtils.closeObj(out);
                    }
                    // A failed rename fails the task with no font file in place, so choosing the
                    // font again starts a new download.
                    if (!temp.renameTo(file)) {
                        throw new IOException("can't keep " + file);
                    }
                }
                return file;
            }

            @Override
            public String getTaskName() {
                return "FontDownload";
            }
        }, new CommonExecutor.OnExecuteCompleteListener2() {
            @Override
            public void onExecuteComplete(boolean success, Object result, Throwable throwable) {
                if (success) {
                    apply(font, file.getAbsolutePath());
                } else {
                    HMToast.show(getContext(), R.string.font_download_failed);
                }
            }
        });
    }

    /**
     * The old name is read before setFont overwrites it, so the listener gets both the old and the
     * new font.
     */
    private void apply(Font font, String path) {
        String oldFont = ConfigUtils.getFontName();
        ConfigUtils.setFont(font.id, path);
        if (listener != null) {
            listener.onFontChanged(oldFont, font);
        }
        dismiss();
    }
}
