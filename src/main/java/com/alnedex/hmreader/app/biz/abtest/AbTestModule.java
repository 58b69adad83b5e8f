package com.alnedex.hmreader.app.biz.abtest;

import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.abtest.domain.AbTestInfo;
import com.alnedex.hmreader.common.http.HttpManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户的 A/B 实验信息：向应用的服务器查询，与用户模块读取的是同一份应答
 */
public class AbTestModule {

    private static final String PATH_AB_TEST = "user/abtest";

    /** The user's experiments, or null when the server gives none; on the calling thread. */
    public AbTestInfo queryAbTestInfo() throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserManager.getUserModule().getUserId());
        return HttpManager.getInstance().get(PATH_AB_TEST, params, AbTestInfo.class);
    }
}
