/*
 * Binds the more-menu dialog's views and click handlers onto ReadMenuMoreDialogBase through
 * AndroidAnnotations' notifier. onCreate registers this instance with its own notifier, and
 * onCreateView keeps the root view that internalFindViewById searches. onViewCreated fires the
 * notifier so onViewChanged can look up the fields, attach listeners and call refreshMenu.
 * onDestroyView clears the root and every bound field; the next onCreateView and onViewCreated
 * bind them again.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReadMenuMoreDialog extends ReadMenuMoreDialogBase implements HasViews, OnViewChangedListener {
    /**
     * Root of the dialog's layout and the only place internalFindViewById searches; it is null
     * before onCreateView and after onDestroyView.
     */
    private View menuView;
    /**
     * Receives the registration made in initInjection and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is current only while initInjection registers this listener; the
        // previous one is then restored so other registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView this returns null, so lookups made then find
        // nothing.
        return menuView == null ? null : menuView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins, and the menu layout is inflated only when the parent returns
        // none. It is not attached to container because the fragment machinery adds the returned
        // view.
        menuView = super.onCreateView(inflater, container, savedInstanceState);
        if (menuView == null) {
            menuView = inflater.inflate(R.layout.layout_read_menu_more, container, false);
        }
        return menuView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound field drops references to the destroyed hierarchy; the
        // next onViewChanged fills them again.
        menuView = null;
        bookmarkButton = null;
        shareLayout = null;
        dividerView = null;
        feedbackButton = null;
        mainLayout = null;
        qqShareLayout = null;
        qzoneShareLayout = null;
        sinaShareLayout = null;
        linkLayout = null;
        bookDetailLayout = null;
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the root is stored, so onViewChanged's lookups go through menuView.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views that refreshMenu and the click handlers use later are stored in fields. The
        // remaining buttons stay local because only their listeners are needed.
        bookmarkButton = (ImageButton) hasViews.internalFindViewById(R.id.btn_bookmark);
        shareLayout = (LinearLayout) hasViews.internalFindViewById(R.id.layout_share);
        dividerView = hasViews.internalFindViewById(R.id.divider);
        feedbackButton = hasViews.internalFindViewById(R.id.btn_feedback);
        mainLayout = hasViews.internalFindViewById(R.id.busi_main_layout);
        qqShareLayout = hasViews.internalFindViewById(R.id.qq_layout);
        qzoneShareLayout = hasViews.internalFindViewById(R.id.qzone_layout);
        sinaShareLayout = hasViews.internalFindViewById(R.id.sina_layout);
        linkLayout = hasViews.internalFindViewById(R.id.link_layout);
        bookDetailLayout = hasViews.internalFindViewById(R.id.book_detail_layout);
        View closeButton = hasViews.internalFindViewById(R.id.btn_close);
        View bookDetailButton = hasViews.internalFindViewById(R.id.btn_book_detail);
        View shareMomentButton = hasViews.internalFindViewById(R.id.btn_share_moment);
        View shareWechatButton = hasViews.internalFindViewById(R.id.btn_share_wechat);
        View shareQqButton = hasViews.internalFindViewById(R.id.btn_share_qq);
        View shareQzoneButton = hasViews.internalFindViewById(R.id.btn_share_qzone);
        View shareSinaButton = hasViews.internalFindViewById(R.id.btn_share_sina);
        View copyLinkButton = hasViews.internalFindViewById(R.id.btn_copy_link);
        // Each listener is attached only when its view exists in the layout, and each handler just
        // forwards to the matching base-class method.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuMoreDialog.this.onCloseClick();
                }
            });
        }
        if (bookmarkButton != null) {
            bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuMoreDialog.this.onBookmarkClick();
                }
            });
        }
        if (bookDetailButton != null) {
            bookDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuMoreDialog.this.onBookDetailClick();
                }
            });
        }
        if (feedbackButton != null) {
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuMoreDialog.this.onFeedbackClick();
                }
            });
        }
        if (shareMomentButton != null) {
            shareMomentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuMoreDialog.this.onShareMomentClick();
                }
            });
        }
        if (shareWechatButton != null) {
            shareWechatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuMoreDialog.this.onShareWechatClick();
                }
            });
        }
        if (shareQqButton != null) {
            shareQqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuMoreDialog.this.onShareQqClick();
                }
            });
        }
        if (shareQzoneButton != null) {
            shareQzoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuMoreDialog.this.onShareQzoneClick();
                }
            });
        }
        if (shareSinaButton != null) {
            shareSinaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuMoreDialog.this.onShareSinaClick();
                }
            });
        }
        if (copyLinkButton != null) {
            copyLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuMoreDialog.this.onCopyLinkClick();
                }
            });
        }
        // Runs after binding because refreshMenu calls setVisibility and setPadding on the bound
        // layouts without null checks, so those ids must exist in the layout.
        refreshMenu();
    }
}
