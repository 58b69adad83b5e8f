package com.alnedex.hmreader.app.biz;

import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.oppact.manager.OperationManager;
import com.alnedex.hmreader.common.db.DaoSessionProvider;

import java.util.List;

/**
 * 当前用户与用户相关的模块
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private static User user;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * The user stored in the user table, or a guest with an empty id while nobody has signed in.
     */
    public static synchronized User getUser() {
        if (user == null) {
            DaoSession session = DaoSessionProvider.getDaoSession();
            List<User> users = session != null ? session.getUserDao().loadAll() : null;
            user = users != null && !users.isEmpty() ? users.get(0) : new User();
        }
        return user;
    }

    /** The operation activities shown on the app's pages. */
    public static OperationManager getOppManager() {
        return OperationManager.getInstance();
    }
}
