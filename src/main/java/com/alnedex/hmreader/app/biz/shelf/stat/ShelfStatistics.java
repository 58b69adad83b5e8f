/*
 * Sends shelf analytics events. Each static method builds a string map of parameters, fills it
 * directly or through inherited BaseStatistics helpers, and passes it with a fixed event id to
 * report. Every method catches any exception, so a failed report never reaches the caller; most
 * log it, while reportBookRead passes it to ExceptionHandler. Events without parameters share
 * reportEvent, which sends an empty map.
 */
package com.alnedex.hmreader.app.biz.shelf.stat;

import android.os.Bundle;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.stat.BaseStatistics;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;

public class ShelfStatistics extends BaseStatistics {

    /**
     * Only the page path is sent, under d_path.
     */
    public static void reportPath(String path) {
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("d_path", path);
            report("FT02001", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Parameters come only from putOppActParams; reportOppClick sends the same payload under
     * FT02003.
     */
    public static void reportOppShow(OppAct oppAct){
        try {
            HashMap<String, String> data = new HashMap<>();
            putOppActParams(oppAct, data);
            report("FT02002", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    public static void reportOppClick(OppAct oppAct){
        try {
            HashMap<String, String> data = new HashMap<>();
            putOppActParams(oppAct, data);
            report("FT02003", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Balances are put before the act parameters, so putOppActParams replaces any key they share.
     * A null prizeResult leaves out d_gift_result and any amount. Otherwise the amount goes under
     * a key chosen by giftType: a money gift of 50 adds i_ypgift_limit=50, and a type matching
     * neither constant sends d_gift_result=1 with no amount.
     */
    public static void reportOppParticipate(OppAct oppAct, OppActParticipateResult prizeResult){
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("i_balance", getBalance());
            data.put("i_balance_vou", getVoucherBalance());
            putOppActParams(oppAct, data);
            if (prizeResult != null) {
                data.put("d_gift_result", "1");
                String value = String.valueOf(prizeResult.giftAmount);
                if (prizeResult.giftType == OppActParticipateResult.GIFT_TYPE_MONEY) {
                    data.put("i_ypgift_limit", value);
                } else if (prizeResult.giftType == OppActParticipateResult.GIFT_TYPE_VOUCHERS) {
                    data.put("i_djqgift_limit", value);
                }
            }
            report("FT02004", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Built only from putOppFinishParams.
     */
    public static void reportOppFinish(OppAct oppAct){
        try {
            HashMap<String, String> data = new HashMap<>();
            putOppFinishParams(oppAct, data);
            report("FT02005", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    public static void reportOppShare(OppAct oppAct){
        try {
            HashMap<String, String> data = new HashMap<>();
            putOppShareParams(oppAct, data);
            report("FT02006", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    /**
     * The payload matches reportOppFinish; only the event id differs.
     */
    public static void reportOppAdShow(OppAct oppAct, boolean finish){
        try {
            HashMap<String, String> data = new HashMap<>();
            putOppFinishParams(oppAct, data);
            report("FT02007", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    /**
     * The payload matches reportOppShare; only the event id differs.
     */
    public static void reportOppAdClick(OppAct oppAct, boolean finish){
        try {
            HashMap<String, String> data = new HashMap<>();
            putOppShareParams(oppAct, data);
            report("FT02008", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Keys are written in this order: d_path, then the bundle parameters, then the book
     * parameters. If more than one step sets a key, the later value wins, because HashMap.put
     * replaces it.
     */
    public static void reportBookOpen(String path, IBook book, Bundle param){
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("d_path", path);
            putBundleParams(param, data);
            putBookParams(data, book);
            report("FT02009", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Works like reportBookOpen but without bundle parameters, and sends errors to
     * ExceptionHandler.handle instead of the log.
     */
    public static void reportBookRead(String path, IBook book){
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("d_path", path);
            putBookParams(data, book);
            report("FT02010", data);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Sends the event id with an empty parameter map, as reportShelfSearch, reportShelfSort and
     * reportShelfAdd also do.
     */
    public static void reportShelfEdit(){
        try {
            HashMap<String, String> data = new HashMap<>();
            report("FT02011", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    public static void reportShelfSearch(){
        try {
            HashMap<String, String> data = new HashMap<>();
            report("FT02012", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    public static void reportShelfSort(){
        try {
            HashMap<String, String> data = new HashMap<>();
            report("FT02013", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    public static void reportShelfAdd(){
        try {
            HashMap<String, String> data = new HashMap<>();
            report("FT02015", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    /** The guide's "listen to a web page" was tapped. */
    public static void reportGuideWebClick(){
        reportEvent("FT02016");
    }

    /** The guide's "import local books" was tapped. */
    public static void reportGuideImportClick(){
        reportEvent("FT02017");
    }

    public static void reportGuideClose(){
        reportEvent("FT02018");
    }

    /** The add-book menu's web search was tapped. */
    public static void reportAddMenuWebClick(){
        reportEvent("FT02019");
    }

    /** A web book was added to the shelf from the page at path. */
    public static void logAddBook(String path, IBook book, Bundle param){
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("d_path", path);
            putBundleParams(param, data);
            putBookParams(data, book);
            report("FT02020", data);
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Builds a fresh empty map on each call and logs failures the same way the other reporters do.
     */
    private static void reportEvent(String eventId){
        try {
            report(eventId, new HashMap<String, String>());
        } catch (Exception e) {
            Logging.e("ShelfStatistics", ExceptionUtils.buildException(e));
        }
    }
}
