/*
 * Reads and writes ReplaceRule rows through greenDAO, as a lazily created singleton built from the
 * shared DaoSession. Writes and the Observable queries do their work on the io scheduler, deliver
 * on the Android main thread, and emit one DTO before completing, even on failure. The Sync
 * queries run on the caller's thread and return the list, or null for bad input, a missing
 * database or a failed query. Queries select rows by ReplaceType (1 in the content-rule methods, 2
 * in the title-rule methods) and by EffectType (1 together with a BookId match, 2 with none),
 * newest CreateTime first.
 */
package com.alnedex.hmreader.app.biz.converter.replace.db;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.alnedex.hmreader.app.bean.ReplaceRuleDao;
import com.alnedex.hmreader.common.db.DaoSessionProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ReplaceRuleRepository {

    /**
     * volatile makes a fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile ReplaceRuleRepository instance;

    /**
     * Stays null when DaoSessionProvider had no session at construction; every method checks it
     * before touching the database.
     */
    private ReplaceRuleDao dao;

    private ReplaceRuleRepository() {
        DaoSession daoSession = DaoSessionProvider.getDaoSession();
        if (daoSession != null) {
            dao = daoSession.getReplaceRuleDao();
        }
    }

    public static ReplaceRuleRepository getInstance() {
        // An instance whose dao is null is replaced as well, so a call made before the database
        // session exists is retried on a later getInstance once the session does exist. The second
        // check inside the lock stops racing callers from each building an instance.
        if (instance == null || instance.dao == null) {
            synchronized (ReplaceRuleRepository.class) {
                if (instance == null || instance.dao == null) {
                    instance = new ReplaceRuleRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 插入或替换一条替换规则
     * 
     * @param rule
     *            规则
     * @return 被观察者
     */
    public Observable<DTO<RxVoid>> insertRule(final ReplaceRule rule) {
        // A null rule or missing dao still emits an empty DTO, so subscribers need no separate
        // error path; a failed insert emits an unsuccessful DTO.
        if (rule == null || dao == null) {
            // The fallback gets the same io and main-thread schedulers as the normal path, so
            // subscribers see one threading model.
            return RxUtils.createNull(new DTO<RxVoid>()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>(){

            @Override
            public void subscribe(ObservableEmitter<DTO<RxVoid>> e)
                    throws Exception {
                try{
                    // insertOrReplace overwrites a row with the same key, so this call also serves
                    // as save-or-update.
                    dao.insertOrReplace(rule);
                }catch(Exception e2){
                    // Write errors are logged and reported in an unsuccessful DTO.
                    Logging.e("RxReplaceRuleHelper", e2.getMessage());
                    RxUtils.onNextAndComplete(e, new DTO<RxVoid>(3).setExp(e2));
                    // Returning here keeps the success DTO below from being emitted after the
                    // error one.
                    return;
                }
                // Reached only when the insert did not throw.
                RxUtils.onNextAndComplete(e, new DTO<RxVoid>());
            }
            
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        
    }

    /**
     * 删除一条替换规则
     * 
     * @param rule
     *            规则
     * @return 被观察者
     */
    public Observable<DTO<RxVoid>> deleteRule(final ReplaceRule rule) {
        // A null rule or missing dao still ends in an empty DTO, a delete error in an unsuccessful
        // one.
        if (rule == null || dao == null) {
            return RxUtils.createNull(new DTO<RxVoid>()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>(){
            @Override
            public void subscribe(ObservableEmitter<DTO<RxVoid>> e)
                    throws Exception {
                try{
                    // greenDAO matches the row to delete by the rule's key.
                    dao.delete(rule);
                }catch(Exception e2){
                    Logging.e("RxReplaceRuleHelper", e2.getMessage());
                    RxUtils.onNextAndComplete(e, new DTO<RxVoid>(3).setExp(e2));
                    return;
                }
                // Reached only when the delete did not throw.
                RxUtils.onNextAndComplete(e, new DTO<RxVoid>());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        
    }

    /**
     * 修改替换规则
     * 
     * @param rule
     *            规则
     * @return 被观察者
     */
    public Observable<DTO<RxVoid>> updateRule(final ReplaceRule rule) {
        // Same fallback as insert and delete: a null rule or a missing dao yields an empty DTO,
        // and no update is attempted.
        if (rule == null || dao == null) {
            return RxUtils.createNull(new DTO<RxVoid>()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>(){

            @Override
            public void subscribe(ObservableEmitter<DTO<RxVoid>> e)
                    throws Exception {
                try{
                    // greenDAO writes the rule's columns to the row whose key matches it.
                    dao.update(rule);
                }catch(Exception e2){
                    // A failed update is logged and reported in an unsuccessful DTO.
                    Logging.e("RxReplaceRuleHelper", e2.getMessage());
                    RxUtils.onNextAndComplete(e, new DTO<RxVoid>(3).setExp(e2));
                    return;
                }
                RxUtils.onNextAndComplete(e, new DTO<RxVoid>());
            }
            
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        
    }

    /**
     * 加载书籍替换规则
     * 
     * @param bookId
     *            书籍id
     * @return 被观察者
     */
    public Observable<DTO<List<ReplaceRule>>> loadBookRules(final String bookId, final boolean enable) {
        // Logged before validation, so blank ids are logged too.
        Logging.i("RxReplaceRuleHelper", "bookId = " + bookId);
        // A blank bookId or a missing dao short-circuits to an empty DTO, and no query runs.
        if (StringUtil.isEmptyOrWhiteBlack(bookId) || dao == null) {
            return RxUtils.createNull(new DTO<List<ReplaceRule>>())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<List<ReplaceRule>>>(){

            @Override
            public void subscribe(
                    ObservableEmitter<DTO<List<ReplaceRule>>> e)
                    throws Exception {
                // Built before the try, so a query error still emits a DTO with data left unset
                // instead of sending onError.
                DTO<List<ReplaceRule>> rst = new DTO<List<ReplaceRule>>();
                try{
                    // The where clauses are combined with AND: ReplaceType 1, EffectType 1 and
                    // this bookId.
                    QueryBuilder<ReplaceRule> builder = dao.queryBuilder().where(
                            ReplaceRuleDao.Properties.ReplaceType.eq(1))
                            .where(ReplaceRuleDao.Properties.EffectType
                                    .eq(1))
                            .where(ReplaceRuleDao.Properties.BookId.eq(bookId));
                    // With enable false, disabled rules are returned too.
                    if (enable) {
                        builder.where(ReplaceRuleDao.Properties.Enable.eq(true));
                    }
                    List<ReplaceRule> list = builder.orderDesc(
                            ReplaceRuleDao.Properties.CreateTime).list();
                    rst.data = list;
                }catch(Exception e2){
                    Logging.e("RxReplaceRuleHelper", e2.getMessage());
                }
                // Emitted once on both the success and the error path, after which the stream
                // completes.
                RxUtils.onNextAndComplete(e, rst);
            }
            
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        
    }

    /**
     * 加载书籍替换规则
     * 
     * @param bookId
     *            书籍id
     * @return 规则列表
     */
    public List<ReplaceRule> loadBookRulesSync(final String bookId, final boolean enable) {
        Logging.i("RxReplaceRuleHelper", "bookId = " + bookId);
        // Returns null rather than an empty list for an empty bookId, a missing dao or a query
        // error, so callers must check for null, as ReplaceRuleLoader does.
        if (!StringUtil.isNotEmpty(bookId) || dao == null) {
            return null;
        }
        try{
            // Same filter and order as loadBookRules, but it runs on the caller's thread and
            // blocks that thread for the query.
            QueryBuilder<ReplaceRule> builder = dao.queryBuilder().where(
                    ReplaceRuleDao.Properties.ReplaceType.eq(1))
                    .where(ReplaceRuleDao.Properties.EffectType
                            .eq(1))
                    .where(ReplaceRuleDao.Properties.BookId.eq(bookId));
            if (enable) {
                builder.where(ReplaceRuleDao.Properties.Enable.eq(true));
            }
            // Returned newest first; ReplaceRuleLoader re-sorts the list after merging.
            return builder.orderDesc(ReplaceRuleDao.Properties.CreateTime).list();
        }catch(Exception e2){
            Logging.e("RxReplaceRuleHelper", e2.getMessage());
        }
        return null;
    }

    /**
     * 加载全局替换规则
     * 
     * @return 被观察者
     */
    public Observable<DTO<List<ReplaceRule>>> loadGlobalRules(final boolean enable) {
        // Global rules need no book id, so only the dao is checked.
        if (dao == null) {
            return RxUtils.createNull(new DTO<List<ReplaceRule>>())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<List<ReplaceRule>>>(){

            @Override
            public void subscribe(
                    ObservableEmitter<DTO<List<ReplaceRule>>> e)
                    throws Exception {
                DTO<List<ReplaceRule>> rst = new DTO<List<ReplaceRule>>();
                try{
                    // EffectType 2 with no BookId condition returns the matching rules whatever
                    // BookId they hold.
                    QueryBuilder<ReplaceRule> builder = dao.queryBuilder()
                            .where(ReplaceRuleDao.Properties.ReplaceType
                                    .eq(1))
                            .where(ReplaceRuleDao.Properties.EffectType
                                    .eq(2));
                    if (enable) {
                        builder.where(ReplaceRuleDao.Properties.Enable.eq(true));
                    }
                    // Newest first; if the query fails, data stays unset and the DTO is still
                    // emitted below.
                    List<ReplaceRule> list = builder.orderDesc(
                            ReplaceRuleDao.Properties.CreateTime).list();
                    rst.data = list;
                }catch(Exception e2){
                    Logging.e("RxReplaceRuleHelper", e2.getMessage());
                }
                RxUtils.onNextAndComplete(e, rst);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        
    }

    /**
     * 加载全局替换规则
     * 
     * @return 规则列表
     */
    public List<ReplaceRule> loadGlobalRulesSync(final boolean enable) {
        // Returns null, not an empty list, when there is no dao or the query fails.
        if (dao == null) {
            return null;
        }
        try{
            QueryBuilder<ReplaceRule> builder = dao.queryBuilder().where(
                    ReplaceRuleDao.Properties.ReplaceType.eq(1))
                    .where(ReplaceRuleDao.Properties.EffectType
                            .eq(2));
            if (enable) {
                builder.where(ReplaceRuleDao.Properties.Enable.eq(true));
            }
            return builder.orderDesc(ReplaceRuleDao.Properties.CreateTime).list();
        }catch(Exception e2){
            Logging.e("RxReplaceRuleHelper", e2.getMessage());
        }
        return null;
    }

    /**
     * 加载书籍的标题替换规则
     * 
     * @param bookId
     *            书籍id
     * @return 被观察者
     */
    public Observable<DTO<List<ReplaceRule>>> loadBookTitleRules(final String bookId) {
        // Unlike the Sync version, this method takes no enable flag and never filters on Enable,
        // so disabled title rules are included.
        if (StringUtil.isEmptyOrWhiteBlack(bookId) || dao == null) {
            return RxUtils.createNull(new DTO<List<ReplaceRule>>())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<List<ReplaceRule>>>(){
            @Override
            public void subscribe(ObservableEmitter<DTO<List<ReplaceRule>>> e)
                    throws Exception {
                DTO<List<ReplaceRule>> rst = new DTO<List<ReplaceRule>>();
                try{
                    // ReplaceType 2 selects title rules, and EffectType 1 with a BookId match
                    // limits them to this book.
                    QueryBuilder<ReplaceRule> builder = dao.queryBuilder().where(
                            ReplaceRuleDao.Properties.ReplaceType.eq(2))
                            .where(ReplaceRuleDao.Properties.EffectType
                                    .eq(1))
                            .where(ReplaceRuleDao.Properties.BookId.eq(bookId));
                    List<ReplaceRule> list = builder.orderDesc(
                            ReplaceRuleDao.Properties.CreateTime).list();
                    rst.data = list;
                }catch(Exception e2){
                    Logging.e("RxReplaceRuleHelper", e2.getMessage());
                }
                RxUtils.onNextAndComplete(e, rst);
            }
            
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        
    }

    /**
     * 加载书籍的标题替换规则
     * 
     * @param bookId
     *            书籍id
     * @return 规则列表
     */
    public List<ReplaceRule> loadBookTitleRulesSync(final String bookId, final boolean enable) {
        // Same null-on-failure contract as loadBookRulesSync, including the enable filter.
        if (!StringUtil.isNotEmpty(bookId) || dao == null) {
            return null;
        }
        try{
            QueryBuilder<ReplaceRule> builder = dao.queryBuilder().where(
                    ReplaceRuleDao.Properties.ReplaceType.eq(2))
                    .where(ReplaceRuleDao.Properties.EffectType
                            .eq(1))
                    .where(ReplaceRuleDao.Properties.BookId.eq(bookId));
            if (enable) {
                builder.where(ReplaceRuleDao.Properties.Enable.eq(true));
            }
            return builder.orderDesc(ReplaceRuleDao.Properties.CreateTime).list();
        }catch(Exception e2){
            Logging.e("RxReplaceRuleHelper", e2.getMessage());
        }
        return null;
    }

    /**
     * 加载全局标题替换规则
     * 
     * @return 被观察者
     */
    public Observable<DTO<List<ReplaceRule>>> loadAllTitleRules() {
        // Takes no enable flag, so disabled global title rules are emitted as well.
        if (dao == null) {
            return RxUtils.createNull(new DTO<List<ReplaceRule>>())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<List<ReplaceRule>>>(){

            @Override
            public void subscribe(
                    ObservableEmitter<DTO<List<ReplaceRule>>> e)
                    throws Exception {
                DTO<List<ReplaceRule>> rst = new DTO<List<ReplaceRule>>();
                try{
                    QueryBuilder<ReplaceRule> builder = dao.queryBuilder().where(
                            ReplaceRuleDao.Properties.ReplaceType.eq(2))
                            .where(ReplaceRuleDao.Properties.EffectType
                                    .eq(2));
                    // Newest first by CreateTime; a query error leaves data unset.
                    List<ReplaceRule> list = builder.orderDesc(
                            ReplaceRuleDao.Properties.CreateTime).list();
                    rst.data = list;
                }catch(Exception e2){
                    Logging.e("RxReplaceRuleHelper", e2.getMessage());
                }
                RxUtils.onNextAndComplete(e, rst);
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

    }

    /**
     * 加载全局标题替换规则
     * 
     * @return 规则列表
     */
    public List<ReplaceRule> loadAllTitleRulesSync(final boolean enable) {
        // ReplaceRuleLoader calls this with enable true, so it receives only the active global
        // title rules.
        if (dao == null) {
            return null;
        }
        try{
            QueryBuilder<ReplaceRule> builder = dao.queryBuilder().where(
                    ReplaceRuleDao.Properties.ReplaceType.eq(2))
                    .where(ReplaceRuleDao.Properties.EffectType
                            .eq(2));
            if (enable) {
                builder.where(ReplaceRuleDao.Properties.Enable.eq(true));
            }
            // Ordered newest first; a failure falls through to the null return below.
            return builder.orderDesc(ReplaceRuleDao.Properties.CreateTime).list();
        }catch(Exception e2){
            Logging.e("RxReplaceRuleHelper", e2.getMessage());
        }
        return null;
    }
}
