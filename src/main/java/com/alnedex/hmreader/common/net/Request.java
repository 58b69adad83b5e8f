package com.alnedex.hmreader.common.net;

import com.iflytek.lab.callback.ActionCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个发往应用服务器的请求：地址、参数，应答 JSON 中要读的节点及其转换器；RequestExecutor 执行。
 */
public class Request {

    String method = "GET";
    String url;
    final Map<String, String> params = new LinkedHashMap<>();
    String node;
    Class<? extends JsonConverter> converter;
    int cacheTime;
    ActionCallback<?> callback;

    public static Request create() {
        return new Request();
    }

    public Request get() {
        method = "GET";
        return this;
    }

    public Request post() {
        method = "POST";
        return this;
    }

    public Request url(String url) {
        this.url = url;
        return this;
    }

    /** A null value goes out as an empty one. */
    public Request param(String name, String value) {
        params.put(name, value == null ? "" : value);
        return this;
    }

    public Request param(String name, int value) {
        params.put(name, String.valueOf(value));
        return this;
    }

    /** The member of the answer's top-level object to read, in place of the whole answer. */
    public Request node(String node) {
        this.node = node;
        return this;
    }

    /** Turns the answer (or its node) into the result, in place of reading it by the result type. */
    public Request converter(Class<? extends JsonConverter> converter) {
        this.converter = converter;
        return this;
    }

    /** Seconds an answer stays fresh in the http cache. */
    public Request cacheTime(int seconds) {
        this.cacheTime = seconds;
        return this;
    }

    public Request callback(ActionCallback<?> callback) {
        this.callback = callback;
        return this;
    }
}
