package com.alnedex.hmreader.common.util;

import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;

/**
 * The result of the last update check in this process; null until a check has answered.
 */
public class UpdateCache {

    public static UpdateMsg updateMsg;
}
