/*
 * Builds the two error-report requests as Rx streams through RequestExecutor.observe: a GET for
 * the list of selectable error types and a POST carrying a user's report. The caller fills the
 * fluent ErrorReportParams holder, and submitError then reads its public fields one by one into
 * request parameters. ChapterService calls submitError only after a user id lookup succeeds.
 */
package com.alnedex.hmreader.app.biz.book.reading.data.remote;

import com.google.gson.reflect.TypeToken;
import com.alnedex.hmreader.app.biz.book.domain.ErrorType;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.ErrorTypeListConverter;
import com.alnedex.hmreader.app.rx.RxResult;
import com.alnedex.hmreader.common.net.Request;
import com.alnedex.hmreader.common.net.RequestExecutor;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.List;

public class ErrorReportApi {

    /**
     * The content type is sent as errContentType, and ErrorTypeListConverter converts the errTypes
     * node.
     */
    public static final Observable<RxResult<List<ErrorType>>> getErrorTypes(int contentType, Object tag) {
        Request request = Request.create().get().url(UrlConfig.errorTypesUrl()).param("errContentType", contentType)
                .converter(ErrorTypeListConverter.class).node("errTypes");
        // An anonymous TypeToken subclass keeps the generic List<ErrorType> type, which a class
        // literal cannot express because of erasure.
        Type type = new TypeToken<List<ErrorType>>() {
        }.getType();
        return RequestExecutor.getInstance().observe(request, type, tag);
    }

    public static final Observable<RxResult<Void>> submitError(ErrorReportParams params, Object tag) {
        // Parameters are read straight from the public fields, so whatever the caller last set on
        // the params object is what gets posted. Null fields are handed to param as they are.
        Request request = Request.create().post().url(UrlConfig.errorReportUrl())
                .param("contactWay", params.contactWay)
                .param("contentId", params.contentId)
                .param("contentType", params.contentType)
                .param("chapterId", params.chapterId)
                .param("chapterName", params.chapterName)
                .param("errorLocation", params.errorLocation)
                .param("pageUrl", params.pageUrl)
                .param("readType", params.readType)
                .param("isShelf", params.isShelf)
                .param("errTypeId", params.errTypeId)
                .param("content", params.content);
        // Void.class is passed as the result type, so subscribers read the outcome from the
        // RxResult rather than from returned data.
        return RequestExecutor.getInstance().observe(request, Void.class, tag);
    }

    /**
     * Every setter assigns one field and returns this, so a report can be built in one chained
     * expression. When submitted, unset string fields are still null and the two int fields are
     * still 0.
     */
    public static class ErrorReportParams {

        public String contactWay;
        public String contentId;
        public String chapterId;
        public String chapterName;
        public String errorLocation;
        public int readType;
        public int isShelf;
        public String pageUrl;
        public String errTypeId;
        public String content;
        public String contentType;

        public ErrorReportParams setContactWay(String contactWay) {
            this.contactWay = contactWay;
            return this;
        }

        public ErrorReportParams setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public ErrorReportParams setChapterId(String chapterId) {
            this.chapterId = chapterId;
            return this;
        }

        public ErrorReportParams setChapterName(String chapterName) {
            this.chapterName = chapterName;
            return this;
        }

        public ErrorReportParams setErrorLocation(String errorLocation) {
            this.errorLocation = errorLocation;
            return this;
        }

        public ErrorReportParams setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public ErrorReportParams setReadType(int readType) {
            this.readType = readType;
            return this;
        }

        public ErrorReportParams setIsShelf(int isShelf) {
            this.isShelf = isShelf;
            return this;
        }

        public ErrorReportParams setErrTypeId(String errTypeId) {
            this.errTypeId = errTypeId;
            return this;
        }

        public ErrorReportParams setContent(String content) {
            this.content = content;
            return this;
        }

        public ErrorReportParams setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }
    }
}
