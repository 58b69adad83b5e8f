/*
 * Reports show, click and finish events of an operations activity under a page path, each through
 * BaseStatistics.report with the same parameters.
 */
package com.alnedex.hmreader.app.biz.oppact.statistics;

import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;

import java.util.HashMap;

/**
 * 运营活动的展示、点击与结束统计
 */
public class OppActStatistics extends BaseStatistics {

    public static void show(String path, OppAct act) {
        report("OPPACT_SHOW", params(path, act));
    }

    public static void click(String path, OppAct act) {
        report("OPPACT_CLICK", params(path, act));
    }

    public static void finish(String path, OppAct act) {
        report("OPPACT_FINISH", params(path, act));
    }

    /**
     * Puts the path under d_path and lets putOppActParams add values taken from act.
     */
    private static HashMap<String, String> params(String path, OppAct act) {
        HashMap<String, String> data = new HashMap<>();
        data.put("d_path", path);
        putOppActParams(act, data);
        return data;
    }
}
