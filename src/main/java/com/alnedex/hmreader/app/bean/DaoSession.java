/*
 * Holds one instance of each of the 25 DAOs for a single unit of work over one database, along
 * with the per-DAO configuration that carries each DAO's entity cache. The constructor takes the
 * config map built by DaoMaster and copies each entry. It gives each copy an identity scope of the
 * requested type, builds the DAO on that copy with this session as owner, and then maps each
 * entity class to its DAO in the base class. Callers reach DAOs through the getters or through the
 * base class's entity-typed methods. clear empties every cache at once.
 */
package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainSubTask;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs. Each copy owns the identity scope its DAO reads
     * and writes, and clear works through these fields rather than through the DAOs.
     */
    private final DaoConfig voiceTrainSubTaskDaoConfig;
    private final DaoConfig voiceTrainTaskDaoConfig;
    private final DaoConfig audioDownloadRecordDaoConfig;
    private final DaoConfig bookDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig bookProgressDaoConfig;
    private final DaoConfig bookOperationDaoConfig;
    private final DaoConfig purchaseRecordInfoDaoConfig;
    private final DaoConfig audioChapterDaoConfig;
    private final DaoConfig webSearchHistoryDaoConfig;
    private final DaoConfig bookmarkDaoConfig;
    private final DaoConfig downloadApkAdDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig messageStatusDaoConfig;
    private final DaoConfig autoBuyInfoDaoConfig;
    private final DaoConfig backAudioDaoConfig;
    private final DaoConfig localBackAudioItemDaoConfig;
    private final DaoConfig collectInfoDaoConfig;
    private final DaoConfig webBookDaoConfig;
    private final DaoConfig localBookDaoConfig;
    private final DaoConfig replaceRuleDaoConfig;
    private final DaoConfig textChapterInfoDaoConfig;
    private final DaoConfig bookSrcInfoDaoConfig;
    private final DaoConfig ePubPasswordDaoConfig;
    private final DaoConfig browseInfoDaoConfig;

    /**
     * Each DAO is built once in the constructor and kept for the life of the session, so the
     * getters return the same instance on every call.
     */
    private final VoiceTrainSubTaskDao voiceTrainSubTaskDao;
    private final VoiceTrainTaskDao voiceTrainTaskDao;
    private final AudioDownloadRecordDao audioDownloadRecordDao;
    private final BookDao bookDao;
    private final MessageDao messageDao;
    private final BookProgressDao bookProgressDao;
    private final BookOperationDao bookOperationDao;
    private final PurchaseRecordInfoDao purchaseRecordInfoDao;
    private final AudioChapterDao audioChapterDao;
    private final WebSearchHistoryDao webSearchHistoryDao;
    private final BookmarkDao bookmarkDao;
    private final DownloadApkAdDao downloadApkAdDao;
    private final UserDao userDao;
    private final MessageStatusDao messageStatusDao;
    private final AutoBuyInfoDao autoBuyInfoDao;
    private final BackAudioDao backAudioDao;
    private final LocalBackAudioItemDao localBackAudioItemDao;
    private final CollectInfoDao collectInfoDao;
    private final WebBookDao webBookDao;
    private final LocalBookDao localBookDao;
    private final ReplaceRuleDao replaceRuleDao;
    private final TextChapterInfoDao textChapterInfoDao;
    private final BookSrcInfoDao bookSrcInfoDao;
    private final EPubPasswordDao ePubPasswordDao;
    private final BrowseInfoDao browseInfoDao;

    /**
     * type decides caching for all 25 DAOs alike. daoConfigMap must contain every DAO class named
     * below, as DaoMaster's constructor registers them, because a missing key yields null and the
     * clone call throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps db and the entity-to-DAO map that registerDao fills below.
        super(db);

        // Cloning gives this session a config of its own, so the identity scope set up next is
        // private to it. Initialising the master's shared config instead would make every session
        // built from that DaoMaster share one cache, and clear here would then empty the other
        // sessions' caches too.
        voiceTrainSubTaskDaoConfig = daoConfigMap.get(VoiceTrainSubTaskDao.class).clone();
        // With Session scope, the config gets a cache keyed by the entity's primary key; with
        // None, it gets no cache and every load creates a fresh object. The scope must exist
        // before the DAO is built, because the DAO takes its cache from the config when it is
        // constructed.
        voiceTrainSubTaskDaoConfig.initIdentityScope(type);

        voiceTrainTaskDaoConfig = daoConfigMap.get(VoiceTrainTaskDao.class).clone();
        voiceTrainTaskDaoConfig.initIdentityScope(type);

        audioDownloadRecordDaoConfig = daoConfigMap.get(AudioDownloadRecordDao.class).clone();
        audioDownloadRecordDaoConfig.initIdentityScope(type);

        bookDaoConfig = daoConfigMap.get(BookDao.class).clone();
        bookDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        bookProgressDaoConfig = daoConfigMap.get(BookProgressDao.class).clone();
        bookProgressDaoConfig.initIdentityScope(type);

        bookOperationDaoConfig = daoConfigMap.get(BookOperationDao.class).clone();
        bookOperationDaoConfig.initIdentityScope(type);

        purchaseRecordInfoDaoConfig = daoConfigMap.get(PurchaseRecordInfoDao.class).clone();
        purchaseRecordInfoDaoConfig.initIdentityScope(type);

        audioChapterDaoConfig = daoConfigMap.get(AudioChapterDao.class).clone();
        audioChapterDaoConfig.initIdentityScope(type);

        webSearchHistoryDaoConfig = daoConfigMap.get(WebSearchHistoryDao.class).clone();
        webSearchHistoryDaoConfig.initIdentityScope(type);

        bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
        bookmarkDaoConfig.initIdentityScope(type);

        downloadApkAdDaoConfig = daoConfigMap.get(DownloadApkAdDao.class).clone();
        downloadApkAdDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        messageStatusDaoConfig = daoConfigMap.get(MessageStatusDao.class).clone();
        messageStatusDaoConfig.initIdentityScope(type);

        autoBuyInfoDaoConfig = daoConfigMap.get(AutoBuyInfoDao.class).clone();
        autoBuyInfoDaoConfig.initIdentityScope(type);

        backAudioDaoConfig = daoConfigMap.get(BackAudioDao.class).clone();
        backAudioDaoConfig.initIdentityScope(type);

        localBackAudioItemDaoConfig = daoConfigMap.get(LocalBackAudioItemDao.class).clone();
        localBackAudioItemDaoConfig.initIdentityScope(type);

        collectInfoDaoConfig = daoConfigMap.get(CollectInfoDao.class).clone();
        collectInfoDaoConfig.initIdentityScope(type);

        webBookDaoConfig = daoConfigMap.get(WebBookDao.class).clone();
        webBookDaoConfig.initIdentityScope(type);

        localBookDaoConfig = daoConfigMap.get(LocalBookDao.class).clone();
        localBookDaoConfig.initIdentityScope(type);

        replaceRuleDaoConfig = daoConfigMap.get(ReplaceRuleDao.class).clone();
        replaceRuleDaoConfig.initIdentityScope(type);

        textChapterInfoDaoConfig = daoConfigMap.get(TextChapterInfoDao.class).clone();
        textChapterInfoDaoConfig.initIdentityScope(type);

        bookSrcInfoDaoConfig = daoConfigMap.get(BookSrcInfoDao.class).clone();
        bookSrcInfoDaoConfig.initIdentityScope(type);

        ePubPasswordDaoConfig = daoConfigMap.get(EPubPasswordDao.class).clone();
        ePubPasswordDaoConfig.initIdentityScope(type);

        // The last config follows the same clone-then-scope pattern. A DAO added to the schema
        // needs a config field, a step here, a constructor call, a registerDao call and a
        // clearIdentityScope line; each step left out leaves it outside the session in that
        // respect.
        browseInfoDaoConfig = daoConfigMap.get(BrowseInfoDao.class).clone();
        browseInfoDaoConfig.initIdentityScope(type);

        // Each DAO receives its own cloned config and this session. All configs are prepared above
        // first, so no DAO sees a config without its identity scope.
        voiceTrainSubTaskDao = new VoiceTrainSubTaskDao(voiceTrainSubTaskDaoConfig, this);
        voiceTrainTaskDao = new VoiceTrainTaskDao(voiceTrainTaskDaoConfig, this);
        audioDownloadRecordDao = new AudioDownloadRecordDao(audioDownloadRecordDaoConfig, this);
        bookDao = new BookDao(bookDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        bookProgressDao = new BookProgressDao(bookProgressDaoConfig, this);
        bookOperationDao = new BookOperationDao(bookOperationDaoConfig, this);
        purchaseRecordInfoDao = new PurchaseRecordInfoDao(purchaseRecordInfoDaoConfig, this);
        audioChapterDao = new AudioChapterDao(audioChapterDaoConfig, this);
        webSearchHistoryDao = new WebSearchHistoryDao(webSearchHistoryDaoConfig, this);
        bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);
        downloadApkAdDao = new DownloadApkAdDao(downloadApkAdDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        messageStatusDao = new MessageStatusDao(messageStatusDaoConfig, this);
        autoBuyInfoDao = new AutoBuyInfoDao(autoBuyInfoDaoConfig, this);
        backAudioDao = new BackAudioDao(backAudioDaoConfig, this);
        localBackAudioItemDao = new LocalBackAudioItemDao(localBackAudioItemDaoConfig, this);
        collectInfoDao = new CollectInfoDao(collectInfoDaoConfig, this);
        webBookDao = new WebBookDao(webBookDaoConfig, this);
        localBookDao = new LocalBookDao(localBookDaoConfig, this);
        replaceRuleDao = new ReplaceRuleDao(replaceRuleDaoConfig, this);
        textChapterInfoDao = new TextChapterInfoDao(textChapterInfoDaoConfig, this);
        bookSrcInfoDao = new BookSrcInfoDao(bookSrcInfoDaoConfig, this);
        ePubPasswordDao = new EPubPasswordDao(ePubPasswordDaoConfig, this);
        browseInfoDao = new BrowseInfoDao(browseInfoDaoConfig, this);

        // Maps each entity class to its DAO in the base class. This lets entity-typed calls such
        // as insert(entity) or load(Book.class, key) find the right DAO; an entity class left out
        // here makes those calls fail for that class.
        registerDao(VoiceTrainSubTask.class, voiceTrainSubTaskDao);
        registerDao(VoiceTrainTask.class, voiceTrainTaskDao);
        registerDao(AudioDownloadRecord.class, audioDownloadRecordDao);
        registerDao(Book.class, bookDao);
        registerDao(Message.class, messageDao);
        registerDao(BookProgress.class, bookProgressDao);
        registerDao(BookOperation.class, bookOperationDao);
        registerDao(PurchaseRecordInfo.class, purchaseRecordInfoDao);
        registerDao(AudioChapter.class, audioChapterDao);
        registerDao(WebSearchHistory.class, webSearchHistoryDao);
        registerDao(Bookmark.class, bookmarkDao);
        registerDao(DownloadApkAd.class, downloadApkAdDao);
        registerDao(User.class, userDao);
        registerDao(MessageStatus.class, messageStatusDao);
        registerDao(AutoBuyInfo.class, autoBuyInfoDao);
        registerDao(BackAudio.class, backAudioDao);
        registerDao(LocalBackAudioItem.class, localBackAudioItemDao);
        registerDao(CollectInfo.class, collectInfoDao);
        registerDao(WebBook.class, webBookDao);
        registerDao(LocalBook.class, localBookDao);
        registerDao(ReplaceRule.class, replaceRuleDao);
        registerDao(TextChapterInfo.class, textChapterInfoDao);
        registerDao(BookSrcInfo.class, bookSrcInfoDao);
        registerDao(EPubPassword.class, ePubPasswordDao);
        registerDao(BrowseInfo.class, browseInfoDao);
    }
    
    /**
     * Empties the entity cache of each of the 25 configs, so later loads read rows afresh and
     * return new objects. Entities already held by callers stay as they are, but they are no
     * longer the instances the session hands out. With IdentityScopeType.None there is no cache,
     * and each call has nothing to clear.
     */
    public void clear() {
        voiceTrainSubTaskDaoConfig.clearIdentityScope();
        voiceTrainTaskDaoConfig.clearIdentityScope();
        audioDownloadRecordDaoConfig.clearIdentityScope();
        bookDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        bookProgressDaoConfig.clearIdentityScope();
        bookOperationDaoConfig.clearIdentityScope();
        purchaseRecordInfoDaoConfig.clearIdentityScope();
        audioChapterDaoConfig.clearIdentityScope();
        webSearchHistoryDaoConfig.clearIdentityScope();
        bookmarkDaoConfig.clearIdentityScope();
        downloadApkAdDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        messageStatusDaoConfig.clearIdentityScope();
        autoBuyInfoDaoConfig.clearIdentityScope();
        backAudioDaoConfig.clearIdentityScope();
        localBackAudioItemDaoConfig.clearIdentityScope();
        collectInfoDaoConfig.clearIdentityScope();
        webBookDaoConfig.clearIdentityScope();
        localBookDaoConfig.clearIdentityScope();
        replaceRuleDaoConfig.clearIdentityScope();
        textChapterInfoDaoConfig.clearIdentityScope();
        bookSrcInfoDaoConfig.clearIdentityScope();
        ePubPasswordDaoConfig.clearIdentityScope();
        browseInfoDaoConfig.clearIdentityScope();
    }

    /**
     * The getters return the fields fixed in the constructor. A DAO obtained here keeps using this
     * session's cache, so after clear it still works but starts with an empty cache.
     */
    public VoiceTrainSubTaskDao getVoiceTrainSubTaskDao() {
        return voiceTrainSubTaskDao;
    }

    public VoiceTrainTaskDao getVoiceTrainTaskDao() {
        return voiceTrainTaskDao;
    }

    public AudioDownloadRecordDao getAudioDownloadRecordDao() {
        return audioDownloadRecordDao;
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public BookProgressDao getBookProgressDao() {
        return bookProgressDao;
    }

    public BookOperationDao getBookOperationDao() {
        return bookOperationDao;
    }

    public PurchaseRecordInfoDao getPurchaseRecordInfoDao() {
        return purchaseRecordInfoDao;
    }

    public AudioChapterDao getAudioChapterDao() {
        return audioChapterDao;
    }

    public WebSearchHistoryDao getWebSearchHistoryDao() {
        return webSearchHistoryDao;
    }

    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public DownloadApkAdDao getDownloadApkAdDao() {
        return downloadApkAdDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public MessageStatusDao getMessageStatusDao() {
        return messageStatusDao;
    }

    public AutoBuyInfoDao getAutoBuyInfoDao() {
        return autoBuyInfoDao;
    }

    public BackAudioDao getBackAudioDao() {
        return backAudioDao;
    }

    public LocalBackAudioItemDao getLocalBackAudioItemDao() {
        return localBackAudioItemDao;
    }

    public CollectInfoDao getCollectInfoDao() {
        return collectInfoDao;
    }

    public WebBookDao getWebBookDao() {
        return webBookDao;
    }

    public LocalBookDao getLocalBookDao() {
        return localBookDao;
    }

    public ReplaceRuleDao getReplaceRuleDao() {
        return replaceRuleDao;
    }

    public TextChapterInfoDao getTextChapterInfoDao() {
        return textChapterInfoDao;
    }

    public BookSrcInfoDao getBookSrcInfoDao() {
        return bookSrcInfoDao;
    }

    public EPubPasswordDao getEPubPasswordDao() {
        return ePubPasswordDao;
    }

    /**
     * Like the other getters, this returns the one instance created in the constructor. No getter
     * creates or refreshes a DAO.
     */
    public BrowseInfoDao getBrowseInfoDao() {
        return browseInfoDao;
    }

}
