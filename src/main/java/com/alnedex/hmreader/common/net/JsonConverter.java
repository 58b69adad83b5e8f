package com.alnedex.hmreader.common.net;

import com.google.gson.JsonElement;

/**
 * Turns a server answer (or the node a request names) into a result.
 */
public interface JsonConverter<T> {

    T convert(JsonElement json) throws Exception;
}
