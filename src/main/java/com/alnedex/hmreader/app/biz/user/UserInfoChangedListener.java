/*
 * Single-method listener that UserModuleImpl calls after each save or deletion of the user.
 */
package com.alnedex.hmreader.app.biz.user;

import com.alnedex.hmreader.app.bean.User;

/**
 * 当前用户变化（登录、退出、资料修改）时得到通知；退出后 user 为未登录的空用户
 */
public interface UserInfoChangedListener {

    void onUserInfoChanged(User user);
}
