package com.alnedex.hmreader.app.biz.converter.replace;

import android.arch.lifecycle.m;
import android.arch.lifecycle.t;

import com.alnedex.hmreader.app.bean.ReplaceRule;

import java.util.List;

/**
 * Each rule holder is created lazily on first get or set, so callers can observe before any rules
 * are set and always receive the same instance.
 */
public class ReplaceRuleViewModel extends t {

    private m<List<ReplaceRule>> contentRules;

    private m<List<ReplaceRule>> titleRules;

    public m<List<ReplaceRule>> getContentRules() {
        if (contentRules == null) {
            contentRules = new m<>();
        }

        return contentRules;
    }

    public void setContentRules(List<ReplaceRule> contentRules) {
        if (this.contentRules == null) {
            this.contentRules = new m<>();
        }

        this.contentRules.a(contentRules);
    }

    public m<List<ReplaceRule>> getTitleRules() {
        if (titleRules == null) {
            titleRules = new m<>();
        }

        return titleRules;
    }

    public void setTitleRules(List<ReplaceRule> titleRules) {
        if (this.titleRules == null) {
            this.titleRules = new m<>();
        }

        this.titleRules.a(titleRules);
    }
}
