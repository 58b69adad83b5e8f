/*
 * Parses a catalog page laid out as a table. The first <tbody> of the body's element with id
 * defaulthtml4 is passed to the inherited parseRows. This class overrides parseChapterItems to
 * decide where the chapter list begins and to turn each row's link into a WebChapterInfo. Blank
 * input or an XPath syntax error gives null, and a missing table gives a catalog with an empty
 * list.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.parser;

import android.util.Log;

import cn.wanghaomiao.xpath.exception.XpathSyntaxErrorException;
import cn.wanghaomiao.xpath.model.JXDocument;

import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.app.bean.WebCatalog;
import com.alnedex.hmreader.app.bean.WebChapterInfo;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * m.xsshuku.com
 *
 */

public class DefaultHtmlCatalogParser extends BaseCatalogParser {

    @Override
    public WebCatalog parseCatalog(String catalogUrl, String catalogPhoneUrl, String htmlSource) {
        if (StringUtil.isEmptyOrWhiteBlack(catalogUrl) || StringUtil.isEmptyOrWhiteBlack(htmlSource)) {
            return null;
        }
        htmlSource = HtmlUtils.processHtml(htmlSource);

        JXDocument jxDocument = new JXDocument(htmlSource);
        WebCatalog webCatalog = new WebCatalog();
        webCatalog.catalogUrl = catalogUrl;
        webCatalog.catalog = new ArrayList<WebChapterInfo>();

        try {

            List<Object> objList = jxDocument.sel("/body");
            if (objList.size() > 0) {
                Object obj = objList.get(0);
                if (obj instanceof Element) {

                    Element element = ((Element) obj).getElementById("defaulthtml4");
                    if (element != null) {
                        Elements elements = element.getElementsByTag("tbody");
                        if (elements != null && elements.size() > 0) {
                            Element tbody = elements.get(0);
                            parseRows(tbody, webCatalog, catalogPhoneUrl);
                        }
                    }
                }
            }
        } catch (XpathSyntaxErrorException e) {
            e.printStackTrace();
            return null;
        }
        return webCatalog;
    }

    /**
     * Each row's first cell's first child supplies the chapter name and link. Rows are skipped
     * until chapterStarted becomes true. This method only ever sets it and never clears it, so once
     * set it stays set for later rows and later calls on this instance.
     */
    @Override
    protected void parseChapterItems(Element tr, WebCatalog webCatalog, String catalogPhoneUrl, boolean needConverVolume) {
        // Despite its name, tr is the container whose children are the rows. It is reused as a
        // cursor below, which has no lasting effect because each iteration reloads it from
        // elements.
        if (tr == null || webCatalog == null || StringUtil.isEmptyOrWhiteBlack(catalogPhoneUrl)) {
            return;
        }
		Log.e("webcatalog", "parselist 4");
        Elements elements = tr.children();
		Log.e("webcatalog", "parselist 5 " + elements.size());
        if (elements != null && elements.size() > 0) {
            int size = elements.size();
            for (int i = 0; i < size; i++) {
                tr = elements.get(i);
				Log.e("webcatalog", "parselist 6 ");
                Elements tbs = tr.children();
				Log.e("webcatalog", "parselist 7 ");
                if (tbs != null && tbs.size() > 0) {
                    // Rows without cells, and rows whose first cell has no child element, are
                    // skipped and never take part in the start check.
                    Element item = tbs.get(0);
                    Elements as = item.children();
                    if (as != null && as.size() > 0) {
                        Element a = as.get(0);
						Log.e("webcatalog", "parselist 8 ");
                        if (a != null) {
                            String name = a.text();
							Log.e("webcatalog", "text = " + name);
                            // 比较下一行首个单元格的文字，判断正文目录是否开始
                            if (!chapterStarted && i + 1 < size) {
                                tr = elements.get(i + 1);
                                Elements ttbs = tr.children();
                                if (ttbs != null && ttbs.size() > 0) {
                                    Element item1 = ttbs.get(0);
                                    if (item1 != null) {
                                        String name1 = item1.text();
										Log.e("webcatalog", "nexttext = " + name1 + " comp = " + name.compareTo(name1));
                                        if (name != null && name1 != null && name.compareTo(name1) < 0) {
                                            if (needConverVolume) {
                                                if ((name.contains("1") && name1.contains("2") && name.indexOf("1") == name1.indexOf("2")) || 
                                                        (name.contains("一") && name1.contains("二") && name.indexOf("一") == name1.indexOf("二"))) {
                                                    chapterStarted = true;
                                                }
                                            } else {
                                                chapterStarted = true;
                                            }
                                        }
                                    }
                                }
                            }
                            if (chapterStarted) {
                                // Only the part after the last slash is kept and joined to
                                // catalogPhoneUrl, so "/book/12/345.html" becomes
                                // joinUrl(catalogPhoneUrl, "345.html"). A link with no slash is
                                // used whole. The chapter id is left empty.
                                String href = a.attr("href");
                                int lindex = href.lastIndexOf("/");
                                if (lindex >= 0) {
                                    href = href.substring(lindex + 1);
                                }
                                WebChapterInfo chapterInfo = new WebChapterInfo("", name, joinUrl(catalogPhoneUrl, href));
                                webCatalog.catalog.add(chapterInfo);
								Log.e("webcatalog", "加入目录：" + name);
                            }
                        }
                    }
                }
            }
        }
    }

}
