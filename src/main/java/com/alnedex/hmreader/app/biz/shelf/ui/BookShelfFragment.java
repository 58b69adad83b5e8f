/*
 * Drives the bookshelf screen. It builds a grid header holding the floating-banner slot and the
 * sign-in row, then creates a BookshelfPresenter whose showShelf callback builds a new
 * ShelfAdapter on every load. An edit mode lets the user select items to rename, move to a group
 * or delete. A tap on an item passes through isItemClickable and then openShelfItem; catalog books
 * first have their details refreshed by loadBookDetailThen before they are opened for reading or
 * listening. Most methods read the shared shelfAdapter, which is null until the first load, and
 * initShelf must run before onResume or onHiddenChanged because it creates the presenters they
 * call.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.VersionInfo;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.dialog.InputDialog;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.iflytek.lab.widget.GridViewWithHeaderAndFooter;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.AnchorBookStore;
import com.alnedex.hmreader.app.biz.book.BookOpener;
import com.alnedex.hmreader.app.biz.book.helper.BookHelper;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.CatalogCache;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.search.ui.SearchActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.oppact.OppActBannerController;
import com.alnedex.hmreader.app.biz.oppact.OppActFloatingView;
import com.alnedex.hmreader.app.biz.oppact.OppActListener;
import com.alnedex.hmreader.app.biz.oppact.OppActionRouter;
import com.alnedex.hmreader.app.biz.oppact.repository.OppContentRepository;
import com.alnedex.hmreader.app.biz.oppact.statistics.OppActStatistics;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.listener.OppActParticipateListener;
import com.alnedex.hmreader.app.biz.oppact.impl.OppActParticipator;
import com.alnedex.hmreader.app.biz.shelf.AsyncPreferences;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.shelf.task.BookIdsRequest;
import com.alnedex.hmreader.app.biz.shelf.task.ShelfLoader;
import com.alnedex.hmreader.app.biz.shelf.presenter.BookshelfPresenter;
import com.alnedex.hmreader.app.biz.shelf.presenter.SignInPresenter;
import com.alnedex.hmreader.app.biz.shelf.domain.ShelfInfo;
import com.alnedex.hmreader.app.biz.shelf.listener.ShelfCallback;
import com.alnedex.hmreader.app.biz.shelf.listener.ShelfDeleteListener;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookDeleter;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.ShelfRepository;
import com.alnedex.hmreader.app.biz.shelf.stat.ShelfStatistics;
import com.alnedex.hmreader.app.biz.shelf.ui.bookgroup.BookGroupListDialog;
import com.alnedex.hmreader.app.biz.shelf.ui.bookgroup.BookGroupMenuDialog;
import com.alnedex.hmreader.app.biz.shelf.ui.bookgroup.detail.BookGroupDetailActivity;
import com.alnedex.hmreader.app.biz.user.userinfo.stat.report.UnpublishedBookReporter;
import com.alnedex.hmreader.app.event.BookAddedEvent;
import com.alnedex.hmreader.app.event.OppActParticipatedEvent;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.common.GroupManager;
import com.alnedex.hmreader.common.report.BookStatsReporter;
import com.alnedex.hmreader.common.file.BookCoverFiles;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书架页面
 */
public class BookShelfFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ShelfDeleteListener, ShelfCallback {
    /**
     * Ids of books whose details loadBookDetailThen has already fetched successfully. The set is
     * static, so every instance of this fragment shares it, and any instance's onDestroy empties
     * it, so details are fetched again after that.
     */
    private static final Set<String> loadedBookIds = new HashSet<>();

    /**
     * Grid of shelf entries with the header from initHeaderView above them. Its header and footer
     * counts are part of the scroll offset that scrollToUpdatedBook computes.
     */
    GridViewWithHeaderAndFooter gridView;
    /**
     * Shown only while editing. enterEditMode and exitEditMode switch it together with
     * selectAllButton and editBottomBar.
     */
    TextView editModeBar;
    TextView searchBox;
    ImageView moreButton;
    TextView selectAllButton;
    View moveGroupMenu;
    TextView moveGroupButton;
    View renameMenu;
    TextView renameButton;
    View deleteMenu;
    TextView deleteButton;
    View editBottomBar;
    View signInLayout;
    TextView signInText;
    Button signInButton;// 签到
    /**
     * Holds the activity banner given to OppActBannerController. Its bottom margin grows by 52dp
     * when edit mode starts and shrinks by the same amount when it ends, so the banner stays above
     * the edit bar.
     */
    ViewGroup bottomContainer;
    /**
     * Slot inside the grid header, assigned in initHeaderView. initShelf calls initHeaderView
     * before it creates the OppActFloatingView, which is what lets that view be given this
     * container.
     */
    ViewGroup bannerContainer;

    Animation showAnimation;
    Animation hideAnimation;

    /**
     * A new instance is built for every list delivered to showShelf. It is null until the first
     * load, which is why nearly every method checks it first.
     */
    public ShelfAdapter shelfAdapter;
    /**
     * A new popup is built on each showMoreMenu call, and dismissMoreMenu sets this field back to
     * null.
     */
    public PopupWindow moreMenuPopup;
    public SignInPresenter signInPresenter;

    private View webImportGuideLayout;
    private LinearLayout listenWebpageLayout;
    private LinearLayout importLocalBookLayout;
    private View closeWebpageImportButton;

    /**
     * Set once in initShelf and restored as the page title each time the fragment becomes visible
     * again.
     */
    private String pageTitle;

    /**
     * Book and chapter last given to setUpdateBookId. showShelf hands both to every new adapter,
     * and scrollToUpdatedBook sets updateBookId to null after its scroll has run, so that scroll
     * happens only once.
     */
    private int readingChapterId;
    private String updateBookId;
    private OppActFloatingView oppActFloatingView;
    private BookshelfPresenter shelfPresenter;
    private io.reactivex.disposables.Disposable bookDetailDisposable;
    private OppActBannerController oppActBannerController;
    /**
     * Entries searched by onOppActParticipated. Removing an entry from this list leaves the
     * adapter's own list unchanged; the handler only asks the adapter to redraw.
     */
    private List<ShelfInfo> oppShelfInfos = new ArrayList<>();
    /**
     * Entry just opened for reading or listening. onStop moves it to the head of the shelf and
     * then clears this field.
     */
    private ShelfInfo pendingShelfInfo;
    /**
     * Created with this fragment as its ShelfCallback. Its load() runs each time showShelf has set
     * a new adapter.
     */
    private ShelfLoader shelfLoader;
    /**
     * Optional hook supplied by the host. It is null-checked before every call.
     */
    private OnAddBookListener addBookListener;

    /**
     * Host hook, called when the user picks an add-book option other than the local or web ones,
     * or taps an invalid catalog slot that carries no activity.
     */
    public interface OnAddBookListener{
        void onAddBookButtonClick();
    }

    /**
     * Setup order matters here. The header comes first because it creates bannerContainer, then
     * both presenters, then the first shelf load and the sign-in check. Each call adds the banner
     * and the floating view as listeners on the shared opp manager, and only onDestroyView removes
     * them again.
     */
    public void initShelf(){
        pageTitle = getString(R.string.tab_shelf);
        initHeaderView();
        // The column count also feeds scrollToUpdatedBook. It multiplies the header and footer
        // count by getNumColumns to turn an item index into a grid position.
        gridView.setNumColumns(3);
        hideToolBar();
        initShelfPresenter();
        initLotteryPresenter();
        shelfLoader = new ShelfLoader(this);
        // Only starts the first load. The grid gets its adapter later, when the presenter calls
        // showShelf.
        shelfPresenter.loadShelf(getContext());
        signInPresenter.signIn(getContext());
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the more button also closes the import guide for good, because
                // hideImportGuide stores the closed flag.
                hideImportGuide();
                showMoreMenu();
            }
        });

        editBottomBar.setVisibility(View.GONE);

        setupSearchBox();

        //运营活动
        oppActBannerController = new OppActBannerController("1", bottomContainer);

        // Forwards the banner's show, click and finish events to statistics under this page's
        // path. Content that has no activity attached is not reported.
        oppActBannerController.setCallback(new OppActListener.OppActCallback() {
            @Override
            public void onShow(OppActListener listener, OppContent content) {
                if(content.activity != null){
                    OppActStatistics.show(getPagePath(), content.activity);
                }

            }

            @Override
            public void onClick(OppActListener listener, OppContent content) {
                if(content.activity != null){
                    OppActStatistics.click(getPagePath(), content.activity);
                }

            }

            @Override
            public void onFinish(OppActListener listener, OppContent content) {
                if(content.activity != null){
                    OppActStatistics.finish(getPagePath(), content.activity);
                }

            }
        });

        // Lets the opp manager push content to the banner. It is paired with removeListener in
        // onDestroyView.
        UserManager.getOppManager().addListener(oppActBannerController);

        //浮层广告
        oppActFloatingView = new OppActFloatingView("1", bannerContainer);
        UserManager.getOppManager().addListener(oppActFloatingView);

    }

    protected void setupSearchBox() {
        String searchTips = ConfigManager.getConfig().getSearchTips();
        // Uses the search tip from remote config, and falls back to the bundled default string
        // when StringUtils.isBlank says the configured tip is blank.
        String tipContent = StringUtils.isBlank(searchTips) ? getString(R.string.default_search_tip): searchTips;
        searchBox.setHint(tipContent);
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(getActivity());
            }
        });
    }

    /**
     * Inflates the header with a null parent, so the root's layout_ attributes are not applied,
     * and adds it to the grid. The header listens for children added to or removed from the banner
     * slot.
     */
    public void initHeaderView(){
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.shelf_header_layout, null);
        bannerContainer = (ViewGroup) headerView.findViewById(R.id.banner_parent);

        //观察bannerContainer的变化，在每次成功插入或移除时刷新书架内容
        bannerContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // A floating view added to or removed from the slot changes the header's height,
                // so the grid is redrawn. If no shelf has loaded yet there is no adapter and the
                // change is ignored.
                if (shelfAdapter != null) {
                    shelfAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (shelfAdapter != null) {
                    shelfAdapter.notifyDataSetChanged();
                }
            }
        });

        /**签到布局**/
        signInLayout = headerView.findViewById(R.id.sign_in_layout);
        signInText = (TextView) headerView.findViewById(R.id.sign_in_tv);
        signInButton = (Button) headerView.findViewById(R.id.btn_sign_in);
        // The header's sign-in button goes through doSignIn, which takes part in the activity and
        // does not go through SignInPresenter.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSignIn();
            }
        });

        gridView.addHeaderView(headerView);
    }

    /**
     * Builds a new focusable popup, 140dp wide, with four actions: import local books, edit, back
     * up the shelf and restore it. Import and edit close the popup themselves. Backup and restore
     * first show a confirmation dialog and call the presenter only on OK.
     */
    public void showMoreMenu() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.shelf_more_layout, null);
        moreMenuPopup = new PopupWindow(view, CommonUtils.dp2px(getContext(), 140.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView importButton = (TextView) view.findViewById(R.id.shelf_more_import);
        TextView editButton = (TextView) view.findViewById(R.id.menu_bookshelf_edit);
        TextView copyButton = (TextView) view.findViewById(R.id.copy_bookshelf);
        TextView restoreButton = (TextView) view.findViewById(R.id.restore_bookshelf);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocalBooks();
                dismissMoreMenu();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
                dismissMoreMenu();
            }
        });
        // The backup message is filled in with the absolute path of the backup directory, so the
        // user sees where the copy will be written.
        copyButton.setOnClickListener(view1 -> new AlertDialog(getContext())
                .setMessage(String.format(getString(R.string.book_shelf_copy_dlg_content), BookCoverFiles.getBackupDir().getAbsolutePath()))
                .setRightButton(R.string.alert_ok, view2 -> shelfPresenter.backupBookshelf(getContext()))
                .setLeftButton(R.string.alert_cancel)
                .show());
        restoreButton.setOnClickListener(view1 -> new AlertDialog(getContext())
                .setMessage(R.string.book_shelf_restore_dlg_content)
                .setLeftButton(R.string.alert_cancel)
                .setRightButton(R.string.alert_ok, view2 -> shelfPresenter.restoreBookshelf(getContext()))
                .show());
        // A transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        moreMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        moreMenuPopup.setOutsideTouchable(true);
        // Places the popup below the more button, shifted 30dp to the left and 7dp up from the
        // button's lower-left corner.
        moreMenuPopup.showAsDropDown(moreButton, -CommonUtils.dp2px(getContext(), 30.0F), -CommonUtils.dp2px(getContext(), 7.0F));
    }

    /**
     * Clears the reading record before opening the local book picker. Both the more menu and the
     * import guide use this path; the add-book menu opens the picker directly.
     */
    private void openLocalBooks() {
        BookHelper.clearReadingRecord();
        LocalBookActivity.start(getContext(), false);
    }

    /**
     * Setting the field to null after dismissing makes a second call do nothing.
     */
    public void dismissMoreMenu() {
        if(moreMenuPopup != null){
            moreMenuPopup.dismiss();
            moreMenuPopup = null;
        }
    }

    /**
     * Maps each sign-in result onto the header row. Unavailable hides the row, failure shows it
     * with the message and an enabled button, and success switches the button to its signed state.
     */
    private void initLotteryPresenter() {
        signInPresenter = new SignInPresenter();
        signInPresenter.attachView(new SignInPresenter.SignInView() {
            @Override
            public void showSignInUnavailable() {
                hideSignIn();
            }

            @Override
            public void showSignInFailure(String message) {
                showSignIn(message);
            }

            @Override
            public void showSignInSuccess(String message) {
                showSignedIn(message);
            }
        });
    }

    public void hideSignIn() {
        signInLayout.setVisibility(View.GONE);
    }

    /**
     * Makes the row visible and enables the button again. It does not restore the text, color or
     * background that showSignedIn changed.
     */
    public void showSignIn(String text) {
        signInLayout.setVisibility(View.VISIBLE);
        signInText.setText(text);
        signInButton.setEnabled(true);
    }


    /**
     * Disables the button and changes its text, color and background. It leaves the row's
     * visibility alone, so it shows only if the row is already visible.
     */
    public void showSignedIn(String text) {
        signInButton.setText(R.string.sign_lottery_sel);
        signInButton.setTextColor(getContext().getResources().getColor(R.color.signed_color));
        signInText.setText(text);
        signInButton.setBackgroundResource(R.drawable.sign_share_sel);
        signInButton.setEnabled(false);
    }

    private void initShelfPresenter() {
        shelfPresenter = new BookshelfPresenter();
        shelfPresenter.attachView(new BookshelfPresenter.ShelfView() {
            @Override
            public void showLoading() {
                // The loading view appears only when there is nothing on screen yet, meaning no
                // adapter or an empty list. A reload over a shelf that already has entries does
                // not show it.
                if(shelfAdapter == null || !ListUtils.isNotEmpty(shelfAdapter.getShelfInfos())){
                    showLoadingView();
                }
            }

            @Override
            public void hideLoading() {
                hideLoadingView();
            }

            @Override
            public void showShelf(List<ShelfInfo> shelfInfos, List<Book> notPublished, List<OppContent> actContents, List<OppContent> ads) {
                // Each list that arrives builds a new adapter that carries the remembered reading
                // book and chapter. The method then leaves edit mode, reattaches both click
                // listeners and starts the shelf loader. Nothing happens when the grid reference
                // is null.
                if(gridView != null) {
                    if(shelfInfos != null && shelfInfos.size() >= 2) {
                        // Debug log of the last-read times of the first two entries. It runs only
                        // when the list has at least two entries.
                        Logging.d("BookShelfFragment", "first time: " + shelfInfos.get(0).lastReadTime);
                        Logging.d("BookShelfFragment", "second time: " + shelfInfos.get(1).lastReadTime);
                    }
                    reportUnpublishedBooks(shelfInfos);
                    shelfAdapter = new ShelfAdapter(gridView, getActivity(), shelfInfos, BookShelfFragment.this);
                    shelfAdapter.setReadingBookId(updateBookId);
                    shelfAdapter.setReadingChapterId(readingChapterId);
                    gridView.setAdapter(shelfAdapter);
                    // Leaving edit mode here also takes back the 52dp banner margin if the edit
                    // bar was still visible, and hides the edit controls for the new adapter.
                    exitEditMode();
                    gridView.setOnItemLongClickListener(BookShelfFragment.this);
                    gridView.setOnItemClickListener(BookShelfFragment.this);
                    if(shelfLoader != null)
                        shelfLoader.load();
                }
            }
        });
    }

    /**
     * Registration with the event bus is undone in onDestroyView, so events arrive only while the
     * view exists. Both handlers below are marked sticky, so an event posted before registration
     * is still delivered once this registers.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyStatusBarMargin(view);
        initGuideViews(view);
        EventBusManager.register(this, 4, 9);
        reportPageShown();
    }

    private void initGuideViews(View view) {
        webImportGuideLayout = view.findViewById(R.id.web_and_import_guide_layout);
        // The guide is shown only when the closed flag has never been stored and
        // VersionInfo.isXfyd() is true. hideImportGuide is what writes that flag.
        if(AsyncPreferences.getInstance().getBoolean("close.shelf.guide", false) || !VersionInfo.isXfyd()) {
            webImportGuideLayout.setVisibility(View.GONE);
        } else {
            webImportGuideLayout.setVisibility(View.VISIBLE);
        }

        listenWebpageLayout = (LinearLayout) view.findViewById(R.id.listen_webpage_layout);
        listenWebpageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImportGuide();
                ShelfStatistics.reportGuideWebClick();
                BookReadListenActivity.webSearch(getContext(), null, false, getLogBundle());
            }
        });

        importLocalBookLayout = (LinearLayout) view.findViewById(R.id.import_local_book_layout);
        importLocalBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImportGuide();
                ShelfStatistics.reportGuideImportClick();
                openLocalBooks();
            }
        });

        closeWebpageImportButton = view.findViewById(R.id.close_webpage_import_btn);
        closeWebpageImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShelfStatistics.reportGuideClose();
                hideImportGuide();
            }
        });
    }
    /**
     * Hides the guide and stores the closed flag asynchronously. initGuideViews checks that flag,
     * so the guide stays hidden on later visits too.
     */
    private void hideImportGuide(){
        webImportGuideLayout.setVisibility(View.GONE);
        AsyncPreferences.getInstance().putBooleanAsync("close.shelf.guide", true);
    }
    public void refreshShelf(){
        loadShelfData();
    }

    /**
     * After the base class handles the play button, redraws the shelf entries if a shelf is
     * loaded.
     */
    @Override
    public void btnPlayFragment() {
        super.btnPlayFragment();
        if (shelfAdapter != null) {
            shelfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the shelf, resets the delete label to zero and scrolls to the updated book. The
     * scroll uses whatever adapter exists at this moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadShelfData();
        if (deleteButton != null) {
            deleteButton.setText(getString(R.string.delete_selected, 0));
        }
        scrollToUpdatedBook();
    }

    /**
     * Leaving the page always drops edit mode, provided a shelf has loaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        exitEditMode();
    }

    /**
     * Stores the book and chapter so the next adapter built in showShelf gets them. If an adapter
     * already exists, they are pushed to it and the grid is redrawn at once.
     */
    public void setUpdateBookId(String bookId, int chapterId) {
        this.updateBookId = bookId;
        this.readingChapterId = chapterId;

        if (shelfAdapter != null) {
            shelfAdapter.setReadingBookId(bookId);
            shelfAdapter.setReadingChapterId(chapterId);
            shelfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls the grid to the book named by updateBookId. The grid position is the item index plus
     * one full row of columns for each header and footer. For example, index 4 in three columns
     * with one header and no footer gives position 4 + 3 × (1 + 0) = 7.
     */
    private void scrollToUpdatedBook() {
        Logging.d("BookShelfFragment", "BookShelfFragment onResume: updateBookId=" + updateBookId
                + "; bookGridView.getHeaderViewCount()=" + gridView.getHeaderViewCount());
        if (!StringUtils.isEmpty(updateBookId) && shelfAdapter != null && gridView != null) {
            final int bookIndex = shelfAdapter.positionOfBook(updateBookId);
            // If the book is not on the shelf, its index is below 0, so nothing is posted and
            // updateBookId keeps its value.
            final int position = bookIndex + gridView.getNumColumns()
                    * (gridView.getHeaderViewCount() + gridView.getFooterViewCount());
            if (bookIndex >= 0) {
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.smoothScrollToPosition(position);
                        // The id is cleared only when the posted scroll actually runs after
                        // layout, not when it is scheduled.
                        updateBookId = null;
                    }
                });
            }
        }
    }

    /**
     * Reports the host's page path only when the host is an HMBaseActivity and this fragment is
     * currently visible.
     */
    private void reportPageShown() {
        FragmentActivity activity = getActivity();
        if(activity instanceof HMBaseActivity && isVisible()){
            ShelfStatistics.reportPath(((HMBaseActivity) activity).getPagePath());
        }
    }

    /**
     * Leaves edit mode first, then clears the adapter's selection. It relies on shelfAdapter being
     * non-null.
     */
    public void clearSelection() {
        exitEditMode();
        shelfAdapter.clearSelection();
    }

    /**
     * 全选/反选
     */
    public void toggleSelectAll(){
        // Switches between selecting all and selecting none, based on isAllSelected. It then
        // updates the delete count, and the toggle label offers the opposite action: select all
        // after clearing, unselect all after selecting.
        if (shelfAdapter != null) {
            if(isAllSelected()){
                shelfAdapter.deselectAll();
                shelfAdapter.notifyDataSetChanged();
                int selectedCount = shelfAdapter.getSelectedCount();
                if (deleteButton != null) {
                    deleteButton.setText(getString(R.string.delete_selected, selectedCount));
                }
                selectAllButton.setText(R.string.select_all);
            }else{
                shelfAdapter.selectAll();
                shelfAdapter.notifyDataSetChanged();
                int selectedCount = shelfAdapter.getSelectedCount();
                if (deleteButton != null) {
                    deleteButton.setText(getString(R.string.delete_selected, selectedCount));
                }
                selectAllButton.setText(R.string.unselect_all);
            }
        }
    }

    /**
     * Counts as all selected once the selection reaches the item count minus one and minus one per
     * group name. For example, 10 items and 2 group names give a threshold of 10 − 1 − 2 = 7, so 7
     * or more selected counts as all. Needs a non-null adapter.
     */
    public boolean isAllSelected(){
        //不计算最后一项和分组
        return shelfAdapter.getSelectedCount() >= shelfAdapter.getCount() - 1 - ListUtils.size(GroupManager.getInstance().getGroupNames());
    }

    /**
     * Takes part in the activity content loaded now from OppContentRepository. Only a success
     * changes the UI, and only while the fragment is still attached, because the result can arrive
     * after it has detached. Start and failure do nothing.
     */
    public void doSignIn() {
        OppActParticipator participator = new OppActParticipator();
        participator.setListener(new OppActParticipateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(OppActParticipateResult result) {
                if (isAdded()) {
                    showSignedIn(result.description);
                }
            }

            @Override
            public void onFailure(IflyException e) {

            }
        });

        participator.participate(getContext(), new OppContentRepository().load(getContext()));
    }

    /**
     * Opens search with the fragment's context; the search box itself uses the activity.
     */
    public void openSearch() {
        SearchActivity.start(getContext());
    }

    /**
     * The result arrives later through the presenter's showShelf callback, which replaces the
     * adapter.
     */
    public void loadShelfData() {
        shelfPresenter.loadShelf(getContext());
    }

    /**
     * Does nothing when no shelf has loaded or nothing is selected. Cancel only closes the dialog;
     * confirming runs deleteSelectedBooks.
     */
    public void confirmDeleteBooks() {
        if (shelfAdapter == null || shelfAdapter.getSelectedCount() == 0) {
            return;
        }
        new AlertDialog(getContext()).setDialogitle(R.string.delete_book_title)
                .setMessage(R.string.delete_book_des)
                .setLeftButton(R.string.cancel, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setRightButton(R.string.delete_book, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSelectedBooks();
                    }
                })
                .show();
    }

    /**
     * Runs only when the selection is not empty. Once a group is chosen, every selected entry
     * whose canRenameOrGroup is true gets that group name and is saved.
     */
    public void showMoveToGroupDialog() {
        if(shelfAdapter != null) {
            final Set<ShelfInfo> selectedItems = shelfAdapter.getSelectedItems();
            if(!selectedItems.isEmpty()) {
                new BookGroupListDialog(getContext(), new BookGroupListDialog.OnGroupChosenListener() {
                    @Override
                    public void onGroupChosen(String groupName) {
                        boolean success = false;
                        for (ShelfInfo shelfInfo : selectedItems) {
                            // Entries that cannot be renamed or grouped are skipped silently. The
                            // failure toast appears only if none of the selected entries could be
                            // moved.
                            if(shelfInfo != null && shelfInfo.canRenameOrGroup()) {
                                IBook book = shelfInfo.book;
                                book.setGroupName(groupName);
                                // Each save is started and left to run; its result and any error
                                // are not observed here.
                                ShelfManager.getInstance().saveBook(book).subscribe();
                                success = true;
                            }
                        }
                        // The shelf reloads and the group is registered with GroupManager only
                        // after at least one book actually moved.
                        if(success) {
                            shelfPresenter.loadShelf(getContext());
                            GroupManager.getInstance().addGroup(groupName);
                            showToast(R.string.move_book_group_success);
                        } else {
                            showToast(R.string.move_book_group_failed);
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * Works only when exactly one entry is selected; any other count does nothing. An entry that
     * cannot be renamed gets a failure toast instead of the input dialog.
     */
    public void showRenameDialog() {
        if(shelfAdapter == null) {
            return;
        }
        final Set<ShelfInfo> selectedItems = shelfAdapter.getSelectedItems();
        if(selectedItems.size() == 1) {
            for (ShelfInfo selectedItem : selectedItems) {
                if(selectedItem != null && selectedItem.canRenameOrGroup()) {
                    final IBook selectedBook = selectedItem.book;
                    InputDialog inputDialog = new InputDialog(getContext(), getString(R.string.book_shelf_menu_rename_dialog_title), getString(R.string.book_shelf_menu_rename_hint), new InputDialog.OnInputListener() {
                        @Override
                        public boolean inputComplete(String text) {
                            // Renames the same book object the shelf entry holds, saves it and
                            // redraws just that row in place.
                            selectedBook.setName(text);
                            ShelfManager.getInstance().saveBook(selectedBook).subscribe();
                            if (shelfAdapter != null) {
                                int position = shelfAdapter.positionOfBook(selectedBook.getBookId());
                                shelfAdapter.refreshItem(position);
                            }

                            // If the player's current book has the same id, its name is updated
                            // too, so the player's book object carries the new name.
                            PlayerService player = HMApp.getPlayer();
                            if(player != null){
                                IBook currentBook = player.getCurrentBook();
                                if(currentBook != null && TextUtils.equals(currentBook.getBookId(),selectedBook.getBookId())){
                                    currentBook.setName(text);
                                }
                            }
                            return true;
                        }
                    });
                    // The new name is limited to 40 characters.
                    inputDialog.setMaxCount(40);
                    inputDialog.show();
                } else {
                    showToast(R.string.book_shelf_menu_rename_failed);
                    return;
                }
            }
        }
    }

    /**
     * Sorts the valid selected books by their concrete type and passes each list to BookDeleter.
     * Activity content on any selected entry is marked hidden and collected whether or not the
     * entry's book is valid.
     */
    private void deleteSelectedBooks() {
        if (shelfAdapter == null)
            return;

        Set<ShelfInfo> selectedItems = shelfAdapter.getSelectedItems();
        if (selectedItems.isEmpty()) {
            return;
        }

        List<Book> booksToDelete = new ArrayList<>();
        List<LocalBook> localBooksToDelete = new ArrayList<>();
        List<WebBook> webBooksToDelete = new ArrayList<>();
        List<OppContent> opps = new ArrayList<>();

        // Null entries are skipped. An entry whose book is missing or invalid can still contribute
        // its activity content.
        for (ShelfInfo item : selectedItems) {
            if (item == null) {
                continue;
            }
            IBook shelfItem = item.book;
            if (shelfItem != null && shelfItem.isValid()) {
                if (shelfItem instanceof Book) {
                    booksToDelete.add((Book) shelfItem);
                } else if (shelfItem instanceof LocalBook) {
                    localBooksToDelete.add((LocalBook) shelfItem);
                } else if (shelfItem instanceof WebBook) {
                    webBooksToDelete.add((WebBook) shelfItem);
                }
            }
            //收集广告信息
            OppContent oppContent = item.oppContent;
            // Setting isShow to false hides the content in memory, and OppContentRepository.hide
            // receives the whole collected list afterwards.
            if(oppContent != null){
                //设置为不显示
                oppContent.isShow = false;
                opps.add(oppContent);
            }
        }

        // Local, catalog and web books each go to their own deleter call.
        BookDeleter.deleteLocalBooks(localBooksToDelete);
        BookDeleter.deleteBooks(booksToDelete);
        BookDeleter.deleteWebBooks(webBooksToDelete);

        // Clears the whole catalog cache, not only the entries of the deleted books.
        CatalogCache.clearCache();

        shelfAdapter.removeSelectedItems(false);

        // A request for the deleted catalog book ids is sent only when catalog books were deleted.
        // Local and web books are never part of it.
        BookIdsRequest request = new BookIdsRequest(null);
        if (ListUtils.isNotEmpty(booksToDelete)) {
            Map<String, Object> params = buildDeleteParams(booksToDelete);
            request.submit(params);
        }
        shelfAdapter.clearSelection();
        refreshAfterDelete();
        OppContentRepository.hide(opps);
        // Only catalog books are passed to the stats reporter.
        BookStatsReporter.getInstance().report(booksToDelete);

    }

    /**
     * Puts all catalog book ids into one "bookIds" value, using a converter that maps each Book to
     * its bookId. The separator is whatever ListUtils.toString produces.
     */
    private Map<String, Object> buildDeleteParams(List<Book> booksToDelete) {
        Map<String, Object> params = new HashMap<>();
        params.put("bookIds", ListUtils.toString(booksToDelete, new ListUtils.Converter() {
            @Override
            public Object convert(Object obj) {
                return toBookId((Book) obj);
            }

            public String toBookId(Book book) {
                return book.bookId;
            }
        }));
        return params;
    }


    /**
     * Undoes enterEditMode, and does nothing when no shelf has loaded. It shows the tabs, search
     * box, more button and player view again and hides the edit controls.
     */
    public void exitEditMode() {
        if (shelfAdapter != null) {

            // The 52dp margin is taken back only while the edit bar is still visible, so each
            // addition is paired with one removal. Calling this twice, or outside edit mode,
            // leaves the margin unchanged.
            if ( editBottomBar != null && editBottomBar.getVisibility() == View.VISIBLE) {
                if(bottomContainer != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
                    params.bottomMargin -= CommonUtils.dp2px(getActivity(), 52.0F);
                    bottomContainer.setLayoutParams(params);
                }
            }

            shelfAdapter.exitEditMode();
            shelfAdapter.notifyDataSetChanged();
            editModeBar.setVisibility(View.GONE);
            showTabLayout();
            selectAllButton.setVisibility(View.GONE);
            editBottomBar.setVisibility(View.GONE);
            searchBox.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            playerAnimImageView.setVisibility(View.VISIBLE);
            if (deleteButton != null) {
                deleteButton.setText(getString(R.string.delete_selected, 0));
            }
        }
    }


    /**
     * Hides the toolbar, tabs, search box, more button and player view, shows the select-all
     * button and edit bar, and resets the delete label to zero. Does nothing when no shelf has
     * loaded.
     */
    public void enterEditMode() {
        if (shelfAdapter != null) {

            // The margin is raised only when the edit bar is not already visible, so repeated
            // calls do not add 52dp more than once.
            if (editBottomBar != null && editBottomBar.getVisibility() != View.VISIBLE) {
                if(bottomContainer != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
                    params.bottomMargin += CommonUtils.dp2px(getActivity(), 52.0F);
                    bottomContainer.setLayoutParams(params);
                }
            }

            editModeBar.setVisibility(View.VISIBLE);
            hideToolBar();
            hideTabLayout();
            selectAllButton.setVisibility(View.VISIBLE);
            editBottomBar.setVisibility(View.VISIBLE);
            searchBox.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            playerAnimImageView.setVisibility(View.GONE);
            shelfAdapter.setEditMode(true);
            if (deleteButton != null) {
                deleteButton.setText(getString(R.string.delete_selected, 0));
            }
        }
    }


    /**
     * Always returns true, so a long press consumes the gesture. Group entries open a
     * rename/delete menu; other entries enter edit mode with the pressed entry already selected.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The last index of the adapter's list is the trailing add entry, so a long press there
        // does nothing.
        if (shelfAdapter != null && position != shelfAdapter.getShelfInfos().size() - 1) {
            List<ShelfInfo> shelfInfos = shelfAdapter.getShelfInfos();
            if(ListUtils.isEmpty(shelfInfos)) {
                return true;
            }
            final ShelfInfo info = shelfInfos.get(position);
            // 5: 书籍分组
            if (info.showType == ShelfInfo.TYPE_BOOK_GROUP) {
                new BookGroupMenuDialog(getContext(), new BookGroupMenuDialog.BookGroupMenuListener() {
                    @Override
                    public void onRename(String newName) {
                        // Renaming a group to its current name does nothing.
                        if(!info.bookGroup.name.equals(newName)) {
                            changeBookGroup(info, newName, position);
                        }
                    }

                    @Override
                    public void onDelete() {
                        confirmDeleteGroup(info);
                    }
                }).show();
            } else {
                // The delete label is refreshed directly after selecting the item, so it shows the
                // count including this press.
                enterEditMode();
                shelfAdapter.selectItem(position);
                deleteButton.setText(getString(R.string.delete_selected, shelfAdapter.getSelectedCount()));
            }
        }
        return true;
    }

    /**
     * Swaps the old name for the new one in GroupManager and on the group entry itself, then
     * redraws only that row without reloading the shelf.
     */
    private void changeBookGroup(final ShelfInfo groupInfo, String newName, int position) {
        GroupManager.getInstance().removeGroup(groupInfo.bookGroup.name);
        GroupManager.getInstance().addGroup(newName);
        groupInfo.bookGroup.setName(newName);
        if (shelfAdapter != null) {
            shelfAdapter.refreshItem(position);
        }
    }

    /**
     * On confirmation, removes the group from GroupManager, sets the entry's group name to an
     * empty string and reloads the shelf. The left button has no listener and only closes the
     * dialog.
     */
    private void confirmDeleteGroup(final ShelfInfo info) {
        new AlertDialog(getActivity()).setMessage(getString(R.string.delete_book_group_tip))
                .setLeftButton("取消")
                .setRightButton(getString(R.string.delete_book_group), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupManager.getInstance().removeGroup(info.bookGroup.name);
                        info.bookGroup.setName("");
                        shelfPresenter.loadShelf(getContext());
                    }
                })
                .show();
    }

    /**
     * Called back on each selection change. It updates the delete count, the enabled state of
     * rename, move and delete, and the select-all label. For example, 1 selected enables all
     * three, 2 selected disables only rename, and 0 disables all of them.
     */
    @Override
    public void onDeleteNum(int num) {
        if (deleteButton != null) {
            deleteButton.setText(getString(R.string.delete_selected, num));
        }
        updateEditMenuState(num);
        if(shelfAdapter != null) {
            if(isAllSelected()){
                selectAllButton.setText(R.string.unselect_all);
            }else{
                selectAllButton.setText(R.string.select_all);
            }
        }
    }

    /**
     * 根据选中数量刷新编辑按钮状态
     * @param selectedCount 选中的书籍数量
     */
    private void updateEditMenuState(int selectedCount) {
        // 修改状态标示 1.修改名称 2.修改分组 3.删除
        // 1.选中数量是否为1 2.选中数量是否大于0 3.选中数量是否大于0
        if (selectedCount == 1) {
            // Each menu is drawn with its normal color and icon when enabled, and with gray_C and
            // the gray icon when disabled.
            renameMenu.setEnabled(true);
            renameButton.setTextColor(getResources().getColor(R.color.shelf_manager_menu));
            renameButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_rename, 0, 0, 0);
        } else {
            renameMenu.setEnabled(false);
            renameButton.setTextColor(getResources().getColor(R.color.gray_C));
            renameButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_rename_gray, 0, 0, 0);
        }
        // Move and delete use the same rule, any selection above zero, but are switched as
        // separate blocks.
        if (selectedCount > 0) {
            moveGroupMenu.setEnabled(true);
            moveGroupButton.setTextColor(getResources().getColor(R.color.shelf_manager_menu));
            moveGroupButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_move_group, 0, 0, 0);
        } else {
            moveGroupMenu.setEnabled(false);
            moveGroupButton.setTextColor(getResources().getColor(R.color.gray_C));
            moveGroupButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_move_group_gray, 0, 0, 0);
        }
        if (selectedCount > 0) {
            deleteMenu.setEnabled(true);
            deleteButton.setTextColor(getResources().getColor(R.color.red));
            deleteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_delete, 0, 0, 0);
        } else {
            deleteMenu.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.gray_C));
            deleteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_shelf_menu_delete_gray, 0, 0, 0);
        }
    }

    /**
     * Asks before removing a book the publisher has taken off the shelf. The cancel button gets a
     * null listener and only closes the dialog.
     */
    public void confirmOffShelf(final Book book) {
        new AlertDialog(getContext()).
                setMessage(R.string.off_shelf_message).
                setLeftButton(R.string.off_shelf_cancel, null).
                setRightButton(R.string.off_shelf_yes, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        offShelfBook(book);
                    }
                }).
                show();
    }

    /**
     * Removes the book by id through ShelfManager. When that emits, the shelf reloads and the book
     * is dropped from AnchorBookStore.
     */
    @SuppressLint("CheckResult")
    private void offShelfBook(final Book book) {
        ShelfManager.getInstance().removeBook(book.bookId)
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleBookRemoved((RxVoid) o);
                    }

                    public void handleBookRemoved(RxVoid rv) throws Exception {
                        loadShelfData();
                        AnchorBookStore.getInstance().removeBook(book);
                    }
                });

    }

    /**
     * Deleting only leaves edit mode here. The rows were already removed from the adapter by
     * deleteSelectedBooks.
     */
    public void refreshAfterDelete(){
        exitEditMode();
    }
    /**
     * 判断书架条目能否打开，不能打开时给出提示
     */
    private boolean isItemClickable(ShelfInfo info, int position){
        // Returns false for a missing entry and true for the trailing entry. Otherwise it goes by
        // type: catalog books open only when they are not off the shelf, activity entries need
        // content with an activity, local books need their file on disk, and plus and web entries
        // always open. Any other type returns false.
        if(info == null){
            return false;
        }
        //最后一项加号图标可以点击
        if(position == shelfAdapter.getCount() - 1){
            // This check comes before the type checks, so the trailing entry is accepted whatever
            // its type.
            return true;
        }
        if(info.showType == ShelfInfo.TYPE_BOOK){
            // Every TYPE_BOOK entry is cast to Book. A null book falls through to false without a
            // message.
            Book book = (Book) info.book;
            if(book != null) {
                if(Book.OFF_THE_SHELF.equals(book.getOffShelf())) {
                    confirmOffShelf(book);
                } else if (info.book.isOffTheShelf()) {
                    // 判断状态，已下架并已删除
                    showToast(R.string.off_the_shelf_and_deleted);
                } else {
                    return true;
                }
            }
        }else if(info.showType == ShelfInfo.TYPE_OPP){
            return info.oppContent != null && info.oppContent.activity != null;
        }else if(info.showType == ShelfInfo.TYPE_PLUS){
            return true;
        }else if(info.showType == ShelfInfo.TYPE_LOCAL_BOOK){
            LocalBook localBook = (LocalBook) info.book;
            // The file is checked at tap time, which catches books removed from storage after
            // import. A toast explains the problem and the tap is refused.
            if(!new File(localBook.path).exists()) {
                showToast("SD卡书籍不存在");
                return false;
            }else{
                return true;
            }
        }else if(info.showType == ShelfInfo.TYPE_WEB_BOOK){
            return true;
        }
        return false;
    }

    /**
     * Ignored while in edit mode. Group entries open their detail page, and other entries must
     * pass isItemClickable before openShelfItem runs. Any exception goes to ExceptionHandler, so a
     * bad entry does not crash the screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(shelfAdapter != null && !shelfAdapter.isEditMode()){
            try {
                ShelfInfo info = shelfAdapter.getShelfInfos().get(position);
                if(info.showType == ShelfInfo.TYPE_BOOK_GROUP) {
                    openSubGroup(info, position);
                } else {
                    IBook book = info.book;
                    if (book != null && book.isValid()) {
                        // Tapping the book currently marked as reading clears the adapter's
                        // reading-progress marker, even if the tap is then refused.
                        if (book.getBookId().equals(shelfAdapter.getReadingBookId())) {
                            shelfAdapter.clearReadingProgress();
                        }
                    }
                    if(isItemClickable(info, position)){
                        SimpleDraweeView opActView = (SimpleDraweeView) view.findViewById(R.id.msgImage);
                        boolean fromAd = false;
                        if(opActView != null){
                            Object tag = opActView.getTag();
                            if(tag != null){
                                // The tag is cast to a boolean, so a tag of any other type throws
                                // and ends in the catch below.
                                fromAd = (boolean) tag;
                            }
                        }
                        openShelfItem(info, fromAd);
                    }
                }
            }catch (Exception ex){
                ExceptionHandler.handle(ex);
            }
        }
    }

    /**
     * Starts the group detail screen, passing the group object as the "book_group" extra.
     */
    private void openSubGroup(ShelfInfo info, int position) {
        Intent intent = new Intent(getContext(), BookGroupDetailActivity.class);
        intent.putExtra("book_group", info.bookGroup);
        startActivity(intent);
    }

    /**
     * Chooses between reading and listening based on the entry's type. Every entry that has a book
     * is reported to statistics first, whatever happens next.
     */
    private void openShelfItem(ShelfInfo info, boolean fromAD){
        //统计点击书籍路径
        IBook book = info.book;
        if(book != null){
            ShelfStatistics.reportBookRead(getPagePath(), book);
        }
        OppContent oppContent = info.oppContent;
        if (info.showType == ShelfInfo.TYPE_BOOK) {
            final Book shelfBook = (Book) book;
            // Clears the update badge before opening, so the redraw afterwards no longer shows it.
            shelfBook.setUpdateStatus(false);
            if(shelfBook.isValid()) {
                // The stored copy in ShelfRepository decides the read type when it exists, and
                // that type is also written back onto the shelf entry's book.
                Book fromShelf = ShelfRepository.getInstance().getBook(shelfBook.getBookId());
                int readType = shelfBook.getReadType();
                if(fromShelf != null){
                    readType = fromShelf.getReadType();
                    shelfBook.setReadType(readType);
                }
                PlayerService mPlayer = HMApp.getPlayer();
                // The player overrides both. For example, if the stored type is READ but the
                // player is playing this same book, readType becomes TTS and the listen branch
                // runs.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    IBook playingBook = mPlayer.getCurrentBook();
                    if (playingBook != null && playingBook.getBookId().equals(shelfBook.bookId)) {
                        readType = Book.BOOK_READ_TYPE_TTS;
                    }
                }
                if (readType == Book.BOOK_READ_TYPE_READ) {
                    loadBookDetailThen(shelfBook, new Runnable() {
                        @Override
                        public void run() {
                            FileLogger.getInstance().d("djtang", "read book from shelf >>> name:" + shelfBook.name + ", id:" + shelfBook.id + ", chapter:" + shelfBook.readTextChapterId);
                            // Opening for reading needs text. Without text, the publisher-removed
                            // toast is shown and nothing opens.
                            if (shelfBook.hasText()) {
                                // Remembered so that onStop moves this entry to the top once the
                                // reader covers the shelf.
                                pendingShelfInfo = info;
                                shelfBook.setLastReadTime(DateTimeUtil.getServerTime());
                                BookOpener.getInstance().open(getActivity(), shelfBook,
                                        "from_bookshelf", null);
                            } else {
                                showToast(R.string.off_the_shelf_by_publisher);
                            }
                            if (shelfAdapter != null)
                                shelfAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    loadBookDetailThen(shelfBook, new Runnable() {
                        @Override
                        public void run() {
                            FileLogger.getInstance().d("djtang", "listen book from shelf >>> name:" + shelfBook.name + ", id:" + shelfBook.id + ", chapter:" + shelfBook.listenAudioChapterId);
                            if (shelfBook.hasAudio() || shelfBook.hasText()) {
                                pendingShelfInfo = info;
                                shelfBook.setLastReadTime(DateTimeUtil.getServerTime());
                                if (shelfBook.canPlay()) {
                                    BookOpener.getInstance().listen(getActivity(), shelfBook,
                                            "from_bookshelf", null);
                                } else {
                                    HMToast.show(getContext(), R.string.book_not_support_read_because_copyright);
                                    BookOpener.getInstance().open(getActivity(), shelfBook,
                                            "from_bookshelf", null);
                                }
                            } else {
                                showToast(R.string.off_the_shelf_by_publisher);
                            }
                            if (shelfAdapter != null)
                                shelfAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // Runs without waiting for loadBookDetailThen's callback, so the recent list is
                // updated even if the detail fetch fails.
                ShelfManager.getInstance().updateRecent(shelfBook);
            }else{
                if(oppContent != null && oppContent.activity != null){
                    //运营活动跳转
                    ShelfStatistics.reportOppAdClick(oppContent.activity, fromAD);
                    showOppAct(info.oppContent);
                }else{
                    if (addBookListener != null) {
                        addBookListener.onAddBookButtonClick();
                    }
                }

            }
            ShelfManager.getInstance().updateRecent(shelfBook);
        } else if(info.showType == ShelfInfo.TYPE_OPP){
            //使用运营活动
            ShelfStatistics.reportOppAdClick(oppContent.activity, fromAD);
            // oppContent is not null-checked here, because isItemClickable already required
            // content with an activity for this type.
            showOppAct(info.oppContent);
        } else if(info.showType == ShelfInfo.TYPE_LOCAL_BOOK){
            //直接跳转本地书
            if(book.getProgress().getReadType() == Book.BOOK_READ_TYPE_READ){
                // Local books follow the read type saved in their progress. A type that is neither
                // READ nor TTS opens nothing.
                BookOpener.getInstance().open(getActivity(), book, "from_bookshelf", null);
            }else if(book.getProgress().getReadType() == Book.BOOK_READ_TYPE_TTS){
                BookOpener.getInstance().listen(getActivity(), book, "from_bookshelf", null);
            }
        }else if(info.showType == ShelfInfo.TYPE_WEB_BOOK){
            // 网页导入
            if(info.book instanceof WebBook){
                WebBook webBook = (WebBook)info.book;
                int readType = webBook.getProgress().getReadType();
                // Opens for reading when the progress type is READ or 4, or when isDynamicPlate is
                // true; every other case goes to listening.
                if(readType == Book.BOOK_READ_TYPE_READ || readType == 4 || webBook.isDynamicPlate()){
                    BookOpener.getInstance().open(getActivity(), webBook, "from_bookshelf", null);
                }else{
                    BookOpener.getInstance().listen(getActivity(), webBook, "from_bookshelf", null);
                }
            }
        }else{
            //其它跳转
            showAddBookMenu();
        }
    }

    /**
     * The local choice opens the local book picker directly, without clearing the reading record.
     * The web choice logs statistics and opens web search, and any other type goes to the host
     * listener.
     */
    public void showAddBookMenu() {
        AddBookMenuDialog menuDialog = new AddBookMenuDialog(getContext());
        menuDialog.setOnMenuItemClickListener(new AddBookMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int type) {
                if(type == AddBookMenuDialog.TYPE_LOCAL) {
                    LocalBookActivity.start(getContext(), false);
                } else if(type == AddBookMenuDialog.TYPE_WEB) {
                    ShelfStatistics.reportAddMenuWebClick();
                    BookReadListenActivity.webSearch(getContext(), null, false, getLogBundle());
                } else {
                    if (addBookListener != null) {
                        addBookListener.onAddBookButtonClick();
                    }
                }
            }
        });
        menuDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        //退出时将最近阅读/听的书置顶
        if (pendingShelfInfo != null) {
            // Only the in-memory order changes. Nothing is saved here, so the next reload's
            // ordering replaces it.
            moveToTop(pendingShelfInfo);
            pendingShelfInfo = null;
        }
    }

    /**
     * Removes the entry from the adapter's own list, inserts it again at index 0 and redraws.
     */
    private void moveToTop(ShelfInfo info) {
        if (shelfAdapter != null) {
            List<ShelfInfo> shelfInfos = shelfAdapter.getShelfInfos();
            shelfInfos.remove(info);
            shelfInfos.add(0, info);
            shelfAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Only true does anything. The reload is posted to the UI thread, so callers on other threads
     * still reload on the UI thread.
     */
    @Override
    public void setEditMode(boolean editMode) {
        if(editMode){// 重新加载书架数据
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    loadShelfData();
                }
            });
        }
    }

    /**
     * Collects the catalog books with a non-blank id from the current list. Local, web, group and
     * activity entries are skipped.
     */
    @Override
    public List<Book> getBooks() {
        // With no adapter, the list is created with capacity 1 and returned empty.
        int size = shelfAdapter != null ? ListUtils.size(shelfAdapter.getShelfInfos()) : 1;
        List<Book> books = new ArrayList<>(size);
        if(shelfAdapter != null){
            List<ShelfInfo> shelfInfos = shelfAdapter.getShelfInfos();
            if(!ListUtils.isEmpty(shelfInfos)){
                for (ShelfInfo shelfInfo : shelfInfos) {
                    if(shelfInfo != null && shelfInfo.book instanceof Book){
                        Book book = (Book) shelfInfo.book;
                        if(StringUtils.isNotBlank(book.getBookId())) {
                            books.add(book);
                        }
                    }
                }
            }
        }
        return books;
    }

    /**
     * The toolbar is hidden on every change. When the fragment becomes visible, it restores the
     * title, reloads the shelf and the sign-in state, and reports the page.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        hideToolBar();
        if(!hidden){
            setTitle(pageTitle);
            shelfPresenter.loadShelf(getContext());
            signInPresenter.signIn(getContext());
            reportPageShown();
        }
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_SHELF";
    }

    public void setAddBookListener(OnAddBookListener addBookListener) {
        this.addBookListener = addBookListener;
    }

    /**
     * Returns null while detached, because getString needs an attached context and would throw
     * otherwise.
     */
    @Override
    public String getStatisticsPageTitle() {
       if(!isAdded()){
          return null;
       }
       return getString(R.string.book_shelf);
    };

    /**
     * 打开运营活动
     */
    private void showOppAct(OppContent content) {
        // Routes the content through the handler chosen for its activity. Null content is ignored.
        if(content != null){
            OppActionRouter.forActivity(content.activity)
                    .route(getContext(), content);
        }

    }

    /**
     * Runs next at once when offline or when this book's details were already fetched. Otherwise
     * it fetches the details behind a loading dialog, merges them into book through
     * updateBookFrom, then runs next. On failure, next is not run and a toast is shown, so the
     * book does not open.
     */
    private void loadBookDetailThen(final Book book, final Runnable next) {
        if (!IflyHelper.isConnectNetwork(getContext())) {
            next.run();
            return;
        }

        // Placed after the offline check, so only online taps dispose an earlier fetch still in
        // flight; from then on, only the latest tap's callback can run.
        RxUtils.dispose(bookDetailDisposable);

        // A cached id skips the fetch, so details are fetched at most once per book until
        // onDestroy clears the set.
        if (loadedBookIds.contains(book.getBookId())) {
            next.run();
            return;
        }

        String userId = UserManager.getUser().getUserId();
        showLoadingDialog(true);
        bookDetailDisposable = BookOpener.getInstance().fetchBookDetail(userId, book.getBookId(), null)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally hides the dialog after success, after an error and when the
                        // fetch is disposed.
                        hideLoadingDialog();
                    }
                })
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleBookDetail((ApiResult) o);
                    }

                    public void handleBookDetail(ApiResult<BookDetailInfo> result) throws Exception {
                        if (result.success()) {
                            // The id is cached only after a successful result, so a failed fetch
                            // is tried again on the next tap.
                            loadedBookIds.add(book.getBookId());
                            Book newBook = result.data.getBook();
                            updateBookFrom(book, newBook);
                            next.run();
                        } else {
                            // A failed result and a thrown error show the same toast, and in both
                            // cases next is skipped.
                            showToast("查询书籍信息失败");
                        }
                    }
                }, new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleBookDetailError((Throwable) o);
                    }

                    public void handleBookDetailError(Throwable e) throws Exception {
                        showToast("查询书籍信息失败");
                    }
                });
    }

    /**
     * Sets the update badge by comparing chapter counts for the channel the book is followed on,
     * then copies the server's fields onto the shelf book and saves it. For example, a reading
     * book with 10 local chapters and 12 on the server shows the badge, while a listening book
     * with 10 text and 5 audio chapters on both sides does not.
     */
    public static void updateBookFrom(final Book book, Book newBook) {
        boolean isUpdate = true;
        if (Book.BOOK_READ_TYPE_TTS == book.getReadType()) {
            // && binds tighter than ||, so a local count of -1 turns the badge off on its own. For
            // TTS, the badge turns on when either the text count or the audio count grew. Reading
            // books look only at text, and every other type looks only at audio.
            if (book.getLatestChapterCount() == -1
                    || book.getLatestChapterCount() >= newBook.getLatestChapterCount()
                    && book.getAudioLatestChapterCount() >= newBook.getAudioLatestChapterCount()) {
                isUpdate = false;
            }
        } else if (Book.BOOK_READ_TYPE_READ == book.getReadType()) {
            if (book.getLatestChapterCount() == -1
                    || book.getLatestChapterCount() >= newBook.getLatestChapterCount()) {
                isUpdate = false;
            }
        } else {
            if (book.getLatestChapterCount() == -1
                    || book.getAudioLatestChapterCount() >= newBook.getAudioLatestChapterCount()) {
                isUpdate = false;
            }
        }
        book.setUpdateStatus(isUpdate);
        // Local reading state that is not in this list, such as readType and the read and listen
        // chapter ids, is kept; everything listed is taken from the server.
        book.name = newBook.name;
        book.description = newBook.description;
        book.words = newBook.words;
        book.authorId = newBook.authorId;
        book.author = newBook.author;
        book.isHomePage = newBook.isHomePage;
        book.anchorId = newBook.anchorId;
        book.anchor = newBook.anchor;
        book.coverUrl = newBook.coverUrl;
        book.serialStatus = newBook.serialStatus;
        book.firstCategoryId = newBook.firstCategoryId;
        book.firstCategory = newBook.firstCategory;
        book.secondCategoryId = newBook.secondCategoryId;
        book.secondCategory = newBook.secondCategory;
        book.thirdCategoryId = newBook.thirdCategoryId;
        book.thirdCategory = newBook.thirdCategory;
        book.latestChapterId = newBook.latestChapterId;
        book.latestChapterName = newBook.latestChapterName;
        book.updateTime = newBook.updateTime;
        book.chapterUpdateTime = newBook.chapterUpdateTime;
        book.latestChapterCount = newBook.latestChapterCount;
        book.hasAudio = newBook.hasAudio;
        book.audioUpdateTime = newBook.audioUpdateTime;
        book.audioLatestChapterCount = newBook.audioLatestChapterCount;
        book.price = newBook.price;
        book.promotionPrice = newBook.promotionPrice;
        book.chargeMode = newBook.chargeMode;
        book.startChargeChapter = newBook.startChargeChapter;
        book.contentId = newBook.contentId;
        book.storageMedium = newBook.storageMedium;
        book.chargeSys = newBook.chargeSys;
        book.contentType = newBook.contentType;
        book.scores = newBook.scores;
        book.vipBookType = newBook.vipBookType;
        book.endTime = newBook.endTime;
        book.sourceSite = newBook.sourceSite;
        book.audioSourceSite = newBook.audioSourceSite;
        book.audioLatestChapterName = newBook.audioLatestChapterName;
        book.resourceType = newBook.resourceType;
        book.bookSource = newBook.bookSource;
        book.audioSource = newBook.audioSource;
        book.publishStatus = newBook.publishStatus;
        book.lyricStatus = newBook.lyricStatus;
        book.audioSeriaStatus = newBook.audioSeriaStatus;
        book.baId = newBook.baId;
        book.virtualAnchorId = newBook.virtualAnchorId;
        book.tpCopyright = newBook.tpCopyright;
        book.bookType = newBook.bookType;
        book.ttsStatus = newBook.ttsStatus;
        book.grantEndMsg = newBook.grantEndMsg;
        // groupName is taken from the server copy as well, so it overwrites whatever group is set
        // on the shelf book.
        book.groupName = newBook.groupName;

        // The save is started and not awaited, so next runs right after this method returns.
        BookRepository.getInstance().saveBook(book).subscribe();
    }

    /**
     * Undoes the event-bus registration from onViewCreated and the two opp listeners added in
     * initShelf.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregister(this, 4, 9);
        UserManager.getOppManager().removeListener(oppActBannerController);
        UserManager.getOppManager().removeListener(oppActFloatingView);
    }

    /**
     * Empties the static detail cache, which other instances share too, disposes any detail fetch
     * still running and detaches both presenters if they were created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadedBookIds != null)
            loadedBookIds.clear();
        RxUtils.dispose(bookDetailDisposable);
        if(shelfPresenter != null){
            shelfPresenter.detachView();
        }
        if(signInPresenter != null){
            signInPresenter.detachView();
        }
    }

    /**
     * Reports every catalog book whose isPublished is false through a single reporter created for
     * each delivered list. An empty or null list reports nothing.
     */
    private void reportUnpublishedBooks(List<ShelfInfo> shelfInfos) {
        if(!ListUtils.isEmpty(shelfInfos)) {
            UnpublishedBookReporter reporter = new UnpublishedBookReporter();
            for (ShelfInfo shelfInfo : shelfInfos) {
                if(shelfInfo.showType == ShelfInfo.TYPE_BOOK) {
                    Book book = (Book) shelfInfo.book;
                    if(book != null && !book.isPublished()) {
                        reporter.report(book);
                    }
                }
            }
        }
    }

    /**
     * Redraws the whole grid whatever position is passed.
     */
    public void refreshList(int position) {
        if(shelfAdapter != null)
            shelfAdapter.notifyDataSetChanged();
    }

    /**
     * 沉浸式状态栏下为编辑栏留出状态栏高度
     */
    public void applyStatusBarMargin(View view) {
        // With a translucent status bar, the edit bar is pushed down by the status bar height on
        // KitKat and later, where translucent status bars exist. On older versions the top margin
        // is set to zero.
        if (AppConfig.isTranslucentStatusBarEnabled()) {
            RelativeLayout editLayout = (RelativeLayout) view.findViewById(R.id.edit_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
            // All four margins are replaced, not only the top one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, CommonUtils.getStatusBarHeight(getContext()), 0, 0);
            }
            editLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Finds the last entry in oppShelfInfos whose activity id matches the event, provided the
     * event carries a result, removes that entry and redraws. Because the handler is sticky, the
     * latest event of this type is delivered on registration even if it was posted earlier.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOppActParticipated(OppActParticipatedEvent oppActParticipatedEvent) {
        Logging.d("IOppModule", "接收到参加活动成功事件");
        // An empty oppShelfInfos list means the handler does nothing, not even a redraw.
        if(oppActParticipatedEvent != null && ListUtils.isNotEmpty(oppShelfInfos)) {
            ShelfInfo oppShelfInfo = null;
            for (ShelfInfo shelfInfo : oppShelfInfos) {
                if(shelfInfo != null && shelfInfo.oppContent != null && shelfInfo.oppContent.activity != null) {
                    if(shelfInfo.oppContent.activity.id == oppActParticipatedEvent.activity.id && oppActParticipatedEvent.result != null) {
                        oppShelfInfo = shelfInfo;
                    }
                }
            }
            // The log line is written only when the entry was found and removed.
            if (oppShelfInfo != null) {
                if (oppShelfInfos.remove(oppShelfInfo)) {
                    Logging.d("IOppModule", "成功从书架书籍位中删除已参加的活动");
                }
            }
            if(shelfAdapter != null) {
                shelfAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Any book-added event reloads the whole shelf. Because it is sticky, an event posted while
     * the view did not exist still triggers a reload when the handler registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBookAddToShelf(BookAddedEvent bookAddedEvent) {
        loadShelfData();
    }

    /**
     * Returns true when the back press was consumed by leaving edit mode, and false so the host
     * handles back otherwise.
     */
    public boolean handleBackPressed() {
        if(shelfAdapter != null && shelfAdapter.isEditMode()) {
            exitEditMode();
            return true;
        } else {
            return false;
        }
    }
}
