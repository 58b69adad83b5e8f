package com.iflytek.lab.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads a JSON file (a cached server answer) in the background and hands it to the callback on
 * the main thread, as the type the callback takes. node, when set, names the member of the
 * top-level object to read instead of the whole file.
 */
public class LocalFileManager {

    private String node;
    private String filePath;

    public static LocalFileManager newInstance() {
        return new LocalFileManager();
    }

    public LocalFileManager node(String node) {
        this.node = node;
        return this;
    }

    public LocalFileManager file(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * Starts the read: onStart at once, then onResponse or onFailure, then onFinish. A missing,
     * empty or unreadable file ends in onFailure.
     */
    public <T> void callback(final ActionCallback<T> callback) {
        final String path = filePath;
        final String member = node;
        final Type type = resultType(callback);
        callback.onStart();
        CommonExecutor.execute(new CommonExecutor.ReturnTask() {
            @Override
            public Object run() throws Exception {
                String json = FileUtils.readDataFromFile(path);
                if (json == null || json.trim().isEmpty()) {
                    throw new IOException("empty file " + path);
                }
                JsonElement element = new JsonParser().parse(json);
                if (member != null) {
                    element = element.getAsJsonObject().get(member);
                }
                return new Gson().fromJson(element, type);
            }

            @Override
            public String getTaskName() {
                return "LocalFileManager";
            }
        }, new CommonExecutor.OnExecuteCompleteListener2() {
            @SuppressWarnings("unchecked")
            @Override
            public void onExecuteComplete(boolean success, Object result, Throwable throwable) {
                if (success) {
                    callback.onResponse((T) result);
                } else {
                    callback.onFailure(IflyException.getException(throwable));
                }
                callback.onFinish();
            }
        });
    }

    /** The T of the callback's ActionCallback<T>; Object when the class does not name it. */
    private static Type resultType(ActionCallback<?> callback) {
        for (Class<?> cls = callback.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Type type : cls.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ActionCallback.class) {
                    Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (arg instanceof Class || arg instanceof ParameterizedType) {
                        return arg;
                    }
                }
            }
        }
        return Object.class;
    }
}
