/*
 * Chooses a catalog parser for a book by testing its parseUrl against known host substrings in a
 * fixed order, and returns a new parser on each call. URLs from any other host fall back to the
 * generic BaseCatalogParser. The per-site differences live in each returned parser's overrides of
 * convertCatalogUrl, parseCatalog or parseChapterItems.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebBook;

/**
 * 不同的站点返回不同的apiconvert
 *
 */

public class ParserFactory {

    public static CatalogParser createParser(WebBook webBook) {

        // Returns null only for a missing book or a blank parseUrl. Every other input gets a
        // parser, the base one when nothing matches.
        if (webBook == null || StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {
            return null;
        }
        CatalogParser apiConvert = null;
        // Logged at error level for every non-blank parseUrl.
        Log.e("ParseCatalog_ApiFactor", "webBook.parseUrl = " + webBook.parseUrl);
        if (!StringUtil.isEmptyOrWhiteBlack(webBook.parseUrl)) {
            // The checks use contains, so a host string found anywhere in the URL counts,
            // including in its path or query. The first matching branch wins, so a new host whose
            // text contains an earlier one, or is contained in it, must be placed with that in
            // mind.
            if (webBook.parseUrl.contains("m.022003.com")) {
                apiConvert = new WapbookDashUrlConverter();
            } else if (webBook.parseUrl.contains("m.bequge.com") || webBook.parseUrl.contains("m.xbiquge.la")) {
                apiConvert = new BequgeUrlConverter();
            } else if (webBook.parseUrl.contains("m.630book.la")) {
                apiConvert = new BookShuUrlConverter();
            } else if (webBook.parseUrl.contains("m.biquge5200.cc")) {
                apiConvert = new Biquge5200UrlConverter();
            } else if (webBook.parseUrl.contains("m.35xs.com")) {
                apiConvert = new MuluListCatalogParser();
            } else if (webBook.parseUrl.contains("m.77nt.com")) {
                apiConvert = new MainListCatalogParser();
            } else if (webBook.parseUrl.contains("m.wanben.me")) {
                apiConvert = new WanbenCatalogParser();
            } else if (webBook.parseUrl.contains("m.ziqingge.com")) {
                apiConvert = new MaininfoCatalogParser();
            } else if (webBook.parseUrl.contains("m.80txt.la")) {
                apiConvert = new YulanCatalogParser();
            } else if (webBook.parseUrl.contains("m.hehuamei.com")) {
                apiConvert = new HehuameiCatalogParser();
            } else if (webBook.parseUrl.contains("m.fhxiaoshuo.org")) {
                apiConvert = new FhxiaoshuoCatalogParser();
            } else if (webBook.parseUrl.contains("wap.f96.net")) {
                apiConvert = new F96CatalogParser();
            } else if (webBook.parseUrl.contains("m.ggdownxs.com")) {
                apiConvert = new GgdownxsCatalogParser();
            } else if (webBook.parseUrl.contains("wap.dulaidw.com")) {
                apiConvert = new DulaidwParser();
            } else if (webBook.parseUrl.contains("m.jingcaiyuedu.com")) {
                apiConvert = new PanelCatalogParser();
            } else if (webBook.parseUrl.contains("m.lnwow.com")) {
                apiConvert = new LnwowCatalogParser();
            } else if (webBook.parseUrl.contains("m.quanben.net")) {
                apiConvert = new ChapterListCatalogParser();
            } else if (webBook.parseUrl.contains("m.shuyuewu.co") || webBook.parseUrl.contains("m.biquge.biz")) {
                // ShuyuewuUrlParser overrides only URL conversion, so pages from both of its hosts
                // are parsed by the base rules.
                apiConvert = new ShuyuewuUrlParser();
            } else if (webBook.parseUrl.contains("m.aishula.com")) {
                apiConvert = new AishulaCatalogParser();
            } else if (webBook.parseUrl.contains("wap.mianhuatang.la")) {
                apiConvert = new MianhuaCatalogParser();
            } else if (webBook.parseUrl.contains("m.sanjiangge.com")) {
                apiConvert = new SanjianggeCatalogParser();
            } else if (webBook.parseUrl.contains("m.1pxs.com")) {
                apiConvert = new NovelListCatalogParser();
            } else if (webBook.parseUrl.contains("m.booktxt.net") || webBook.parseUrl.contains("m.biqugexsw8.com")) {
                apiConvert = new BookTxtUrlConverter();
            } else if (webBook.parseUrl.contains("m.fpzw.com") || webBook.parseUrl.contains("m.qb5200.tw")) {
                apiConvert = new FpzwCatalogParser();
            } else if (webBook.parseUrl.contains("m.xyangguiweihuo.com")) {
                apiConvert = new XyangguiUrlParser();
            } else if (webBook.parseUrl.contains("wap.biqukan.com")) {
                apiConvert = new BiqukanUrlConverter();
            } else if (webBook.parseUrl.contains("m.bqg5200.com")) {
                apiConvert = new Bqg5200Parser();
            } else if (webBook.parseUrl.contains("m.88dush.com")) {
                apiConvert = new XiaoshuoUrlConverter();
            } else if (webBook.parseUrl.contains("m.shumilou.org")) {
                apiConvert = new ShumilouCatalogParser();
            } else if (webBook.parseUrl.contains("m.kenshu.cc")) {
                apiConvert = new KenshuCatalogParser();
            } else if (webBook.parseUrl.contains("m.ymoxuan.com")) {
                apiConvert = new WuUrlConverter();
            } else if (webBook.parseUrl.contains("m.i7wx.com")) {
                apiConvert = new I7wxCatalogParser();
            } else if (webBook.parseUrl.contains("k.xinshubao.net")) {
                // XinshubaoUrlParser and XyangguiUrlParser likewise change only how the catalog
                // URL is derived.
                apiConvert = new XinshubaoUrlParser();
            } else if (webBook.parseUrl.contains("m.cyuedu.com")) {
                apiConvert = new CyueduParser();
            } else if (webBook.parseUrl.contains("m.x23us.com") || webBook.parseUrl.contains("m.11kt.cn") || webBook.parseUrl.contains("m.konlan.org")) {
                apiConvert = new X23usParser();
            } else if (webBook.parseUrl.contains("wap.dingdianku.com")) {
                apiConvert = new DingdiankuParser();
            } else if (webBook.parseUrl.contains("sj.ddshu.net")) {
                apiConvert = new DdshuParser();
            } else if (webBook.parseUrl.contains("m.xsshuku.com")) {
                apiConvert = new DefaultHtmlCatalogParser();
            } else {
                apiConvert = new BaseCatalogParser();
            }
        }
        return apiConvert;
    }


}
