/*
 * Collects the enabled replace rules for one book from ReplaceRuleRepository: content rules and
 * title rules, each set merging the global rules with the book's own. Each set is sorted by
 * ReplaceRule's natural order and then reversed, so it comes back in descending order. getAllRules
 * appends the title set after the content set. Every method returns a non-null list, which is
 * empty when the repository yields null.
 */
package com.alnedex.hmreader.app.biz.converter.replace;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.alnedex.hmreader.app.biz.converter.replace.db.ReplaceRuleRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReplaceRuleLoader {

    /**
     * 获取全局及书籍的已启用内容替换规则
     */
    public static List<ReplaceRule> getContentRules(String bookId){
        ReplaceRuleRepository replaceRuleRepository = ReplaceRuleRepository.getInstance();

        // Either list may be null, for a blank bookId, a missing database or a failed query; the
        // isNotEmpty checks below skip it.
        List<ReplaceRule> bookRules = replaceRuleRepository.loadBookRulesSync(bookId, true);
        List<ReplaceRule> globalRules = replaceRuleRepository.loadGlobalRulesSync(true);

        //获取过滤规则，包括全局过滤和书籍过滤，并放到一个集合中
        List<ReplaceRule> filterRules = new ArrayList<>();
        if (ListUtils.isNotEmpty(globalRules)) {
            filterRules.addAll(globalRules);
        }
        if (ListUtils.isNotEmpty(bookRules)) {
            filterRules.addAll(bookRules);
        }
        //先排一次升序，再逆序
        if (ListUtils.isNotEmpty(filterRules)) {
            // Collections.sort is stable, so rules that compare equal keep global-then-book order,
            // and the reverse then puts book rules ahead of global ones, with the older rule first
            // within each group.
            Collections.sort(filterRules);
            Collections.reverse(filterRules);
        }
        return filterRules;
    }

    /**
     * 获取内容替换规则和标题替换规则
     */
    public static List<ReplaceRule> getAllRules(String bookId){
        List<ReplaceRule> allRules = new ArrayList<>();

        // The two sets are not re-sorted together: every content rule comes before every title
        // rule.
        List<ReplaceRule> contentRules = getContentRules(bookId);
        if (ListUtils.isNotEmpty(contentRules)) {
            allRules.addAll(contentRules);
        }

        List<ReplaceRule> titleRules = getTitleRules(bookId);
        if (ListUtils.isNotEmpty(titleRules)) {
            allRules.addAll(titleRules);
        }

        return allRules;
    }

    public static List<ReplaceRule> getTitleRules(String bookId) {
        ReplaceRuleRepository replaceRuleRepository = ReplaceRuleRepository.getInstance();

        List<ReplaceRule> bookRules = replaceRuleRepository.loadBookTitleRulesSync(bookId, true);
        List<ReplaceRule> globalRules = replaceRuleRepository.loadAllTitleRulesSync(true);

        //获取过滤规则，包括全局过滤和书籍过滤，并放到一个集合中
        List<ReplaceRule> filterRules = new ArrayList<>();
        if (ListUtils.isNotEmpty(globalRules)) {
            filterRules.addAll(globalRules);
        }
        if (ListUtils.isNotEmpty(bookRules)) {
            filterRules.addAll(bookRules);
        }
        //先排一次升序，再逆序
        if (ListUtils.isNotEmpty(filterRules)) {
            Collections.sort(filterRules);
            Collections.reverse(filterRules);
        }
        return filterRules;
    }
}
