/*
 * Builds ErrorType entries from a server JSON array by hand, reading "id" and "name" from each
 * object and returning a new list in array order.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.alnedex.hmreader.app.biz.book.domain.ErrorType;
import com.alnedex.hmreader.common.net.JsonConverter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The error types of the server's answer, an array of {id, name}; entries without a name are left out.
 */
public class ErrorTypeListConverter implements JsonConverter<List<ErrorType>> {

    @Override
    public List<ErrorType> convert(JsonElement json) {
        List<ErrorType> types = new ArrayList<>();
        // A null or non-array element gives an empty list, not an error.
        if (json == null || !json.isJsonArray()) {
            return types;
        }
        for (JsonElement element : json.getAsJsonArray()) {
            // A non-object element makes getAsJsonObject throw IllegalStateException, which ends
            // the conversion.
            JsonObject object = element.getAsJsonObject();
            if (!object.has("name") || object.get("name").isJsonNull()) {
                continue;
            }
            ErrorType type = new ErrorType();
            // A missing or null id becomes ""; a number id becomes its text, so 3 gives "3".
            type.id = object.has("id") && !object.get("id").isJsonNull() ? object.get("id").getAsString() : "";
            type.name = object.get("name").getAsString();
            types.add(type);
        }
        return types;
    }
}
