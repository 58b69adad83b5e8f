/*
 * Reports a content error to the app's server. Three static launchers pass a kind number, 1 for a
 * store book's chapter, 2 for a web book in reader mode and 3 for a web page, plus the fields that
 * kind has; the ones opened from the reader first add the reader's read type and shelf state. Once
 * the views are bound, afterViews fills the error type list from the server and wires the submit
 * button. submit packs the chosen type, the text, the contact and the intent extras into one
 * request.
 */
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
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.domain.ErrorType;
import com.alnedex.hmreader.app.biz.book.reading.data.ChapterService;
import com.alnedex.hmreader.app.biz.book.reading.data.remote.ErrorReportApi;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.rx.RxResult;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 内容纠错：选一种错误、写几句说明和联系方式，报给应用的服务器。
 * type 1 为书城书的章节，2 为阅读模式下的网络书，3 为网页。
 */
public class ErrorCorrectionActivity extends HMBaseActivity {

    private static final int MAX_CONTENT = 200;

    /**
     * Views of the page; afterViews uses them, so they must be bound before it runs.
     */
    ScrollView contentScrollView;
    NoScrollListView listView;
    EditText contentEditText;
    EditText contactEditText;
    TextView inputTextNumView;
    TextView contactUsView;
    TextView contactPhoneInfoView;
    LinearLayout contactTypeLayout;
    /**
     * Kind of content reported: it selects which error types loadTypes fetches and is sent as the
     * content type.
     */
    int type;

    private final ChapterService chapterService = new ChapterService();
    /**
     * Kept in step with typeAdapter: each fetched type appends its id here and its name to the
     * adapter, so row i of the list has the id at index i.
     */
    private final List<String> typeIds = new ArrayList<>();
    private ArrayAdapter<String> typeAdapter;

    /** 书城书一章的错误；percent 为错误所在页在章节中的位置 */
    public static void readBookError(Activity activity, String bookId, String chapterId, String chapterName, int percent) {
        // Kind 1 carries the book and chapter ids, so the report can name the exact chapter.
        Intent intent = new Intent(activity, ErrorCorrectionActivity_.class);
        intent.putExtra(ErrorCorrectionActivity_.TYPE_EXTRA, 1);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("percent", percent);
        startFromReader(activity, intent);
    }

    /** 阅读模式下网络书一章的错误 */
    public static void webErrorForReaderMode(Activity activity, String chapterName, int chapterIndex, String url, int percent) {
        // Kind 2 has no book id; the chapter is identified by its page url.
        Intent intent = new Intent(activity, ErrorCorrectionActivity_.class);
        intent.putExtra(ErrorCorrectionActivity_.TYPE_EXTRA, 2);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("url", url);
        intent.putExtra("percent", percent);
        startFromReader(activity, intent);
    }

    /**
     * The report of the book the reader shows carries the read type the reader was opened with and
     * whether the book is on the shelf.
     */
    private static void startFromReader(final Activity reader, final Intent intent) {
        // The reader's intent must carry a book under EXTRA_BOOK, since its id is read with no
        // null check; the read type falls back to 0 when absent.
        intent.putExtra("readType", reader.getIntent().getIntExtra(BookReadListenActivity.EXTRA_READ_TYPE, 0));
        IBook book = (IBook) reader.getIntent().getSerializableExtra(BookReadListenActivity.EXTRA_BOOK);
        // The page is started only inside the success callback, so it opens after the shelf check
        // answers and not at all if no answer comes.
        ShelfManager.getInstance().isInShelf(book.getBookId()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean inShelf) throws Exception {
                // The shelf state travels as 1 or 0, the form submit reads back with getIntExtra.
                intent.putExtra("isShelf", inShelf ? 1 : 0);
                reader.startActivity(intent);
            }
        }, RxUtils.noThrow());
    }

    /** 网页的错误；webType 1 为读网络书时 */
    public static void webErrorForWeb(Context context, String name, String url, int webType) {
        Intent intent = new Intent(context, ErrorCorrectionActivity_.class);
        intent.putExtra(ErrorCorrectionActivity_.TYPE_EXTRA, 3);
        intent.putExtra("chapterName", name);
        intent.putExtra("url", url);
        intent.putExtra("webType", webType);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    void afterViews() {
        // The adapter starts empty; loadTypes adds rows when the server answers.
        typeAdapter = new ArrayAdapter<>(this, R.layout.item_list_error_type, android.R.id.text1, new ArrayList<String>());
        listView.setAdapter(typeAdapter);
        // Single choice mode makes a new check replace the previous one, so getCheckedItemPosition
        // in submit yields at most one row.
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
                // Shows the current length against MAX_CONTENT, for example 37 characters give
                // "37/200"; the counter itself does not cut the text.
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
        // On a failed or empty answer the list stays empty; a report can then still be sent with
        // text alone.
        chapterService.fetchErrorTypes(type, null).subscribe(new Consumer<RxResult<List<ErrorType>>>() {
            @Override
            public void accept(RxResult<List<ErrorType>> result) throws Exception {
                if (!result.success() || result.data == null) {
                    showToast(R.string.network_not_available);
                    return;
                }
                for (ErrorType errorType : result.data) {
                    typeIds.add(errorType.id);
                    typeAdapter.add(errorType.name);
                }
            }
        }, RxUtils.noThrow());
    }

    private void submit() {
        int checked = listView.getCheckedItemPosition();
        final String content = contentEditText.getText().toString().trim();
        // A report needs a type or some text; either one is enough, for example no row checked
        // (-1) but "typo" entered passes.
        if (checked < 0 && StringUtils.isBlank(content)) {
            showToast(R.string.error_correction_empty);
            return;
        }
        Intent intent = getIntent();
        // Extras a kind does not set come back as null, or as 0 for numbers; a kind 3 report, for
        // example, has no bookId, chapterId or percent.
        ErrorReportApi.ErrorReportParams params = new ErrorReportApi.ErrorReportParams()
                .setContentType(String.valueOf(type))
                .setContentId(intent.getStringExtra("bookId"))
                .setChapterId(intent.getStringExtra("chapterId"))
                .setChapterName(intent.getStringExtra("chapterName"))
                .setErrorLocation(String.valueOf(intent.getIntExtra("percent", 0)))
                .setPageUrl(intent.getStringExtra("url"))
                .setReadType(intent.getIntExtra("readType", 0))
                .setIsShelf(intent.getIntExtra("isShelf", 0))
                .setErrTypeId(checked >= 0 && checked < typeIds.size() ? typeIds.get(checked) : "")
                .setContent(content)
                .setContactWay(contactEditText.getText().toString().trim());
        chapterService.reportError(params, null).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxResult<Void>>() {
                    @Override
                    public void accept(RxResult<Void> result) throws Exception {
                        // Only a successful report closes the page; on failure the user's input
                        // stays for another try.
                        if (result.success()) {
                            showToast(R.string.error_correction_sent);
                            finish();
                        } else if (result.errorType == 4) {
                            // 报错要有用户：未登录时先去登录，登录后再提交
                            showToast(result.message);
                            UserManager.getUserModule().login(ErrorCorrectionActivity.this, getLogBundle(), null, false);
                        } else {
                            showToast(R.string.error_correction_failed);
                        }
                    }
                }, RxUtils.noThrow());
    }
}
