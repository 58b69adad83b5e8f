/*
 * Loads the website matching rules once per process and keeps them in a static cache.
 * loadMatcherWrapper decrypts the rule text saved in AnchorConfig and parses it as a JSON list of
 * WebBookSite, wrapping each entry in a WebsiteMatcher. If that yields nothing, it uses the
 * bundled rule_config resource instead. fetchRemoteRules runs separately: it asks AppApi for a
 * rule URL, downloads the file through ContentFetcher with a decoder that AES-decrypts and
 * un-gzips it, re-encrypts it with AesCrypto and saves it under the result tag. Nothing here
 * resets cachedWrapper, so a saved download is read only when the cache is still empty.
 */
package com.alnedex.hmreader.app.biz.book.search.history.store;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.GzipUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.WebBookSite;
import com.alnedex.hmreader.app.biz.book.bean.model.WebsiteMatcher;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepositoryFactory;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.domain.RuleResponse;
import com.alnedex.hmreader.app.biz.config.AnchorConfig;
import com.alnedex.hmreader.app.biz.update.repository.remote.AppApi;
import com.alnedex.hmreader.app.rx.ApiResult;
import com.alnedex.hmreader.app.rx.ContentFetcher;
import com.alnedex.hmreader.common.util.AesCrypto;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description : 管理网站规则
 */
public class WebSiteRuleManager {

    /**
     * Null until the first load finishes; afterwards every subscriber gets this same wrapper, even
     * if it was built from the bundled rules.
     */
    private static WebMatcherWrapper cachedWrapper;

    /**
     * No scheduler is applied, so the first load's resource reading and decryption run on the
     * subscribing thread. Each subscription emits one DTO and completes; an exception thrown while
     * parsing reaches the subscriber as onError.
     */
    public static Observable<DTO<WebMatcherWrapper>> loadMatcherWrapper() {
        return Observable
                .create(new ObservableOnSubscribe<DTO<WebMatcherWrapper>>() {
                    @Override
                    public void subscribe(ObservableEmitter<DTO<WebMatcherWrapper>> emitter) throws Exception {
                        //直接返回变量缓存的Matcher
                        if (cachedWrapper != null) {
                            // Fast path without taking the lock once the cache is filled.
                            RxUtils.onNextAndComplete(emitter,DTO.success(cachedWrapper));
                            return;
                        }
                        synchronized (WebSiteRuleManager.class) {
                            // Checked again inside the lock because another thread may have filled
                            // the cache while this one waited.
                            if (cachedWrapper != null) {
                                RxUtils.onNextAndComplete(emitter,DTO.success(cachedWrapper));
                                return;
                            }
                            boolean fromLocalRule = false;
                            //从SP中解密规则文件
                            String rulesStr = AnchorConfig.getRules();
                            // Yields null when nothing is stored or decryption throws, which
                            // parseMatchers then treats as no rules.
                            String rule = decryptRules(rulesStr, false);
                            //解析规则
                            List<WebsiteMatcher> ruleList = parseMatchers(rule);
                            //sp中没有规则则加载raw资源里面的规则
                            if (ListUtils.isEmpty(ruleList)) {
                                // Records that the matchers came from the bundled resource rather
                                // than from downloaded rules.
                                fromLocalRule = true;
                                rulesStr = FileUtils.readResSilent(HMApp.getApp(), R.raw.rule_config);
                                rule = decryptRules(rulesStr, true);
                                // If the bundled file also parses to nothing, ruleList stays null
                                // and that wrapper is still cached, so later calls do not retry.
                                ruleList = parseMatchers(rule);
                            }

                            DTO<WebMatcherWrapper> result = new DTO<>(0);
                            cachedWrapper = new WebMatcherWrapper(ruleList, fromLocalRule);
                            result.data = cachedWrapper;
                            RxUtils.onNextAndComplete(emitter,result);
                        }
                    }
                });
    }

    /**
     * Returns null for null input or on any decryption exception, and logs the decrypted text
     * otherwise; fromLocal only chooses the log message.
     */
    private static String decryptRules(String cachedRulesStr, boolean fromLocal) {
        String result = null;
        if (cachedRulesStr != null) {
            try {
                result = AesCrypto.decrypt(cachedRulesStr);
                if (fromLocal) {
                    Logging.d("devuser", "从本地规则文件解密：" + result);
                } else {
                    Logging.d("devuser", "从网络规则文件解密：" + result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null rather than an empty list for blank text or an empty JSON array. Malformed JSON
     * makes Gson throw, and that exception is not caught here.
     */
    private static List<WebsiteMatcher> parseMatchers(String rule) {
        List<WebsiteMatcher> matchers = null;

        if (!StringUtils.isBlank(rule)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<WebBookSite> type, which
            // Gson needs in order to build WebBookSite elements.
            List<WebBookSite> webBookSites = gson.fromJson(rule, new TypeToken<List<WebBookSite>>() {
            }.getType());
            if (ListUtils.isNotEmpty(webBookSites)) {
                matchers = new ArrayList<>(webBookSites.size());
                for (WebBookSite webBookSite : webBookSites) {
                    matchers.add(new WebsiteMatcher(webBookSite));
                }
            }
        }

        return matchers;
    }

    /**
     * Fire-and-forget: the returned Disposable is dropped, and errors go to RxUtils.noThrow()
     * instead of reaching any caller.
     */
    @SuppressLint("CheckResult")
    public static void fetchRemoteRules(){
        Logging.d("WebSitesManager", "开始从服务端请求规则");
        AppApi.requestResourceUrl(2, null)
                .flatMap(new Function<ApiResult<RuleResponse>, ObservableSource<ApiResult<String>>>() {
                    @Override
                    public ObservableSource<ApiResult<String>> apply(ApiResult<RuleResponse> result) throws Exception {
                        String url = result.data != null ? result.data.url : null;
                        // Skips the download when no URL is returned or when AnchorConfig.hasRules
                        // already reports this URL. The replacement result carries no data.
                        if (StringUtils.isBlank(url) || AnchorConfig.hasRules(url)) {
                            return Observable.just(new ApiResult<String>(3));
                        }
                        String key = null;
                        try {
                            // The decryption key arrives URL-encoded in the "key" query parameter.
                            // If parsing fails, key may be null or still encoded; a blank key
                            // makes createDecoder return null.
                            key = Uri.parse(url).getQueryParameter("key");
                            key = URLDecoder.decode(key, "UTF-8");
                            Logging.d("WebSitesManager", "key parsed");
                        } catch (Exception e) {
                        }
                        // The URL is also passed as the last argument. The subscriber later reads
                        // result.tag as the save key, and the download runs on the io scheduler.
                        return new ContentFetcher<String>(url, CatalogRepositoryFactory.create(),createDecoder(key), url).subscribeOn(Schedulers.io());
                    }
                })
                .subscribe(new Consumer<ApiResult<String>>() {
                    @Override
                    public void accept(ApiResult<String> result) throws Exception {
                        if (!result.success()) {
                            return;
                        }
                        // The tag becomes the storage key for saveRules; without it nothing is
                        // saved.
                        String tag = (String) result.tag;
                        if (StringUtils.isBlank(tag)) {
                            return;
                        }
                        // The rules are re-encrypted with AesCrypto so that loadMatcherWrapper can
                        // read them back through decryptRules.
                        String rulesStr = AesCrypto.encrypt(result.data);
                        Logging.d("WebSitesManager", "把规则保存到SP：" + rulesStr);
                        AnchorConfig.saveRules(tag, rulesStr);
                    }
                }, RxUtils.noThrow());

    }

    /**
     * A blank key yields no decoder at all. Otherwise the key is Base64-decoded again on every
     * decode call.
     */
    private static ContentFetcher.ContentDecoder createDecoder(String key) {
        return StringUtils.isBlank(key) ? null : new ContentFetcher.ContentDecoder() {
            @Override
            public void onBegin(String url) {

            }

            @Override
            public String decode(byte[] data) throws Exception {
                // Key layout: byte 0 is a count A and byte 1 a skip count B. The AES key is A
                // bytes from offset 3, followed by every byte after offset 3+A+B. Example: 23
                // bytes with A=8 and B=4 give a 23-3-4=16-byte key made of bytes 3..10 and 15..22.
                byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
                byte au = keyBytes[0];
                byte bu = keyBytes[1];
                byte cu = keyBytes[2];
                byte[] keySp = new byte[keyBytes.length - 3 - bu];
                System.arraycopy(keyBytes, 3, keySp, 0, au);
                System.arraycopy(keyBytes, 3 + au + bu, keySp, au, keySp.length - au);
                SecretKeySpec skc = new SecretKeySpec(keySp, "AES");
                Cipher cipher = Cipher.getInstance("AES");//默认"AES/ECB/PKCS5Padding"
                cipher.init(Cipher.DECRYPT_MODE, skc);
                byte[] temp = cipher.doFinal(data);
                // The decrypted payload is gzip data, and it is decompressed before being read as
                // UTF-8 text.
                byte[] rulesBytes = GzipUtils.unGzip(temp);
                String rulesStr = new String(rulesBytes, "UTF-8");
                return rulesStr;
            }
        };
    }
}
