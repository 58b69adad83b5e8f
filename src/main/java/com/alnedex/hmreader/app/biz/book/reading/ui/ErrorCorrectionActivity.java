package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.common.http.HttpManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 内容纠错：选一种错误、写几句说明和联系方式，报给应用的服务器。
 * type 1 为书城书的章节，2 为阅读模式下的网络书，3 为网页。
 */
public class ErrorCorrectionActivity extends HMBaseActivity {

    private static final int MAX_CONTENT = 200;
    private static final String PATH_TYPES = "book/error/types";
    private static final String PATH_REPORT = "book/error/report";

    ScrollView contentScrollView;
    NoScrollListView listView;
    EditText contentEditText;
    EditText contactEditText;
    TextView inputTextNumView;
    TextView contactUsView;
    TextView contactPhoneInfoView;
    LinearLayout contactTypeLayout;
    int type;

    private final List<String> typeIds = new ArrayList<>();
    private ArrayAdapter<String> typeAdapter;

    /** 书城书一章的错误；percent 为错误所在页在章节中的位置 */
    public static void readBookError(Activity activity, String bookId, String chapterId, String chapterName, int percent) {
        Intent intent = new Intent(activity, ErrorCorrectionActivity_.class);
        intent.putExtra(ErrorCorrectionActivity_.TYPE_EXTRA, 1);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("percent", percent);
        activity.startActivity(intent);
    }

    /** 阅读模式下网络书一章的错误 */
    public static void webErrorForReaderMode(Activity activity, String chapterName, int chapterIndex, String url, int percent) {
        Intent intent = new Intent(activity, ErrorCorrectionActivity_.class);
        intent.putExtra(ErrorCorrectionActivity_.TYPE_EXTRA, 2);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("url", url);
        intent.putExtra("percent", percent);
        activity.startActivity(intent);
    }

    /** 网页的错误；webType 1 为读网络书时 */
    public static void webErrorForWeb(Context context, String name, String url, int webType) {
        Intent intent = new Intent(context, ErrorCorrectionActivity_.class);
        intent.putExtra(ErrorCorrectionActivity_.TYPE_EXTRA, 3);
        intent.putExtra("chapterName", name);
        intent.putExtra("url", url);
        intent.putExtra("webType", webType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    void afterViews() {
        typeAdapter = new ArrayAdapter<>(this, R.layout.item_list_error_type, android.R.id.text1, new ArrayList<String>());
        listView.setAdapter(typeAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputTextNumView.setText(s.length() + "/" + MAX_CONTENT);
            }
        });
        inputTextNumView.setText("0/" + MAX_CONTENT);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        loadTypes();
    }

    /** 选中一种错误 */
    void onListItemClick(int position) {
        listView.setItemChecked(position, true);
    }

    private void loadTypes() {
        Observable.fromCallable(new Callable<JsonArray>() {
            @Override
            public JsonArray call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("errContentType", String.valueOf(type));
                JsonArray types = HttpManager.getInstance().get(PATH_TYPES, params, JsonArray.class);
                return types != null ? types : new JsonArray();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonArray>() {
                    @Override
                    public void accept(JsonArray types) throws Exception {
                        for (JsonElement element : types) {
                            JsonObject errorType = element.getAsJsonObject();
                            typeIds.add(errorType.get("id").getAsString());
                            typeAdapter.add(errorType.get("name").getAsString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handle(throwable);
                        showToast(R.string.network_not_available);
                    }
                });
    }

    private void submit() {
        int checked = listView.getCheckedItemPosition();
        final String content = contentEditText.getText().toString().trim();
        if (checked < 0 && StringUtils.isBlank(content)) {
            showToast(R.string.error_correction_empty);
            return;
        }
        final Map<String, String> params = new HashMap<>();
        Intent intent = getIntent();
        params.put("contentType", String.valueOf(type));
        params.put("contentId", String.valueOf(intent.getStringExtra("bookId")));
        params.put("chapterId", String.valueOf(intent.getStringExtra("chapterId")));
        params.put("chapterName", String.valueOf(intent.getStringExtra("chapterName")));
        params.put("errorLocation", String.valueOf(intent.getIntExtra("percent", 0)));
        params.put("pageUrl", String.valueOf(intent.getStringExtra("url")));
        params.put("errTypeId", checked >= 0 && checked < typeIds.size() ? typeIds.get(checked) : "");
        params.put("content", content);
        params.put("contactWay", contactEditText.getText().toString().trim());
        Observable.fromCallable(new Callable<JsonElement>() {
            @Override
            public JsonElement call() throws Exception {
                return HttpManager.getInstance().post(PATH_REPORT, params, JsonElement.class);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement answer) throws Exception {
                        showToast(R.string.error_correction_sent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handle(throwable);
                        showToast(R.string.error_correction_failed);
                    }
                });
    }
}
