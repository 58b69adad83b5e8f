/*
 * Contract for a business module that is set up once with the application.
 */
package com.alnedex.hmreader.app.biz;

import android.app.Application;

/**
 * 业务模块：应用启动时初始化一次
 */
public interface BizModule {

    void init(Application app);
}
