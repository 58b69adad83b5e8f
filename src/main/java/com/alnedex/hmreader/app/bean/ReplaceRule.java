/*
 * Text substitution rule applied either to displayed text or to read-aloud text, for one book or
 * for all books. The two short constructors build a new enabled rule, defaulting to all books and
 * switching to one book when a bookId is given; the full constructor restores every field, and
 * updateRule edits the parts a user can change. Rules sort by creation time.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 替换规则
 */
@Entity
public class ReplaceRule implements Comparable<ReplaceRule> {

    /**
     * Null until the rule is first stored; the database then assigns it.
     */
    @Id
    public Long id;
    /** 规则名 */
    public String ruleName;
    /** 被替换的内容 */
    public String oldContent;
    /** 替换成的内容 */
    public String newContent;
    /** 1：文本替换，2：听书替换 */
    public int replaceType;
    /** 生效范围，1：本书，2：全部书籍 */
    public int effectType;
    /** effectType 为 1 时生效的书籍ID */
    public String bookId;
    /** 是否启用 */
    public boolean enable;
    /** 创建时间（毫秒） */
    public long createTime;

    public ReplaceRule() {
    }

    /** A rule for all books, enabled. */
    public ReplaceRule(String ruleName, String oldContent, String newContent, int replaceType) {
        this.ruleName = ruleName;
        this.oldContent = oldContent;
        this.newContent = newContent;
        this.replaceType = replaceType;
        // 2 means all books, per effectType; bookId stays null.
        this.effectType = 2;
        this.enable = true;
        // Creation time in milliseconds is the sort key used by compareTo.
        this.createTime = System.currentTimeMillis();
    }

    /** A rule for the book bookId, enabled. */
    public ReplaceRule(String ruleName, String oldContent, String newContent, int replaceType, String bookId) {
        this(ruleName, oldContent, newContent, replaceType);
        // Runs after the chained constructor has set 2, so this rule applies only to bookId.
        this.effectType = 1;
        this.bookId = bookId;
    }

    /**
     * Sets every field as given, the id and createTime included, with no defaults.
     */
    public ReplaceRule(Long id, String ruleName, String oldContent, String newContent, int replaceType,
            int effectType, String bookId, boolean enable, long createTime) {
        this.id = id;
        this.ruleName = ruleName;
        this.oldContent = oldContent;
        this.newContent = newContent;
        this.replaceType = replaceType;
        this.effectType = effectType;
        this.bookId = bookId;
        this.enable = enable;
        this.createTime = createTime;
    }

    /**
     * Changes only name, contents and scope; replaceType, bookId, enable and createTime are kept,
     * so a switch to effectType 1 keeps whatever bookId the rule already had.
     */
    public void updateRule(String ruleName, String oldContent, String newContent, int effectType) {
        this.ruleName = ruleName;
        this.oldContent = oldContent;
        this.newContent = newContent;
        this.effectType = effectType;
    }

    /** Older rules first. */
    @Override
    public int compareTo(ReplaceRule another) {
        // Compares instead of subtracting, so two far-apart long times cannot overflow an int; for
        // example 1000 against 2000 gives -1, and equal times give 0.
        return createTime < another.createTime ? -1 : createTime > another.createTime ? 1 : 0;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRuleName() {
        return this.ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getOldContent() {
        return this.oldContent;
    }

    public void setOldContent(String oldContent) {
        this.oldContent = oldContent;
    }

    public String getNewContent() {
        return this.newContent;
    }

    public void setNewContent(String newContent) {
        this.newContent = newContent;
    }

    public int getReplaceType() {
        return this.replaceType;
    }

    public void setReplaceType(int replaceType) {
        this.replaceType = replaceType;
    }

    public int getEffectType() {
        return this.effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public boolean getEnable() {
        return this.enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
