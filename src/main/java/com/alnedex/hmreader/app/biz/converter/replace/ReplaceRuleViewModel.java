/*
 * Holds a screen's content-rule and title-rule lists as LiveData that observers can watch. Each
 * getter and setter creates its LiveData on first use, so observing before any set, or setting
 * before any observe, uses the same instance.
 */
package com.alnedex.hmreader.app.biz.converter.replace;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.alnedex.hmreader.app.bean.ReplaceRule;

import java.util.List;

public class ReplaceRuleViewModel extends ViewModel {

    private MutableLiveData<List<ReplaceRule>> contentRules;

    private MutableLiveData<List<ReplaceRule>> titleRules;

    public MutableLiveData<List<ReplaceRule>> getContentRules() {
        if (contentRules == null) {
            contentRules = new MutableLiveData<>();
        }

        return contentRules;
    }

    public void setContentRules(List<ReplaceRule> contentRules) {
        if (this.contentRules == null) {
            this.contentRules = new MutableLiveData<>();
        }

        // setValue must run on the main thread; observers get the list exactly as given, including
        // null.
        this.contentRules.setValue(contentRules);
    }

    public MutableLiveData<List<ReplaceRule>> getTitleRules() {
        if (titleRules == null) {
            titleRules = new MutableLiveData<>();
        }

        return titleRules;
    }

    public void setTitleRules(List<ReplaceRule> titleRules) {
        if (this.titleRules == null) {
            this.titleRules = new MutableLiveData<>();
        }

        this.titleRules.setValue(titleRules);
    }
}
