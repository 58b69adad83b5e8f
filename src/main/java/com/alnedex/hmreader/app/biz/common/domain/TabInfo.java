package com.alnedex.hmreader.app.biz.common.domain;

/**
 * 主界面的一个标签页，由 raw/tab_config 描述。该配置在本版本中为空，故没有已知字段。
 */
public class TabInfo {
}
