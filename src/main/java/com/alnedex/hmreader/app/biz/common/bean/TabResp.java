/*
 * Nested holder whose fields let a parser map the config's data object and its tab array.
 */
package com.alnedex.hmreader.app.biz.common.bean;

import com.alnedex.hmreader.app.biz.common.domain.TabInfo;

import java.util.List;

/**
 * raw/tab_config 的内容：data.tab 为标签页列表
 */
public class TabResp {

    public Data data;

    public static class Data {
        public List<TabInfo> tab;
    }
}
