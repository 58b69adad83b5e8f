/*
 * Runs the book search screen, which switches between three states. The box shows the hot keyword
 * list when empty, completions plus matching shelf books while typing, and the result fragment
 * after a search. Text changes drive showTyping. search is called from the button, the keyboard
 * action, a hot keyword, a completion or the start keyword, and it puts the trimmed keyword in the
 * box and shows the results. The searching flag keeps that setText from switching back to typing,
 * and one shelf query runs at a time.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.bean.HotKeyInfo;
import com.alnedex.hmreader.app.biz.book.bean.SuggestInfo;
import com.alnedex.hmreader.app.biz.book.search.presenter2.HotKeyPresenter;
import com.alnedex.hmreader.app.biz.book.search.presenter2.SuggestionPresenter;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.LocalBookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.WebBookRepository;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

/**
 * 书城搜索页面
 */
public class SearchActivity extends HMBaseActivity {

    /**
     * Intent extra carrying a keyword to search as soon as the screen opens.
     */
    private static final String EXTRA_KEYWORD = "keyword";

    private EditText searchEdit;
    private View hotPanel;
    private ListView hotList;
    private View suggestPanel;
    private View shelfTitle;
    private ListView shelfList;
    private ListView suggestList;
    private View resultContainer;

    private final HotKeyPresenter hotKeyPresenter = new HotKeyPresenter();
    private final SuggestionPresenter suggestionPresenter = new SuggestionPresenter();
    private SearchBookFragment resultFragment;
    /**
     * The shelf query in flight; each new keyword disposes the previous one, so a slower old
     * result cannot replace a newer list.
     */
    private Disposable shelfQuery;
    /** Set while the text is put in by a search, so that it asks for no completions. */
    private boolean searching;

    /**
     * A context that is not an activity has no task to start into, so the new-task flag is added.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the search with the keyword searched already. */
    public static void start(Context context, String keyword, Bundle args) {
        Intent intent = new Intent(context, SearchActivity.class);
        // Extras from args go in first, so a keyword key inside args is overwritten by the keyword
        // argument.
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra(EXTRA_KEYWORD, keyword);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        hotPanel = findViewById(R.id.search_hot_panel);
        hotList = (ListView) findViewById(R.id.search_hot_list);
        suggestPanel = findViewById(R.id.search_suggest_panel);
        shelfTitle = findViewById(R.id.search_shelf_title);
        shelfList = (ListView) findViewById(R.id.search_shelf_list);
        suggestList = (ListView) findViewById(R.id.search_suggest_list);
        resultContainer = findViewById(R.id.search_result_container);
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString());
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The action can arrive once for key down and once for key up. Only the down
                // event, or a null event from the soft keyboard's action button, searches, and the
                // rest are consumed.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                search(searchEdit.getText().toString());
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while search sets the text, because setText calls afterTextChanged at
                // once, and that would hide the results and load completions.
                if (!searching) {
                    showTyping(s.toString().trim());
                }
            }
        });
        initPresenters();
        // Hot keywords are requested even when a start keyword is given, so they are ready once
        // the box is cleared.
        hotKeyPresenter.loadHotKeys();
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        if (StringUtils.isNotBlank(keyword)) {
            search(keyword);
        }
    }

    private void initPresenters() {
        hotKeyPresenter.attachView(new HotKeyPresenter.HotKeyView() {
            @Override
            public void showHotKeys(List<HotKeyInfo> hotKeys) {
                // A null list gives an empty adapter, and the click listener reads this same list,
                // so each position maps to its keyword.
                final List<String> keywords = new ArrayList<>();
                if (hotKeys != null) {
                    for (HotKeyInfo hotKey : hotKeys) {
                        keywords.add(hotKey.keyword);
                    }
                }
                hotList.setAdapter(new ArrayAdapter<>(SearchActivity.this, android.R.layout.simple_list_item_1, keywords));
                hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        search(keywords.get(position));
                    }
                });
            }
        });
        suggestionPresenter.attachView(new SuggestionPresenter.SuggestionView() {
            @Override
            public void showSuggestions(List<SuggestInfo> suggestions) {
                // The keyword is read from the box when the suggestions arrive, not from the text
                // that asked for them.
                String keyword = searchEdit.getText().toString().trim();
                SearchSuggestAdapter adapter = new SearchSuggestAdapter(SearchActivity.this, suggestions, keyword);
                adapter.setOnSuggestClickListener(new SearchSuggestAdapter.OnSuggestClickListener() {
                    @Override
                    public void onSuggestClick(SuggestInfo info, int position) {
                        search(info.keyword);
                    }
                });
                suggestList.setAdapter(adapter);
            }
        });
    }

    /** While typing: the books on the shelf and the completions of the text; the hot keywords when empty. */
    private void showTyping(String keyword) {
        // Typing always hides the results; the result fragment stays attached and the next search
        // shows it again.
        resultContainer.setVisibility(View.GONE);
        boolean empty = StringUtils.isBlank(keyword);
        hotPanel.setVisibility(empty ? View.VISIBLE : View.GONE);
        suggestPanel.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Each change with text starts a completion request and a shelf query; for example, typing
        // three letters starts three of each, and each shelf query disposes the one before.
        if (!empty) {
            suggestionPresenter.loadSuggestions(keyword);
            showShelfBooks(keyword);
        }
    }

    /** The books on the shelf whose name or author holds the keyword. */
    private void showShelfBooks(final String keyword) {
        if (shelfQuery != null) {
            shelfQuery.dispose();
        }
        // Zips the three repository queries, so the list updates once after all three have
        // emitted; the matches list server books first, then local books, then web books.
        shelfQuery = Observable.zip(BookRepository.getInstance().queryBooks(false),
                LocalBookRepository.getInstance().queryLocalBooks(),
                WebBookRepository.getInstance().queryWebBooks(),
                new Function3<DTO<List<Book>>, DTO<List<LocalBook>>, DTO<List<WebBook>>, List<IBook>>() {
                    @Override
                    public List<IBook> apply(DTO<List<Book>> books, DTO<List<LocalBook>> localBooks, DTO<List<WebBook>> webBooks) {
                        List<IBook> matches = new ArrayList<>();
                        // data may be null, and addMatches skips a null list.
                        addMatches(matches, books.data, keyword);
                        addMatches(matches, localBooks.data, keyword);
                        addMatches(matches, webBooks.data, keyword);
                        return matches;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<IBook>>() {
                    @Override
                    public void accept(List<IBook> books) {
                        // The title hides when nothing matches, while the list still gets an
                        // adapter holding the empty result.
                        shelfTitle.setVisibility(ListUtils.isEmpty(books) ? View.GONE : View.VISIBLE);
                        shelfList.setAdapter(new SearchBookshelfAdapter(SearchActivity.this, books, keyword));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error from any of the three queries clears the shelf section.
                        shelfTitle.setVisibility(View.GONE);
                        shelfList.setAdapter(null);
                    }
                });
    }

    private static void addMatches(List<IBook> matches, List<? extends IBook> books, String keyword) {
        if (books != null) {
            for (IBook book : books) {
                // A case-sensitive substring test on name or author; for example, keyword "Tom"
                // matches author "Tomas" but not "tom". A book that matches on both is still added
                // once.
                if ((book.getName() != null && book.getName().contains(keyword))
                        || (book.getAuthor() != null && book.getAuthor().contains(keyword))) {
                    matches.add(book);
                }
            }
        }
    }

    /** Searches the server's books for the keyword; the results take the place of the lists. */
    private void search(String keyword) {
        // A blank keyword only shows a toast and keeps the current screen.
        if (StringUtils.isBlank(keyword)) {
            showToast("关键词不能为空");
            return;
        }
        keyword = keyword.trim();
        // The flag brackets setText so the text watcher ignores this change.
        searching = true;
        searchEdit.setText(keyword);
        // The cursor goes to the end of the trimmed keyword.
        searchEdit.setSelection(keyword.length());
        searching = false;
        hideSoftKeyboard();
        hotPanel.setVisibility(View.GONE);
        suggestPanel.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        // After the activity is recreated, the fragment manager may still hold the result
        // fragment, so it is looked up by container id before a new one is made.
        if (resultFragment == null) {
            resultFragment = (SearchBookFragment) getSupportFragmentManager().findFragmentById(R.id.search_result_container);
        }
        if (resultFragment == null) {
            // The first search creates the fragment with the keyword and later ones reuse it
            // through search, so only one result fragment is ever added to the container.
            resultFragment = SearchBookFragment.newInstance(keyword, 0, 0, null, getLogBundle(), getPagePath());
            getSupportFragmentManager().beginTransaction().add(R.id.search_result_container, resultFragment).commit();
        } else {
            resultFragment.search(keyword, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending shelf result from reaching the views of a destroyed activity.
        if (shelfQuery != null) {
            shelfQuery.dispose();
        }
        hotKeyPresenter.detachView();
        suggestionPresenter.detachView();
        super.onDestroy();
    }
}
