/*
 * Shows a list of ReplaceRule items in a RecyclerView, inflating one data-bound item layout per
 * holder and handing each holder the fragment's presenter, which receives the item actions.
 * setRules replaces the whole list and redraws all rows.
 */
package com.alnedex.hmreader.app.biz.converter.replace.ui;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.alnedex.hmreader.databinding.ReplaceRuleItemBinding;

import java.util.List;

public class ReplaceRuleAdapter extends RecyclerView.Adapter<ReplaceRuleViewHolder> {

    private Context context;

    private List<ReplaceRule> rules;

    private ReplaceRulePresenter listener;

    public ReplaceRuleAdapter(Context context, List<ReplaceRule> rules, ReplaceRulePresenter listener) {
        super();
        this.context = context;
        this.rules = rules;
        this.listener = listener;
    }


    public void setRules(List<ReplaceRule> rules) {
        this.rules = rules;
        notifyDataSetChanged();
    }

    @Override
    public ReplaceRuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReplaceRuleItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.replace_rule_item,
                null, false);
        return new ReplaceRuleViewHolder(binding, listener);
    }

    @Override
    public void onBindViewHolder(ReplaceRuleViewHolder holder, int position) {
        // The second argument is false only for the last row; with three rules, positions 0 and 1
        // get true and position 2 gets false.
        holder.bind(ListUtils.getItem(rules, position), position != ListUtils.size(rules) - 1);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(rules);
    }
}
