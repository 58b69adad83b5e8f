/*
 * One page of the replace-rule screen, listing the rules of one rule type and one effect type (1
 * for the current book, 2 for global). Its arguments come from newInstance. It observes the
 * matching list in the activity-scoped ReplaceRuleViewModel and redraws whenever either this
 * fragment's presenter or the other page's presenter sets that list. The presenter loads the rules
 * and handles item actions, and it calls back into notifyRuleChanged and requestPage, which
 * forward to the host activity.
 */
package com.alnedex.hmreader.app.biz.converter.replace.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.alnedex.hmreader.app.biz.converter.replace.ReplaceRuleViewModel;
import com.alnedex.hmreader.databinding.ReplaceRuleFragmentBinding;

import java.util.List;

public class ReplaceRuleFragment extends BaseFragment2 {

    private int ruleType;             //替换规则的类型,文本替换或语音合成

    private int effectType;          //规则的生效范围，是单书还是全局

    private String bookId;

    private ReplaceRuleViewModel viewModel;

    private ReplaceRuleFragmentBinding binding;

    private ReplaceRuleAdapter adapter;

    private ReplaceRulePresenter presenter;

    /**
     * Held in a field so the same instance can be removed in onDestroyView; observeForever does
     * not stop on its own with the lifecycle.
     */
    private final Observer<List<ReplaceRule>> rulesObserver = new Observer<List<ReplaceRule>>() {
        @Override
        public void onChanged(@Nullable List<ReplaceRule> replaceRules) {
            showRules(replaceRules);
        }
    };

    /**
     * Reuses the activity's extra keys as argument keys so that onCreate reads them back under the
     * same names.
     */
    public static ReplaceRuleFragment newInstance(int replaceRuleType, int replaceEffectType, String bookId) {
        ReplaceRuleFragment fragment = new ReplaceRuleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ReplaceRuleActivity.EXTRA_REPLACE_RULE_TYPE, replaceRuleType);
        bundle.putInt(ReplaceRuleActivity.EXTRA_REPLACE_RULE_EFFECT_TYPE, replaceEffectType);
        bundle.putString(ReplaceRuleActivity.EXTRA_REPLACE_RULE_BOOK_ID, bookId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, all fields keep their defaults (0 and null), and an effect type
            // of 0 observes neither list in onViewCreated.
            ruleType = bundle.getInt(ReplaceRuleActivity.EXTRA_REPLACE_RULE_TYPE);
            effectType = bundle.getInt(ReplaceRuleActivity.EXTRA_REPLACE_RULE_EFFECT_TYPE);
            bookId = bundle.getString(ReplaceRuleActivity.EXTRA_REPLACE_RULE_BOOK_ID);
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The recycler's layout manager is set here, and the adapter is added on the first
        // showRules call.
        binding = DataBindingUtil.inflate(inflater, R.layout.replace_rule_fragment, null, false);
        initRecyclerView();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Scoped to the activity, so both pages and the activity share one ViewModel and one pair
        // of lists.
        viewModel = ViewModelProviders.of(getActivity()).get(ReplaceRuleViewModel.class);
        // Effect type 1 observes getContentRules and effect type 2 observes getTitleRules; the
        // presenter writes to the same lists by the same mapping.
        if (effectType == 1) {
            viewModel.getContentRules().observeForever(rulesObserver);
        } else if (effectType == 2) {
            viewModel.getTitleRules().observeForever(rulesObserver);
        }

        initPresenter();
    }

    @Override
    public void onDestroyView() {
        // Removes the observer from both lists, not only the one registered. This keeps teardown
        // independent of effectType.
        viewModel.getContentRules().removeObserver(rulesObserver);
        viewModel.getTitleRules().removeObserver(rulesObserver);
        super.onDestroyView();
    }

    /**
     * The loading view shown here is hidden by showRules when rules arrive; if loading fails,
     * nothing hides it.
     */
    private void initPresenter() {
        this.presenter = new ReplaceRulePresenter(getContext(), ruleType, effectType, bookId, viewModel);
        presenter.attachView(this);
        presenter.loadRules();
        showLoadingView();
    }

    private void initRecyclerView() {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false));
    }

    /**
     * The first call creates the adapter with the presenter as item listener; later calls only
     * swap the list and redraw.
     */
    public void showRules(List<ReplaceRule> rules) {
        if (adapter == null) {
            adapter = new ReplaceRuleAdapter(getContext(), rules, presenter);
            binding.recyclerView.setAdapter(adapter);
        } else {
            adapter.setRules(rules);
        }
        hideLoadingView();
    }


    /**
     * Only has an effect when hosted by ReplaceRuleActivity, where it sets the changed result;
     * under any other host it does nothing.
     */
    public void notifyRuleChanged() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ReplaceRuleActivity) {
            ((ReplaceRuleActivity) activity).setReplaceRuleChangeResult();
        }
    }

    /**
     * Forwards a page index to the host activity, which ignores values other than its two page
     * indexes.
     */
    public void requestPage(int page) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ReplaceRuleActivity) {
            ((ReplaceRuleActivity) activity).switchPage(page);
        }
    }


}
