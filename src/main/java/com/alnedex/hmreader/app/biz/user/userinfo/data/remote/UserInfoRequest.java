package com.alnedex.hmreader.app.biz.user.userinfo.data.remote;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.iflytek.lab.util.rx.RxUtils;

/**
 * 打开一本书时刷新用户的账户信息：VIP 状态和余额
 */
public class UserInfoRequest {

    /** Asks the server again for the signed-in user's VIP state and balance. */
    public void refreshUserInfo(IBook book) {
        IUserModule module = UserManager.getUserModule();
        if (!module.isLogin()) {
            return;
        }
        module.queryVIPInfo(false).subscribe(RxUtils.doNothong(), RxUtils.noThrow());
        module.queryBalanceInfo(false).subscribe(RxUtils.doNothong(), RxUtils.noThrow());
    }
}
