/*
 * An immutable event: code and data are set once in the constructor and never change.
 */
package com.alnedex.hmreader.app.event;

/**
 * 页面间的指令：code 为指令，data 为其参数（JSON 文本）
 */
public class CommandEvent {

    public final int code;
    public final String data;

    public CommandEvent(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
