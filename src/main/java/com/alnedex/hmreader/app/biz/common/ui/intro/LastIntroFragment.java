/*
 * Lets the user pick recommended books as reading preferences and, after agreeing, saves them
 * through a presenter. The ListView's checked state fills selectedBooks, a list shared with
 * BookListAdapter. Each selection or checkbox change re-evaluates whether the agree button may be
 * clicked. Clicking agree stores "key_favor", disables the button and sends the selected ids to
 * ReadPreferencesPresenter. On success and on error alike it calls the host's OnFinishListener
 * with true. The list height is fitted to the screen when the view is built.
 */
package com.alnedex.hmreader.app.biz.common.ui.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.biz.book.statistics.ReadStatistics;
import com.alnedex.hmreader.app.biz.book.reading.ui.RightDeclareActivity;
import com.alnedex.hmreader.app.biz.common.domain.Book;
import com.alnedex.hmreader.app.biz.user.readpreferences.ReadPreferencesRepository;
import com.alnedex.hmreader.app.biz.user.readpreferences.presenter.ReadPreferencesPresenter;
import com.alnedex.hmreader.app.biz.user.readpreferences.view.ReadPreferencesView;

import java.util.ArrayList;
import java.util.List;

public class LastIntroFragment extends BaseFragment2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BookListAdapter.BookSelectionListener {
    /**
     * May be null; both presenter callbacks check it before calling. GuideReadPreferencesActivity
     * sets it on every onCreate.
     */
    protected OnFinishListener listener;

    public interface OnFinishListener {

        /**
         * This fragment always passes true; the shown host ignores the value and simply finishes.
         */
        void onFinished(boolean finishApp);

    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    private ImageView agreeButton;
    private TextView agreementText;
    private LinearLayout agreementsLayout;

    private ListView listView;
    private CheckBox agreeCheckBox;
    private ReadPreferencesPresenter presenter;

    private List<Book> recommendBooks;
    private List<Book> selectedBooks;
    private BookListAdapter adapter;

    private TextView remindText;
    private TextView remindText2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.user_favor_fragment, container, false);
        remindText = (TextView) contentView.findViewById(R.id.text_remind);
        remindText2 = (TextView) contentView.findViewById(R.id.text_remind2);
        listView = (ListView) contentView.findViewById(R.id.list_view);
        agreementText = (TextView) contentView.findViewById(R.id.tv_agreement);
        agreementText.setClickable(true);
        agreeButton = (ImageView) contentView.findViewById(R.id.btn_intro_agree);
        agreeCheckBox = (CheckBox) contentView.findViewById(R.id.checkbox_agree_contract);
        agreeButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(this);
        agreementsLayout = (LinearLayout) contentView.findViewById(R.id.agreements);
        adjustLayoutHeights();
        updateAgreementVisibility();
        // The same selectedBooks instance is handed to the adapter, so changes made in the click
        // handler are visible to it after notifyDataSetChanged.
        recommendBooks = ReadPreferencesRepository.getRecommendBooks();
        selectedBooks = new ArrayList<>();
        adapter = new BookListAdapter(getContext(), recommendBooks, selectedBooks);
        listView.setAdapter(adapter);
        adapter.setSelectionListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's checked state at this position decides whether the book is added to
                // or removed from selectedBooks. The button state is then recomputed with the
                // checkbox's current value.
                Book book = adapter.getBook(position);
                if (listView.isItemChecked(position)) {
                    selectedBooks.add(book);
                } else {
                    selectedBooks.remove(book);
                }
                refreshAgreeButton(agreeCheckBox.isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        // Starts disabled because no book is selected yet.
        setAgreeButtonEnabled(false);
        return contentView;
    }

    /**
     * The INVISIBLE row keeps its space in the layout, and refreshAgreeButton treats that state as
     * needing no checkbox.
     */
    private void updateAgreementVisibility() {
        int agreement = PreferenceUtils.getInstance().getInt("key_agreement", -1);
        if (agreement != -1) {
            agreementsLayout.setVisibility(View.INVISIBLE);
        } else {
            agreementsLayout.setVisibility(View.VISIBLE);
        }
    }

    // Sizes the book list to the space left between the header texts and the agreement area
    private void adjustLayoutHeights() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The usable height is the screen height minus the status bar.
        int height = dm.heightPixels - CommonUtils.getStatusBarHeight(getContext());

        int textHeight23 = CommonUtils.sp2px(getContext(), 23);
        Logging.d("devuser", "选中我的偏好的的高度=" + textHeight23);
        int textHeight13 = CommonUtils.sp2px(getContext(), 13);
        Logging.d("devuser", "书城推荐的高度为=" + textHeight13);
        int dp8 = CommonUtils.dp2px(getContext(), 8);
        int topHeight = textHeight23 + textHeight13 + dp8;
        int textHeight11 = CommonUtils.sp2px(getContext(), 11);
        Logging.d("devuser", "同意协议的高度=" + textHeight11);
        int dp56 = CommonUtils.dp2px(getContext(), 52);
        int bottomHeight = textHeight11 + dp56;
        // Example at density 3 on a 1920 px screen with a 72 px status bar: height 1848, top
        // 69+39+24=132, bottom 33+156=189, leaving 1527. The 360 dp cap is 1080, so lastHeight is
        // 447.
        int remindHeight = height - topHeight - bottomHeight;
        Logging.d("devuser", "多余的高度为=" + remindHeight);
        int maxMixHeight = CommonUtils.dp2px(getContext(), 360);
        RelativeLayout.LayoutParams listViewParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // Above the cap the list is fixed at the cap and centered. A quarter of the excess (447/4
        // = 111 px in the example, by integer division) goes below remindText2 and the same amount
        // above agreeButton.
        if (remindHeight > maxMixHeight) {
            int lastHeight = remindHeight - maxMixHeight;
            listViewParams.setMargins(CommonUtils.dp2px(getContext(), 19), 0, CommonUtils.dp2px(getContext(), 19), 0);
            listViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            listViewParams.height = maxMixHeight;
            listViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            listView.setLayoutParams(listViewParams);

            ViewGroup.MarginLayoutParams remindTextParams2 = (ViewGroup.MarginLayoutParams) remindText2.getLayoutParams();
            remindTextParams2.setMargins(0, CommonUtils.dp2px(getContext(), 8), 0, lastHeight / 4);
            remindText2.setLayoutParams(remindTextParams2);

            ViewGroup.MarginLayoutParams agreeButtonParams = (ViewGroup.MarginLayoutParams) agreeButton.getLayoutParams();
            agreeButtonParams.setMargins(0, lastHeight / 4, 0, CommonUtils.dp2px(getContext(), 12));
            agreeButton.setLayoutParams(agreeButtonParams);
        } else {
            // At or below the cap the list takes the whole leftover height, keeping the same 19 dp
            // side margins.
            listViewParams.setMargins(CommonUtils.dp2px(getContext(), 19), 0, CommonUtils.dp2px(getContext(), 19), 0);
            listViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            listViewParams.height = remindHeight;
        }
    }


    /**
     * Toggles clickability and swaps the background, rather than calling setEnabled.
     */
    private void setAgreeButtonEnabled(boolean enabled) {
        if (enabled) {
            agreeButton.setClickable(true);
            agreeButton.setBackgroundResource(R.drawable.btn_custom_book_store_bg);
        } else {
            agreeButton.setClickable(false);
            agreeButton.setBackgroundResource(R.drawable.btn_custom_book_store_disable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(buildAgreementText());
    }

    /**
     * Disabling first blocks repeat taps while the save runs. "key_favor" is stored before the
     * outcome is known, so it stays set even when the save fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_intro_agree:
                setAgreeButtonEnabled(false);
                PreferenceUtils.getInstance().putBoolean("key_favor", true);
                // presenter is created in onViewCreated, which runs before the view is shown, so
                // it exists before any click can arrive.
                presenter.savePreferences(ReadPreferencesRepository.toIds(selectedBooks));
                ReadStatistics.logAgreeClick();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPresenter();
    }

    private void initPresenter() {
        presenter = new ReadPreferencesPresenter();
        presenter.attachView(new ReadPreferencesView() {
            @Override
            public void onSuccess(List<Integer> failedBooks) {
                ReadStatistics.logPreferences("1", failedBooks);
                if (listener != null) {
                    listener.onFinished(true);
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onFinished(true);
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        refreshAgreeButton(isChecked);
    }

    private void refreshAgreeButton(boolean isChecked) {
        // Enabled only with at least one selected book. While the agreement row is visible its
        // checkbox must also be checked; an INVISIBLE row is not required. A GONE row matches
        // neither case, so the button stays disabled.
        setAgreeButtonEnabled(((agreementsLayout.getVisibility() == View.VISIBLE && isChecked) || (agreementsLayout.getVisibility() == View.INVISIBLE)) && selectedBooks.size() > 0);
    }

    /**
     * Uses the same offsets as IntroActivity but always applies both spans, so the string must be
     * longer than 14 characters.
     */
    private SpannableString buildAgreementText() {
        String content = getString(R.string.agree_agreements);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(serviceSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, 14, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Logs the tap and opens the user agreement from the host activity with this fragment's log
     * bundle.
     */
    private ClickableSpan serviceSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Logging.d("LastIntroFragment", "click service agreement");
            RightDeclareActivity.showUserAgreement(getActivity(), getLogBundle());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_5d9de3));
            ds.setUnderlineText(false);
        }
    };

    private ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Logging.d("LastIntroFragment", "click privacy agreement");
            RightDeclareActivity.showPrivacyRights(getActivity(), getLogBundle());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_5d9de3));
            ds.setUnderlineText(false);
        }
    };

    /**
     * Called by the adapter through BookSelectionListener. It rechecks the button state with the
     * checkbox's current value, without changing selectedBooks itself.
     */
    @Override
    public void onItemClick() {
        refreshAgreeButton(agreeCheckBox.isChecked());
    }
}
